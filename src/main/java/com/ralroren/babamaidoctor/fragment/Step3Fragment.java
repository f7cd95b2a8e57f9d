/*
 * Collects a doctor's registration details (certificate number, name, specialty, sex, hospital,
 * department, title, head photo and ID card photo) and submits them. On creation it loads the city
 * list and the hospital list, using the stored location city to look up area codes first when one
 * is stored. Choosing a hospital loads that hospital's departments, and choosing a city from the
 * hospital dialog reloads the hospitals. Network replies come back through
 * onSuccessResponseNoProcessBar and onSuccessResponse and are told apart by the integer tag passed
 * with each request. Submitting validates the form, uploads the picked pictures, maps the returned
 * URLs back onto their keys in pick order, posts everything and then finishes the hosting
 * activity.
 */
package com.ralroren.babamaidoctor.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.CommitInfoActivity;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Step3Fragment extends BaseFragment4Support<JSONBaseEntity> {

	/**
	 * Request codes for the picture picker; they are checked only in onActivityResult, so their
	 * values may overlap the network tags below.
	 */
	private static final int ONACTIVITYRESULT_HEAD = 1;
	private static final int ONACTIVITYRESULT_CARD = 2;
	/**
	 * Tags passed with each network request and switched on in the response callbacks to tell
	 * apart replies that share one handler.
	 */
	private static final int CITY = 1;
	private static final int HOSPITAL = 2;
	private static final int DEPARTMENT = 3;
	private static final int ALLCITY = 4;
	private static final int REGETHOSPITAL = 5;
	private static final int COMMIT = 6;
	/**
	 * Job titles shown in the title dialog in this order; a title's 1-based position here is sent
	 * as doctorTitleId by getTitleIndex.
	 */
	private final static String[] TITLE = { "主任医师", "副主任医师", "主治医师", "住院医师" };

	private ImageView reg_doctor_detail_IDCard_img, reg_doctor_detail_default_head;
	private LinearLayout regdoctor_card, reg_doctor_detail_hosptial_rl, reg_doctor_detail_departments_rl, reg_doctor_detail_title_rl;
	private EditText reg_doctor_detail_et_num, reg_doctor_detail_et_name, reg_doctor_detail_et_disease;
	private Button reg_doctor_detail_bt_commit;
	private TextView reg_doctor_detail_hospital, reg_doctor_detail_departments, reg_doctor_detail_title;
	private RadioButton male;
	private RadioButton female;

	private View view;
	/**
	 * City label in the hospital dialog; it is created in showHospital and later updated by the
	 * city dialog's item click.
	 */
	private TextView mViewProvider;

	/**
	 * Each dialog is built on first use and then reused, so its list and listeners are set up only
	 * once.
	 */
	private Dialog hospitalDialog, departmentDialog, titleDialog, cityDialog;

	/**
	 * Set only from the title dialog; null until a title is chosen, which paramsValidate rejects.
	 */
	private String currentTitle;

	/**
	 * Cleared whenever another hospital is picked, because a department belongs to the hospital it
	 * was loaded for.
	 */
	private DepartmentInfo currentDepartmentInfo;
	private HospitalListAdapter hospitalAdapter;
	private DepartmentListAdapter departmentListAdapter;
	private AllCityListAdapter allCityListAdapter;
	/**
	 * Must be non-null before the department dialog can open or the form can pass validation.
	 */
	private HospitalInfo currentHospitalInfo;
	/**
	 * Label of the city used to load hospitals; it falls back to a fixed "all" label when no
	 * location city is stored.
	 */
	private String mCurrentCity;
	private String mCurrentHospital;
	private String mCurrentDepartment;

	/**
	 * Used only to delay showing the city dialog in showAllCities.
	 */
	private Handler handler;
	/**
	 * Maps "headPicUrl" and "idCardUrl" to local picture paths. A LinkedHashMap keeps the order in
	 * which each key was first added, which fixes both the upload order and how returned URLs are
	 * matched back to keys. Picking the same kind of picture again replaces the path but keeps the
	 * key's place.
	 */
	private Map<String, String> recordMap = new LinkedHashMap<String, String>();
	/**
	 * Every decoded preview bitmap is kept here, including ones replaced by a later pick, so
	 * onDestroy can recycle them all.
	 */
	private List<Bitmap> pics = new ArrayList<Bitmap>();
	/**
	 * Shared by the hospital adapter and the item click handler; each HOSPITAL or REGETHOSPITAL
	 * reply replaces its contents.
	 */
	private List<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>();
	private List<DepartmentInfo> departmentList = new ArrayList<DepartmentInfo>();
	private List<AllCityInfo> allCityInfoList = new ArrayList<AllCityInfo>();
	/**
	 * Inflates the form and registers this fragment as click listener for the pictures, the three
	 * selector rows and the commit button. The department and city adapters are created here,
	 * before getDatas, so their replies can refresh them; the hospital adapter is created only
	 * when its dialog is first shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_doctor_reg_detail, null);
		initLoadProgressDialog();
		reg_doctor_detail_bt_commit = (Button) view.findViewById(R.id.reg_doctor_detail_bt_commit);
		reg_doctor_detail_default_head = (ImageView) view.findViewById(R.id.reg_doctor_detail_default_head);
		reg_doctor_detail_IDCard_img = (ImageView) view.findViewById(R.id.reg_doctor_detail_IDCard_img);
		reg_doctor_detail_hosptial_rl = (LinearLayout) view.findViewById(R.id.reg_doctor_detail_hosptial_rl);
		reg_doctor_detail_departments_rl = (LinearLayout) view.findViewById(R.id.reg_doctor_detail_departments_rl);
		reg_doctor_detail_title_rl = (LinearLayout) view.findViewById(R.id.reg_doctor_detail_title_rl);
		regdoctor_card = (LinearLayout) view.findViewById(R.id.regdoctor_card);
		reg_doctor_detail_hospital = (TextView) view.findViewById(R.id.reg_doctor_detail_hospital);
		reg_doctor_detail_departments = (TextView) view.findViewById(R.id.reg_doctor_detail_departments);
		reg_doctor_detail_title = (TextView) view.findViewById(R.id.reg_doctor_detail_title);
		reg_doctor_detail_et_num = (EditText) view.findViewById(R.id.reg_doctor_detail_et_num);
		reg_doctor_detail_et_name = (EditText) view.findViewById(R.id.reg_doctor_detail_et_name);
		reg_doctor_detail_et_disease = (EditText) view.findViewById(R.id.reg_doctor_detail_et_disease);
		male = (RadioButton) view.findViewById(R.id.reg_doctor_detail_man);
		female = (RadioButton) view.findViewById(R.id.reg_doctor_detail_woman);
		reg_doctor_detail_bt_commit.setOnClickListener(this);
		reg_doctor_detail_default_head.setOnClickListener(this);
		regdoctor_card.setOnClickListener(this);
		reg_doctor_detail_hosptial_rl.setOnClickListener(this);
		reg_doctor_detail_departments_rl.setOnClickListener(this);
		reg_doctor_detail_title_rl.setOnClickListener(this);
		departmentListAdapter = new DepartmentListAdapter();
		allCityListAdapter = new AllCityListAdapter();
		handler = new Handler();
		getDatas();
		return view;
	}

	/**
	 * Dispatches on view id. Both picture rows open the picker limited to one picture, differing
	 * only in the request code that onActivityResult uses to decide where the result goes. Commit
	 * starts the upload only after paramsValidate passes.
	 */
	@Override
	public void pressEvent(int id) {
		Intent intent = new Intent();
		super.pressEvent(id);
		switch (id) {
		case R.id.reg_doctor_detail_default_head: // 头像
			intent.setClass(RegisterPagerActivity.getInstance(), SelectPictureActivity.class);
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, ONACTIVITYRESULT_HEAD);
			break;
		case R.id.regdoctor_card: // 身份证
			intent.setClass(RegisterPagerActivity.getInstance(), SelectPictureActivity.class);
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, ONACTIVITYRESULT_CARD);
			break;
		case R.id.reg_doctor_detail_hosptial_rl: // 医院
			showHospital();
			break;
		case R.id.reg_doctor_detail_departments_rl: // 科室
			showDepartment();
			break;
		case R.id.reg_doctor_detail_title_rl: // 职称
			showTitle();
			break;
		case R.id.reg_doctor_detail_bt_commit: // 完成
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		}
	}

	/**
	 * Starts the initial loads. The city list is always requested. Hospitals are requested either
	 * directly with empty area codes, or after a CITY lookup turns the stored city name into area
	 * codes, which onSuccessResponseNoProcessBar then uses.
	 */
	private void getDatas() {
		requestNoProcessBar(Common.SEARCHCITY, PUtils.requestMapParam4Http(null), AllCityInfoEntity.class, ALLCITY);
		mCurrentCity = FileStorage.getInstance().getValue("locationCity");
		Map<String, String> map = new HashMap<String, String>();
		// With no stored location city, the label becomes "all" and hospitals are fetched with
		// empty areaCode and parentCode.
		if (Utils.isEmpty(mCurrentCity) || mCurrentCity.equals("")) {// 定位失败，默认为全部
			mCurrentCity = "全部";
			map.put("areaCode", "");
			map.put("parentCode", "");
			requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, HOSPITAL);
		} else {
			map.put("areaName", mCurrentCity);
			requestNoProcessBar(Common.GETCITY, PUtils.requestMapParam4Http(map), CityAreaInfoEntity.class, CITY);

		}

	}

	/**
	 * Uploads the picked pictures and, only on success, passes the upload result string to
	 * commitToServer. On failure the loading indicator is hidden and a toast is shown, and nothing
	 * is posted.
	 */
	private void commitImgs() {
		// Paths are listed in recordMap's key order, so the n-th uploaded file matches the n-th
		// key when getPicUrlByInOrder maps the result back.
		List<String> list = new ArrayList<String>();
		for (String key : recordMap.keySet()) {
			list.add(recordMap.get(key));
		}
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
				Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the final submit parameters from the form, the current selections and the upload
	 * result, then sends them tagged COMMIT. The success reply is handled in onSuccessResponse.
	 */
	private void commitToServer(String pics) {

		Map<String, String> map = new HashMap<String, String>();
		// The token is read from storage as saved by an earlier step; it is not checked here.
		map.put("token", FileStorage.getInstance().getValue("token"));
		String doctorCertificate = reg_doctor_detail_et_num.getText().toString().trim();
		if (!Utils.isEmpty(doctorCertificate))
			map.put("doctorCertificate", doctorCertificate);
		String name = reg_doctor_detail_et_name.getText().toString().trim();
		if (!Utils.isEmpty(name))
			map.put("name", name);
		String specialty = reg_doctor_detail_et_disease.getText().toString().trim();
		if (!Utils.isEmpty(specialty))
			map.put("specialty", specialty);
		// Sex is "1" when male is checked, "0" when female is checked, and an empty string when
		// neither is, since paramsValidate does not check it.
		String sex = "";
		if (male.isChecked())
			sex = "1";
		if (female.isChecked())
			sex = "0";
		map.put("sex", sex);
		// Adds "headPicUrl" and/or "idCardUrl" with the server URLs, replacing the local paths
		// that were only used for uploading.
		getPicUrlByInOrder(map, pics); // 放入服务器返回的图片信息
		if (currentHospitalInfo != null)
			map.put("hospitalId", currentHospitalInfo.getHospitalId());
		if (currentDepartmentInfo != null && !Utils.isEmpty(currentDepartmentInfo.getHospitalDepartmentId()))
			map.put("departmentId", currentDepartmentInfo.getHospitalDepartmentId());
		// roleId is always sent as "1".
		map.put("roleId", "1");
		// Sends the 1-based title position, e.g. the third entry of TITLE gives doctorTitleId "3".
		if (!Utils.isEmpty(currentTitle))
			map.put("doctorTitleId", "" + getTitleIndex(currentTitle));
		ULog.e("commitToServer ", "params : " + map.keySet());
		// Unlike the other calls, this goes through request rather than requestNoProcessBar, and
		// its reply arrives in onSuccessResponse.
		request(Common.COMPLETEDOCTORINFO, PUtils.requestMapParam4Http(map), COMMIT);
	}

	/**
	 * Splits the comma-separated upload result and assigns the parts to recordMap's keys in order.
	 * For example, if the ID card was picked before the head photo and the result is "u1,u2",
	 * idCardUrl gets u1 and headPicUrl gets u2.
	 */
	private void getPicUrlByInOrder(Map<String, String> map, String result) {
		// String.split drops trailing empty parts, so a result like "u1," yields one part and the
		// second key is left unset.
		String[] pic = result.split(",");
		ULog.e("getPicUrlByInOrder", "result: " + pic);
		int index = 0;
		for (String key : recordMap.keySet()) {
			ULog.e("getPicUrlByInOrder", "key: " + key);
			// The first key takes part 0 only when that part is non-empty.
			if (index == 0) {
				if (!Utils.isEmpty(pic[0]))
					map.put(key, pic[0]);
			} else if (index == 1) {
				// The second key is set only when the result split into exactly two parts; any
				// other count leaves it out of the map.
				if (pic.length == 2 && !Utils.isEmpty(pic[1]))
					map.put(key, pic[1]);
			}
			index++;
		}
	}

	/**
	 * Returns the 1-based position of title in TITLE, e.g. the first entry gives 1, or -1 when the
	 * title is not in the array.
	 */
	private int getTitleIndex(String title) {
		int index = -1;
		for (int i = 0; i < TITLE.length; i++) {
			if (TITLE[i].equals(title))
				return ++i;
		}
		return index;
	}

	/**
	 * Handles replies to requests sent without a progress bar. Each list reply replaces the shared
	 * list and refreshes its adapter if one exists yet. Since the adapters read the lists
	 * directly, data that arrives before a dialog is opened is still shown when it opens.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		Map<String, String> map = new HashMap<String, String>();
		switch (type) {
		// A resolved city gives the area codes for the hospital query. When no area info comes
		// back, hospitals are fetched with empty codes, the same as when no city is stored.
		case CITY:
			CityAreaInfo cityAreaInfo = ((CityAreaInfoEntity) t).getObj();
			if (cityAreaInfo != null) {
				map.put("areaCode", cityAreaInfo.getDistrictAreaCode());
				map.put("parentCode", cityAreaInfo.getParentCode());
				requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, HOSPITAL);
			} else {
				map.put("areaCode", "");
				map.put("parentCode", "");
				requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, HOSPITAL);
			}
			break;
		case HOSPITAL:
			// hospitalAdapter is null until showHospital first runs; the list is filled anyway and
			// is read once the adapter is created.
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) t).getList());
			if (hospitalAdapter != null) {
				hospitalAdapter.notifyDataSetChanged();
			}
			break;
		case DEPARTMENT:
			departmentList.clear();
			departmentList.addAll(((DepartmentInfoEntity) t).getList());
			if (departmentListAdapter != null) {
				departmentListAdapter.notifyDataSetChanged();
			}
			break;
		case ALLCITY:
			allCityInfoList.clear();
			allCityInfoList.addAll(((AllCityInfoEntity) t).getList());
			if (allCityListAdapter != null) {
				allCityListAdapter.notifyDataSetChanged();
			}
			break;
		// This tag is only requested from the city dialog, which is reached only from the hospital
		// dialog, so hospitalAdapter already exists here. The plain HOSPITAL case checks for the
		// adapter first because it may not have been created yet.
		case REGETHOSPITAL:
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) t).getList());
			hospitalAdapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * 职称选择
	 */
	private void showTitle() {
		// The title list is fixed, so the dialog and its adapter are built once and simply shown
		// again on later taps.
		if (titleDialog == null) {
			titleDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View departmentView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_scroll_dialog, null);
			ListView mViewTitle = (ListView) departmentView.findViewById(R.id.id_departments);
			TextView mSelectCancle = (TextView) departmentView.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					titleDialog.dismiss();
				}
			});
			if (mViewTitle != null) {
				DoctorTitleListAdapter titleAdapter = new DoctorTitleListAdapter();
				mViewTitle.setAdapter(titleAdapter);
			}

			mViewTitle.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position indexes TITLE directly because DoctorTitleListAdapter
					// shows the entries in the same order.
					currentTitle = TITLE[position];
					titleDialog.dismiss();
					reg_doctor_detail_title.setText(currentTitle);
				}

			});
			titleDialog.setContentView(departmentView);
			titleDialog.setCanceledOnTouchOutside(true);
			Window dwindow = titleDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}
		titleDialog.show();
	}

	/**
	 * 科室选择
	 */
	private void showDepartment() {
		// Departments depend on the chosen hospital, so the dialog is blocked with a toast until
		// one is picked.
		if (currentHospitalInfo != null) {
			if (departmentDialog == null) {
				departmentDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
				View departmentView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_scroll_dialog, null);
				ListView mViewDepartment = (ListView) departmentView.findViewById(R.id.id_departments);
				TextView mSelectCancle = (TextView) departmentView.findViewById(R.id.id_select_cancel);
				mSelectCancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						departmentDialog.dismiss();
					}
				});

				// Uses the shared adapter created in onCreateView, so each DEPARTMENT reply
				// updates this dialog even after it has been built.
				mViewDepartment.setAdapter(departmentListAdapter);
				mViewDepartment.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position maps straight into departmentList because this adapter has
						// no extra rows.
						currentDepartmentInfo = departmentList.get(position);
						mCurrentDepartment = currentDepartmentInfo.getName();
						departmentDialog.dismiss();
						reg_doctor_detail_departments.setText(mCurrentDepartment);
					}

				});
				departmentDialog.setContentView(departmentView);
				departmentDialog.setCanceledOnTouchOutside(true);
				Window dwindow = departmentDialog.getWindow();
				dwindow.setGravity(Gravity.BOTTOM);
				dwindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				dwindow.setWindowAnimations(R.style.dialogstyle);
			}
			departmentDialog.show();
		} else {
			Toast.makeText(getActivity(), "请选择医院", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择医院
	 */
	private void showHospital() {
		// Built once; the adapter created here is what HOSPITAL and REGETHOSPITAL replies refresh
		// from then on.
		if (hospitalDialog == null) {
			hospitalDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View view = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_scroll_select_dialog, null);
			mViewProvider = (TextView) view.findViewById(R.id.id_provider);
			ListView mViewHospital = (ListView) view.findViewById(R.id.id_hospital);
			TextView mSelectCancle = (TextView) view.findViewById(R.id.id_select_cancel);
			// Its count is one more than hospitalList to make room for the trailing spacer row.
			hospitalAdapter = new HospitalListAdapter();
			mViewHospital.setAdapter(hospitalAdapter);
			// Shows the city the current hospital list was loaded for; tapping it switches to the
			// city picker.
			mViewProvider.setText(mCurrentCity);
			// 取消按钮
			mSelectCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hospitalDialog.dismiss();
				}
			});

			// 城市按钮
			mViewProvider.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAllCities();
				}
			});
			mViewHospital.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// the last row is an empty spacer, not a hospital
					if (position >= hospitalList.size()) {
						return;
					}
					mCurrentHospital = hospitalList.get(position).getName();
					reg_doctor_detail_hospital.setText(mCurrentHospital);
					currentHospitalInfo = hospitalList.get(position);
					// Clears the department choice and its label so a department from another
					// hospital cannot be submitted.
					currentDepartmentInfo = null;
					mCurrentDepartment = null;
					reg_doctor_detail_departments.setText("");
					Map<String, String> map = new HashMap<String, String>();
					map.put("hospitalId", currentHospitalInfo.getHospitalId());
					//根据医院id获取科室列表
					requestNoProcessBar(Common.GETDEPART, PUtils.requestMapParam4Http(map), DepartmentInfoEntity.class, DEPARTMENT);
					hospitalDialog.dismiss();

				}
			});
			hospitalDialog.setContentView(view);
			hospitalDialog.setCanceledOnTouchOutside(true);
			Window window = hospitalDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle);
		}
		hospitalDialog.show();

	}

	/**
	 * 显示所有城市
	 */
	private void showAllCities() {
		// The hospital dialog is closed before the city dialog opens, and it is shown again once a
		// city is picked.
		if (hospitalDialog != null && hospitalDialog.isShowing())
			hospitalDialog.dismiss();
		if (cityDialog == null) {
			cityDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View cityView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_scroll_dialog, null);
			ListView mViewCity = (ListView) cityView.findViewById(R.id.id_departments);
			TextView mSelectCancle = (TextView) cityView.findViewById(R.id.id_select_cancel);
			mSelectCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cityDialog.dismiss();
				}
			});
			mViewCity.setAdapter(allCityListAdapter);
			mViewCity.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Updates the label that showHospital displays; the chosen hospital and
					// department are not reset here.
					mCurrentCity = allCityInfoList.get(position).getDistrictAreaNameCn();
					mViewProvider.setText(mCurrentCity);
					Map<String, String> map = new HashMap<String, String>();
					map.put("areaCode", allCityInfoList.get(position).getDistrictAreaCode());
					map.put("parentCode", allCityInfoList.get(position).getParentCode());
					// Tagged REGETHOSPITAL rather than HOSPITAL, so the reply refreshes
					// hospitalAdapter, which exists by now because this dialog is reached only
					// from the hospital dialog.
					requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, REGETHOSPITAL);
					cityDialog.dismiss();
					// Reopens the same hospital dialog right away; its list updates when the reply
					// arrives.
					hospitalDialog.show();
				}
			});
			cityDialog.setContentView(cityView);
			cityDialog.setCanceledOnTouchOutside(true);
			Window dwindow = cityDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}
		// The city dialog is shown 300 ms later on the main thread, after the hospital dialog has
		// been dismissed.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				cityDialog.show();
			}
		}, 300);
		
	}

	/**
	 * 提交之前判断信息是否完整
	 */
	private boolean paramsValidate() {
		// Checks the fields in a fixed order and stops at the first one missing, showing a toast
		// for it. It returns true only when every check passes.
		boolean flag = false;
		// Input made only of spaces counts as empty; the field is cleared and focused so the
		// doctor can type again.
		if (Utils.isEmpty(reg_doctor_detail_et_num.getText().toString().trim())) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请输入医师资格证号码", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_num.setText("");
			reg_doctor_detail_et_num.requestFocus();
		} else if (Utils.isEmpty(reg_doctor_detail_et_name.getText().toString().trim())) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请输入姓名", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_name.setText("");
			reg_doctor_detail_et_name.requestFocus();
		} else if (Utils.isEmpty(reg_doctor_detail_et_disease.getText().toString().trim())) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请输入擅长病种", Toast.LENGTH_SHORT).show();
			reg_doctor_detail_et_disease.setText("");
			reg_doctor_detail_et_disease.requestFocus();
		} else if (currentHospitalInfo == null) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请选择医院", Toast.LENGTH_SHORT).show();
		} else if (currentDepartmentInfo == null) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请选择科室", Toast.LENGTH_SHORT).show();
		} else if (currentTitle == null) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请选择职称", Toast.LENGTH_SHORT).show();
		} else if (!recordMap.containsKey("headPicUrl")) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请上传头像", Toast.LENGTH_SHORT).show();
		} else if (!recordMap.containsKey("idCardUrl")) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请上传身份证", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Only COMMIT is handled here: after a successful submit it opens the confirmation screen and
	 * finishes the hosting registration activity.
	 */
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case COMMIT:
			Intent intent = new Intent();
			intent.setClass(RegisterPagerActivity.getInstance(), CommitInfoActivity.class);
			startActivity(intent);
			RegisterPagerActivity.getInstance().finish();
			break;
		}

	}

	/**
	 * Reads the picked paths from the picker's result; nothing happens when data is null or the
	 * list is empty. Only the first path is used, matching the limit of one set in pressEvent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");

			if (selectedPictureTemp != null && !selectedPictureTemp.isEmpty()) {

				// The request code decides which recordMap key gets the path; the preview is
				// decoded with a size argument of 400 for the head photo and 200 for the ID card.
				if (requestCode == ONACTIVITYRESULT_HEAD) {
					recordMap.put("headPicUrl", selectedPictureTemp.get(0));
					Bitmap head = BitmapUtils.getBitmap(selectedPictureTemp.get(0), 400.0F);
					// Kept so onDestroy can recycle it; a later pick adds a new bitmap rather than
					// freeing this one.
					pics.add(head);
					reg_doctor_detail_default_head.setImageBitmap(head);
				} else if (requestCode == ONACTIVITYRESULT_CARD) {
					recordMap.put("idCardUrl", selectedPictureTemp.get(0));
					Bitmap card = BitmapUtils.getBitmap(selectedPictureTemp.get(0), 200.0F);
					pics.add(card);
					reg_doctor_detail_IDCard_img.setImageBitmap(card);
				}
				ULog.e("Step3Fragment", recordMap.toString());
			}
		}
	}

	/**
	 * Recycles every preview bitmap kept in pics, skipping null entries and ones already recycled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Bitmap bitmap : pics) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * Lists hospitals from hospitalList plus one extra blank row at the end.
	 */
	class HospitalListAdapter extends BaseAdapter {
		int index;

		@Override
		public int getCount() {
			// The extra row is the spacer that the item click handler ignores; e.g. 5 hospitals
			// give 6 rows.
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
				convertView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last row hides its text, and other rows make it visible again, because a
			// recycled view may arrive with its text still hidden.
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
	 * Lists departmentList by name, one row per entry, reusing row views through the holder stored
	 * in the view's tag.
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
				convertView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_regdetail_listview_item, null);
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
	 * Lists the fixed TITLE entries in array order, so row positions equal TITLE indexes.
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
				convertView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.item_hospital_txt);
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
	 * Lists allCityInfoList by Chinese area name; a row's position indexes the same list that the
	 * city click handler reads the area codes from.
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
				convertView = View.inflate(RegisterPagerActivity.getInstance(), R.layout.view_regdetail_listview_item, null);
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
}
