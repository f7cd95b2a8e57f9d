/*
 * Runs the screen where a doctor fills in a name, sex, hospital, school, specialty, head photo and
 * ID card photo, then submits them. On start it loads the full area list, plus the hospital and
 * school lists for the stored location city, falling back to all areas when no city is stored or
 * the server finds none. Every request shares the one parameter map, which is cleared and refilled
 * before each group of requests, and replies are told apart by integer flags. Picking an area in a
 * picker re-requests both lists, and the REHOSPITAL/RESCHOOL replies refresh and re-show the
 * hidden picker. Submitting checks the fields, uploads the pictures from the register pager's
 * bridge map in the background, posts the profile with the returned URLs, then fetches and stores
 * the doctor info and moves on to the commit-info screen.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.OnWheelChangedListener;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AllCityInfo;
import com.ralroren.babamaidoctor.bean.AllCityInfoEntity;
import com.ralroren.babamaidoctor.bean.CityAreaInfo;
import com.ralroren.babamaidoctor.bean.CityAreaInfoEntity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfoWapper;
import com.ralroren.babamaidoctor.bean.HospitalInfo;
import com.ralroren.babamaidoctor.bean.HospitalInfoEntity;
import com.ralroren.babamaidoctor.bean.SchoolInfo;
import com.ralroren.babamaidoctor.bean.SchoolInfoEntity;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名: 	RegStudenDetailActivity.java
 * 用途:	注册完善个人信息实体界面
 */
