/*
 * Collects a registrant's profile and submits it to the server: name, sex, hospital, school, a
 * specialty text, a head photo and an ID-card photo. Startup requests the city list. If a location
 * city is stored, it is first resolved to area codes; otherwise hospitals and schools are loaded
 * with empty codes, and each response comes back through a callback keyed by a request-type
 * constant. The hospital and school pickers are bottom dialogs built once and reused, and their
 * header opens a city picker whose choice reloads both lists. Commit validates the form, uploads
 * the picture paths held in recordMap, then maps the returned comma-separated URLs back onto
 * recordMap keys in insertion order before sending the final request.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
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
import com.ralroren.babamaidoctor.bean.HospitalInfo;
import com.ralroren.babamaidoctor.bean.HospitalInfoEntity;
import com.ralroren.babamaidoctor.bean.SchoolInfo;
import com.ralroren.babamaidoctor.bean.SchoolInfoEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the views that initView registers with this activity are handled in pressEvent by view
 * id. The list loads are answered in onSuccessResponseNoProcessBar, and the final commit in
 * onSuccessResponse.
 */
public class RegStudenDetailAgainActivity extends BaseActivity<JSONBaseEntity> {
    private RadioButton male;
    private RadioButton female;
    private LinearLayout reg_student_detail_hosptial_rl;
    private LinearLayout reg_student_detail_school_rl;
    private ImageView reg_student_detail_default_head;
    private LinearLayout reg_stu_card;
    private ImageView reg_student_detail_IDCard_img;
    private EditText reg_student_detail_et_name;
    private TextView reg_student_detail_et_school;
    private Button reg_student_detail_bt_commit;
    private EditText reg_student_detail_et_disease;
    private TextView reg_student_detail_hospital;
    /**
     * Root of the inflated form layout; every form view is looked up from it in initView.
     */
    private View view;


    private HospitalListAdapter hospitalListAdapter;
    private SchoolListAdapter schoolListAdapter;
    private AllCityListAdapter allCityListAdapter;

    private Dialog hospitalDialog;
    private Dialog schoolDialog;
    private Dialog cityDialog;

    /**
     * Null until a row is picked in the hospital dialog; paramsValidate refuses to submit while it
     * is null, and commitToServer reads its id.
     */
    private HospitalInfo currentHospitalInfo;
    /**
     * Last city picked in the city dialog; its area and parent codes drive the reload of both
     * lists.
     */
    private AllCityInfo currentAllCityInfo;
    private SchoolInfo currentSchoolInfo;
    /**
     * Created in initView and used only to delay showing the city dialog.
     */
    private Handler handler;

    /**
     * Text shown in the header of both picker dialogs. It holds the stored location city, a fixed
     * label when no city is stored or resolved, or the district name of the last picked city.
     */
    private String mCurrentCity;

    /**
     * Maps headPicUrl and idCardUrl to local picture paths. A LinkedHashMap keeps the order of
     * first insertion, and that order decides which uploaded URL goes to which key; picking a
     * photo again replaces the path but keeps its position. Example: picking the card before the
     * head gives the order idCardUrl, headPicUrl.
     */
    private Map<String, String> recordMap = new LinkedHashMap<String, String>();
    /**
     * These three lists back the adapters below; responses clear and refill the same instances, so
     * the adapters see the new rows after notifyDataSetChanged.
     */
    private List<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>();
    private List<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();
    private List<AllCityInfo> allCityInfoList = new ArrayList<AllCityInfo>();

    /**
     * Every bitmap decoded for a preview, including ones later replaced by a new pick, so
     * onDestroy can recycle them all.
     */
    private List<Bitmap> pics = new ArrayList<Bitmap>();

    /**
     * Request codes for the picture picker, matched in onActivityResult.
     */
    private static final int ONACTIVITYRESULT_HEAD = 1;
    private static final int ONACTIVITYRESULT_CARD = 2;

    /**
     * Request-type tags passed with each network request and switched on in the response
     * callbacks. The RE variants load the same endpoints as GETHOSPITAL and GETSCHOOL but also
     * refresh the dialog header with the new city label.
     */
    private static final int GETCITY = 1;
    private static final int GETHOSPITAL = 2;
    private static final int GETSCHOOL = 3;
    private static final int REGETHOSPITAL = 4;
    private static final int REGETSCHOOL = 5;
    private static final int ALLCITY = 6;
    private static final int COMMIT = 7;

