/*
 * Displays the logged-in doctor's stored profile and lets the doctor replace the avatar. initView
 * reads DoctorUserInfo from FileStorage under "doctorInfo", fills the text views, shows rows by
 * role type, and collects the original-size head and ID-card URLs for a full-screen viewer.
 * Tapping the avatar opens SelectPictureActivity for one picture. onActivityResult uploads it
 * through uploadParams, whose success hands the uploaded URL to commitToServer, which posts token
 * and headPicUrl. onSuccessResponse then writes that URL into the stored profile and the matching
 * DoctorFunInfo database row, and broadcasts "update_head".
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateInfoActivity extends BaseActivity<JSONBaseEntity>{
    private CircleImageView head_img;
    private ImageView card_img;
    private TextView nameEdt;
    private TextView tel_service;
    /**
     * Picker paths; cleared and refilled on every OK result, then given as a whole to
     * Utils.uploadImage.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private DoctorUserInfo info;
    /**
     * Carries the request values; commitToServer sets headPicUrl and onSuccessResponse reads it
     * back, so the same instance links the send and the reply.
     */
    private Params params;
    private ScrollView scrollViewLayout;

    private LinearLayout cerLayout;
    private LinearLayout schoolLayout;
    private LinearLayout departmentLayout;
    private LinearLayout titleLayout;
    private TextView hospitalEdt;
    private TextView departmentEdt;
    private TextView diseaEdt;
    private TextView cerEdt;
    private TextView titleEdt;
    private TextView schoolEdt;
    private TextView descEdt;

    /**
     * Original-size URLs for AlertActivity. The head comes first when present, then the card, and
     * pressEvent depends on that order for its start index.
     */
    private ArrayList<String> list = new ArrayList<String>();
    public byte flag = 0;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_updateinfo);
        new TopbarBuilder.Builder(this,"个人资料").addBackFunction();
        initLoadProgressDialog();

        params = new Params();
        // Later lines dereference info directly, so a profile must already be stored under
        // "doctorInfo" before this screen opens.
        info = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        head_img = (CircleImageView) findViewById(R.id.updateinfo_head_img);
        card_img = (ImageView) findViewById(R.id.updateinfo_card_img);

        nameEdt = (TextView) findViewById(R.id.updateinfo_name_edt);
        hospitalEdt = (TextView) findViewById(R.id.updateinfo_hospital_edt);
        departmentEdt = (TextView) findViewById(R.id.updateinfo_department_edt);
        titleEdt = (TextView) findViewById(R.id.updateinfo_title_edt);
        cerEdt = (TextView) findViewById(R.id.updateinfo_cer_edt);
        diseaEdt = (TextView) findViewById(R.id.updateinfo_diease_edt);
        descEdt = (TextView) findViewById(R.id.updateinfo_desc_edt);
        schoolEdt = (TextView) findViewById(R.id.updateinfo_school_edt);

        tel_service = (TextView) findViewById(R.id.tel_service);
        tel_service.setOnClickListener(this);
        cerLayout = (LinearLayout) findViewById(R.id.cer_layout);
        schoolLayout = (LinearLayout) findViewById(R.id.school_layout);
        departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        scrollViewLayout=(ScrollView)findViewById(R.id.info_scrollview);
        // Lets the long specialty and description texts scroll inside their own views rather than
        // growing the page.
        diseaEdt.setMovementMethod(ScrollingMovementMethod.getInstance());
        descEdt.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down on the text, the outer ScrollView is told not to intercept, so
        // drags scroll the text instead of the page; ACTION_UP gives interception back. Returning
        // false leaves the event to the text's own movement method.
        diseaEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewLayout.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollViewLayout.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Same hand-off as for the specialty text, so the description can be scrolled inside the
        // page as well.
        descEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewLayout.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollViewLayout.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Only null is tested for the head, while the card below uses Utils.isEmpty. boy120 serves
        // as both the placeholder and the error image.
        if (info.getHeadPicUrl() != null) {
            ImageLoaderUtils.LoadImage(info.getHeadPicUrl(), head_img, R.drawable.boy120, R.drawable.boy120);
            list.add(PUtils.getOriginalPicUrl(info.getHeadPicUrl()));
        } else {
            head_img.setImageResource(R.drawable.boy120);
        }
        if(!Utils.isEmpty(info.getIdCardUrl())){
            ImageLoaderUtils.LoadImage(info.getIdCardUrl(), card_img, R.drawable.boy120, R.drawable.boy120);
            list.add(PUtils.getOriginalPicUrl(info.getIdCardUrl()));
        }else{
            card_img.setImageResource(R.drawable.u_regdoctor_idcard);
        }
        // Role "1" shows the certificate, department and title rows and hides school; "2" does the
        // reverse. Any other value leaves the layout's own visibility, and a null role type throws
        // here.
        if(info.getRoleType().equals(String.valueOf(1))){
            cerLayout.setVisibility(View.VISIBLE);
            departmentLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            schoolLayout.setVisibility(View.GONE);
        }else if(info.getRoleType().equals(String.valueOf(2))){
            cerLayout.setVisibility(View.GONE);
            departmentLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            schoolLayout.setVisibility(View.VISIBLE);
        }
        nameEdt.setText(info.getName());
        hospitalEdt.setText(info.getHospitalName());
        departmentEdt.setText(info.getDepartmentName());
        diseaEdt.setText(info.getSpecialty());
        cerEdt.setText(info.getDoctorCertificate());
        titleEdt.setText(info.getDoctorTitleName());
        schoolEdt.setText(info.getSchoolName());

        descEdt.setText(info.getDoctorDesc());
        card_img.setOnClickListener(this);
        head_img.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
            switch (id) {
                case R.id.tel_service :
                    Utils.telService(this);
                    break;
                case R.id.updateinfo_head :
                case R.id.updateinfo_head_img:
                    Intent intent5 = new Intent(UpdateInfoActivity.this, SelectPictureActivity.class);
                    // Limits the picker to one picture, since only one avatar URL is sent.
                    intent5.putExtra("intent_max_num", 1);
                    // Request code 1 is not checked in onActivityResult, which only looks at
                    // resultCode.
                    startActivityForResult(intent5, 1);
                    break;
                case R.id.updateinfo_card_img:
                    // Opens the viewer only when a stored card URL exists.
                    if(list.size() > 0 && !Utils.isEmpty(info.getIdCardUrl())) {
                        Intent in;
                        in = new Intent();
                        in.putStringArrayListExtra("urls",list);
                        // The card's URL is the last one: after the head's, or alone when there is no head.
                        in.putExtra("start",list.size() - 1);
                        in.setClass(UpdateInfoActivity.this,AlertActivity.class);
                        startActivity(in);
                    }
                    break;
            }
    }



    /**
     * onStart shows loading, and onFailure hides it and shows a toast. onSuccess passes the
     * server's result string unchanged to commitToServer, which treats it as the new avatar URL.
     */
    private void uploadParams(){
        Utils.uploadImage(selectedPicture, new Utils.UploadCallBack() {
            @Override
            public void onSuccess(String result) {
                ULog.e("uploadImage",result);
                commitToServer(result);
            }
            @Override
            public void onStart() {
                showLoading();
            }
            @Override
            public void onFailure() {
                hideLoading();
                Toast.makeText(UpdateInfoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Clearing first keeps a previous pick from being uploaded again with the new one.
            selectedPicture.clear();
            ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            selectedPicture.addAll(selectedPictureTemp);
            uploadParams();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        ImageLoaderUtils.LoadImage(params.headPicUrl,head_img, R.drawable.boy120, R.drawable.boy120);
        // 发送广播 更新头像
        Intent intent = new Intent();
        DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<DoctorFunInfo>();
        // Re-reads the profile from storage and saves the updated copy. The field info read in
        // initView keeps the old head URL.
        DoctorUserInfo info = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        info.setHeadPicUrl(params.headPicUrl);
        FileStorage.getInstance().saveObjectValue("doctorInfo", info);
        Class<DoctorFunInfo> c = DoctorFunInfo.class;
        String currentLoginDid = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid();
        // Finds the cached row by the logged-in doctor's did and updates only the first match.
        // With no match it only logs, and the intent goes out without a DoctorFunInfo extra.
        List<DoctorFunInfo> list = doctorFunInfoDB.queryForEq(c, "did", currentLoginDid);
        if (list.size() == 0) {
            ULog.e("MyhospitalFragment", "没有查询到登录医生信息");
        } else {
            DoctorFunInfo dfi = list.get(0);
            dfi.setHeadImgUrl(params.headPicUrl);
            doctorFunInfoDB.update(dfi);
            intent.putExtra("DoctorFunInfo", dfi);
        }
        // The action is set in both branches, so listeners must cope with a missing DoctorFunInfo
        // extra.
        intent.setAction("update_head");
        lbm.sendBroadcast(intent);
    }

    /**
     * Only token and headPicUrl go into the map, and no code here sets the other fields.
     */
    class Params{
        private String token;
        private String name;//真实姓名
        private String sex;//性别
        private String specialty;//擅长
        private String qrcode;//二维码
        private String departmentId;//所属科室id
        private String hospitalId;//所属医院id
        private String headPicUrl;//头像
        public Map<String, String> TransToMap()
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("headPicUrl", headPicUrl);
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * Reads the token at send time rather than caching it. Type 0 comes back as the type argument
     * of onSuccessResponse.
     */
    public void commitToServer(String result){
        params.token=FileStorage.getInstance().getValue("token");
        params.headPicUrl=result;
        request(Common.UPDATEINFO, params.TransToMap(), 0);
    }
}