public class RegStudenDetailActivity extends
		BaseActivity<JSONBaseEntity> implements OnWheelChangedListener {

	private static final String TAG="RegStudenDetailActivity";
	
	/**
	 * Request flags: each request passes one of these and the reply callbacks switch on it.
	 * HOSPITAL and SCHOOL also mark which picker is open in currentDialog, and the RE variants are
	 * used for reloads after an area pick, so their replies also refresh the open picker.
	 */
	private static final int CITY=0;
	private static final int HOSPITAL=1;
	private static final int SCHOOL=2;
	private static final int COMMIT=3;
	private static final int ALLCITY=4;
	private static final int REHOSPITAL=5;
	private static final int RESCHOOL=6;
	private static final int SAVEINFO=7;
	/** true 显示默认头像  false 显示自定义头像*/
	public  static boolean isDefault =true;
	/**
	 * Submitting is refused until both are true; this class only reads them, and they also decide
	 * whether the head and ID card URLs go into the commit request.
	 */
	public static boolean isStuHeadImg=false;
	public static boolean isStuCardImg=false;
	/** 自定义圆形头像图片*/
	public static RoundImageView stuHeadImg;
	/** 默认的头像图片*/
	public static ImageView defaultHead;
	public static ImageView stuIDcard;
	private EditText stuName;
	private TextView stuSchool;
	private EditText inputHospital;
	/** 擅长病种输入框*/
	private EditText stuDisease;
	private TextView stuHospital;
	private Button commitBtn;
	/**
	 * Local picture paths built in pressEvent from the SD path and the stored phone number;
	 * commitToServer looks up uploadPath by them, so they only find a URL when they equal values
	 * in the bridge map that was uploaded.
	 */
	private String headPath;
	private String cardPath;
	
	private String[] caramedata = { "从手机相册选择", "拍照" };
	/**
	 * Sex code sent to the server: "1" for man, the default that matches the man button checked in
	 * initView, and "0" for woman.
	 */
	private String sex="1";
	/** 请求参数*/
	private Map<String,String> map;
	/**
	 * Maps each uploaded local picture path to the URL parsed from its upload reply; filled on the
	 * background thread and read by commitToServer.
	 */
	private Map<String,String> uploadPath;
	/** 用户当前所在城市名*/
	private String mCurrentCity;
	/** 当前省会下所在的医院名称*/
	private String mCurrentHospital;
	/** 当前省会下所在的学校名称*/
	private String mCurrentSchool;
	/**
	 * Ids of the chosen hospital and school; they stay null until a row is picked, and submitting
	 * is refused while either is empty.
	 */
	private String hospitalId,schoolId;
	/** 请求所得到的保存医院列表的对象*/
	private List<HospitalInfo> hospitalList;
	/** 请求所得到的保存学校列表的对象*/
	private List<SchoolInfo> schoolList;
	/** 请求所得到的保存全部地区列表的对象*/
	private List<AllCityInfo> allCityInfoList;
	/**
	 * The adapters read hospitalList, schoolList and allCityInfoList from the activity on every
	 * call, so replacing a list field and calling notifyDataSetChanged is enough to refresh a
	 * shown list.
	 */
	private HospitalListAdapter hospitalAdapter;
	private SchoolListAdapter schoolAdapter;
	private AllCityListAdapter allCityAdapter;
	/** 当前选择城市的索引值*/
	private int mCurrCityIndex;
	/** 当前选择医院的索引值*/
	private int mCurrHospitalIndex;
	/** 当前选择学校的索引值*/
	private int mCurrSchoolIndex;
	/** 弹出的省市医院框对象*/
	private Dialog hospitalDialog;
	/** 弹出的省市学校框对象*/
	private Dialog schoolDialog;
	/** 所有地区列表弹出框*/
	private Dialog cityDialog;
	private String[] cityList={"北京","上海","河北","辽宁","山东","吉林","黑龙江","山西","内蒙古"};
	/** 显示省份名的文本*/
	private TextView mViewHospitalProvider,mViewSchoolProvider;
	/** 显示医院名/学校名的列表*/
	private ListView mViewHospital,mViewSchool;
	/** 取消按钮文本 */
	private TextView mSelectCancle;
	private CityAreaInfo cityAreaInfo;
	private LayoutInflater inflater;
	/** 当前弹出的对话框标记:-1无  1医院  2学校*/
	private int currentDialog=-1;
	/** 提示框*/
	private AlertDialog dialog;
	/** 男*/
	private RadioButton man;
	/** 女*/
	private RadioButton woman;
	/** 上传图片的url*/
	private String uploadUrl="http://192.168.1.16:8080/file/upload";
	/** 提交后台信息的url*/
	private String doctorInfoUrl="/doctor/center/fillbaseinfo";
	/** 获取医院信息*/
	private String hospitalUrl="/hospital/selhospitalalllistfordoctor.shtml";
	/** 获取学校信息*/
	private String schoolUrl="/school/selschoollist.shtml";
	/** 获取当前城市信息*/
	private String cityUrl="/districtarea/seldistrictareabynamefordoctorline.shtml";
	/** 获取所有城市信息*/
	private String searchCityUrl="/districtarea/seldistrictarealistfordoctorline.shtml";
	/** 获取医生信息并保存到本地*/
	private String url="/doctor/center/getdoctorinfobytoken";
	/** 请求返回的文件名*/
	private String headPicUrl,icardPicUrl;
	private LinearLayout stuCard;
	private LinearLayout hospitalRL;
	private LinearLayout schoolRL;
	private LinearLayout reg_prompt;
	private String name;
	private String specialty;
	private String disease;
	private String roleId;
	private String idcard;
	private ImageView stuIDCardImgbtn;
	
	
	
	/**
	 * Creates the maps before anything else because every request below takes its parameters from
	 * map; the role read here is sent unchanged with every commit.
	 */
	@Override
	public void initView() {
		super.initView();
		map=new HashMap<String, String>();
		uploadPath = new HashMap<String, String>();
		roleId = FileStorage.getInstance().getValue("role");
		initHandler();
		initLoadProgressDialog();
		inflater=LayoutInflater.from(this);
		setContentView(R.layout.activity_stu_reg_detail);
		stuHeadImg=(RoundImageView) findViewById(R.id.reg_student_detail_head);
		woman=(RadioButton) findViewById(R.id.reg_student_detail_woman);
		man=(RadioButton) findViewById(R.id.reg_student_detail_man);
		stuIDcard = (ImageView) findViewById(R.id.reg_student_detail_IDCard_img);
		stuName = (EditText) findViewById(R.id.reg_student_detail_et_name);
		stuSchool=(TextView)findViewById(R.id.reg_student_detail_et_school);
		stuDisease = (EditText) findViewById(R.id.reg_student_detail_et_disease);
		commitBtn = (Button) findViewById(R.id.reg_student_detail_bt_commit);
		stuIDCardImgbtn= (ImageView) findViewById(R.id.reg_student_idcard_carame);
		stuHospital=(TextView) findViewById(R.id.reg_student_detail_hospital);
		hospitalRL=(LinearLayout) findViewById(R.id.reg_student_detail_hosptial_rl);
		schoolRL=(LinearLayout) findViewById(R.id.reg_student_detail_school_rl);
		defaultHead = (ImageView) findViewById(R.id.reg_student_detail_default_head);
		stuCard=(LinearLayout) findViewById(R.id.reg_stu_card);
		defaultHead.setVisibility(View.VISIBLE);
		stuHeadImg.setVisibility(View.GONE);
		man.setChecked(true);
		
		// The all-area list is requested first with the still empty map, so it carries no filter;
		// the area dialog needs it later. A non-empty stored city is then resolved to area codes
		// by the CITY reply, which in turn requests hospitals and schools.
		mCurrentCity=FileStorage.getInstance().getValue("locationCity");
		// 请求全部的城市列表
		requestNoProcessBar(Constants.URL_HEAD_3 + searchCityUrl,
				PUtils.requestMapParam4Http(map), AllCityInfoEntity.class,
				ALLCITY);
		if(!Utils.isEmpty(mCurrentCity)&&!mCurrentCity.equals("")){
			
			map.put("areaName", mCurrentCity);
			requestNoProcessBar(Constants.URL_HEAD_3 + cityUrl,
					PUtils.requestMapParam4Http(map), CityAreaInfoEntity.class,
					CITY);
		}else{
			// With no stored city the pickers are labelled 全部 and hospitals and schools are
			// requested with empty area and parent codes, the same fallback the CITY reply uses
			// when no area matches.
			mCurrentCity="全部";
			map.clear();
			map.put("areaCode", "");
			map.put("parentCode", "");
			requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl,
						PUtils.requestMapParam4Http(map), HospitalInfoEntity.class,
						HOSPITAL);
			requestNoProcessBar(Constants.URL_HEAD_3 + schoolUrl,
						PUtils.requestMapParam4Http(map), SchoolInfoEntity.class,
						SCHOOL);
		}
		
		// This activity is the listener for all of these views; their clicks are handled by view
		// id in pressEvent.
		stuHeadImg.setOnClickListener(this);
		defaultHead.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		stuIDCardImgbtn.setOnClickListener(this);
		stuCard.setOnClickListener(this);
		hospitalRL.setOnClickListener(this);
		schoolRL.setOnClickListener(this);
	}
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent=new Intent();
		switch (id) {
		case R.id.reg_student_detail_head:
		case R.id.reg_student_detail_default_head:
			// Saves roleflag 1 and the target path in FileStorage, then opens the register pager's
			// picture selector with the same path. The path is SD_PATH, a slash, the stored phone
			// number and head.jpg; the ID card case below does the same with roleflag 2 and
			// card.jpg.
			headPath=Constants.SD_PATH+"/"+FileStorage.getInstance().getValue("phoneNum")+"head.jpg";
			FileStorage.getInstance().saveValue("roleflag", "1");
			FileStorage.getInstance().saveValue("path", headPath);
			RegisterPagerActivity.instance.picSelector.showImageDialog(headPath);
			// Picks which of the round custom head view and the default head view is visible,
			// using isDefault as it stands right after the selector is opened.
			if (isDefault) {
				stuHeadImg.setVisibility(View.GONE);
				defaultHead.setVisibility(View.VISIBLE);
			} else {
				stuHeadImg.setVisibility(View.VISIBLE);
				defaultHead.setVisibility(View.GONE);
			}
			break;
		case R.id.reg_stu_card:
		case R.id.reg_student_idcard_carame:
			cardPath=Constants.SD_PATH+"/"+FileStorage.getInstance().getValue("phoneNum")+"card.jpg";
			FileStorage.getInstance().saveValue("roleflag", "2");
			FileStorage.getInstance().saveValue("path", cardPath);
			RegisterPagerActivity.instance.picSelector.showImageDialog(cardPath);
			break;
		case R.id.reg_student_detail_hosptial_rl:
			//请求到的医院列表不为空时，才弹出选择框
			if(hospitalList!=null){
				showHospital();
			}
			break;
		case R.id.reg_student_detail_school_rl:
			//请求到的学校列表不为空时，才弹出选择框
			if(schoolList!=null){
				showSchool();
			}
			break;
		case R.id.reg_student_detail_bt_commit:
			// 点击注册-》提交信息-》注册
			name=stuName.getText().toString().trim();
			specialty=stuDisease.getText().toString().trim();
			if(woman.isChecked()){
				sex="0";
			}
			if(man.isChecked()){
				sex="1";
			}
			
			
			// Check order is name, hospital, school, specialty, head picture, ID card picture. A
			// Toast duration of 0 is Toast.LENGTH_SHORT.
			if (Utils.isEmpty(name)) {
				stuName.setText("");
				stuName.requestFocus();
				Toast.makeText(this, "请输入姓名", 0).show();
			} else if (Utils.isEmpty(hospitalId)) {
				Toast.makeText(this, "请输选择医院", 0).show();
			}else if (Utils.isEmpty(schoolId)) {
				Toast.makeText(this, "请输选择学校", 0).show();
			} else if (Utils.isEmpty(specialty)) {
				stuDisease.setText("");
				stuDisease.requestFocus();
				Toast.makeText(this, "请输入擅长病种", 0).show();
			} else if (!isStuHeadImg) {
				Toast.makeText(this, "请上传头像", 0).show();
			} else if (!isStuCardImg) {
				Toast.makeText(this, "请上传身份证", 0).show();
			} else {
				// The uploads run off the UI thread. The task returns null when any upload fails
				// or its reply can't be parsed, which stops the commit, and returns the empty
				// string otherwise.
				AsyncTask<Map<String,String>, String, String> uploadImageAsync
				=new AsyncTask<Map<String,String>, String, String>() {

				    @Override
					protected String doInBackground(Map<String, String>... params) {
				    	// publishProgress with no values makes onProgressUpdate run on the UI
				    	// thread, which is how the loading indicator is shown from inside the
				    	// background work.
				    	this.publishProgress();
				        String result="";
				        Map<String,String> bridgeMap = params[0];
						
						int i=0;
						// An empty bridge map skips uploading and still returns the empty string,
						// so the commit goes ahead with nothing in uploadPath.
						int picCount = bridgeMap.values().size();
						if(picCount > 0){
							for(String temp:bridgeMap.values()){ 
								// Each value is a local picture path. The reply is JSON whose "d"
								// field holds the stored picture URL, saved under that same path
								// before the local file is deleted; with a head path and a card
								// path in the map, two uploads run and uploadPath gains two
								// entries.
								String uploadFget = Utils.uploadImage("https://pic.clinicreg.example/pic/upload", temp);
								// A null reply aborts the whole task; pictures uploaded before it
								// keep their uploadPath entries, and their local files are already
								// deleted.
								if(uploadFget == null){
									return null;
								}else{
									try {
										JSONObject ofget = new JSONObject(uploadFget);
										String picUrl = ofget.getString("d");
										uploadPath.put(temp, picUrl);
										
										//删除临时图片
										Utils.delete(temp);
										
									} catch (JSONException e) {
										e.printStackTrace();
										return null;
									}
								}
								i++;
					        }
						}else{
							return result;
						}
						return result;
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						
						// Only a non-null result, meaning every picture was uploaded, leads to
						// commitToServer; the loading indicator is hidden in both cases.
						if(result != null){
							commitToServer(result);
						}
						hideLoading();
					}
					@Override
					protected void onProgressUpdate(String... values) {
						super.onProgressUpdate(values);
						showLoading();
					}
					
				    
				};
				
				// The register pager's bridge map is passed as the task's single argument and read
				// back as params[0].
				uploadImageAsync.execute(RegisterPagerActivity.instance.bridgeMap);
			}
			break;
		// Cancel text of the hospital and school pickers, which set this activity as its listener;
		// currentDialog says which picker to dismiss. The area dialog's cancel text has its own
		// listener.
		case R.id.id_select_cancel:
			// 取消选择器
			if(currentDialog==HOSPITAL){
				hospitalDialog.dismiss();
			}else {
				schoolDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/** 显示选择城市*/
	private void showAllCityDialog(final int type){
		// hide rather than dismiss keeps the picker alive, so it can come back either through the
		// cancel listener below or through the REHOSPITAL/RESCHOOL reply.
		if(type==REHOSPITAL){
			hospitalDialog.hide();
		}else {
			schoolDialog.hide();
		}
		cityDialog = new Dialog(RegStudenDetailActivity.this,R.style.dialogstyle_width_full);
		View cityView=inflater.inflate(R.layout.view_scroll_dialog, null);
		ListView mViewCity=(ListView)cityView.findViewById(R.id.id_departments);
		mSelectCancle=(TextView)cityView.findViewById(R.id.id_select_cancel);
		mSelectCancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cityDialog.cancel();
            }
        });
		// Without a loaded area list, the list view gets no adapter and shows nothing.
		if (allCityInfoList != null) {
			allCityAdapter = new AllCityListAdapter();
			mViewCity.setAdapter(allCityAdapter);
		}
		mViewCity.setTag(type);
		// Picking an area records its name and index, sends its area and parent codes, and reloads
		// both hospitals and schools, whichever picker opened the dialog. dismiss does not fire
		// the cancel listener, so the hidden picker comes back only when the reload reply arrives.
		mViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				int type=(Integer) parent.getTag();
				mCurrCityIndex=index;
				mCurrentCity=allCityInfoList.get(index).getDistrictAreaNameCn();
				map.clear();
				map.put("areaCode", allCityInfoList.get(mCurrCityIndex).getDistrictAreaCode());
				map.put("parentCode", allCityInfoList.get(mCurrCityIndex).getParentCode());
				requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl,
						PUtils.requestMapParam4Http(map), HospitalInfoEntity.class,
						REHOSPITAL);
				requestNoProcessBar(Constants.URL_HEAD_3 + schoolUrl,
						PUtils.requestMapParam4Http(map), SchoolInfoEntity.class,
						RESCHOOL);
				cityDialog.dismiss();
			}
		});
		cityDialog.setContentView(cityView);
		cityDialog.setCanceledOnTouchOutside(true);
		// Cancelling, by the cancel text or a touch outside, re-shows the hidden picker at once
		// with its list unchanged.
		cityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				if(type==REHOSPITAL){
					hospitalDialog.show();
				}else {
					schoolDialog.show();
				}
			}
		});
		Window dwindow = cityDialog.getWindow();
		dwindow.setGravity(Gravity.BOTTOM);
		dwindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dwindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
		cityDialog.show();
	}
	/** 显示可供选择的医院列表*/
	private void showHospital() {
		// A new hospital picker is built on every open. currentDialog must be HOSPITAL before
		// updateHospitals runs, because that method attaches the adapter only in that state.
		hospitalDialog = new Dialog(RegStudenDetailActivity.this,R.style.dialogstyle_width_full);
		currentDialog=HOSPITAL;
		View hview=inflater.inflate(R.layout.view_scroll_select_dialog, null);
		mViewHospitalProvider=(TextView) hview.findViewById(R.id.id_provider);
		mViewHospital=(ListView)hview.findViewById(R.id.id_hospital);
		mSelectCancle=(TextView)hview.findViewById(R.id.id_select_cancel);
		mViewHospitalProvider.setText(mCurrentCity);
		// Cancel goes through pressEvent, where currentDialog routes it to this dialog.
		mSelectCancle.setOnClickListener(this);
		mViewHospitalProvider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAllCityDialog(REHOSPITAL);
			}
		});
		mViewHospital
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The adapter has one hidden row past the end of the list, so a tap on it is
				// ignored here.
				if (index >= hospitalList.size()) {
					return;
				}
				// 当前省会下所在的医院名称
				mCurrentHospital = hospitalList.get(index)
						.getName();
				mCurrHospitalIndex = index;
				stuHospital.setText(mCurrentHospital);
				hospitalId=hospitalList.get(index).getHospitalId();
				hospitalDialog.dismiss();

			}
		});
		// Since pressEvent opens this picker only when hospitalList is set, and currentDialog is
		// already HOSPITAL, this attaches a fresh adapter to the new list view.
		updateHospitals();
		hospitalDialog.setContentView(hview);
		hospitalDialog.setCanceledOnTouchOutside(true);
		Window swindow = hospitalDialog.getWindow();
		swindow.setGravity(Gravity.BOTTOM);
		swindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		swindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
		hospitalDialog.show();
	}
	/** 显示学校选择*/
	private void showSchool(){
		// Works like showHospital but for schools. Its adapter has no extra row, so taps need no
		// bounds check, and the chosen school id is later sent as departmentId.
		schoolDialog = new Dialog(RegStudenDetailActivity.this,R.style.dialogstyle_width_full);
		currentDialog=SCHOOL;
		View sview=inflater.inflate(R.layout.view_scroll_select_dialog, null);
		mViewSchool=(ListView)sview.findViewById(R.id.id_hospital);
		mSelectCancle=(TextView)sview.findViewById(R.id.id_select_cancel);
		mViewSchoolProvider = (TextView) sview.findViewById(R.id.id_provider);
		mViewSchoolProvider.setText(mCurrentCity);
		mSelectCancle.setOnClickListener(this);
		mViewSchoolProvider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAllCityDialog(RESCHOOL);
			}
		});
		mViewSchool
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// 当前省会下所在的学校名称
				mCurrSchoolIndex = index;
				mCurrentSchool = schoolList.get(index)
						.getName();
				schoolId=schoolList.get(index).getSchoolId();
				stuSchool.setText(mCurrentSchool);
				schoolDialog.dismiss();

			}
		});
		
		updateSchools();
		schoolDialog.setContentView(sview);
		schoolDialog.setCanceledOnTouchOutside(true);
		Window window = schoolDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		schoolDialog.show();
	}
	/**
	 * Reply callback for requests made through request. Only COMMIT is handled here: it fetches
	 * the doctor info with the stored token under flag SAVEINFO.
	 */
	@Override
	public void onSuccessResponse(String result,int flag) {
		super.onSuccessResponse(result,flag);
		switch (flag) {
		
		case COMMIT:
			map.clear();
			map.put("token", FileStorage.getInstance().getValue("token"));
			requestNoProcessBar(Constants.URL_HEAD_1 + url,
					PUtils.requestMapParam4Http(map), DoctorUserInfoWapper.class,
					SAVEINFO);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Reply callback for requestNoProcessBar. Each result is already parsed into the entity class
	 * passed with its request, so each case casts it back to that class.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity result, int flag) {
		super.onSuccessResponse(result,flag);
		switch (flag) {
		case CITY:
			
			// A matched area supplies the codes for the first hospital and school requests; no
			// match falls back to all areas, as initView does.
			cityAreaInfo=((CityAreaInfoEntity)result).getObj();
			if(cityAreaInfo!=null){
				 
				map.clear();
				map.put("areaCode", cityAreaInfo.getDistrictAreaCode());
				map.put("parentCode", cityAreaInfo.getParentCode());
				requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl,
						PUtils.requestMapParam4Http(map), HospitalInfoEntity.class,
						HOSPITAL);
				requestNoProcessBar(Constants.URL_HEAD_3 + schoolUrl,
						PUtils.requestMapParam4Http(map), SchoolInfoEntity.class,
						SCHOOL);
			}else {
				mCurrentCity="全部";
				map.clear();
				map.put("areaCode", "");
				map.put("parentCode", "");
				requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl,
							PUtils.requestMapParam4Http(map), HospitalInfoEntity.class,
							HOSPITAL);
				requestNoProcessBar(Constants.URL_HEAD_3 + schoolUrl,
							PUtils.requestMapParam4Http(map), SchoolInfoEntity.class,
							SCHOOL);
			}
			
			break;
		case HOSPITAL:
			
			// First-load lists are only stored, because the pickers build their adapters when they
			// open.
			hospitalList = ((HospitalInfoEntity) result).getList();
			
			break;
		case SCHOOL:
			
			schoolList = ((SchoolInfoEntity) result)
					.getList();
			
			break;
		// Handled the same way as in onSuccessResponse.
		case COMMIT:
			map.clear();
			map.put("token", FileStorage.getInstance().getValue("token"));
			requestNoProcessBar(Constants.URL_HEAD_1 + url,
					PUtils.requestMapParam4Http(map), DoctorUserInfoWapper.class,
					SAVEINFO);
			break;
		case ALLCITY:
			allCityInfoList=((AllCityInfoEntity) result).getList();
			break;
		// Reload after an area pick. An existing adapter reads the replaced field, so notifying it
		// is enough, and the picker is re-shown with the new area name only if it is the one
		// marked open in currentDialog.
		case REHOSPITAL:
			hospitalList=((HospitalInfoEntity) result).getList();
			if (hospitalAdapter != null) {
				hospitalAdapter.notifyDataSetChanged();
			} else {
				// With no adapter yet, updateHospitals attaches one only when the hospital picker
				// is the one marked open.
				updateHospitals();
			}
			if(hospitalDialog!=null&&currentDialog==HOSPITAL){
				mViewHospitalProvider.setText(mCurrentCity);
				hospitalDialog.show();
			}
			break;
		case RESCHOOL:
			schoolList=((SchoolInfoEntity) result).getList();
			if (schoolAdapter != null) {
				schoolAdapter.notifyDataSetChanged();
			} else {
				updateSchools();
			}
			if(schoolDialog!=null&&currentDialog==SCHOOL){
				mViewSchoolProvider.setText(mCurrentCity);
				schoolDialog.show();
			}
			break;
		case SAVEINFO:
			// Stored doctor info leads to the commit-info screen and finishes this one; a null
			// object leaves the user on this screen.
			DoctorUserInfo doctorInfo=((DoctorUserInfoWapper) result).getObj();
			if(doctorInfo!=null){
				FileStorage.getInstance().saveObjectValue("doctorInfo", doctorInfo);
				Intent intent=new Intent();
				intent.setClass(this, CommitInfoActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/** 滚轮选择监听*/
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}
	
	/** 更新医院列表信息*/
	private void updateHospitals() {
		// Needs both a loaded list and the hospital picker marked open, because mViewHospital
		// belongs to that picker's inflated view.
		if(hospitalList!=null&&currentDialog==HOSPITAL){
			hospitalAdapter = new HospitalListAdapter();
			mViewHospital.setAdapter(hospitalAdapter);
		}
		
	}
	/** 更新学校*/
	private void updateSchools(){
		// Same rule for schools: mViewSchool exists only once showSchool has inflated its picker.
		if(schoolList!=null&&currentDialog==SCHOOL){
		schoolAdapter = new SchoolListAdapter();
		mViewSchool.setAdapter(schoolAdapter);
		}
	}
	
	/** 适配器 */
	class SchoolListAdapter extends BaseAdapter {

		int index;

		@Override
		public int getCount() {
				// Reads the activity's schoolList on every call, so a list replaced by a RESCHOOL
				// reply shows after notifyDataSetChanged.
				return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so the text view lookup runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								RegStudenDetailActivity.this,
								R.layout.view_regdetail_listview_item,
								null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txt.setText(schoolList.get(position)
						.getName());
			
			return convertView;
		}

		/** 预加载 优化listview */
		class ViewHolder {
			TextView txt;

		}
	}
	
	/** 适配器，末尾多出一个隐藏项 */
	class HospitalListAdapter extends BaseAdapter {

		int index;

		@Override
		public int getCount() {
				// One extra row past the list: for 3 hospitals getCount returns 4, and position 3
				// is drawn with its text hidden.
				return hospitalList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return hospitalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								RegStudenDetailActivity.this,
								R.layout.view_regdetail_listview_item,
								null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last position is the extra row. Visibility is set back to VISIBLE on the other
			// rows because a recycled view may come from that hidden row.
			if (position == getCount() - 1) {
				holder.txt.setVisibility(View.GONE);
			} else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.txt.setText(hospitalList.get(position)
						.getName());
			}
			return convertView;
		}

		/** 预加载 优化listview */
		class ViewHolder {
			TextView txt;

		}
	}
	/** 适配器 */
	class AllCityListAdapter extends BaseAdapter {

		int index;

		@Override
		public int getCount() {
				return allCityInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return allCityInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								RegStudenDetailActivity.this,
								R.layout.view_regdetail_listview_item,
								null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the same getDistrictAreaNameCn name that is stored into mCurrentCity when the
			// row is picked.
			holder.txt.setText(allCityInfoList.get(position)
						.getDistrictAreaNameCn());
			return convertView;
		}

		/** 预加载 优化listview */
		class ViewHolder {
			TextView txt;
		}
	}
	/** 提交信息到远程服务器*/
	private void commitToServer(String pics) {
		// Builds the profile request from the fields checked in pressEvent and sends it with the
		// progress bar, flag COMMIT; the empty-text checks keep name and specialty out of the map
		// when blank.
		map.clear();
		RegisterPagerActivity.instance.removePath();
		map.put("token", FileStorage.getInstance().getValue("token"));
		if(!Utils.isEmpty(name)){
			map.put("name", name);
		}
		if(!Utils.isEmpty(specialty)){
			map.put("specialty", specialty);
		}
		map.put("sex", sex);
		// Picture URLs are looked up in uploadPath by the local paths headPath and cardPath; a
		// path that was not uploaded gives null from the lookup.
		if (isStuHeadImg) {
			map.put("headPicUrl", uploadPath.get(headPath));
		}
		if (isStuCardImg) {
			map.put("idCardUrl", uploadPath.get(cardPath));
		}
		if(!Utils.isEmpty(hospitalId)){
			map.put("hospitalId", hospitalId);
		}
		if(!Utils.isEmpty(schoolId)){
			// The chosen school id is sent under the key departmentId.
			map.put("departmentId", schoolId);
		}
		map.put("roleId", roleId);
		request(Constants.URL_HEAD_1 + doctorInfoUrl,
				PUtils.requestMapParam4Http(map), COMMIT);
	}
	/**
	 * Sends the same profile request as commitToServer whenever a handler message arrives. It
	 * takes the picture URLs from the headPicUrl and icardPicUrl fields only when they are
	 * non-empty, and sends the card under icardPicUrl rather than idCardUrl.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		map.clear();
		map.put("token", FileStorage.getInstance().getValue("token"));
		if(!Utils.isEmpty(name)){
			map.put("name", name);
		}
		if(!Utils.isEmpty(specialty)){
			map.put("specialty", specialty);
		}
		map.put("sex", sex);
		if(!Utils.isEmpty(headPicUrl)){
			map.put("headPicUrl", headPicUrl);
		}
		if(!Utils.isEmpty(icardPicUrl)){
			map.put("icardPicUrl", icardPicUrl);
		}
		if(!Utils.isEmpty(hospitalId)){
			map.put("hospitalId", hospitalId);
		}
		if(!Utils.isEmpty(schoolId)){
			map.put("departmentId", schoolId);
		}
		map.put("roleId", roleId);
		request(Constants.URL_HEAD_1 + doctorInfoUrl,
				PUtils.requestMapParam4Http(map), COMMIT);
	}
	
}
