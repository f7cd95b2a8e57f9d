/*
 * Collects a doctor's registration details (certificate number, name, specialty, sex, hospital,
 * department, title, head photo and ID card photo), checks them on commit, uploads the chosen
 * images in a background task and then posts the whole form. On start it asks for the full city
 * list and, depending on the stored location city, either resolves that city to area codes first
 * or asks straight away for hospitals with empty codes. The hospital list that comes back enables
 * the hospital picker, choosing a hospital requests its departments, and choosing another city
 * inside the hospital picker reloads hospitals and clears the earlier hospital choice. Replies
 * arrive in onSuccessResponseNoProcessBar keyed by request-type constants, and the shared map
 * field is cleared and refilled as the parameters of each request. Image choosing goes through the
 * register pager's picture selector, with the target file path and a role flag saved to
 * FileStorage before it opens.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.OnWheelChangedListener;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AllCityInfo;
import com.ralroren.babamaidoctor.bean.AllCityInfoEntity;
import com.ralroren.babamaidoctor.bean.CityAreaInfo;
import com.ralroren.babamaidoctor.bean.CityAreaInfoEntity;
import com.ralroren.babamaidoctor.bean.DepartmentInfo;
import com.ralroren.babamaidoctor.bean.DepartmentInfoEntity;
import com.ralroren.babamaidoctor.bean.HospitalInfo;
import com.ralroren.babamaidoctor.bean.HospitalInfoEntity;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生注册资料填写
 * 1.没有上传头像，所以有个默认头像，点击后可更换头像
 * 2.添加后需提交数据
 */
public class RegDoctorDetailActivity extends BaseActivity<JSONBaseEntity> implements OnWheelChangedListener{
	/**
	 * Static, so these three views are shared across instances of the class; a head-photo tap
	 * swaps visibility between this view and defaultHead.
	 */
	public static  RoundImageView doctorHeadImg;// 点击选择头像
	public static ImageView defaultHead;
	public static ImageView idCard;
	/**
	 * Each picker dialog is rebuilt on every open; hospitalDialog is hidden rather than dismissed
	 * while the city picker is showing, then shown again.
	 */
	private Dialog hospitalDialog;
	private Dialog departmentDialog;
	private Dialog cityDialog;
	private Dialog titleDialog;
	
	private AlertDialog dialog;
	
	private TextView mViewProvider;
	private ListView mViewDepartment;
	private ListView mViewHospital;
	private ListView mViewTitle;
	private TextView mSelectCancle;
	
	private HospitalListAdapter hospitalAdapter;
	private DepartmentListAdapter departmentAdapter;
	private DoctorTitleListAdapter titleAdapter;
	private AllCityListAdapter allCityAdapter;
	
	public ImageView caramImgBtn;// 点击选择身份证图片
	
	private Button commitBtn;
	private static final String TAG = "RegDoctorDetailActivity";
	
	/**
	 * Commit is refused while isHeadImg or isCardImg is false; isDefault picks which of the two
	 * head views is visible after a head-photo tap.
	 */
	public static boolean isDefault = true;//用以标示是否是默认头像
	public static boolean isCardImg = false;//用以标示是否上传身份证照片
	public static boolean isHeadImg = false;//用以标示是否上传头像
	
	private EditText doctorcer;// 执业资格证书
	private EditText doctorname;// 姓名
	private EditText doctorDisease;// 擅长疾病
	private TextView hospital;// 所属医院
	private TextView departments;// 科室
	private TextView doctorTitle;// 职称
	private EditText inputHospital;
	private RadioButton mamrb;
	private RadioButton worb;
	private LinearLayout hospitalRL;
	private LinearLayout departmentsRL;
	private LinearLayout titleRL;
	private LinearLayout idcardLayout;
	
	public byte flag = 0x00;
	public String path = null;
	
	private Dialog imgDialog;
	private String[] caramedata = { "从手机相册选择", "拍照" };
	/**
	 * Order matters: the picked index plus one is sent as doctorTitleId, so index 0 becomes "1"
	 * and index 3 becomes "4".
	 */
	private String[] dTitle={"主任医师","副主任医师","主治医师","住院医师"};
	
	private List<HospitalInfo> hospitalList;
	private List<DepartmentInfo> departmentList;
	private List<AllCityInfo> allCityInfoList;
	private List<String> imgList;
	
