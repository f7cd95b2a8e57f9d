/*
 * Lists the doctor's assistants in a pull-to-refresh list loaded from Common.SELSTUIDLIST with the
 * stored token; a tap opens the assistant's details and a long press asks to delete that relation.
 * Every list load uses the REFRESH type, so its result lands in onSuccessResponse or
 * onSuccessResponseNoProcessBar, which replace the shared list and redraw the adapter; a failed
 * load empties the list. A delete uses the DELETE type, and on success the String callback removes
 * the entry remembered in currentDoctorUserInfo. A broadcast with action
 * add_assistant_success_action triggers a fresh load; its receiver is registered through lbm at
 * the end of initView and unregistered in onDestroy.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AssistantEntity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 我的助手
 */
public class MeAssistantActivity extends BaseActivity<AssistantEntity> {
	/**
	 * Sole data source for the adapter; the click handlers map a list view position p to index p -
	 * 1 and ignore position 0.
	 */
	private List<DoctorUserInfo> list = new ArrayList<DoctorUserInfo>();
	private XListView listView;
	private MyPatientAdapter adapter;
	/**
	 * Set by a long press and read again when the delete request succeeds, to know which entry to
	 * remove.
	 */
	private DoctorUserInfo currentDoctorUserInfo;
	private Intent intent;
	/**
	 * Built once in initView; its token is read when it is constructed, so every later load sends
	 * that same token.
	 */
	private ParamKeeper param;
	/**
	 * Request type codes that route each response to the right case in the callbacks below.
	 */
	private static final int REFRESH = 1;
	private static final int DELETE = 2;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
	    // Must exist before the first request at the end of initView and before any refresh or
	    // broadcast uses it.
	    param = new ParamKeeper();	
		setContentView(R.layout.activity_myassitant);
		new TopbarBuilder.Builder(this,"我的助手")
				.setLeftImageOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileStorage.getInstance().saveValue("fragmentID", "2");
						finish();
					}
				}).setRightTxetView("添加助手", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent=new Intent(MeAssistantActivity.this,AssitantActivity.class);
						startActivity(intent);
					}
				});
	        listView = (XListView) findViewById(R.id.myassitant_listView);
			// Paging is off and onLoadMore is empty, so the list only ever holds the full result
			// of one load.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			adapter = new MyPatientAdapter(this, R.drawable.u_default_assistant, "您暂时还没有助手");
			listView.setAdapter(adapter);
			listView.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					// Reloads without the progress dialog; the result arrives in
					// onSuccessResponseNoProcessBar.
					requestNoProcessBar(Common.SELSTUIDLIST,param.TransToMap(), AssistantEntity.class,REFRESH);
				}
				
				@Override
				public void onLoadMore() {
					
				}
			});
			 listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// Skips position 0 and an empty list; for example, position 3 selects list
						// index 2.
						if(position>0&&list.size()>0){
						currentDoctorUserInfo=list.get(position-1);
						new AlertDialog.Builder(MeAssistantActivity.this).setTitle("删除"+currentDoctorUserInfo.getName()+"?").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("token", FileStorage.getInstance().getValue("token"));
								map.put("rid", currentDoctorUserInfo.getRid());
								// Sent without an entity class, so a success reaches the String
								// overload of onSuccessResponse with type DELETE.
								request(Common.deldoctorrelation,PUtils.requestMapParam4Http(map),DELETE);
							}
						}).setNeutralButton("取消", null).create().show();	
						}
						// Returns true even when the press is ignored, so the long press is always
						// consumed and no click follows it.
						return true;
					}
				});
	                 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					
					if(position>0&&list.size()>0){
						Intent intent = new Intent();
						// The cast requires DoctorUserInfo to be Serializable, otherwise it throws
						// ClassCastException here.
						intent.putExtra("currentAssistant", (Serializable)list.get(position-1));
					    intent.putExtra("add", "0");
						intent.setClass(MeAssistantActivity.this, AssistantInfoActivity.class);
						startActivity(intent);	
						}
				}
			});
                // First load shows the progress dialog, so its result arrives in
                // onSuccessResponse(AssistantEntity, int).
                request(Common.SELSTUIDLIST, param.TransToMap(), AssistantEntity.class,REFRESH);
                registerReceiver();
	}

	class MyPatientAdapter extends CustomAdapter {
	    /**
	     * Placeholder and failure images by sex: option1 is used for sex "1" and option2 for every
	     * other value.
	     */
	    private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120); // 男
        private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120, R.drawable.girl120); // 女

		class ViewHolder {
			TextView name, gender, age, place;
			ImageView head;
		}

		public MyPatientAdapter(Context mContext, int imageResIdNoData,
				String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public Object getItem(int arg0) {
			// Indexes list directly with no offset; the position shift applies only in the list
			// view click handlers.
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			listView.setDividerHeight(2);
			ViewHolder viewHolder;
			// a recycled view whose second child is a TextView is not an item view, so inflate a new one
			if (convertView == null
					|| ((ViewGroup) convertView).getChildAt(1) instanceof TextView) {
				convertView = ViewGroup.inflate(MeAssistantActivity.this,
						R.layout.view_myassistant_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.age = (TextView) convertView.findViewById(R.id.age);
				viewHolder.gender = (TextView) convertView.findViewById(R.id.gender);
				viewHolder.place = (TextView) convertView.findViewById(R.id.place);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Sex "1" picks the boy images; any other value, null included, picks the girl images,
			// both with and without a head picture URL.
			DoctorUserInfo doctorUserInfo = list.get(position);
			if (doctorUserInfo.getHeadPicUrl() != null) {
                if("1".equals(doctorUserInfo.getSex())){
                    ImageLoaderUtils.LoadImage(option1, doctorUserInfo.getHeadPicUrl(), viewHolder.head);
                }else{
                    ImageLoaderUtils.LoadImage(option2, doctorUserInfo.getHeadPicUrl(), viewHolder.head);
                }
			} else {
				viewHolder.head.setImageResource("1".equals(doctorUserInfo.getSex()) ? R.drawable.boy120 : R.drawable.girl120);
			}
			viewHolder.name.setText(doctorUserInfo.getName());
			// When Utils.isEmpty reports the sex empty, the gender text is blanked; otherwise "1"
			// shows 男 and any other value shows 女.
			if (!Utils.isEmpty(doctorUserInfo.getSex())) {
				viewHolder.gender.setText(doctorUserInfo.getSex().equals("1")?"男":"女");
			} else {
				viewHolder.gender.setText("");
			}
			viewHolder.place.setText(doctorUserInfo.getHospitalName());
			return convertView;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}
	}
	
	
	@Override
	public void onSuccessResponse(AssistantEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			// Replaces the whole list with the server result rather than merging, so entries
			// removed on the server disappear.
			list.addAll(t.getList());
			listView.stopRefresh();
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case DELETE:
			// list.remove(Object) drops the first element equal to the remembered entry, and only
			// after the server confirmed the delete.
			list.remove(currentDoctorUserInfo);
			adapter.notifyDataSetChanged();	
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(AssistantEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			listView.stopRefresh();
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
		default:
			
			break;
		}
	}
	
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			list.clear();
			adapter.notifyDataSetChanged();
			break;
		default:
			
			break;
		}
	}
	
	
	/**
	 * Appends locally without a server round trip and redraws at once.
	 */
	public void addItem(DoctorUserInfo doctorUserInfo) {
		   list.add(doctorUserInfo);
		   adapter.notifyDataSetChanged();
	}

	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("add_assistant_success_action");
		lbm.registerReceiver(AddAssistantReceiver,intentFilter);
	}
	
	private BroadcastReceiver AddAssistantReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
		   // Reloads the whole list instead of appending the new assistant, so the order and
		   // content match the server.
		   requestNoProcessBar(Common.SELSTUIDLIST, param.TransToMap(), AssistantEntity.class,REFRESH);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initView so the receiver does not outlive the activity.
		lbm.unregisterReceiver(AddAssistantReceiver);
	}
	
	/**
	 * Builds the token-only parameter map for the list request, passed through
	 * PUtils.requestMapParam4Http.
	 */
	class ParamKeeper {
        String token = FileStorage.getInstance().getValue("token");
        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            return PUtils.requestMapParam4Http(map);
        }
    }
         
}
