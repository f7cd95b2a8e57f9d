/*
 * Composes a message for the patients chosen on the previous screen, using the "uids" entries
 * ("uid,name"), the "isAll" flag, a title, content and up to three pictures. Picture paths are
 * kept in selectedPicture. Each thumbnail in container is tagged with its path, and the loops
 * always leave the container's last child in place. A thumbnail tap opens a preview that reports
 * deletions back through a local broadcast on ACTION. On send, the pictures are uploaded first,
 * and the upload result is posted with the text. A successful publish stores the record if it is
 * new, broadcasts it, closes the selection screen and finishes.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SendInterviewActivity extends BaseActivity<JSONBaseEntity>{
	/**
	 * commitToServer passes the literal 1 as its type, which matches this code.
	 */
	private final static int COMMIT = 1;
	private LinearLayout container;
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * Holds the decoded thumbnails so they can be recycled before the next rebuild.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private EditText title_et;
	private EditText content;
	private TextView send;
	/**
	 * Registered here and also handed to the preview, so deletions made there come back to
	 * mOnitemDelete.
	 */
	private final static String ACTION = "com.ralroren.SendInterviewActivity.itemdelete";
	private ImageView disease_desc_img;
	private TextView text_label;
	private ArrayList<String> uids = new ArrayList<String>();
	
	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_send_interview);
		new TopbarBuilder.Builder(this, "编辑消息").addBackFunction();
		text_label = (TextView)findViewById(R.id.text_label);
		container = (LinearLayout) findViewById(R.id.container);
		disease_desc_img = (ImageView) findViewById(R.id.disease_desc_img);
		disease_desc_img.setOnClickListener(this);
		title_et = (EditText) findViewById(R.id.title_et);
		content = (EditText)findViewById(R.id.content);
		content.requestFocus();
		send = (TextView)findViewById(R.id.send);
		send.setOnClickListener(this);
		
		registerReceiver();
		initData();
	}
	
	
	
	private void initData(){
		Intent intent = getIntent();
		uids = intent.getStringArrayListExtra("uids");
		String isAll = intent.getStringExtra("isAll");
		// With "1" the label says all patients; otherwise it shows how many entries are in uids.
		if(!Utils.isEmpty(isAll) && "1".equals(isAll)){
			text_label.setText(Html.fromHtml("您将发消息给<font color=#da2d2f>全部</font> 患者"));
		}else{
			text_label.setText(Html.fromHtml("您将分别发消息给<font color=#da2d2f>"
					+uids.size()
					+"</font> 位患者"));
		}
		
		if(uids.size() == 1){
			title_et.setEnabled(false);
			title_et.setBackgroundResource(R.color.l_gray);
			// With a single recipient, the title is locked and filled with the name part: "42,A"
			// gives "A". "42," splits to one element, so no title is set. A null name concatenates
			// as the text "null", which is skipped.
			if(uids.get(0).split(",").length > 1){
				String defaultTitle = uids.get(0).split(",")[1];
				if(!"null".equals(defaultTitle))
					title_et.setText(defaultTitle);
			}
		}
		
		
	}
	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		lbm.registerReceiver(mOnitemDelete, intentFilter);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.disease_desc_img:
			// Request code 1; onActivityResult checks only RESULT_OK, not the code.
			startActivityForResult(new Intent(this, SelectPictureActivity.class),
					1);
			break;
		case R.id.send:
			 if(paramsValidate()){		
				 commitImgs();
			 }
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The break is needed, because continuing a for-each after remove would throw
			// ConcurrentModificationException.
			String path = intent.getStringExtra("path");			

			for (String path2 : selectedPicture) {				
				if (path2.equals(path)) {					
					selectedPicture.remove(path2);					
					break;
				}
			}
			
			for(int i = 0;i < container.getChildCount()-1;i++){
				View v = container.getChildAt(i);				
					if(v.getTag().toString().equals(path)){						
						container.removeView(v);
					}
			}
			// Retags each remaining image with its path's index in selectedPicture, so the
			// preview's start position matches the list after a deletion.
			for(int i = 0;i < container.getChildCount()-1;i++){
				View v = container.getChildAt(i);
				v.findViewById(R.id.img).setTag(selectedPicture.indexOf(v.getTag().toString()));
			}
		}

	};
	
	/**
	 * Tags the image with its index, used as the preview's start position, and the root with its
	 * path, used to find it for deletion. Inserting at 0 puts later pictures before earlier ones.
	 */
	private void addItem(Bitmap mColorBitmap, String realPath, int index) {

		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_select_img_item, null);
		

		bitmapList.add(mColorBitmap);
		
		ImageView img = (ImageView) rl.findViewById(R.id.img);		

		img.setImageBitmap(mColorBitmap);
		img.setTag(index);
		img.setOnClickListener(mListenerShow);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 113), Utils.dip2px(this, 58));		
		container.addView(rl, 0, lp);
		
		rl.setTag(realPath);
	}

	private void commitImgs(){
		// onStart shows loading; success sends the upload result as "pics"; failure hides loading
		// and shows a toast.
		Utils.uploadImage(selectedPicture,new Utils.UploadCallBack() {
			
			@Override
			public void onSuccess(String result) {
				ULog.e("uploadImage", result);
				commitToServer(result);
			}
			
			@Override
			public void onStart() {
				showLoading();				
			}
			
			@Override
			public void onFailure() {
				hideLoading();
				Toast.makeText(SendInterviewActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void commitToServer(String result) {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		map.put("patientIds", getPatientId());
		map.put("isAll", getIntent().getStringExtra("isAll"));
		// "1" when more than one id is sent: "5,7" gives "1" and "5" gives "0".
		map.put("isGroup", getGroupType(getPatientId()));
		map.put("title", title_et.getText().toString());
		map.put("content", content.getText().toString());
		map.put("pics", result);
		map.put("interviewType", "1"); //患者访谈
		map.put("did", FileStorage.getInstance().getObjectValue("current_doc_manage",
				DoctorFunInfo.class).getDid());
		
		request(Common.PUBLISHINTERVIEW,PUtils.requestMapParam4Http(map),1);
	}
	
	private String getGroupType(String patientIds){
		return patientIds.contains(",") ? "1" : "0";
	}
	
	
	private String getPatientId(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ;i < uids.size();i++){
			// Keeps the part before the first comma, skips empty ids and joins only the kept ones:
			// ["5,A", ",B", "7,C"] gives "5,7".
			String uid = uids.get(i).split(",")[0];
			if(Utils.isEmpty(uid)) continue;
			if(sb.length() > 0) sb.append(",");
			sb.append(uid);
		}
		
		return sb.toString();
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch(type){
		case COMMIT:
			// The toast appears before parsing. finish still runs if parsing throws, but the save,
			// the broadcast and closePre are skipped.
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			try{
				JSONObject jsonObject = new JSONObject(jsonString);
				Gson gson = new Gson();
				PublishMessageList publishMessageList = gson.fromJson(jsonObject.getString("obj"), PublishMessageList.class);
				// Saved and broadcast as "interview_new" only when no record with this subjectId
				// is stored, with activeTime set to now.
				if(!DbUtils.isPublishMessageListExists(publishMessageList.getSubjectId())){
					publishMessageList.setActiveTime(System.currentTimeMillis());
					DbUtils.savePublishMessageList(publishMessageList);
					Intent intent = new Intent();
					intent.setAction("interview_new");
					intent.putExtra("publishMessageList", publishMessageList);
					lbm.sendBroadcast(intent);
				}
				closePre();
			}catch(Exception e){
				e.printStackTrace();
			}	
			
			finish();
			break;	
		}
	}
	
	
	/**
	 * Finishes SelectPatientListActivity through its close receiver.
	 */
	private void closePre(){
		Intent intent = new Intent();		
		intent.setAction("close_select_patient_list");		
		lbm.sendBroadcast(intent);
	}
	
	
	
	/**
	 * Checks the title first, then the content, showing one toast; it returns true only when both
	 * are non-empty.
	 */
	private boolean paramsValidate(){
		if (Utils.isEmpty(title_et.getText().toString())) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
		}else if(Utils.isEmpty(content.getText()
				.toString())){
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();																					
		}else{
			return true;
		}
		return false;
	}
	
	// 释放
	private void bitmapRecycle() {
		// Skips null and already-recycled bitmaps, then empties the list for the next rebuild.
		for (Bitmap b : bitmapList) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}

		bitmapList.clear();
	}

	private View.OnClickListener mListenerShow = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(SendInterviewActivity.this, AlertActivity4Local.class);
			// The cast works because addItem always tags the image with an int index.
			intent.putExtra("start", (Integer) arg0.getTag());
			intent.putStringArrayListExtra("urls", selectedPicture);
			intent.putExtra("action", ACTION);
			startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			// New picks are appended after the earlier ones.
			selectedPicture.addAll(selectedPictureTemp);			
			
			// Removes every thumbnail but keeps the last child, then rebuilds from the path list.
			while(container.getChildCount() > 1){
				container.removeViewAt(0);
			}

			// Keeps the newest three: two earlier plus two new paths gives four, so the oldest is
			// dropped.
			if (selectedPicture.size() > 3) {
				selectedPicture = new ArrayList<String>(selectedPicture.subList(
						selectedPicture.size() - 3, selectedPicture.size()));			
			}

			// Recycles the old thumbnails only after their views are gone and before the new set
			// is decoded.
			bitmapRecycle();
			for (int i = 0; i < selectedPicture.size(); i++) {
				String path = selectedPicture.get(i);
				Bitmap mColorBitmap = BitmapUtils.getBitmap(path, 100);
				addItem(mColorBitmap, path, i);
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration done in initView.
		lbm.unregisterReceiver(mOnitemDelete);
	}
}
