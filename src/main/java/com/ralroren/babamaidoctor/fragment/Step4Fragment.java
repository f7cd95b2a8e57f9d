/*
 * Runs the last registration step for a doctor account: it collects a name, sex, hospital, school,
 * specialty, a head picture and an ID-card picture, uploads the pictures and then submits the
 * profile. On creation it loads the city list and, using the stored location city when there is
 * one, the hospitals and schools for that area. Responses arrive in onSuccessResponseNoProcessBar,
 * keyed by the request type constants, and refill the shared lists behind three adapters. The
 * hospital and school pickers are bottom dialogs built once and reused, and either one can open
 * the city picker, whose choice refetches both lists. On commit, paramsValidate must pass; then
 * commitImgs uploads the pictures in recordMap order, and commitToServer maps the returned URLs
 * back to the same keys before sending the request whose success opens CommitInfoActivity.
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
import android.view.ViewGroup;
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
import com.ralroren.babamaidoctor.bean.HospitalInfo;
import com.ralroren.babamaidoctor.bean.HospitalInfoEntity;
import com.ralroren.babamaidoctor.bean.SchoolInfo;
import com.ralroren.babamaidoctor.bean.SchoolInfoEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Step4Fragment extends BaseFragment4Support<JSONBaseEntity> {
	/**
	 * Request codes for the picture picker, read back in onActivityResult; they are separate from
	 * the network type codes below, so the repeated values 1 and 2 do not clash.
	 */
	private static final int ONACTIVITYRESULT_HEAD = 1;
	private static final int ONACTIVITYRESULT_CARD = 2;

	/**
	 * Type codes passed to requestNoProcessBar or request and handed back to the response
	 * callbacks to pick a branch; the RE variants differ from GETHOSPITAL and GETSCHOOL only in
	 * also refreshing the city label of the picker dialog.
	 */
	private static final int GETCITY = 1;
	private static final int GETHOSPITAL = 2;
	private static final int GETSCHOOL = 3;
	private static final int REGETHOSPITAL = 4;
	private static final int REGETSCHOOL = 5;
	private static final int ALLCITY = 6;
	private static final int COMMIT = 7;

	private View view;
	// 默认头像
	private ImageView reg_student_detail_default_head;
	// 男
	private RadioButton male;
	// 女
	private RadioButton female;
	// 医院
	private LinearLayout reg_student_detail_hosptial_rl;
	// 学校
	private LinearLayout reg_student_detail_school_rl;
	// 身份证
	private ImageView reg_student_detail_IDCard_img;
	// 上传身份证
	private LinearLayout reg_stu_card;
	// 姓名
	private EditText reg_student_detail_et_name;

	private Dialog schoolDialog;

	private Dialog hospitalDialog;
	// 学校
	private TextView reg_student_detail_et_school;
	// 跳转
	private Button reg_student_detail_bt_commit;
	// 擅长病种
	private EditText reg_student_detail_et_disease;
	// 医院
	private TextView reg_student_detail_hospital;
	// 医院适配器
	private HospitalListAdapter hospitalListAdapter;
	// 学校适配器
	private SchoolListAdapter schoolListAdapter;

	/**
	 * Maps "headPicUrl" and "idCardUrl" to local picture paths; its insertion order is both the
	 * upload order and the order in which getPicUrlByInOrder assigns returned URLs, and re-putting
	 * an existing key keeps its first position, so the two orders stay aligned.
	 */
	private Map<String, String> recordMap = new LinkedHashMap<String, String>();

	/**
	 * Backing lists shared by the adapters and the item click handlers; responses clear and refill
	 * them in place, so each adapter keeps reading the same list object.
	 */
	private List<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>();
	private List<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();

	/**
	 * Set only by the picker item clicks; paramsValidate requires both before a commit can start.
	 */
	private SchoolInfo currentSchoolInfo;
	private HospitalInfo currentHospitalInfo;
	// 选择城市
	private Dialog cityDialog;
	// 城市适配器
	private AllCityListAdapter allCityListAdapter;
	// 所有城市列表
	private List<AllCityInfo> allCityInfoList = new ArrayList<AllCityInfo>();
	// 当前选中的城市
	private AllCityInfo currentAllCityInfo;
	/**
	 * Created in onCreateView and used by showAllCityDialog to delay showing the city dialog.
	 */
	private Handler handler;

	/**
	 * Label at the top of each picker dialog; it stays null until that dialog is first built,
	 * which is why the REGET branches check it.
	 */
	private TextView mViewHospitalProvider;
	private TextView mViewSchoolProvider;

	/**
	 * City name shown in the picker labels: the stored location city, a fixed fallback label when
	 * none is stored or it cannot be resolved, or the district name picked in the city dialog.
	 */
	private String mCurrentCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapters are created before getDatas runs, so the response handlers always have them
		// to notify, even before any dialog exists.
		view = inflater.inflate(R.layout.activity_stu_reg_detail, null);
		schoolListAdapter = new SchoolListAdapter();
		hospitalListAdapter = new HospitalListAdapter();
		allCityListAdapter = new AllCityListAdapter();
		male = (RadioButton) view.findViewById(R.id.reg_student_detail_man);
		female = (RadioButton) view.findViewById(R.id.reg_student_detail_woman);
		reg_student_detail_hosptial_rl = (LinearLayout) view
				.findViewById(R.id.reg_student_detail_hosptial_rl);
		reg_student_detail_school_rl = (LinearLayout) view
				.findViewById(R.id.reg_student_detail_school_rl);
		reg_student_detail_default_head = (ImageView) view
				.findViewById(R.id.reg_student_detail_default_head);
		reg_student_detail_IDCard_img = (ImageView) view
				.findViewById(R.id.reg_student_detail_IDCard_img);
		reg_stu_card = (LinearLayout) view.findViewById(R.id.reg_stu_card);
		reg_student_detail_et_name = (EditText) view
				.findViewById(R.id.reg_student_detail_et_name);
		reg_student_detail_et_school = (TextView) view
				.findViewById(R.id.reg_student_detail_et_school);
		reg_student_detail_bt_commit = (Button) view
				.findViewById(R.id.reg_student_detail_bt_commit);
		reg_student_detail_et_disease = (EditText) view
				.findViewById(R.id.reg_student_detail_et_disease);
		reg_student_detail_hospital = (TextView) view
				.findViewById(R.id.reg_student_detail_hospital);

		reg_student_detail_bt_commit = (Button) view.findViewById(R.id.reg_student_detail_bt_commit);

		// Each of these clicks goes to pressEvent, which dispatches on the view id.
		reg_student_detail_hosptial_rl.setOnClickListener(this);
		reg_student_detail_school_rl.setOnClickListener(this);
		reg_stu_card.setOnClickListener(this);
		reg_student_detail_bt_commit.setOnClickListener(this);
		reg_student_detail_default_head.setOnClickListener(this);

		handler = new Handler();
		initLoadProgressDialog();
		getDatas();
		return view;
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		// Both picture cases open the picker for a single image and differ only in the request
		// code, which decides in onActivityResult which key and image view receive the result.
		switch (id) {
		case R.id.reg_student_detail_default_head:
			Intent intent = new Intent();
			intent.setClass(RegisterPagerActivity.getInstance(), SelectPictureActivity.class);
			intent.putExtra("intent_max_num", 1);
			startActivityForResult(intent, ONACTIVITYRESULT_HEAD);
			break;
		case R.id.reg_stu_card:
			Intent intent1 = new Intent();
			intent1.setClass(RegisterPagerActivity.getInstance(), SelectPictureActivity.class);
			intent1.putExtra("intent_max_num", 1);
			startActivityForResult(intent1, ONACTIVITYRESULT_CARD);
			break;
		case R.id.reg_student_detail_hosptial_rl:// 所在医院
			showHospital();
			break;
		case R.id.reg_student_detail_school_rl:
			showSchool();
			break;
		// The cancel text of both picker dialogs registers this fragment as its listener, so it
		// lands here, and whichever picker is open gets dismissed.
		case R.id.id_select_cancel:
			if (schoolDialog != null) {
				schoolDialog.dismiss();
			}
			if (hospitalDialog != null) {
				hospitalDialog.dismiss();
			}
			break;
		case R.id.reg_student_detail_bt_commit:
			// The upload starts only after every field check passes; commitToServer then runs from
			// the upload callback.
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getDatas() {
		// The city list is loaded in every case, for the city dialog. The hospital and school
		// lists come either through GETCITY, whose response resolves the stored city to area codes
		// and then fetches both, or directly below with empty codes.
		requestNoProcessBar(Common.SEARCHCITY,
				PUtils.requestMapParam4Http(null),
				AllCityInfoEntity.class, ALLCITY);
		// 获取本地定位城市
		mCurrentCity = FileStorage
				.getInstance().getValue("locationCity");
		if (!Utils.isEmpty(mCurrentCity)) {
			// 如果定位城市不为空
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("areaName", mCurrentCity);
			requestNoProcessBar(Common.GETCITY,
					PUtils.requestMapParam4Http(paramMap),
					CityAreaInfoEntity.class, GETCITY);
		} else {
			// 获取所有的学校和医院
			mCurrentCity = "全部";
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("areaCode", "");
			paramMap.put("parentCode", "");
			requestNoProcessBar(Common.GETHOSPITAL,
					PUtils.requestMapParam4Http(paramMap),
					HospitalInfoEntity.class, GETHOSPITAL);
			// 获取对应的学校
			requestNoProcessBar(Common.GETSCHOOL,
					PUtils.requestMapParam4Http(paramMap),
					SchoolInfoEntity.class, GETSCHOOL);
		}
	}

	/**
	 * Checks the fields in a fixed order (name, hospital, school, specialty, head picture, ID-card
	 * picture) and stops at the first missing one with a toast, so each press shows at most one
	 * message; a blank text field is also cleared and focused.
	 */
	private boolean paramsValidate() {
		boolean result = false;
		String name = reg_student_detail_et_name.getText().toString()
				.trim();
		if (Utils.isEmpty(name)) {
			reg_student_detail_et_name.setText("");
			reg_student_detail_et_name.requestFocus();
			Toast.makeText(RegisterPagerActivity.getInstance(), "请输入姓名", Toast.LENGTH_SHORT)
					.show();
			return result;
		} else if(currentHospitalInfo == null) {
				Toast.makeText(RegisterPagerActivity.getInstance(), "请输选择医院", Toast.LENGTH_SHORT)
					.show();
			return result;
		} else if(currentSchoolInfo == null) {
				Toast.makeText(RegisterPagerActivity.getInstance(), "请输选择学校", Toast.LENGTH_SHORT)
					.show();
			return result;
		}
		String specialty = reg_student_detail_et_disease.getText().toString()
				.trim();
		if (Utils.isEmpty(specialty)) {
			reg_student_detail_et_disease.setText("");
			reg_student_detail_et_disease.requestFocus();
			Toast.makeText(RegisterPagerActivity.getInstance(), "请输入擅长病种",
					Toast.LENGTH_SHORT).show();
			return result;
		}
		// A picture counts as present once onActivityResult has stored a path under this key.
		if(!recordMap.containsKey("headPicUrl")) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请上传头像",
					Toast.LENGTH_SHORT).show();
			return result;
		}
		if(!recordMap.containsKey("idCardUrl")) {
			Toast.makeText(RegisterPagerActivity.getInstance(), "请上传身份证",
					Toast.LENGTH_SHORT).show();
			return result;
		}
		result = true;
		return result;
	}

	/**
	 * 选择学校
	 */
	private void showSchool() {
		// Built once and then reused; the label text is set from mCurrentCity only here, and later
		// changes come through the REGETSCHOOL response.
		if (schoolDialog == null) {
			schoolDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View sview = View
					.inflate(RegisterPagerActivity.getInstance(),
							R.layout.view_scroll_select_dialog, null);
			ListView mViewSchool = (ListView) sview
					.findViewById(R.id.id_hospital);

			mViewSchool.setAdapter(schoolListAdapter);
			TextView mSelectCancle = (TextView) sview
					.findViewById(R.id.id_select_cancel);

			mViewSchoolProvider = (TextView) sview
					.findViewById(R.id.id_provider);
			mViewSchoolProvider.setText(mCurrentCity);

			mSelectCancle.setOnClickListener(this);
			// Tapping the city label replaces this dialog with the city picker.
			mViewSchoolProvider.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showAllCityDialog();
					
				}
			});

			mViewSchool.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes schoolList directly, because this adapter adds no extra
					// rows.
					currentSchoolInfo = schoolList.get(position);
					reg_student_detail_et_school.setText(currentSchoolInfo
							.getName());
					schoolDialog.dismiss();
				}
			});

			schoolDialog.setContentView(sview);
			schoolDialog.setCanceledOnTouchOutside(true);

			// The window setup turns the dialog into a full-width sheet anchored to the bottom of
			// the screen.
			Window window = schoolDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle);
		}
		schoolDialog.show();
	}

	/**
	 * 选择医院
	 */
	private void showHospital() {
		// Built once like the school dialog, from the same layout, but bound to the hospital list
		// and adapter.
		if (hospitalDialog == null) {
			hospitalDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View hview = View.inflate(RegisterPagerActivity.getInstance(),
					R.layout.view_scroll_select_dialog, null);
			mViewHospitalProvider = (TextView) hview
					.findViewById(R.id.id_provider);
			ListView mViewHospital = (ListView) hview
					.findViewById(R.id.id_hospital);

			mViewHospital.setAdapter(hospitalListAdapter);
			TextView mSelectCancle = (TextView) hview
					.findViewById(R.id.id_select_cancel);
			
			mViewHospitalProvider.setText(mCurrentCity);

			mSelectCancle.setOnClickListener(this);
			mViewHospitalProvider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showAllCityDialog();
				}
			});

			mViewHospital.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the last row is an empty spacer, not a hospital
					if (position >= hospitalList.size()) {
						return;
					}
					currentHospitalInfo = hospitalList.get(position);
					reg_student_detail_hospital.setText(currentHospitalInfo
							.getName());
					hospitalDialog.dismiss();
				}
			});

			hospitalDialog.setContentView(hview);
			hospitalDialog.setCanceledOnTouchOutside(true);

			Window swindow = hospitalDialog.getWindow();
			swindow.setGravity(Gravity.BOTTOM);
			swindow.setLayout(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			swindow.setWindowAnimations(R.style.dialogstyle);
		}
		hospitalDialog.show();

	}

	/**
	 * 展示所有城市弹出窗
	 */
	private void showAllCityDialog() {
		// Closes whichever picker opened it before the city list appears; that picker is reopened
		// only by the user, and by then it shows the refetched lists.
		if (schoolDialog != null && schoolDialog.isShowing()) {
			schoolDialog.dismiss();
		}
		if (hospitalDialog != null && hospitalDialog.isShowing()) {
			hospitalDialog.dismiss();
		}
		if (null == cityDialog) {
			cityDialog = new Dialog(RegisterPagerActivity.getInstance(), R.style.dialogstyle_width_full);
			View cityView = View.inflate(RegisterPagerActivity.getInstance(),
					R.layout.view_scroll_dialog, null);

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
			mViewCity.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a city records its name and refetches both lists by its district and
					// parent codes under the REGET types, so each picker label is also updated.
					currentAllCityInfo = allCityInfoList.get(position);
					mCurrentCity = currentAllCityInfo.getDistrictAreaNameCn();
					// 获取所选城市的学校信息和医院信息
					Map<String, String> allMap = new HashMap<String, String>();
					allMap.put("areaCode",
							currentAllCityInfo.getDistrictAreaCode());
					allMap.put("parentCode", currentAllCityInfo.getParentCode());
					requestNoProcessBar(Common.GETHOSPITAL,
							PUtils.requestMapParam4Http(allMap),
							HospitalInfoEntity.class, REGETHOSPITAL);
					// 获取对应的学校
					requestNoProcessBar(Common.GETSCHOOL,
							PUtils.requestMapParam4Http(allMap),
							SchoolInfoEntity.class, REGETSCHOOL);
					cityDialog.dismiss();
				}
			});
			cityDialog.setContentView(cityView);
			cityDialog.setCanceledOnTouchOutside(true);

			Window dwindow = cityDialog.getWindow();
			dwindow.setGravity(Gravity.BOTTOM);
			dwindow.setLayout(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			dwindow.setWindowAnimations(R.style.dialogstyle);
		}
		// The dialog is shown 300 ms later through the handler instead of right after the
		// dismissals above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cityDialog.show();
			}
		}, 300);
	}

	/**
	 * 开始上传图片
	 */
	private void commitImgs() {
		// Collects the paths in recordMap iteration order, so the upload result lists the URLs in
		// that same order.
		List<String> list = new ArrayList<String>();
		for(String key : recordMap.keySet()) {
			list.add(recordMap.get(key));
		}
		// onStart shows the loading indicator; on failure it is hidden again and a toast is shown,
		// and on success the result string goes on to commitToServer.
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
				Toast.makeText(RegisterPagerActivity.getInstance(), "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 上传图片成功后 提交到服务器
	 */
	private void commitToServer(String pics) {
		// The text fields are read again and sent only when non-empty; sex is "1" for male, "0"
		// for female and an empty string when neither radio button is checked.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		String name = reg_student_detail_et_name.getText().toString().trim();
		if (!Utils.isEmpty(name)) {
			map.put("name", name);
		}
		String specialty = reg_student_detail_et_disease.getText().toString()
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
		// Adds the uploaded picture URLs under their recordMap keys before the ids are added.
		getPicUrlByInOrder(map, pics);
		if (currentHospitalInfo != null
				&& !Utils.isEmpty(currentHospitalInfo.getHospitalId())) {
			map.put("hospitalId", currentHospitalInfo.getHospitalId());
		}
		if (currentSchoolInfo != null
				&& !Utils.isEmpty(currentSchoolInfo.getSchoolId())) {
			// The school's id is sent under the departmentId key.
			map.put("departmentId", currentSchoolInfo.getSchoolId());
		}
		map.put("roleId", "2");
		// 日志中不输出 token
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		ULog.e("step4Fragment", logMap.toString());
		// Unlike the list loads, the commit goes through request, and its success arrives in
		// onSuccessResponse with the COMMIT type.
		request(Common.COMPLETEDOCTORINFO,
				PUtils.requestMapParam4Http(map), COMMIT);
	}
	
	/**
	 * Splits the upload result on commas and gives the first URL to the first recordMap key and
	 * the second URL to the second key. For keys [headPicUrl, idCardUrl] and the result "u1,u2",
	 * this puts headPicUrl=u1 and idCardUrl=u2. The second URL is used only when the split yields
	 * exactly two parts, and empty parts are skipped, so a key with no URL is left out of the
	 * request.
	 */
	private void getPicUrlByInOrder(Map<String, String> map, String result) {
		String[] pic = result.split(",");
		ULog.e("getPicUrlByInOrder", "result: " + pic);
		int index = 0;
		for(String key : recordMap.keySet()) {
			ULog.e("getPicUrlByInOrder", "key: "  + key);
			if(index == 0) {
				if(!Utils.isEmpty(pic[0])) {
					map.put(key, pic[0]);
				}
			} else if(index == 1) {
				if(pic.length == 2 && !Utils.isEmpty(pic[1])) {
					map.put(key, pic[1]);
				}
			}
			index ++;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar (
			JSONBaseEntity t, int type) {
		// Type codes select the branch: GETCITY chains into the list loads, the GET and REGET
		// types refill a list, and ALLCITY fills the city list.
		super.onSuccessResponse(t, type);
		switch (type) {
		case GETCITY:
			// A resolved area supplies the codes for the filtered loads; a null object falls back
			// to the unfiltered loads and the fixed label, just as getDatas does when no city is
			// stored.
			CityAreaInfo cityAreaInfo = ((CityAreaInfoEntity) t).getObj();
			if (cityAreaInfo != null) {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("areaCode", cityAreaInfo.getDistrictAreaCode());
				paramMap.put("parentCode", cityAreaInfo.getParentCode());
				requestNoProcessBar(Common.GETHOSPITAL,
						PUtils.requestMapParam4Http(paramMap),
						HospitalInfoEntity.class, GETHOSPITAL);
				// 获取对应的学校
				requestNoProcessBar(Common.GETSCHOOL,
						PUtils.requestMapParam4Http(paramMap),
						SchoolInfoEntity.class, GETSCHOOL);
			} else {
				// 获取所有的学校和医院
				Map<String, String> paramMap = new HashMap<String, String>();
				mCurrentCity = "全部";
				paramMap.put("areaCode", "");
				paramMap.put("parentCode", "");
				requestNoProcessBar(Common.GETHOSPITAL,
						PUtils.requestMapParam4Http(paramMap),
						HospitalInfoEntity.class, GETHOSPITAL);
				// 获取对应的学校
				requestNoProcessBar(Common.GETSCHOOL,
						PUtils.requestMapParam4Http(paramMap),
						SchoolInfoEntity.class, GETSCHOOL);
			}
			break;
		case GETHOSPITAL:
			
			// Clearing and refilling the same list and then notifying keeps the adapter, and any
			// dialog showing it, in step with the response.
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) t).getList());
			hospitalListAdapter.notifyDataSetChanged();
		
			break;
		case GETSCHOOL:

			schoolList.clear();
			schoolList.addAll(((SchoolInfoEntity) t).getList());
			schoolListAdapter.notifyDataSetChanged();

			break;
		case REGETHOSPITAL:
			
			hospitalList.clear();
			hospitalList.addAll(((HospitalInfoEntity) t).getList());
			hospitalListAdapter.notifyDataSetChanged();
			// The label is refreshed only if the hospital dialog has already been built; otherwise
			// it picks up mCurrentCity when it is first created.
			if (null != mViewHospitalProvider) {
				mViewHospitalProvider.setText(mCurrentCity);
			}
			break;
		case REGETSCHOOL:
			schoolList.clear();
			schoolList.addAll(((SchoolInfoEntity) t).getList());
			schoolListAdapter.notifyDataSetChanged();
			if (null != mViewSchoolProvider) {
				mViewSchoolProvider.setText(mCurrentCity);
			}

			break;
		case ALLCITY:
			// Refills the list behind the city dialog; its rows map one-to-one to positions used
			// by the city item click.
			allCityInfoList.clear();
			allCityInfoList.addAll(((AllCityInfoEntity) t).getList());
			allCityListAdapter.notifyDataSetChanged();
			break;

		}

	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch(type) {
		// After a successful commit, the result screen opens and the registration activity hosting
		// this fragment is finished.
		case COMMIT:
			Intent intent = new Intent();
			intent.setClass(RegisterPagerActivity.getInstance(),
					CommitInfoActivity.class);
			startActivity(intent);
			RegisterPagerActivity.getInstance().finish();
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles every preview bitmap decoded in onActivityResult, including ones replaced by a
		// later pick, because each pick adds to pics instead of replacing an entry.
		for (Bitmap b : pics) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}
	/**
	 * Holds every decoded preview so that onDestroy can recycle them.
	 */
	private List<Bitmap> pics = new ArrayList<Bitmap>();

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the current pictures as they are; otherwise only the first
		// selected path is used, matching the single-picture limit passed to the picker.
		if (data != null) {
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");

			if (requestCode == ONACTIVITYRESULT_HEAD) {
				recordMap.put("headPicUrl", selectedPictureTemp.get(0));
				// Picking again overwrites the path under the same key and adds a new bitmap,
				// while the earlier bitmap stays in pics until onDestroy.
				Bitmap b = BitmapUtils.getBitmap(selectedPictureTemp.get(0),
						400.0F);
				pics.add(b);
				reg_student_detail_default_head.setImageBitmap(b);

			} else if (requestCode == ONACTIVITYRESULT_CARD) {
				recordMap.put("idCardUrl", selectedPictureTemp.get(0));
				Bitmap b = BitmapUtils.getBitmap(selectedPictureTemp.get(0),
						200.0F);
				pics.add(b);
				reg_student_detail_IDCard_img.setImageBitmap(b);
			}
			ULog.e("Step3Fragment", recordMap.toString());
		}
	}

	/**
	 * Row adapter for the city dialog, showing each city's district name; all three adapters use
	 * the same row layout and keep a holder as the view tag, so recycled rows skip findViewById.
	 */
	class AllCityListAdapter extends BaseAdapter {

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

		int index;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegisterPagerActivity.getInstance(),
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(allCityInfoList.get(position)
					.getDistrictAreaNameCn());
			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}

	/**
	 * Row adapter for the school dialog, with one row per school name.
	 */
	class SchoolListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		int index;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegisterPagerActivity.getInstance(),
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(schoolList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}

	/**
	 * Row adapter for the hospital dialog; it reports one more row than hospitalList holds, so 3
	 * hospitals give 4 rows with position 3 hidden, and an empty list still gives a single hidden
	 * row.
	 */
	class HospitalListAdapter extends BaseAdapter {

		// 末尾多一个隐藏的空行
		@Override
		public int getCount() {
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

		int index;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RegisterPagerActivity.getInstance(),
						R.layout.view_regdetail_listview_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.item_hospital_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row can land on the extra position or leave it, so visibility is reset in
			// both directions here.
			if (position == getCount() - 1) {
				holder.txt.setVisibility(View.GONE);
			} else {
				holder.txt.setVisibility(View.VISIBLE);
				holder.txt.setText(hospitalList.get(position)
						.getName());
			}

			return convertView;
		}

		class ViewHolder {
			TextView txt;
		}
	}
}