    @Override
    public void initView() {
        super.initView();
        // Inflated without a parent and kept in view so the lookups below can search it.
        view = getLayoutInflater().inflate(R.layout.activity_stu_reg_detail, null);
        setContentView(view);
        new TopbarBuilder.Builder(this, "完善资料").addBackFunction();
        // Adapters are created before getDatas runs so that any response can notify them.
        schoolListAdapter = new SchoolListAdapter();
        hospitalListAdapter = new HospitalListAdapter();
        allCityListAdapter = new AllCityListAdapter();
        male = (RadioButton) view.findViewById(R.id.reg_student_detail_man);
        female = (RadioButton) view.findViewById(R.id.reg_student_detail_woman);
        reg_student_detail_hosptial_rl = (LinearLayout) view.findViewById(R.id.reg_student_detail_hosptial_rl);
        reg_student_detail_school_rl = (LinearLayout) view.findViewById(R.id.reg_student_detail_school_rl);
        reg_student_detail_default_head = (ImageView) view.findViewById(R.id.reg_student_detail_default_head);
        reg_student_detail_IDCard_img = (ImageView) view.findViewById(R.id.reg_student_detail_IDCard_img);
        reg_stu_card = (LinearLayout) view.findViewById(R.id.reg_stu_card);
        reg_student_detail_et_name = (EditText) view.findViewById(R.id.reg_student_detail_et_name);
        reg_student_detail_et_school = (TextView) view.findViewById(R.id.reg_student_detail_et_school);
        reg_student_detail_bt_commit = (Button) view.findViewById(R.id.reg_student_detail_bt_commit);
        reg_student_detail_et_disease = (EditText) view.findViewById(R.id.reg_student_detail_et_disease);
        reg_student_detail_hospital = (TextView) view.findViewById(R.id.reg_student_detail_hospital);
        reg_student_detail_bt_commit = (Button) view.findViewById(R.id.reg_student_detail_bt_commit);
        // The hospital and school rows open the pickers, the ID-card row and the head image open
        // the picture selector, and the button submits; all of them are handled in pressEvent.
        reg_student_detail_hosptial_rl.setOnClickListener(this);
        reg_student_detail_school_rl.setOnClickListener(this);
        reg_stu_card.setOnClickListener(this);
        reg_student_detail_bt_commit.setOnClickListener(this);
        reg_student_detail_default_head.setOnClickListener(this);
        // Must exist before showAllCityDialog posts to it; the city dialog is reachable only from
        // a picker opened after this point.
        handler = new Handler();
        initLoadProgressDialog();
        // Runs last, after the adapters and handler exist.
        getDatas();
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            // Allows one picture; the chosen path comes back in onActivityResult under
            // ONACTIVITYRESULT_HEAD.
            case R.id.reg_student_detail_default_head://添加头像
                Intent intent = new Intent();
                intent.setClass(this, SelectPictureActivity.class);
                intent.putExtra("intent_max_num", 1);
                startActivityForResult(intent, ONACTIVITYRESULT_HEAD);
                break;
            case R.id.reg_stu_card://添加身份证
                // Reuses the intent variable declared in the previous case, since both cases share
                // the switch block's scope.
                intent = new Intent();
                intent.setClass(this, SelectPictureActivity.class);
                intent.putExtra("intent_max_num", 1);
                startActivityForResult(intent, ONACTIVITYRESULT_CARD);
                break;
            case R.id.reg_student_detail_hosptial_rl://选择医院
                showHospital();
                break;
            case R.id.reg_student_detail_school_rl://selectSchool
                showSchool();
                break;
            // Both picker dialogs register this activity for their cancel text, so this case
            // dismisses whichever of them has been built. The city dialog has its own cancel
            // listener instead.
            case R.id.id_select_cancel:
                if (schoolDialog != null) {
                    schoolDialog.dismiss();
                }
                if (hospitalDialog != null) {
                    hospitalDialog.dismiss();
                }
                break;
            case R.id.reg_student_detail_bt_commit://提交
                // The final request is sent only after validation passes and the image upload
                // succeeds; commitImgs starts that chain.
                if (paramsValidate()) {
                    commitImgs();
                }
                break;
        }
    }

    private void getDatas() {
        // The full city list is requested in every case, so the city picker has rows even when the
        // location city is resolved.
        requestNoProcessBar(Common.SEARCHCITY, PUtils.requestMapParam4Http(null), AllCityInfoEntity.class, ALLCITY);
        // The location city comes from storage. When present it is resolved to area codes through
        // GETCITY, and the hospital and school loads are chained from that response instead of
        // being sent here.
        mCurrentCity = FileStorage.getInstance().getValue("locationCity");
        if (!Utils.isEmpty(mCurrentCity)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("areaName", mCurrentCity);
            requestNoProcessBar(Common.GETCITY, PUtils.requestMapParam4Http(map), CityAreaInfoEntity.class, GETCITY);
        } else {
            // No stored city means the fixed label and empty codes are used, the same fallback the
            // GETCITY handler uses when the city cannot be resolved.
            mCurrentCity = "全部";
            Map<String, String> map = new HashMap<String, String>();
            map.put("areaCode", "");
            map.put("parentCode", "");
            requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, GETHOSPITAL);
            requestNoProcessBar(Common.GETSCHOOL, PUtils.requestMapParam4Http(map), SchoolInfoEntity.class, GETSCHOOL);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with one toast; it returns
     * true only when every check passes. Trimmed text is tested, so a name of only spaces counts
     * as empty and the field is cleared and focused. Photos are checked by the presence of their
     * keys in recordMap, and sex is not checked.
     */
    private boolean paramsValidate() {
        boolean result = false;

        String name = reg_student_detail_et_name.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            reg_student_detail_et_name.setText("");
            reg_student_detail_et_name.requestFocus();
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (currentHospitalInfo == null) {
            Toast.makeText(this, "请输选择医院", Toast.LENGTH_SHORT).show();
        } else if (currentSchoolInfo == null) {
            Toast.makeText(this, "请输选择学校", Toast.LENGTH_SHORT).show();
        } else {
            String specialty = reg_student_detail_et_disease.getText().toString().trim();
            if (Utils.isEmpty(specialty)) {
                reg_student_detail_et_disease.setText("");
                reg_student_detail_et_disease.requestFocus();
                Toast.makeText(this, "请输入擅长病种", Toast.LENGTH_SHORT).show();
            } else if (!recordMap.containsKey("headPicUrl")) {
                Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
            } else if (!recordMap.containsKey("idCardUrl")) {
                Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the school dialog on the first call only and shows the same instance afterwards. The
     * header text is set once here; later city picks update it through REGETSCHOOL.
     */
    private void showSchool() {
        if (schoolDialog == null) {
            schoolDialog = new Dialog(this, R.style.dialogstyle_width_full);
            View sview = View.inflate(this, R.layout.view_scroll_select_dialog, null);
            ListView mViewSchool = (ListView) sview.findViewById(R.id.id_hospital);
            mViewSchool.setAdapter(schoolListAdapter);
            TextView mSelectCancle = (TextView) sview.findViewById(R.id.id_select_cancel);
            // Kept in a field so the REGETSCHOOL response can relabel it.
            mViewSchoolProvider = (TextView) sview.findViewById(R.id.id_provider);
            mViewSchoolProvider.setText(mCurrentCity);
            // The cancel text routes to the id_select_cancel case of pressEvent.
            mSelectCancle.setOnClickListener(this);
            // Tapping the header switches to the city picker, which closes this dialog first.
            mViewSchoolProvider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllCityDialog();
                }
            });
            mViewSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // The school adapter adds no extra row, so every position maps straight to
                    // schoolList.
                    currentSchoolInfo = schoolList.get(position);
                    reg_student_detail_et_school.setText(currentSchoolInfo.getName());
                    schoolDialog.dismiss();
                }
            });
            schoolDialog.setContentView(sview);
            schoolDialog.setCanceledOnTouchOutside(true);
            Window window = schoolDialog.getWindow();
            // Bottom-anchored and full width, like the other two dialogs.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
        }
        schoolDialog.show();
    }


    /**
     * Header of the hospital dialog; it stays null until showHospital first runs, which is why the
     * REGETHOSPITAL handler checks it.
     */
    private TextView mViewHospitalProvider;

    /**
     * Same build-once pattern as showSchool, but over an adapter that adds a trailing blank row.
     */
    private void showHospital() {
        if (hospitalDialog == null) {
            hospitalDialog = new Dialog(this, R.style.dialogstyle_width_full);
            View hview = View.inflate(this, R.layout.view_scroll_select_dialog, null);
            mViewHospitalProvider = (TextView) hview.findViewById(R.id.id_provider);
            ListView mViewHospital = (ListView) hview.findViewById(R.id.id_hospital);
            mViewHospital.setAdapter(hospitalListAdapter);
            TextView mSelectCancle = (TextView) hview.findViewById(R.id.id_select_cancel);
            mViewHospitalProvider.setText(mCurrentCity);
            mSelectCancle.setOnClickListener(this);
            mViewHospitalProvider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllCityDialog();
                }
            });
            mViewHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // the last row is an empty spacer, not a hospital
                    if (position >= hospitalList.size()) {
                        return;
                    }
                    // The pick is stored for validation and submission and shown in the form
                    // before the dialog closes.
                    currentHospitalInfo = hospitalList.get(position);
                    reg_student_detail_hospital.setText(currentHospitalInfo.getName());
                    hospitalDialog.dismiss();
                }
            });
            hospitalDialog.setContentView(hview);
            hospitalDialog.setCanceledOnTouchOutside(true);
            Window swindow = hospitalDialog.getWindow();
            swindow.setGravity(Gravity.BOTTOM);
            swindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            swindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        }
        hospitalDialog.show();
    }

    private TextView mViewSchoolProvider;

    /**
     * Dismisses whichever picker is showing and builds the city dialog on the first call. It then
     * shows the dialog after a 300 ms delay posted to the handler.
     */
    private void showAllCityDialog() {
        if (schoolDialog != null && schoolDialog.isShowing()) {
            schoolDialog.dismiss();
        }
        if (hospitalDialog != null && hospitalDialog.isShowing()) {
            hospitalDialog.dismiss();
        }
        if (cityDialog == null) {
            cityDialog = new Dialog(this, R.style.dialogstyle_width_full);
            View cityView = View.inflate(this, R.layout.view_scroll_dialog, null);
            ListView mViewCity = (ListView) cityView
                    .findViewById(R.id.id_departments);
            TextView mSelectCancle = (TextView) cityView
                    .findViewById(R.id.id_select_cancel);
            mSelectCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityDialog.dismiss();
                }
            });
            mViewCity.setAdapter(allCityListAdapter);
            mViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Picking a city sets the header label and reloads both lists with REGET tags,
                    // so the dialog headers change only when those responses arrive. Earlier
                    // hospital and school picks stay set.
                    currentAllCityInfo = allCityInfoList.get(position);
                    mCurrentCity = currentAllCityInfo.getDistrictAreaNameCn();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("areaCode", currentAllCityInfo.getDistrictAreaCode());
                    map.put("parentCode", currentAllCityInfo.getParentCode());
                    requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, REGETHOSPITAL);
                    requestNoProcessBar(Common.GETSCHOOL, PUtils.requestMapParam4Http(map), SchoolInfoEntity.class, REGETSCHOOL);
                    cityDialog.dismiss();
                }
            });
            cityDialog.setContentView(cityView);
            cityDialog.setCanceledOnTouchOutside(true);
            Window dwindow = cityDialog.getWindow();
            dwindow.setGravity(Gravity.BOTTOM);
            dwindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dwindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        }

        // The show is posted rather than called directly, so it runs 300 ms after the picker
        // dismissal above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityDialog.show();
            }
        }, 300);
    }

    /**
     * Gathers the recordMap paths in iteration order; getPicUrlByInOrder reads the upload result
     * back in that same order.
     */
    private void commitImgs() {
        List<String> list = new ArrayList<String>();
        for (String key : recordMap.keySet()) {
            list.add(recordMap.get(key));
        }
        // Upload failure hides the loading and tells the user, so no request is sent. Success
        // passes a comma-separated result string on to commitToServer.
        Utils.uploadImage(list, new Utils.UploadCallBack() {
            @Override
            public void onSuccess(String resutl) {
                commitToServer(resutl);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure() {
                hideLoading();
                Toast.makeText(RegStudenDetailAgainActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the final parameters. The token is read from storage and always sent, while name and
     * specialty are sent only when non-empty after trimming.
     */
    private void commitToServer(String result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        String name = reg_student_detail_et_name.getText().toString().trim();
        if (!Utils.isEmpty(name)) {
            map.put("name", name);
        }
        String specialty = reg_student_detail_et_disease.getText().toString().trim();
        if (!Utils.isEmpty(specialty)) {
            map.put("specialty", specialty);
        }
        // Sex is "1" when male is checked, "0" when female is checked and an empty string when
        // neither is; female is tested last, so it wins if both report checked.
        String sex = "";
        if (male.isChecked()) {
            sex = "1";
        }
        if (female.isChecked()) {
            sex = "0";
        }
        map.put("sex", sex);
        // Adds the uploaded picture URLs under the recordMap keys.
        getPicUrlByInOrder(map, result);
        if (currentHospitalInfo != null && !Utils.isEmpty(currentHospitalInfo.getHospitalId())) {
            map.put("hospitalId", currentHospitalInfo.getHospitalId());
        }

        if (currentSchoolInfo != null && !Utils.isEmpty(currentSchoolInfo.getSchoolId())) {
            // The school id is sent under the departmentId key.
            map.put("departmentId", currentSchoolInfo.getSchoolId());
        }
        // roleId is the same fixed value for every submission from this screen.
        map.put("roleId", "2");
        // log the parameters without the session token
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("token");
        ULog.e("step4Fragment", logMap.toString());
        // Sent with a progress bar; the COMMIT result is handled in onSuccessResponse.
        request(Common.COMPLETEDOCTORINFO, PUtils.requestMapParam4Http(map), COMMIT);
    }

    /**
     * Splits the upload result on commas and gives the first part to the first recordMap key. The
     * second part goes to the second key only when there are exactly two parts, and empty parts
     * are skipped. Example: with order headPicUrl, idCardUrl, the result "a,b" gives headPicUrl=a
     * and idCardUrl=b. With "a" or "a," (String.split drops trailing empty strings) only
     * headPicUrl is set, and with three parts the second key is left out.
     */
    private void getPicUrlByInOrder(Map<String, String> map, String result) {
        String[] str = result.split(",");
        ULog.e("getPicUrlByInOrder", "result: " + str);
        int index = 0;
        for (String key : recordMap.keySet()) {
            ULog.e("getPicUrlByInOrder", "key: " + key);
            // Only the first two keys are ever assigned; recordMap holds at most two.
            if (index == 0) {
                if (!Utils.isEmpty(str[0])) {
                    map.put(key, str[0]);
                }
            } else if (index == 1) {
                if (str.length == 2) {
                    if (!Utils.isEmpty(str[1])) {
                        map.put(key, str[1]);
                    }
                }
            }
            index++;
        }
    }

    // dealing with response
    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        // GETCITY chains into the hospital and school loads; the other cases replace a list and
        // refresh its adapter.
        switch (type) {
            case GETCITY:
                // A resolved city supplies the area and parent codes for both loads.
                CityAreaInfo cityAreaInfo = ((CityAreaInfoEntity) t).getObj();
                if (cityAreaInfo != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("areaCode", cityAreaInfo.getDistrictAreaCode());
                    map.put("parentCode", cityAreaInfo.getParentCode());
                    requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, GETHOSPITAL);
                    requestNoProcessBar(
                            Common.GETSCHOOL, PUtils.requestMapParam4Http(map), SchoolInfoEntity.class, GETSCHOOL);
                } else {
                    // An unresolved city falls back to the fixed label with empty codes, as
                    // getDatas does when no city is stored.
                    Map<String, String> map = new HashMap<String, String>();
                    mCurrentCity = "全部";
                    map.put("areaCode", "");
                    map.put("parentCode", "");
                    requestNoProcessBar(Common.GETHOSPITAL, PUtils.requestMapParam4Http(map), HospitalInfoEntity.class, GETHOSPITAL);
                    requestNoProcessBar(
                            Common.GETSCHOOL, PUtils.requestMapParam4Http(map), SchoolInfoEntity.class, GETSCHOOL);
                }
                break;
            // The initial loads fill the lists and refresh the adapters, since a picker dialog
            // may already be showing.
            case GETHOSPITAL:
                hospitalList.clear();
                hospitalList.addAll(((HospitalInfoEntity) t).getList());
                hospitalListAdapter.notifyDataSetChanged();
                break;
            case GETSCHOOL:
                schoolList.clear();
                schoolList.addAll(((SchoolInfoEntity) t).getList());
                schoolListAdapter.notifyDataSetChanged();
                break;
            // Reloads after a city pick also relabel the dialog header, which exists only if that
            // dialog was built.
            case REGETHOSPITAL:
                hospitalList.clear();
                hospitalList.addAll(((HospitalInfoEntity) t).getList());
                hospitalListAdapter.notifyDataSetChanged();
                if (mViewHospitalProvider != null) {
                    mViewHospitalProvider.setText(mCurrentCity);
                }
                break;
            case REGETSCHOOL:
                schoolList.clear();
                schoolList.addAll(((SchoolInfoEntity) t).getList());
                schoolListAdapter.notifyDataSetChanged();
                if (mViewSchoolProvider != null) {
                    mViewSchoolProvider.setText(mCurrentCity);
                }
                break;
            case ALLCITY:
                // Fills the city picker; this response does not depend on the location city.
                allCityInfoList.clear();
                allCityInfoList.addAll(((AllCityInfoEntity) t).getList());
                allCityListAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Only the COMMIT request is handled here: the activity returns RESULT_OK to its caller and
     * finishes.
     */
    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case COMMIT:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Recycles each bitmap in pics that is not null and not already recycled, after the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Bitmap bitmap : pics) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Acts only on RESULT_OK with data, and only when exactly one path comes back under
     * intent_selected_picture; other counts are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            if (selectedPictureTemp.size() == 1) {
                if (requestCode == ONACTIVITYRESULT_HEAD) {
                    // The path is stored for validation and upload, and the decoded bitmap is kept
                    // in pics and shown as the preview. The head and the card are decoded with
                    // different size arguments.
                    recordMap.put("headPicUrl", selectedPictureTemp.get(0));
                    Bitmap head = BitmapUtils.getBitmap(selectedPictureTemp.get(0), 400f);
                    pics.add(head);
                    reg_student_detail_default_head.setImageBitmap(head);
                } else if (requestCode == ONACTIVITYRESULT_CARD) {
                    recordMap.put("idCardUrl", selectedPictureTemp.get(0));
                    Bitmap card = BitmapUtils.getBitmap(selectedPictureTemp.get(0), 200f);
                    pics.add(card);
                    reg_student_detail_IDCard_img.setImageBitmap(card);
                }
                ULog.e("Step3Fragment", recordMap.toString());

            }
        }
    }

    // dealing with hospital list data
    class HospitalListAdapter extends BaseAdapter {
        int index;

        /**
         * The count is one more than the hospital list, because the extra last row is a blank
         * spacer. Example: three hospitals give four rows, with positions 0 to 2 named and
         * position 3 hidden.
         */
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RegStudenDetailAgainActivity.this,
                        R.layout.view_regdetail_listview_item, null);
                holder.txt = (TextView) convertView
                        .findViewById(R.id.item_hospital_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last position has no hospital behind it, so its text is hidden. A recycled view
            // that comes back to a real row gets its text made visible again.
            if (position == getCount() - 1) {
                holder.txt.setVisibility(View.GONE);
            } else {
                holder.txt.setVisibility(View.VISIBLE);
                holder.txt
                        .setText(hospitalList.get(position)
                                .getName());
            }
            return convertView;
        }

        /**
         * Caches the row's TextView in the view tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txt;
        }
    }

    // dealing with school list data
    class SchoolListAdapter extends BaseAdapter {
        int index;

        /**
         * One row per school, with no spacer row.
         */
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RegStudenDetailAgainActivity.this,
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


    // dealing with AllCity list data
    class AllCityListAdapter extends BaseAdapter {
        int index;

        /**
         * One row per city from the full city list, labelled by district name.
         */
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
                convertView = View.inflate(RegStudenDetailAgainActivity.this,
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


}
