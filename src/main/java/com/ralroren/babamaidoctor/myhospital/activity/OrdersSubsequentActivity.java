/*
 * Shows one pending follow-up consultation order and lets the doctor claim it. The order is read
 * from FileStorage under "current_subsequent". The page shows the patient, the price, the order
 * date, the current case and a link to the previous case. Each case comes from the local CaseInfo
 * table first; if it is not there, a silent MEDICAL request is sent, and the reply comes back in
 * onSuccessResponseNoProcessBar tagged LOADMEDICAL or LOADLASTMEDICAL. Tapping agree sends the
 * claim tagged SECKILL. On success, onSuccessResponse stores the local records, turns the case
 * into chat messages and opens OnlineInquiryActivity; the known failure codes are handled in
 * onMInvalidate.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.ViewCaseActivity;
import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.myhospital.fragment.SubsequentInQuiryFragment;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *开始问诊
 */
public class OrdersSubsequentActivity extends BaseActivity<JSONBaseEntity> {

	/**
	 * Request tags passed to requestNoProcessBar and matched back in
	 * onSuccessResponseNoProcessBar: LOADMEDICAL loads this order's case and LOADLASTMEDICAL loads
	 * the previous case.
	 */
	private static final int LOADLASTMEDICAL = 3;
	private static final int LOADMEDICAL = 1;
	private LinearLayout back;
	private TextView title;
	private String formUrl = "/order/orderinfo";	
	private SubsequentInfo info;
	private CircleImageView infoHead;
	private TextView infoName,infoSex,infoAge,infoMoney,infoTime;
	/**
	 * Holds the current order's case; only index 0 is read, both when filling the page and when
	 * building chat messages after a claim.
	 */
	private List<CaseInfo> list;
	private List<CaseInfo> lastList;
	/**
	 * Passed to ViewCaseActivity when the previous-case row is tapped.
	 */
	private String lastMedicalId;
	private RelativeLayout last_out_disease_layout;
	private ImageView last_disease_img;
	private TextView last_disease_txt;
	private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<CaseInfo>();
	private List<String> alleryList;
	private LinearLayout orders_inquiry_pics;
	private TextView orders_inquiry_allergy_txt;
	private TextView orders_inquiry_symptoms_des_txt;
	private TextView diseaseDes;
	/**
	 * Fixed 111dp square size for each case-picture thumbnail added by fillData.
	 */
	private LinearLayout.LayoutParams lp;
	private RelativeLayout symLayout,diseLayout;
	private View symLineLeft,symLineRight;
	private View diseaseLineLeft, diseaseLineRight;
	private Map<String,String> map;
	private Intent intent;
	private CheckBox couponcb;
	/**
	 * Tag for the claim request sent through request() with a progress bar; its success arrives in
	 * onSuccessResponse and its failure in onMInvalidate.
	 */
	private static final int SECKILL = 2;
	private TextView agree;
	private String caseDescStr;
	private Button replybtn;
	private TextView picstxt;
	private DbHelper<SubjectRevisit> dbSubjectRevisit = new DbHelper<SubjectRevisit>();
	private DbHelper<IMRecord> dbIMRecord = new DbHelper<IMRecord>();
	private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<SubjectIndex>();

