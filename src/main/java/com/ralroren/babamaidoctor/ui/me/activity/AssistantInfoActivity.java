/*
 * Shows one doctor's profile and lets the current user add that doctor as an assistant. The caller
 * passes a DoctorUserInfo under "currentAssistant". Its id drives a profile request whose reply
 * fills the views, and a tap on the add label sends an add-relation request. On success the screen
 * sends the id as a local broadcast under "add_assistant_success_action", so a list screen
 * registered for that action can mark the row, and then the screen closes.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantInfoActivity extends BaseActivity<JSONBaseEntity> {

    private ImageView head;

    private TextView name, sex, age, idcard, hospital, school, spec, add;

    /**
     * Request type codes. onSuccessResponse switches on them to tell the profile reply from the
     * add reply.
     */
    private final static int GETDOCTORINFO = 0;
    private final static int ADD = 1;

    /**
     * The add result reaches other screens of this app only through this local broadcast manager.
     */
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

    private DoctorUserInfo currentAssistant;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_assistant_info);

        new TopbarBuilder.Builder(this, "助手信息")
                .addBackFunction();

        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        age = (TextView) findViewById(R.id.age);
        idcard = (TextView) findViewById(R.id.idcard);
        hospital = (TextView) findViewById(R.id.hospital);
        school = (TextView) findViewById(R.id.school);
        spec = (TextView) findViewById(R.id.spec);
        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);

        // This extra is required: initView calls getDid on it straight away, and the ADD reply
        // reuses it for the broadcast.
        currentAssistant = (DoctorUserInfo) getIntent().getSerializableExtra("currentAssistant");

        getDoctorInfo(currentAssistant.getDid());
    }

    private void getDoctorInfo(String did) {
        Map<String, String> param = new HashMap<>();
        param.put("doctorId", did);
        // Sent without a progress bar. The reply arrives at onSuccessResponse with type
        // GETDOCTORINFO.
        requestNoProcessBar(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(param), GETDOCTORINFO);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.add:
                Map<String, String> param = new HashMap<>();
                // The token is read from FileStorage at tap time, so the request carries whatever
                // value is stored when the user taps.
                param.put("token", FileStorage.getInstance().getValue("token"));
                param.put("aid", currentAssistant.getDid());

                request(Common.adddoctorrelation, PUtils.requestMapParam4Http(param), ADD);

                break;
        }

    }

    private void fillData(DoctorUserInfo doctor) {
        ImageLoaderUtils.LoadImage(doctor.getHeadPicUrl(), head, R.drawable.boy120, R.drawable.boy120);

        if (!Utils.isEmpty(doctor.getSex())) {
            // Sex code "1" shows 男 and any other non-empty code shows 女. An empty code leaves the
            // text as the layout set it.
            sex.setText(doctor.getSex().equals("1") ? "男" : "女");
        }
        name.setText(doctor.getName());
        age.setText(Utils.getAge(doctor.getBirthday()) + "岁");
        idcard.setText(doctor.getDoctorCertificate());

        hospital.setText(doctor.getHospitalName());
        school.setText(doctor.getSchoolName());
        spec.setText(doctor.getSpecialty());

        // The add label is hidden when the caller passed "add" as "0" or the server reports isAid
        // "1". For example, isAid "0" with no "add" extra shows it. INVISIBLE keeps the label's
        // space in the layout.
        if ("0".equals(getIntent().getStringExtra("add")) || "1".equals(doctor.getIsAid())) {
            add.setVisibility(View.INVISIBLE);
        } else {
            add.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case GETDOCTORINFO:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // The doctor record sits under the "obj" key as a JSON string, which Gson maps
                    // onto DoctorUserInfo. A JSONException is only printed, and the views stay
                    // unfilled.
                    DoctorUserInfo doctor = new Gson().fromJson(jsonObject.getString("obj"), DoctorUserInfo.class);

                    fillData(doctor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case ADD:
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("aid", currentAssistant.getDid());

                intent.setAction("add_assistant_success_action");
                lbm.sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }

    }

}