	private List<Bitmap> bitmapList;
	/**
	 * Maps each local image path to the server URL returned by its upload, so commitToServer can
	 * look up headPath and cardPath.
	 */
	private Map<String,String> uploadPath;
	/**
	 * One parameter map reused for every request; it is cleared and refilled before each call that
	 * needs different keys.
	 */
	private Map<String,String> map;
	private CityAreaInfo cityAreaInfo;
  
  /**
   * "1" for the male button, which init preselects, and "0" for female; refreshed by checkText
   * just before commit.
   */
  private String sex = "1";
  
  private String icardPicUrl,headPicUrl;
  
  /**
   * All but uploadUrl are paths appended to a base constant: URL_HEAD_3 for the lookups and
   * URL_HEAD_1 for doctorInfoUrl.
   */
  private String uploadUrl = "https://pic.clinicapp.example/pic/upload";
  private String doctorInfoUrl= "/doctor/center/fillbaseinfo";
  private String hospitalUrl = "/hospital/selhospitalalllistfordoctor.shtml";
  private String departUrl = "/hospitaldepartment/selhospitaldepartmentpagelist.shtml";
  private String cityUrl = "/districtarea/seldistrictareabynamefordoctorline.shtml";
  private String searchCityUrl = "/districtarea/seldistrictarealistfordoctorline.shtml";
  private String url = "/doctor/center/getdoctorinfobytoken";
  
  /**
   * Request-type tags passed with each request and matched in the response callbacks; HOSPITAL is
   * the first hospital load and REHOSPITAL a reload after a city is picked in the dialog.
   */
  private static final int CITY = 0;
  private static final int HOSPITAL = 1;
  private static final int DEPARTMENT = 2;
  private static final int COMMIT = 3;//提交资料
  private static final int ALLCITY = 5;
  private static final int REHOSPITAL = 6;
  /**
   * -1 means nothing picked yet; commit checks the hospital and department indices against -1
   * before anything is uploaded.
   */
  private int mCurrTitleIndex = -1;
  private int mCurrHospitalIndex = -1;
  private int mCurrDepartmentIndex = -1;
  private int mCurrCityIndex = -1;
  
  private String mCurrentHospital,mCurrentDepartment,mCurrentCity,mCurrentTitle;
  private String doctorCertificate,name,specialty;//提交服务器的数据
  private String cardPath,headPath;
  public Map<String,String> bridgeMap = new HashMap<String, String>();
  private String roleId;//角色编号
  private ArrayList<String> imgPaths = new ArrayList<String>();
  
  /**
   * Stays -1 until a title is picked, and then doctorTitleId is left out of the commit.
   */
  private int currentDoctorTitleIndex = -1;
  
  private LinearLayout reg_prompt;

  private LayoutInflater inflater;
  