	@Override
	public void initView() {
		// Builds the page from the stored order, then fills the case sections from the cache or
		// starts requests whose replies finish the work later.
		super.initView();	
		initLoadProgressDialog();
		setContentView(R.layout.activity_orderssubsequent);

		lp = new LinearLayout.LayoutParams(Utils.dip2px(this,111), Utils.dip2px(this,111));
		
		list = new ArrayList<CaseInfo>();
		lastList = new ArrayList<CaseInfo>();

		back = (LinearLayout)findViewById(R.id.orders_subsequent_title_return);
		back.setOnClickListener(this);
		
		infoHead = (CircleImageView)findViewById(R.id.orders_sub_info_head);
		infoName = (TextView)findViewById(R.id.orders_sub_info_name);
		infoSex = (TextView)findViewById(R.id.orders_sub_info_sex);
		infoAge = (TextView)findViewById(R.id.orders_sub_info_age);
		infoMoney = (TextView)findViewById(R.id.orders_sub_info_money);
		infoTime = (TextView)findViewById(R.id.orders_sub_info_time);
		
		last_out_disease_layout = (RelativeLayout) findViewById(R.id.last_out_disease_layout);
		last_disease_img = (ImageView) findViewById(R.id.disease_last_desc_history_img);
		last_disease_txt = (TextView) findViewById(R.id.disease_last_desc_history_data_title_txt);
		
		
		orders_inquiry_pics = (LinearLayout)findViewById(R.id.orders_inquiry_pics);
		orders_inquiry_allergy_txt = (TextView)findViewById(R.id.orders_inquiry_allergy_txt);
		orders_inquiry_symptoms_des_txt = (TextView)findViewById(R.id.orders_inquiry_symptoms_des_txt);
		diseaseDes = (TextView)findViewById(R.id.orders_inquiry_disease_des_txt);
	
		picstxt = (TextView)findViewById(R.id.pics_pics_txt);
	
		//最近门诊记录
		last_out_disease_layout.setOnClickListener(this);
		agree = (TextView)findViewById(R.id.agree);
		agree.setOnClickListener(this);
		
		// Type "2" hides the claim button, leaving a view-only page, and "1" shows it; any other
		// value leaves the layout's default visibility.
		intent = getIntent();
		if(intent!=null){
			String type = intent.getStringExtra("type");
			if(type.equals("2")){
				agree.setVisibility(View.GONE);
			}else if(type.equals("1")){
				agree.setVisibility(View.VISIBLE);
			}
		}
		
		// This snapshot of the order is saved by an earlier screen; the same key is read again
		// when the claim succeeds or fails.
		info = FileStorage.getInstance().getObjectValue("current_subsequent",SubsequentInfo.class);
		if(!Utils.isEmpty(info.getUserHeadPic())){
			ImageLoaderUtils.LoadImage(info.getUserHeadPic(), infoHead, R.drawable.boy120, R.drawable.boy120);
		}else{
			infoHead.setImageResource(R.drawable.boy120);
		}
		
		infoName.setText(info.getUserName());
		infoSex.setText(info.getUserSex().equals("1")?"男":"女");
		infoAge.setText(info.getUserAge()+"岁");
		// The reward is appended only when it formats as "0" not; for example a goods price of 30
		// with a reward of 5 shows "30 + 5 元", and with no reward just "30 元".
		if(Utils.getMoney(info.getRewardPrice()).equals("0")){
			infoMoney.setText(Utils.getMoney(info.getGoodsTotalPrice().doubleValue()) + " 元");
		 }else{
			infoMoney.setText(Utils.getMoney(info.getGoodsTotalPrice().doubleValue()) + " + " +Utils.getMoney(info.getRewardPrice().doubleValue())+ " 元");
		 }
		infoTime.setText(Utils.getYTDTime(info.getOrderCreateTime().longValue(), "yyyy-MM-dd"));
		
		lastMedicalId = info.getLastMedicalId();
		// The previous-case row stays disabled until a cached or fetched valid case exists, so
		// tapping it never opens ViewCaseActivity without data.
		last_out_disease_layout.setEnabled(false);
		if(!Utils.isEmpty(info.getLastMedicalId())){
			// A cache hit fills the label at once; a miss asks the server silently, and the
			// LOADLASTMEDICAL branch finishes the row.
			lastList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", info.getLastMedicalId());
			if(lastList.size()>0){
				last_out_disease_layout.setEnabled(true);
				last_disease_img.setVisibility(View.VISIBLE);
				if(!Utils.isEmpty(lastList.get(0).getPatientName())){
					last_disease_txt.setText(Utils.getYTDTime(lastList.get(0).getCreateTime()) + " "+ lastList.get(0).getPatientName());
				}
			}else{
				Map<String,String> map = new HashMap<String, String>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("medicalId", info.getLastMedicalId());
				requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class,LOADLASTMEDICAL);
			}
		}
		// A cache hit fills the page now; otherwise the LOADMEDICAL reply fills it, and until then
		// list stays empty.
		list = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", info.getMedicalId());
		if(list.size()>0){
			CaseInfo caseInfo = list.get(0);
			fillData(caseInfo);
		}else{
			Map<String,String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("medicalId", FileStorage.getInstance().getObjectValue("current_subsequent",SubsequentInfo.class).getMedicalId());
			requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class,LOADMEDICAL);
		}
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case SECKILL:
			final SubsequentInfo subsequentInfo = FileStorage.getInstance().getObjectValue("current_subsequent",SubsequentInfo.class);
			// Records locally that this revisit was taken.
			SubjectRevisit subjectRevisit = new SubjectRevisit(subsequentInfo);
			dbSubjectRevisit.create(subjectRevisit);
			
			Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();
		
			// Creates the local service index for the claimed order, with service type "2" and IM
			// status "1". Using subjectId as the match key in createIfNotExists keeps one row per
			// follow-up id.
			SubjectIndex subjectIndex = new SubjectIndex();
			subjectIndex.setId(Utils.getUUID());
			subjectIndex.setAcceptTime(System.currentTimeMillis());
			subjectIndex.setUid(subsequentInfo.getUid());
			subjectIndex.setSubjectId(subsequentInfo.getFuzhenId());
			subjectIndex.setServiceId("2");
			subjectIndex.setOrderId(subsequentInfo.getOrderId());
			subjectIndex.setTotalPrice(subsequentInfo.getTotalPrice().toString());
			subjectIndex.setCommentStatus("2");
			subjectIndex.setImStatus("1");
			subjectIndex.setActivityTime(System.currentTimeMillis());
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("subjectId", subsequentInfo.getFuzhenId());
			dbServiceIndex.createIfNotExists(subjectIndex, map);
			
			// A local broadcast carrying the subject id, so other screens can react to the claim.
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra("subjectId", subsequentInfo.getFuzhenId());
			broadcastIntent.setAction("subsequent_seckill_success_action");
			lbm.sendBroadcast(broadcastIntent);

			// Chat messages are built only when the case was already loaded and its isValid is
			// "1"; otherwise the chat opens with no seeded messages.
			if (list != null && list.size()>0){
				if(!Utils.isEmpty(list.get(0).getIsValid())){
					if(list.get(0).getIsValid().equals("1")){
						
						// Builds one text message of three labelled lines, using "无" for any empty
						// field; for example symptom "cough" with no histories gives
						// "症状描述:cough\n过敏史:无\n疾病史:无\n".
						String syptom = list.get(0).getSymptom();
						if (!Utils.isEmpty(syptom)) {
							caseDescStr = "症状描述:" + syptom + '\n';
						} else {
							caseDescStr = "症状描述:"+"无\n";
						}

						String allergicHistory = list.get(0).getAllergicHistory();
						if (!Utils.isEmpty(allergicHistory)) {
							caseDescStr = caseDescStr + "过敏史:" + allergicHistory + '\n';
						} else {
							caseDescStr = caseDescStr + "过敏史:"+"无\n";
						}

						String diseaseHistory = list.get(0).getDiseaseHistory();
						if (!Utils.isEmpty(diseaseHistory)) {
							caseDescStr = caseDescStr + "疾病史:" + diseaseHistory + '\n';
						} else {
							caseDescStr = caseDescStr + "疾病史:"+ "无\n";
						}
						addIMRecord(caseDescStr, String.valueOf(1), subsequentInfo.getFuzhenId());
						
						// Each comma-separated picture path becomes its own type "2" message in
						// the listed order, and the conclusion, if any, follows as the last text
						// message.
						String casePics = list.get(0).getCasePics();
						if(!Utils.isEmpty(casePics)){
							String imgPath[] = casePics.split(",");
							for(int i=0;i<imgPath.length;i++){
								addIMRecord(imgPath[i], String.valueOf(2), subsequentInfo.getFuzhenId());
							}
						}
						
						String conclusion = list.get(0).getConclusion();
						if(!Utils.isEmpty(conclusion)){
							addIMRecord(conclusion, String.valueOf(1), subsequentInfo.getFuzhenId());
						}
					}
				}
			}
			// Removes the claimed order from the pending list, if that fragment instance exists.
			if(SubsequentInQuiryFragment.getInstance()!=null){
				SubsequentInQuiryFragment.getInstance().removeItem(subsequentInfo.getOrderId());
			}
			// Marks the app as being in chat and re-saves the order before opening the chat keyed
			// by the follow-up id. finish() keeps back navigation from returning to the claim
			// page.
			FileStorage.getInstance().saveValue("imStatus", "1");//进入im页面设置当前状态为im中
			FileStorage.getInstance().saveObjectValue("current_subsequent", subsequentInfo);
			Intent intent = new Intent();
			intent.setClass(this, OnlineInquiryActivity.class);
			intent.putExtra("sessionId", subsequentInfo.getFuzhenId());
			intent.putExtra("subjectType", "5");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/* 将病历描述转换成im消息  */
	private void addIMRecord(String msg,String type,String subjectId){
		// Stores one incoming message (sendByMe false), with both subjectId and recordId set to
		// the subject id, the time set to now and a voice length of 0. Callers pass "1" for text
		// and "2" for picture paths.
		IMRecord imRecord = new IMRecord();
		imRecord.setId(Utils.getUUID());
		imRecord.setMsg(msg);
		imRecord.setSendByMe(false);
		imRecord.setMsgType(type);
		imRecord.setSubjectId(subjectId);
		imRecord.setTime(System.currentTimeMillis());
		imRecord.setRecordId(subjectId);
		imRecord.setVoiceLength(0);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("recordId", subjectId);
		dbIMRecord.create(imRecord);
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t,int type) {
		super.onSuccessResponseNoProcessBar(t,type);
		switch (type) {
		case LOADMEDICAL:
			MedicalEntity medicalEntity = (MedicalEntity)t;
			CaseInfo caseInfo = new CaseInfo(medicalEntity.getObj());
			// Clearing first keeps the fetched case at index 0, where onSuccessResponse reads it
			// when building chat messages.
			list.clear();
			list.add(caseInfo);
			
			if(medicalEntity.getObj().getIsValid().equals("1")){
				Map<String,Object> m = new HashMap<String, Object>();
				m.put("caseId", caseInfo.getCaseId());
				dbCaseInfo.createIfNotExists(caseInfo, m);
			}
			fillData(caseInfo);
			break;
		case LOADLASTMEDICAL:
			MedicalEntity lastMedicalEntity = (MedicalEntity)t;
			CaseInfo lastCaseInfo = new CaseInfo(lastMedicalEntity.getObj());
			lastList.clear();
			lastList.add(lastCaseInfo);
			// A valid previous case enables the row and shows its date and patient name; otherwise
			// the row stays disabled, shows "未添加病历" and hides its image.
			if(lastMedicalEntity.getObj().getIsValid().equals("1")){
				Map<String,Object> m = new HashMap<String, Object>();
				m.put("caseId", lastCaseInfo.getCaseId());
				dbCaseInfo.createIfNotExists(lastCaseInfo, m);
				last_disease_img.setVisibility(View.VISIBLE);
				last_out_disease_layout.setEnabled(true);
				if(!Utils.isEmpty(lastList.get(0).getPatientName())){
					last_disease_txt.setText(Utils.getYTDTime(lastList.get(0).getCreateTime()) + " " + lastList.get(0).getPatientName());
				}
			}else{
				last_out_disease_layout.setEnabled(false);
				last_disease_txt.setText("未添加病历");
				last_disease_img.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.agree:
			Map<String,String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("orderId", FileStorage.getInstance().getObjectValue("current_subsequent", SubsequentInfo.class).getOrderId());
			map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
			request(Common.FUZHENSECKILL, PUtils.requestMapParam4Http(map), SECKILL);
			break;
		case R.id.orders_subsequent_title_return:
			OrdersSubsequentActivity.this.finish();
			break;
		case R.id.last_out_disease_layout:
			Intent in = new Intent(this,ViewCaseActivity.class);
			in.putExtra("medicalId", lastMedicalId);
			startActivity(in);
			break;
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fills the picture, disease, allergy and symptom sections, putting a fixed placeholder text
	 * in any empty field.
	 */
	private void fillData(CaseInfo caseInfo){
		// Blank entries between commas are skipped. Each thumbnail is appended to
		// orders_inquiry_pics, so each call adds to any pictures already shown.
		if(caseInfo.getCasePics()!=null){
			picstxt.setVisibility(View.GONE);
			String[] pics = caseInfo.getCasePics().split(",");
			// 每张图片的url
			final ArrayList<String> list = new ArrayList<String>();
			for (String pic : pics) {
				if (!pic.trim().equals("")) {
					// 将地址中第一个 s 替换为 o
					list.add(pic.replaceFirst("s", "o")); 
				} 
			}
	         
			for(int i=0;i<list.size();i++){
				// Each click listener captures its own index, so a tap opens AlertActivity at that
				// picture with the full URL list.
				final int currentIndex = i;
				RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.add_no_img_item, null);
				ImageView imageView = (ImageView)rl.findViewById(R.id.img);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setClickable(true);
				ImageLoaderUtils.LoadImage(list.get(i), imageView,R.drawable.img_default_full, R.drawable.img_default);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
			
						Intent intent = new Intent();
						intent.putStringArrayListExtra("urls", list);
						intent.putExtra("start", currentIndex);
						intent.setClass(OrdersSubsequentActivity.this, AlertActivity.class);
						OrdersSubsequentActivity.this.startActivity(intent);
					}
				});
				orders_inquiry_pics.addView(rl,lp);
			}	
		}else{
			picstxt.setVisibility(View.VISIBLE);
			picstxt.setText("无照片描述");
		}
		if(!Utils.isEmpty(caseInfo.getDiseaseHistory())){
			diseaseDes.setText(caseInfo.getDiseaseHistory());
		}else{
			diseaseDes.setText("无疾病史");
		}
		if(!Utils.isEmpty(caseInfo.getAllergicHistory())){
			orders_inquiry_allergy_txt.setText(caseInfo.getAllergicHistory());
		}else{
			orders_inquiry_allergy_txt.setText("无过敏史");
		}
		if(!Utils.isEmpty(caseInfo.getSymptom())){
			orders_inquiry_symptoms_des_txt.setText(caseInfo.getSymptom());
		}else{
			orders_inquiry_symptoms_des_txt.setText("无症状描述");
		}
		
	}
	
	@Override
	public void onMInvalidate(int m,int type) {
		if(type == SECKILL){
			hideLoading();
			final SubsequentInfo subsequentInfo = FileStorage.getInstance().getObjectValue("current_subsequent",SubsequentInfo.class);
			// Codes -14, -141 and -142 each show a non-cancelable dialog with its own title.
			// Confirming removes the order from the pending list and closes the page; any other
			// code is left to the base class.
			if( m == -14){
				new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(SubsequentInQuiryFragment.getInstance()!=null){
								SubsequentInQuiryFragment.getInstance().removeItem(subsequentInfo.getOrderId());
							}
							OrdersSubsequentActivity.this.finish();
						}}).show();
			}else if(m == -141){
				new AlertDialog.Builder(this).setTitle("来晚一步 ...订单已被其他医生确认").setCancelable(false) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(SubsequentInQuiryFragment.getInstance()!=null){
								SubsequentInQuiryFragment.getInstance().removeItem(subsequentInfo.getOrderId());
							}
							OrdersSubsequentActivity.this.finish();
						}}).show();
			}else if(m == -142){
				new AlertDialog.Builder(this).setTitle("额...订单已经被取消").setCancelable(false) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(SubsequentInQuiryFragment.getInstance()!=null){
								SubsequentInQuiryFragment.getInstance().removeItem(subsequentInfo.getOrderId());
							}
							OrdersSubsequentActivity.this.finish();
						}}).show();
			}else{
				super.onMInvalidate(m, type);
			}
		}else{
			super.onMInvalidate(m, type);
		}
	}
}
