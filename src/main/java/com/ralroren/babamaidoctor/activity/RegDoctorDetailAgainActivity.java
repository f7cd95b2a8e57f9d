/*
 * Collects a doctor's profile: the form, a hospital chosen by city, a department for that
 * hospital, a title, and head and ID card pictures, then sends it all to the server. getDatas
 * starts two loads, the full city list and a hospital list. The hospital list is either for the
 * located city, which first asks the server for its area codes, or for all areas. Picking a
 * hospital fetches its departments, and picking a city in the city dialog reloads the hospitals.
 * On submit the form is validated, the pictures in recordMap are uploaded, and the profile request
 * is sent only from the upload callback; a successful reply finishes the screen with RESULT_OK.
 */
package com.ralroren.babamaidoctor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AllCityInfo;
import com.ralroren.babamaidoctor.bean.AllCityInfoEntity;
import com.ralroren.babamaidoctor.bean.CityAreaInfo;
import com.ralroren.babamaidoctor.bean.CityAreaInfoEntity;
import com.ralroren.babamaidoctor.bean.DepartmentInfo;
import com.ralroren.babamaidoctor.bean.DepartmentInfoEntity;
import com.ralroren.babamaidoctor.bean.HospitalInfo;
import com.ralroren.babamaidoctor.bean.HospitalInfoEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class RegDoctorDetailAgainActivity extends
		BaseActivity<JSONBaseEntity> {
	/**
	 * Request type for the full city list, which fills allCityInfoList for the city dialog.
	 */
	private static final int ALLCITY = 4;
	private HospitalInfo currentHospitalInfo; // 当前医院
	private DepartmentInfo currentDepartmentInfo; // 当前科室
	/**
	 * Fixed title choices; the title's position plus one is what gets sent as doctorTitleId.
	 */
	private static final String[] TITLE = { "主任医师", "副主任医师", "主治医师", "住院医师" };
	/**
	 * Set only from TITLE in the title dialog, so getTitleIndex always finds it; null until the
	 * user picks one, and paramsValidate rejects null.
	 */
	private String currentTitle;
	/**
	 * These request codes match the literals 1 and 2 tested in onActivityResult; changing one
	 * without the other breaks picture handling.
	 */
	private static final int ONACTIVITYRESULT_HEAD = 1;
	private static final int ONACTIVITYRESULT_CARD = 2;
	/**
	 * Used by both startup routes that load hospitals, the direct all-areas request and the one
	 * chained from the CITY reply. It shares the value 2 with ONACTIVITYRESULT_CARD, but the two
	 * travel through different callbacks.
	 */
	private static final int HOSPITAL = 2;
	private static final int DEPARTMENT = 3;
	private Dialog hospitalDialog;
    private Dialog cityDialog;//查看所有城市的dialog
	private Dialog departmentDialog;
	private Dialog titleDialog;
	private DepartmentListAdapter departmentListAdapter;
	private HospitalListAdapter hospitalAdapter;
	private AllCityListAdapter allCityListAdapter;
	private static final int COMMIT = 6;
	/**
	 * Hospital reload after a city is picked in the city dialog. Its reply notifies
	 * hospitalAdapter without a null check, which holds because that dialog is only reached from
	 * the hospital dialog's header.
	 */
	private static final int REGETHOSPITAL = 5;//当点击了查看所有城市时候
	private static final int CITY = 1;  //获取当前定位城市
	private LinearLayout reg_doctor_detail_title_rl;
	private LinearLayout reg_doctor_detail_departments_rl;
	private LinearLayout reg_doctor_detail_hosptial_rl;
	/**
	 * Maps "headPicUrl" and "idCardUrl" to local picture paths. Insertion order decides which
	 * uploaded URL each key receives in getPicUrlByInOrder. Picking a picture again replaces the
	 * value but keeps the key's first position.
	 */
	private Map<String, String> recordMap = new LinkedHashMap<String, String>();
	/**
	 * Every decoded preview bitmap, including ones replaced by a later pick, kept so onDestroy can
	 * recycle them.
	 */
	private List<Bitmap> pics = new ArrayList<Bitmap>();
	private Handler handler; //延时显示城市列表
	/**
	 * 地址选择
	 */
	private String mCurrentCity;
	/**
	 * Header of the hospital dialog; shows the current city and opens the city dialog when tapped.
	 */
	private TextView mViewProvider;
	/**
	 * Backs HospitalListAdapter and is replaced in place on each hospital reply, so an adapter
	 * built later still sees the latest data.
	 */
	private List<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>(); // 医院列表
	private String mCurrentHospital;
	private TextView reg_doctor_detail_hospital;
	/**
	 * 科室
	 */
	private List<DepartmentInfo> departmentList = new ArrayList<DepartmentInfo>(); // 科室列表
	/**
	 * Name of the picked department; cleared along with currentDepartmentInfo whenever a new
	 * hospital is picked.
	 */
	private String mCurrentDepartment;
	private TextView reg_doctor_detail_departments;
	private TextView reg_doctor_detail_title;

    private List<AllCityInfo> allCityInfoList = new ArrayList<AllCityInfo>();//所有城市列表

	private ImageView reg_doctor_detail_default_head;
	private ImageView reg_doctor_detail_IDCard_img;
	private View view;
	private Button reg_doctor_detail_bt_commit;
	private EditText reg_doctor_detail_et_num;
	private EditText reg_doctor_detail_et_name;
	private EditText reg_doctor_detail_et_disease;
	private RadioButton male, female;
	private LinearLayout regdoctor_card;

	@Override
	public void initView() {
		super.initView();
		// The root view is kept because every widget below is looked up through it.
		view  = getLayoutInflater().inflate(R.layout.activity_doctor_reg_detail, null);
		setContentView(view);
		new TopbarBuilder.Builder(this, "完善资料").addBackFunction();
		initLoadProgressDialog();
		reg_doctor_detail_bt_commit = (Button) view
				.findViewById(R.id.reg_doctor_detail_bt_commit);
		reg_doctor_detail_default_head = (ImageView) view
				.findViewById(R.id.reg_doctor_detail_default_head);
		reg_doctor_detail_IDCard_img = (ImageView) view
				.findViewById(R.id.reg_doctor_detail_IDCard_img);
		reg_doctor_detail_hosptial_rl = (LinearLayout) view
				.findViewById(R.id.reg_doctor_detail_hosptial_rl);
		reg_doctor_detail_departments_rl = (LinearLayout) view
				.findViewById(R.id.reg_doctor_detail_departments_rl);
		reg_doctor_detail_title_rl = (LinearLayout) view
				.findViewById(R.id.reg_doctor_detail_title_rl);
		regdoctor_card = (LinearLayout) view.findViewById(R.id.regdoctor_card);
		reg_doctor_detail_hospital = (TextView) view
				.findViewById(R.id.reg_doctor_detail_hospital);
		reg_doctor_detail_departments = (TextView) view
				.findViewById(R.id.reg_doctor_detail_departments);
		reg_doctor_detail_title = (TextView) view
				.findViewById(R.id.reg_doctor_detail_title);
		reg_doctor_detail_et_num = (EditText) view
				.findViewById(R.id.reg_doctor_detail_et_num);
		reg_doctor_detail_et_name = (EditText) view
				.findViewById(R.id.reg_doctor_detail_et_name);
		reg_doctor_detail_et_disease = (EditText) view
				.findViewById(R.id.reg_doctor_detail_et_disease);
		male = (RadioButton) view.findViewById(R.id.reg_doctor_detail_man);
		female = (RadioButton) view.findViewById(R.id.reg_doctor_detail_woman);
		// Every one of these views routes its click to pressEvent, keyed by view id.
		reg_doctor_detail_bt_commit.setOnClickListener(this);
		reg_doctor_detail_default_head.setOnClickListener(this);
		regdoctor_card.setOnClickListener(this);
		reg_doctor_detail_hosptial_rl.setOnClickListener(this);
		reg_doctor_detail_departments_rl.setOnClickListener(this);
		reg_doctor_detail_title_rl.setOnClickListener(this);
		// Both adapters exist before getDatas runs, so the ALLCITY reply can notify
		// allCityListAdapter without a null check. hospitalAdapter is left for showHospital to
		// create.
		departmentListAdapter = new DepartmentListAdapter();
        allCityListAdapter = new AllCityListAdapter();
        // Posts the delayed opening of the city dialog; onDestroy clears it so a pending show
        // cannot run after the screen is gone.
        handler = new Handler();
		getDatas();
	}
	
	@Override
	public void pressEvent(int id) {
		// One Intent serves both picture branches; only the request code tells head from ID card
		// when the result comes back.
		Intent intent = new Intent();
		super.pressEvent(id);
		switch (id) {
		case R.id.reg_doctor_detail_default_head:
			intent.setClass(this, SelectPictureActivity.class);// 头像
			// Asks the picker for a single picture; onActivityResult ignores results holding any
			// other count.
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, ONACTIVITYRESULT_HEAD);
			break;
		case R.id.regdoctor_card:
			intent.setClass(this, SelectPictureActivity.class);// 身份证
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, ONACTIVITYRESULT_CARD);
			break;
		case R.id.reg_doctor_detail_hosptial_rl:// 选择完善信息医院
			showHospital();
			break;
		case R.id.reg_doctor_detail_departments_rl:// 选择完善信息科室
			showDepartment();
			break;
		case R.id.reg_doctor_detail_title_rl:// 选择完善信息职称
			showTitle();
			break;
		// The hospital dialog's cancel view is the only one that registers the activity itself as
		// click listener; the other dialogs dismiss through their own listeners.
		case R.id.id_select_cancel:
			hospitalDialog.dismiss();
			break;
		case R.id.reg_doctor_detail_bt_commit:// 点击提交
			// Nothing is uploaded unless every field and both pictures are present.
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 请求定位城市的医院，没有定位城市时默认请求全部
	 */
	private void getDatas(){
        // The city list loads in parallel with the hospital chain and only feeds the city dialog.
        requestNoProcessBar(Common.SEARCHCITY, PUtils.requestMapParam4Http(null),
                AllCityInfoEntity.class, ALLCITY);
		mCurrentCity = FileStorage.getInstance().getValue("locationCity");
        Map<String, String> map = new HashMap<String, String>();
		// With a located city, hospitals are fetched in two steps: GETCITY resolves the name to
		// area codes, and its CITY reply requests the hospitals. Otherwise blank codes fetch
		// hospitals for all areas, and "全部" becomes the header text of the hospital dialog.
		if(!Utils.isEmpty(mCurrentCity) && !mCurrentCity.equals("")) {
			map.put("areaName", mCurrentCity);
			requestNoProcessBar(Common.GETCITY, PUtils.requestMapParam4Http(map),
					CityAreaInfoEntity.class, CITY);
		}else{
			mCurrentCity = "全部";
			map.put("areaCode", "");
			map.put("parentCode","");
			requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map),
					HospitalInfoEntity.class, HOSPITAL);
		}
	}


	/**
	 * Paths are read in recordMap insertion order, which is the order the upload result is later
	 * split back in.
	 */
	private void commitImgs() {
		List<String> list = new ArrayList<>();
		for (String key : recordMap.keySet()) {
			list.add(recordMap.get(key));
		}
		// The profile request is sent only from onSuccess, so nothing is submitted until the
		// images are uploaded. onFailure sends nothing; it hides the loading and tells the user.
		Utils.uploadImage(list, new Utils.UploadCallBack() {
			@Override
			public void onSuccess(String result) {
				commitToServer(result);
			}
			@Override
			public void onStart() {
				showLoading();
			}
			@Override
			public void onFailure() {
				hideLoading();
				Toast.makeText(RegDoctorDetailAgainActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Receives the comma-joined URLs from the upload. Text fields are added only when non-empty
	 * after trimming; sex is "1" for male, "0" for female, or "" when neither button is checked.
	 */
	private void commitToServer(String pics) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		String doctorCertificate = reg_doctor_detail_et_num.getText()
				.toString().trim();
		if (!Utils.isEmpty(doctorCertificate)) {
			map.put("doctorCertificate", doctorCertificate);
		}
		String name = reg_doctor_detail_et_name.getText().toString().trim();
		if (!Utils.isEmpty(name)) {
			map.put("name", name);
		}
		String specialty = reg_doctor_detail_et_disease.getText().toString()
				.trim();
		if (!Utils.isEmpty(specialty)) {
			map.put("specialty", specialty);
		}
		String sex = "";
		if (male.isChecked()) {
			sex = "1";
		}
		if (female.isChecked()) {
			sex = "0";
		}
		map.put("sex", sex);

		// Adds the image URL entries under the recordMap key names, "headPicUrl" and "idCardUrl".
		getPicUrlByInOrder(map, pics);

		if (currentHospitalInfo != null) {
			map.put("hospitalId", currentHospitalInfo.getHospitalId());
		}
		// Both checks are redundant after paramsValidate, but they keep the map free of null
		// values.
		if (currentDepartmentInfo != null && !Utils.isEmpty(currentDepartmentInfo.getHospitalDepartmentId())) {
			map.put("departmentId", currentDepartmentInfo
					.getHospitalDepartmentId());
		}
		// Fixed role value sent with every submission from this screen.
		map.put("roleId", "1");
		if (!Utils.isEmpty(currentTitle)) {
			// For example "主治医师" is at index 2 of TITLE, so "3" is sent.
			map.put("doctorTitleId", "" + getTitleIndex(currentTitle));
		}
		// 只记录参数名，避免把 token 写进日志
		ULog.e("commitToServer ", "params : " + map.keySet());
		request(Common.COMPLETEDOCTORINFO, PUtils.requestMapParam4Http(map),
				COMMIT);
	}

	/**
	 * 按选图顺序把上传返回的图片地址对应到 recordMap 的键上
	 */
	private void getPicUrlByInOrder(Map<String, String> map, String result) {
		// Example: head picked first, then card, and the result is "u1,u2": headPicUrl gets u1 and
		// idCardUrl gets u2. Had the card been picked first, the keys swap. With a result of "u1"
		// only the first key is set, because the second slot is filled only when the split gives
		// exactly two parts. Empty pieces are skipped.
		String[] pic = result.split(",");
		ULog.e("getPicUrlByInOrder", "result: " + pic);
		int index = 0;
		for (String key : recordMap.keySet()) {
			ULog.e("getPicUrlByInOrder", "key: " + key);

			if (index == 0) {
				if (!Utils.isEmpty(pic[0])) {
					map.put(key, pic[0]);
				}
			} else if (index == 1) {
				if (pic.length == 2) {
					if (!Utils.isEmpty(pic[1])) {
						map.put(key, pic[1]);
					}
				}
			}
			index++;
		}
	}

	/**
	 * Returns the 1-based position of the title in TITLE, or -1 when it is not there.
	 */
	private int getTitleIndex(String title) {
		int index = -1;
		for (int i = 0; i < TITLE.length; i++) {
			if (TITLE[i].equals(title)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Replies without a progress bar; each case refills a shared list in place and tells its
	 * adapter, when one exists, to redraw.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity response,
                                              int requestType) {
		super.onSuccessResponseNoProcessBar(response, requestType);
		Map<String, String> map = new HashMap<String, String>();
		switch (requestType) {
		// hospitalAdapter is only created in showHospital, so it may still be null. An adapter
		// created later reads the list that was filled here.
		case HOSPITAL:
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) response).getList());
			if (hospitalAdapter != null) {
				hospitalAdapter.notifyDataSetChanged();
			}
            break;
		// Whether or not the city resolves to area info, a hospital request follows; with no info
		// the codes are blank, which is the same all-areas request getDatas makes.
		case CITY:
			CityAreaInfo cityAreaInfo = ((CityAreaInfoEntity) response).getObj();
			if(cityAreaInfo != null) {
				map.put("areaCode", cityAreaInfo.getDistrictAreaCode());
				map.put("parentCode", cityAreaInfo.getParentCode());
				requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map),
						HospitalInfoEntity.class, HOSPITAL);
			}else{
				map.put("areaCode", "");
				map.put("parentCode","");
				requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map),
						HospitalInfoEntity.class, HOSPITAL);
			}
			break;
        case ALLCITY:
            allCityInfoList.clear();
            // allCityListAdapter is always set by initView before this request goes out.
            allCityInfoList.addAll(((AllCityInfoEntity) response).getList());
            allCityListAdapter.notifyDataSetChanged();
			break;
		case DEPARTMENT:
			departmentList.clear();
			departmentList.addAll(((DepartmentInfoEntity) response).getList());
			// The department adapter is created in initView, so this check always passes here.
			if(departmentListAdapter != null) {
				departmentListAdapter.notifyDataSetChanged();
			}
			break;
		case REGETHOSPITAL:
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) response).getList());
			hospitalAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 完善信息职称选择对话框
	 *
	 */
	private void showTitle() {
		// Each dialog is built once and reused, so its listeners and adapter persist across
		// openings.
		if (titleDialog == null) {
			titleDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View departmentView = View
					.inflate(this, R.layout.view_scroll_dialog, null);
			ListView mViewTitle = (ListView) departmentView
					.findViewById(R.id.id_departments);
			TextView mSelectCancle = (TextView) departmentView
					.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					titleDialog.dismiss();
				}
			});
			if (mViewTitle != null) {
				DoctorTitleListAdapter titleAdapter = new DoctorTitleListAdapter();
				mViewTitle.setAdapter(titleAdapter);
			}
			mViewTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The row position maps one-to-one onto TITLE, since the adapter draws TITLE
					// in order.
					currentTitle = TITLE[position];
					titleDialog.dismiss();
					reg_doctor_detail_title.setText(currentTitle);
				}
			});
			titleDialog.setContentView(departmentView);
			titleDialog.setCanceledOnTouchOutside(true);
			Window dwindow = titleDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}
		titleDialog.show();
	}

	/**
	 * 完善信息科室选择对话框
	 *
	 */
	private void showDepartment() {
		// The list shows whatever departmentList holds; it stays empty until a hospital has been
		// picked and its DEPARTMENT reply has arrived.
		if (departmentDialog == null) {
			departmentDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View departmentView = View
					.inflate(this, R.layout.view_scroll_dialog, null);
			ListView mViewDepartment = (ListView) departmentView
					.findViewById(R.id.id_departments);
			TextView mSelectCancle = (TextView) departmentView
					.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					departmentDialog.dismiss();
				}
			});
			mViewDepartment.setAdapter(departmentListAdapter);
			mViewDepartment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// departmentList is the adapter's data, so the position indexes it
							// directly.
							currentDepartmentInfo = departmentList.get(position);
							mCurrentDepartment = currentDepartmentInfo.getName();
							departmentDialog.dismiss();
							reg_doctor_detail_departments
									.setText(mCurrentDepartment);
						}
					});
			departmentDialog.setContentView(departmentView);
			departmentDialog.setCanceledOnTouchOutside(true);
			Window dwindow = departmentDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}
		departmentDialog.show();
	}

	/**
	 * 完善信息医院选择对话框
	 *
	 */
	private void showHospital() {
		// mViewProvider is assigned only here, on first opening, and showAllCities later writes to
		// it; the city dialog can only be opened from this header.
		if (hospitalDialog == null) {
			hospitalDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View view = View.inflate(this, R.layout.view_scroll_select_dialog,
					null);
			mViewProvider = (TextView) view.findViewById(R.id.id_provider);
			// Set once at creation; later changes come from the city dialog's item click.
			mViewProvider.setText(mCurrentCity);
			ListView mViewHospital = (ListView) view
					.findViewById(R.id.id_hospital);
			TextView mSelectCancle = (TextView) view
					.findViewById(R.id.id_select_cancel);
			// Created here rather than in initView, which is why the HOSPITAL reply checks it for
			// null.
			hospitalAdapter = new HospitalListAdapter();
			mViewHospital.setAdapter(hospitalAdapter);
			mSelectCancle.setOnClickListener(this);

			mViewProvider.setOnClickListener(new View.OnClickListener() {   //查看所有城市
				@Override
				public void onClick(View v) {
					showAllCities();
				}
			});

			mViewHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// 最后一行是空白占位行，没有对应的医院
					if (position >= hospitalList.size()) {
						return;
					}
					mCurrentHospital = hospitalList.get(position).getName();
					reg_doctor_detail_hospital.setText(mCurrentHospital);
					currentHospitalInfo = hospitalList.get(position);
					// Departments belong to a hospital, so the previous department choice is
					// cleared before the new hospital's list is requested.
					currentDepartmentInfo = null;
					mCurrentDepartment = null;
					reg_doctor_detail_departments.setText("");
					Map<String, String> map = new HashMap<String, String>();
					map.put("hospitalId",
							currentHospitalInfo.getHospitalId());
					requestNoProcessBar(Common.GETDEPART,
							PUtils.requestMapParam4Http(map),
							DepartmentInfoEntity.class, DEPARTMENT);
					// The dialog closes right after the request is sent; the department list fills
					// in when the reply arrives.
					hospitalDialog.dismiss();
				}
			});
			hospitalDialog.setContentView(view);
			hospitalDialog.setCanceledOnTouchOutside(true);
			Window window = hospitalDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle);
		}
		hospitalDialog.show();
	}
	/**
	 * 把所有城市显示出来
	 */
	private void showAllCities() {
		// The hospital dialog is closed first so the two bottom sheets never show together; the
		// city dialog's item click reopens it.
		if (hospitalDialog != null && hospitalDialog.isShowing()) {
			hospitalDialog.dismiss();
		}
		if (cityDialog == null) {
			cityDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View cityView = View
					.inflate(this, R.layout.view_scroll_dialog, null);
			ListView mViewCity = (ListView) cityView
					.findViewById(R.id.id_departments);
			TextView mSelectCancle = (TextView) cityView
					.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cityDialog.dismiss();
				}
			});
			mViewCity.setAdapter(allCityListAdapter);
			mViewCity
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// allCityInfoList backs this list, so the position picks the matching
							// city entry.
							mCurrentCity = allCityInfoList.get(position).getDistrictAreaNameCn();
							mViewProvider.setText(mCurrentCity);
							Map<String, String> map = new HashMap<String, String>();
							map.put("areaCode", allCityInfoList.get(position).getDistrictAreaCode());
							map.put("parentCode", allCityInfoList.get(position).getParentCode());
							// The REGETHOSPITAL reply notifies hospitalAdapter without a null
							// check, which is safe to rely on here because this dialog only opens
							// from the hospital dialog's header.
							requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map),
									HospitalInfoEntity.class, REGETHOSPITAL);
							cityDialog.dismiss();
							hospitalDialog.show();
						}
					});
			cityDialog.setContentView(cityView);
			cityDialog.setCanceledOnTouchOutside(true);
			Window dwindow = cityDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}

		// The city dialog is shown 300 ms after the hospital dialog is dismissed rather than at
		// once; the delayed task is dropped in onDestroy.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cityDialog.show();
			}
		}, 300);
	}

	/**
	 * 选择科室的适配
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
			// Standard holder pattern: the TextView is looked up once per inflated row and reused
			// when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailAgainActivity.this,
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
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
	 * 选择职称的适配
	 */
	class DoctorTitleListAdapter extends BaseAdapter {
		int index;

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLE[position];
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
				convertView = View.inflate(RegDoctorDetailAgainActivity.this,
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(TITLE[position]);

			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}

	}

	/**
	 * 医院选择的适配
	 */
	class HospitalListAdapter extends BaseAdapter {
		int index;

		@Override
		public int getCount() {
			// One extra row is the blank footer, so three hospitals give a count of 4 with
			// position 3 left empty.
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegDoctorDetailAgainActivity.this,
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility must be set on both branches because a recycled row may arrive still
			// hidden from footer use.
			if (position == getCount() - 1) {
				holder.txt.setVisibility(View.GONE);
			} else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.txt.setText(hospitalList.get(position).getName());
			}

			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}
    /**
     * 选择所有城市的适配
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
                convertView = View.inflate(RegDoctorDetailAgainActivity.this,
                        R.layout.view_regdetail_listview_item, null);
                holder.txt = (TextView) convertView
                        .findViewById(R.id.item_hospital_txt);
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
	 * Checks run in screen order and stop at the first failure with a toast. Text fields that are
	 * blank after trimming are emptied and focused, so whitespace-only input is cleared. Pictures
	 * count as present only when their recordMap key exists.
	 */
	private boolean paramsValidate() {
		boolean isPass = false;
		String num = reg_doctor_detail_et_num.getText().toString().trim();
		if (Utils.isEmpty(num)) {
			Toast.makeText(this, "请输入医师资格证号码", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_num.setText("");
			reg_doctor_detail_et_num.requestFocus();
			return false;
		}
		String name = reg_doctor_detail_et_name.getText().toString().trim();
		if (Utils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_name.setText("");
			reg_doctor_detail_et_name.requestFocus();
			return false;
		}
		String disease = reg_doctor_detail_et_disease.getText().toString()
				.trim();
		if (Utils.isEmpty(disease)) {
			Toast.makeText(this, "请输入擅长病种", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_disease.setText("");
			reg_doctor_detail_et_disease.requestFocus();
			return false;
		}
		if (currentHospitalInfo == null) {
			Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (currentDepartmentInfo == null) {
			Toast.makeText(this, "请选择科室", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (currentTitle == null) {
			Toast.makeText(this, "请选择职称", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!recordMap.containsKey("headPicUrl")) {
			Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!recordMap.containsKey("idCardUrl")) {
			Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
			return false;
		}
		isPass = true;
		return isPass;
	}

	/**
	 * Only COMMIT is handled here; finishing with RESULT_OK hands control back to the caller after
	 * the profile is saved.
	 */
	@Override
	public void onSuccessResponse(String response, int requestType) {
		super.onSuccessResponse(response, requestType);
		switch (requestType) {
		case COMMIT:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves recordMap and previews unchanged.
		if (resultCode == RESULT_OK && data != null) {
			List<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			// Only a result with exactly one path is used, matching the single-picture request
			// sent in pressEvent.
			if (selectedPictureTemp.size() == 1) {
				if (requestCode == 1) {
					recordMap.put("headPicUrl", selectedPictureTemp.get(0));
					Bitmap head = BitmapUtils.getBitmap(
							selectedPictureTemp.get(0), 400);
					pics.add(head);
					reg_doctor_detail_default_head.setImageBitmap(head);
				} else if (requestCode == 2) {
					recordMap.put("idCardUrl", selectedPictureTemp.get(0));
					Bitmap card = BitmapUtils.getBitmap(
							selectedPictureTemp.get(0), 200);
					pics.add(card);
					reg_doctor_detail_IDCard_img.setImageBitmap(card);
				}
				ULog.e("Step3Fragment", recordMap.toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// All bitmaps ever decoded here are recycled, including those still set on the image
		// views, which is safe only because the activity is being destroyed.
		for (Bitmap bitmap : pics) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

}