	/**
	 * Builds the view, then starts the lookup chain: the city list is always requested, and
	 * hospitals are requested either directly with empty codes when no location city is stored, or
	 * after the CITY reply turns the stored city name into codes.
	 */
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_doctor_reg_detail);
		initLoadProgressDialog();
		initHandler();
		init();
		// Both maps must exist before the first request below reads map.
		uploadPath = new HashMap<String,String>();
		map = new HashMap<String, String>();
		mCurrentCity = FileStorage.getInstance().getValue("locationCity");
		//请求所有城市列表
		requestNoProcessBar(Constants.URL_HEAD_3 + searchCityUrl, PUtils.requestMapParam4Http(map), AllCityInfoEntity.class, ALLCITY);
		// No stored city: the picker header shows the fallback label and hospitals are asked for
		// with empty area and parent codes.
		if (Utils.isEmpty(mCurrentCity) || mCurrentCity.equals("")) {
			mCurrentCity = "全部";
			map.clear();
			map.put("areaCode", "");
			map.put("parentCode", "");
			requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl, PUtils.requestMapParam4Http(map),
					HospitalInfoEntity.class, HOSPITAL);
		}else{
			// map is still empty here, so areaName is its only key; the CITY reply then resolves
			// the name to codes.
			map.put("areaName", FileStorage.getInstance().getValue("locationCity"));
			requestNoProcessBar(Constants.URL_HEAD_3 + cityUrl, PUtils.requestMapParam4Http(map),
					CityAreaInfoEntity.class, CITY);
		}
		
		setListener();
	}
	
	/**
	 * Looks up every view once; the default head image is shown and the round one hidden until a
	 * photo is chosen, the hospital text view is disabled, and male is preselected.
	 */
	private void init(){
		inflater = LayoutInflater.from(this);
		
		doctorHeadImg = (RoundImageView) findViewById(R.id.reg_doctor_detail_head);
		worb = (RadioButton) findViewById(R.id.reg_doctor_detail_woman);
		mamrb = (RadioButton) findViewById(R.id.reg_doctor_detail_man);
		doctorcer = (EditText) findViewById(R.id.reg_doctor_detail_et_num);
		
		doctorname = (EditText) findViewById(R.id.reg_doctor_detail_et_name);
		
		doctorDisease = (EditText) findViewById(R.id.reg_doctor_detail_et_disease);
		
		idCard = (ImageView) findViewById(R.id.reg_doctor_detail_IDCard_img);
		
		hospital = (TextView) findViewById(R.id.reg_doctor_detail_hospital);
		
		departments = (TextView) findViewById(R.id.reg_doctor_detail_departments);
		
		doctorTitle = (TextView) findViewById(R.id.reg_doctor_detail_title);
		
		hospitalRL = (LinearLayout) findViewById(R.id.reg_doctor_detail_hosptial_rl);
		
		departmentsRL = (LinearLayout) findViewById(R.id.reg_doctor_detail_departments_rl);
		
		titleRL = (LinearLayout) findViewById(R.id.reg_doctor_detail_title_rl);
		
		defaultHead = (ImageView) findViewById(R.id.reg_doctor_detail_default_head);
		idcardLayout = (LinearLayout) findViewById(R.id.regdoctor_card);
		
		defaultHead.setVisibility(View.VISIBLE);
		doctorHeadImg.setVisibility(View.GONE);//默认不显示头像，选择后没上传前显示头像
		hospital.setEnabled(false);
		caramImgBtn = (ImageView) findViewById(R.id.reg_doctor_idcard_carame);
		commitBtn = (Button) findViewById(R.id.reg_doctor_detail_bt_commit);
		mamrb.setChecked(true);
	}
	
	/**
	 * Every clickable uses this activity as listener and is handled by view id in pressEvent.
	 */
	private void setListener() {
		defaultHead.setOnClickListener(this);
		doctorHeadImg.setOnClickListener(this);
		caramImgBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		hospitalRL.setOnClickListener(this);
		departmentsRL.setOnClickListener(this);
		titleRL.setOnClickListener(this);
		departments.setOnClickListener(this);
		idcardLayout.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id: the two image pickers, the three list pickers, commit, and the
	 * hospital dialog's cancel and city controls, which showDoubleSrcollDialog wires to this
	 * activity.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		new Intent();
		switch (id) {
		case R.id.reg_doctor_detail_head:
		case R.id.reg_doctor_detail_default_head:
			//选择头像开始
			headPath = Constants.SD_PATH + "/" + FileStorage.getInstance().getValue("phoneNum")  + "headdoctor.jpg";
			FileStorage.getInstance().saveValue("roleflag", "1");
			FileStorage.getInstance().saveValue("path", headPath);
			RegisterPagerActivity.instance.picSelector.showImageDialog(headPath);
			//选择头像结束
			if(isDefault){
				defaultHead.setVisibility(View.VISIBLE);
				doctorHeadImg.setVisibility(View.GONE);//默认不显示头像，选择后没上传前显示头像
			}else{
				defaultHead.setVisibility(View.GONE);
				doctorHeadImg.setVisibility(View.VISIBLE);//默认不显示头像，选择后没上传前显示头像
			}
			
			break;
		case R.id.regdoctor_card:
		case R.id.reg_doctor_idcard_carame:
			//选择身份证开始
			cardPath = Constants.SD_PATH + "/" + FileStorage.getInstance().getValue("phoneNum")  + "card.jpg";
			FileStorage.getInstance().saveValue("roleflag", "2");
			FileStorage.getInstance().saveValue("path", cardPath);
			RegisterPagerActivity.instance.picSelector.showImageDialog(cardPath);
			//选择身份证结束
			break;
		case R.id.reg_doctor_detail_hosptial_rl:
			//获取医院列表开始
			ULog.d("RalroRen_Base", "click:");
			// Does nothing until a HOSPITAL or REHOSPITAL reply has filled hospitalList.
			if(hospitalList != null){
				showDoubleSrcollDialog();
			}
			//获取医院列表结束
			
			break;
		case R.id.reg_doctor_detail_departments_rl:
			//获取科室列表开始
			if(departmentList == null){
				Toast.makeText(this, "请先选择医院", Toast.LENGTH_SHORT).show();
			}
			if(departmentList != null){
				showScrollDialog();
			}
			//获取科室列表结束
			
			break;
		case R.id.reg_doctor_detail_title_rl:
			showScrollTitleDialog();
			break;
		case R.id.reg_doctor_detail_bt_commit:
			//判断各个条目是否正确,开始
			getTextString();
			checkText();
			if(Utils.isEmpty(doctorCertificate)){
				Toast.makeText(RegDoctorDetailActivity.this, "请输入医师资格证号码", Toast.LENGTH_SHORT).show();
				doctorcer.setText("");
				doctorcer.requestFocus();
				break;
			}
			if(Utils.isEmpty(name)){
				Toast.makeText(RegDoctorDetailActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
				doctorname.setText("");
				doctorname.requestFocus();
				break;
			}
			if(Utils.isEmpty(specialty)){
				Toast.makeText(RegDoctorDetailActivity.this, "请输入擅长病种", Toast.LENGTH_SHORT).show();
				doctorDisease.setText("");
				doctorDisease.requestFocus();
				break;
			}
			if(mCurrHospitalIndex == -1){
				Toast.makeText(RegDoctorDetailActivity.this, "请选择医院", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mCurrDepartmentIndex == -1){
				Toast.makeText(RegDoctorDetailActivity.this, "请选择科室", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!isHeadImg){
				Toast.makeText(RegDoctorDetailActivity.this, "请上传头像", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!isCardImg){
				Toast.makeText(RegDoctorDetailActivity.this, "请上传身份证", Toast.LENGTH_SHORT).show();
				break;
			}
			//判断各个条目是否正确,结束
			
			// 开始上传服务器提交所有的资料
			new AsyncTask<Map<String, String>, String, String>(){
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// null means an upload or its JSON parse failed, so nothing is committed but
					// loading is still hidden; any other result, including the empty string, leads
					// to commitToServer.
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

				@Override
				protected String doInBackground(Map<String, String>... bridgeMap) {
					publishProgress();
					String result = "";
					int count = 0;
					// Uploads each path held in the register pager's bridgeMap in turn; the first
					// null reply ends the task, by which point earlier images may already be
					// uploaded and deleted locally.
					if(RegisterPagerActivity.instance.bridgeMap.values().size() > 0){
						for(String link:RegisterPagerActivity.instance.bridgeMap.values()){
							String uploadResult = Utils.uploadImage(uploadUrl, link);
							
							if (uploadResult ==null) {
								return null;
							}else {
								try {
									// On success the local path is mapped to the server URL read
									// from "d", and the local file is deleted. A JSON error ends
									// the task with null, so nothing is committed.
									String uploadedUrl = new JSONObject(uploadResult).getString("d");
									// Keys are the local paths, so commitToServer finds the URLs
									// only when headPath and cardPath equal the paths stored in
									// bridgeMap.
									uploadPath.put(link, uploadedUrl);
									Utils.delete(link);
								} catch (JSONException e) {
									e.printStackTrace();
									return null;
								}
							}
							count++;
						}
					}
					return result;
				}
				
			}.execute(RegisterPagerActivity.instance.bridgeMap);
			// 结束上传服务器提交所有的资料
			
			break;
		// Cancel in the hospital dialog; its cancel view is wired to this activity, while the
		// other dialogs dismiss through their own listeners.
		case R.id.id_select_cancel:
			//取消选择
			hospitalDialog.dismiss();
			break;
		// Tapping the city header hides the hospital dialog so it can be shown again after a city
		// is picked; the city list gets an adapter only if the ALLCITY reply has arrived.
		case R.id.id_provider:
			//选择城市开始
			hospitalDialog.hide();
			cityDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View cityView = inflater.inflate(R.layout.view_scroll_dialog, null);
			ListView mViewCity = (ListView) cityView.findViewById(R.id.id_departments);
			mSelectCancle = (TextView) cityView.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cityDialog.dismiss();
				}
			});
			if (allCityInfoList != null) {
				allCityAdapter = new AllCityListAdapter();
				mViewCity.setAdapter(allCityAdapter);
			}
			mViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a city shows it in the header, sends its area and parent codes for a
					// REHOSPITAL reload, then brings back the hidden hospital dialog.
					mCurrCityIndex = position;
					mCurrentCity = allCityInfoList.get(position).getDistrictAreaNameCn();
					mViewProvider.setText(mCurrentCity);

					map.clear();
					map.put("areaCode", allCityInfoList.get(mCurrCityIndex).getDistrictAreaCode());
					map.put("parentCode", allCityInfoList.get(mCurrCityIndex).getParentCode());
					requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl, PUtils.requestMapParam4Http(map),
							HospitalInfoEntity.class, REHOSPITAL);
					cityDialog.dismiss();
					hospitalDialog.show();
				}
			});
			cityDialog.setContentView(cityView);
			cityDialog.setCanceledOnTouchOutside(true);
			Window dwindow = cityDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
			cityDialog.show();
			//选择城市结束
			break;
		default:
			break;
		}
	}

	/**
	 * Values are trimmed, so input of only spaces becomes empty and fails the commit checks.
	 */
	private void getTextString(){
		doctorCertificate = doctorcer.getText().toString().trim();
		name = doctorname.getText().toString().trim();
		specialty = doctorDisease.getText().toString().trim();
	}
	
	/**
	 * If neither button is checked, sex keeps its last value, "1" at first.
	 */
	private void checkText(){
		if(worb.isChecked()){
			sex = "0";
		}
		if(mamrb.isChecked()){
			sex = "1";
		}
	}
	
	/**
	 * Builds a fresh bottom-anchored dialog from the shared scroll layout on every call, listing
	 * the fixed titles; a pick stores the position in both title index fields and shows the name.
	 */
	private void showScrollTitleDialog(){
		titleDialog = new Dialog(this, R.style.dialogstyle_width_full);
		View departmentView = inflater.inflate(R.layout.view_scroll_dialog, null);
		mViewTitle = (ListView) departmentView.findViewById(R.id.id_departments);
		mSelectCancle = (TextView) departmentView.findViewById(R.id.id_select_cancel);
		mSelectCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleDialog.dismiss();
			}
		});
		if (mViewTitle != null) {
			titleAdapter = new DoctorTitleListAdapter();
			mViewTitle.setAdapter(titleAdapter);
		}
		mViewTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrTitleIndex = position;
				mCurrentTitle = dTitle[position];
				currentDoctorTitleIndex = position;
				titleDialog.dismiss();
				doctorTitle.setText(mCurrentTitle);
			}
		});
		titleDialog.setContentView(departmentView);
		titleDialog.setCanceledOnTouchOutside(true);
		Window dwindow = titleDialog.getWindow();
		dwindow.setGravity(Gravity.BOTTOM);
		dwindow.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dwindow.setWindowAnimations(R.style.dialogstyle);
		titleDialog.show();
	}
	
	/**
	 * Same bottom sheet pattern for departments, opened only when departmentList is non-null; a
	 * pick stores the position that commitToServer later uses to read the department id.
	 */
	private void showScrollDialog() {
		departmentDialog = new Dialog(this, R.style.dialogstyle_width_full);
		View departmentView = inflater.inflate(R.layout.view_scroll_dialog, null);
		mViewDepartment = (ListView) departmentView.findViewById(R.id.id_departments);
		mSelectCancle = (TextView) departmentView.findViewById(R.id.id_select_cancel);
		mSelectCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				departmentDialog.dismiss();
			}
		});
		if (departmentList != null) {
			departmentAdapter = new DepartmentListAdapter();
			mViewDepartment.setAdapter(departmentAdapter);
		}
		mViewDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrDepartmentIndex = position;
				mCurrentDepartment = departmentList.get(position).getName();
				departmentDialog.dismiss();
				departments.setText(mCurrentDepartment);
				ULog.d("RalroRen_Base", "mCurrentDepartment:"+mCurrentDepartment);
			}
		});
		departmentDialog.setContentView(departmentView);
		departmentDialog.setCanceledOnTouchOutside(true);
		Window dwindow = departmentDialog.getWindow();
		dwindow.setGravity(Gravity.BOTTOM);
		dwindow.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dwindow.setWindowAnimations(R.style.dialogstyle);
		departmentDialog.show();
	}

	/**
	 * The header shows the current city and opens the city picker through pressEvent. Picking a
	 * hospital shows its name, requests that hospital's departments by hospitalId and closes the
	 * dialog; the department choice is reset when the DEPARTMENT reply arrives.
	 */
	private void showDoubleSrcollDialog(){
		hospitalDialog = new Dialog(this, R.style.dialogstyle_width_full);
		View view = inflater.inflate(R.layout.view_scroll_select_dialog, null);
		mViewProvider = (TextView) view.findViewById(R.id.id_provider);
		mViewHospital = (ListView) view.findViewById(R.id.id_hospital);
		mSelectCancle = (TextView) view.findViewById(R.id.id_select_cancel);
		mViewHospital.setVisibility(View.VISIBLE);
		mViewProvider.setText(mCurrentCity);
		mSelectCancle.setOnClickListener(this);
		mViewProvider.setOnClickListener(this);
		mViewHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 最后一项是隐藏的占位行，不对应医院
				if (position >= hospitalList.size()) {
					return;
				}
				mCurrHospitalIndex = position;
				mCurrentHospital = hospitalList.get(position).getName();
				ULog.d(TAG, "onItemClick  position:"+mCurrHospitalIndex);
				ULog.d(TAG, "hospital:"+mCurrentHospital);
				hospital.setText(mCurrentHospital);
				map.clear();
				map.put("hospitalId", hospitalList.get(mCurrHospitalIndex).getHospitalId());
				
				requestNoProcessBar(Constants.URL_HEAD_3 + departUrl,
						PUtils.requestMapParam4Http(map), DepartmentInfoEntity.class, DEPARTMENT);
				hospitalDialog.dismiss();
			}
		});
		// Must come after mViewHospital is found above, because updateHospitals sets the adapter
		// on it.
		updateHospitals();
		hospitalDialog.setContentView(view);
		hospitalDialog.setCanceledOnTouchOutside(true);
		Window window = hospitalDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle);
		hospitalDialog.show();
	}
	
	//提交资料
	private void commitToServer(String pics){
		// Builds the commit parameters from scratch: token, sex and roleId are always put; text
		// fields and uploaded URLs only when non-empty; hospital and department ids from the
		// stored indices, which the commit checks keep off -1; the title id as index plus one, so
		// a pick at index 1 is sent as "2".
		map.clear();
		RegisterPagerActivity.instance.removePath();
		map.put("token", FileStorage.getInstance().getValue("token"));
		if(!Utils.isEmpty(doctorCertificate))
		map.put("doctorCertificate",doctorCertificate);
		if(!Utils.isEmpty(name))
		map.put("name", name);
		if(!Utils.isEmpty(specialty))
		map.put("specialty", specialty);
		map.put("sex", sex);
		if(!Utils.isEmpty(uploadPath.get(headPath)))
		map.put("headPicUrl",uploadPath.get(headPath));
		if(!Utils.isEmpty(uploadPath.get(cardPath)))
		map.put("idCardUrl",uploadPath.get(cardPath));
		if(hospitalList != null && !Utils.isEmpty(hospitalList.get(mCurrHospitalIndex).getHospitalId()))
		map.put("hospitalId", hospitalList.get(mCurrHospitalIndex).getHospitalId());
		if(departmentList != null && !Utils.isEmpty(departmentList.get(mCurrDepartmentIndex).getHospitalDepartmentId()))
		map.put("departmentId", departmentList.get(mCurrDepartmentIndex).getHospitalDepartmentId());
		map.put("roleId",FileStorage.getInstance().getValue("role"));
		if(currentDoctorTitleIndex != -1)
		map.put("doctorTitleId",String.valueOf(currentDoctorTitleIndex+1));
		// Unlike the lookups this uses request, the progress-bar variant; both response callbacks
		// handle COMMIT the same way.
		request(Constants.URL_HEAD_1 + doctorInfoUrl, PUtils.requestMapParam4Http(map), COMMIT);
	}

	/**
	 * On COMMIT success opens CommitInfoActivity and finishes, so back does not return to this
	 * form.
	 */
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case COMMIT:
			Intent intent = new Intent();
			intent.setClass(RegDoctorDetailActivity.this, CommitInfoActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * ALLCITY stores the cities; CITY turns the located city into codes, or falls back to the
	 * label and empty codes, then requests HOSPITAL; HOSPITAL only stores the list; REHOSPITAL
	 * also clears the hospital choice and refreshes the dialog's list; DEPARTMENT stores the list
	 * and clears the department choice.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case ALLCITY:
			allCityInfoList = ((AllCityInfoEntity) t).getList();
			break;
		case COMMIT:
			Intent intent = new Intent();
			intent.setClass(RegDoctorDetailActivity.this, CommitInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case CITY:// 定位
			cityAreaInfo = ((CityAreaInfoEntity) t).getObj();
			// Without an area object the form falls back to the same empty-code hospital request
			// that initView uses.
			if (cityAreaInfo != null) {
				map.clear();
				map.put("areaCode", cityAreaInfo.getDistrictAreaCode());
				map.put("parentCode", cityAreaInfo.getParentCode());
				requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl, PUtils.requestMapParam4Http(map),
						HospitalInfoEntity.class, HOSPITAL);
			} else {
				mCurrentCity = "全部";
				map.clear();
				map.put("areaCode", "");
				map.put("parentCode", "");
				requestNoProcessBar(Constants.URL_HEAD_3 + hospitalUrl, PUtils.requestMapParam4Http(map),
						HospitalInfoEntity.class, HOSPITAL);
			}
			break;
		case HOSPITAL:
			hospitalList = ((HospitalInfoEntity) t).getList();
			break;
		case REHOSPITAL:
			hospitalList = ((HospitalInfoEntity) t).getList();
			mCurrHospitalIndex = -1;
			hospital.setText("");
			// An existing adapter reads the hospitalList field on every call, so notifying it is
			// enough; otherwise one is created on the dialog's list view.
			if (hospitalAdapter != null) {
				hospitalAdapter.notifyDataSetChanged();
			} else {
				updateHospitals();
			}
			break;
		case DEPARTMENT:
			departmentList = ((DepartmentInfoEntity) t).getList();
			// A department index from the previous hospital would not match the new list, so it is
			// reset along with the shown text.
			mCurrDepartmentIndex = -1;
			departments.setText("");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty body; no code here registers a wheel with this listener.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	/**
	 * Lists department names; getCount reads departmentList on each call, so the adapter is only
	 * created once that list is set. The holder caches the text view of each recycled row.
	 */
	class DepartmentListAdapter extends BaseAdapter {
		int index;

		@Override
		public int getCount() {
			return departmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return departmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailActivity.this, R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txt.setText(departmentList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}
	/**
	 * Lists the fixed dTitle names; each position is the dTitle index that the dialog's click
	 * handler stores.
	 */
	class DoctorTitleListAdapter extends BaseAdapter{
		int index;

		@Override
		public int getCount() {
			return dTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return dTitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailActivity.this, R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txt.setText(dTitle[position]);
			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}
	/**
	 * Lists city names from allCityInfoList; the city picker creates it only when that list is
	 * non-null.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailActivity.this, R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt.setText(allCityInfoList.get(position).getDistrictAreaNameCn());
			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}

	}
	/**
	 * 列表adapter
	 * 
	 */
	class HospitalListAdapter extends BaseAdapter{
		int index;

		@Override
		public int getCount() {
			// One extra row beyond the hospitals: with 5 hospitals getCount is 6, and position 5
			// is a hidden spacer whose clicks the dialog ignores.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailActivity.this, R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView)convertView.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may have been the hidden spacer, so visibility is set back to visible
			// on every other row.
			if (position == getCount() -1) {
				holder.txt.setVisibility(View.GONE);
			}else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.txt.setText(hospitalList.get(position).getName());
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView txt;
		}
	}

	/**
	 * Attaches a fresh adapter only once hospitalList is loaded; mViewHospital must already be
	 * found, which showDoubleSrcollDialog does before calling this.
	 */
	private void updateHospitals() {
		if (hospitalList != null) {
			hospitalAdapter = new HospitalListAdapter();
			mViewHospital.setAdapter(hospitalAdapter);
		}
	}

	
	
}
