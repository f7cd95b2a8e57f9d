/*
 * Shows one medical record, fetched by the "medicalId" extra, and lets the doctor edit, save or
 * hide it depending on its status. initView sends the fetch as GETCASE without a progress bar.
 * onSuccessResponseNoProcessBar keeps the record in caseInfo and sets up the screen: status "2"
 * gets an editable conclusion and a save button, "5" gets a read-only view with a "不再显示" action
 * that sends DELETECASE, and any other status is read-only. Saving sends CHANGECASE with the
 * edited conclusion, symptom and image labels, which saveEditData updates by position. Success
 * finishes the screen, after a delete with result code 1.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.MedicalEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.OrderDetailsBuilder;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: <病历详情><br>
 */
public class ViewCase2Activity extends BaseActivity<JSONBaseEntity> {

    private TopbarBuilder.Builder topbuilder;
    private TextView tv_case_result;
    private EditText et_case_result;
    private Intent intent;
    private String medicalId;
    private OrderDetailsBuilder.Builder builder;
    /**
     * These request types go out with each request and come back as type in the callbacks to pick
     * the branch. Common.CHANGECASE and Common.DELETECASE are separate values.
     */
    private static final int GETCASE = 0; // 获取
    private static final int CHANGECASE = 1; // 修改
    private static final int DELETECASE = 2; // 删除
    private EditText tv_description;
    private CaseInfo caseInfo;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_viewcase_new2);
        tv_case_result = (TextView) findViewById(R.id.tv_case_result);
        et_case_result = (EditText) findViewById(R.id.et_case_result);
        tv_description = (EditText) findViewById(R.id.tv_description);
        topbuilder = new TopbarBuilder.Builder(this, "病历详情").addBackFunction();
        // caseInfo stays null until the fetch returns, so taps before that do nothing. Conclusion
        // and symptom must both be non-empty after trimming, or only a toast is shown.
        topbuilder.setRightTxetView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = et_case_result.getText().toString().trim();
                String description = tv_description.getText().toString().trim();
                if (caseInfo == null) {
                    return;
                }
                if (!PUtils.isEmpty(result) && !PUtils.isEmpty(description)) {
                    // request
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("tongue_medical_id", caseInfo.getMedicalId());
                    map.put("patient_id", caseInfo.getPatientId());
                    map.put("patient_name", caseInfo.getPatientName());
                    map.put("sex", caseInfo.getPatientSex());
                    map.put("age", caseInfo.getPatientAge());
                    map.put("did", caseInfo.getDid());
                    map.put("conclusion", result);
                    map.put("symptom", description);
                    map.put("pics", caseInfo.getPics());
                    // Each image becomes a JSON string with imageId and label. A JSONException
                    // drops only that image from photos.
                    List<String> photos = new ArrayList<String>();
                    for (int i = 0; i < caseInfo.getList().size(); i++) {
                        ULog.i("fww", "fww i  caseInfo.getList().get(index)" + String.valueOf((Object) caseInfo.getList().get(i)));
                        JSONObject json = new JSONObject();
                        try {
                            json.put("imageId", caseInfo.getList().get(i).getImageId());
                            json.put("label", caseInfo.getList().get(i).getLabel());
                            photos.add(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Local CHANGECASE as the type makes onSuccessResponse finish the screen after
                    // the save.
                    request(Common.CHANGECASE, PUtils.requestMapParam2Http(map, photos), false, null, CHANGECASE);
                } else {
                    Toast.makeText(ViewCase2Activity.this, "请填入诊断结果或者症状", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder = new OrderDetailsBuilder.Builder(this);
        builder.setBottomLayout(3);

        intent = getIntent();
        if (intent != null){
            // If the extra is missing, medicalId stays null and is sent as such in the fetch.
            medicalId = intent.getStringExtra("medicalId");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("tongue_medical_id", medicalId);
        requestNoProcessBar(Common.CASEBYCASEID, PUtils.requestMapParam3Http(map),false, MedicalEntity.class, GETCASE);
    }

    /**
     * Writes the new label into caseInfo's image list in place, so the next save sends it. Calls
     * before the record loads are ignored, and position must lie within that list.
     */
    public void saveEditData(int position, String toString) {
        if (caseInfo != null) {
            caseInfo.getList().get(position).setLabel(toString);
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);

        switch (type) {
            case CHANGECASE:
                finish();
                break;
            case DELETECASE:
                Intent changeStatus = new Intent();
                // The empty intent carries only result code 1 back to the starting activity.
                setResult(1, changeStatus);
                finish();
                break;
        }

    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);

        MedicalEntity medicalEntity = (MedicalEntity) t;
        caseInfo = medicalEntity.getObj();
        if (caseInfo.getStatus().equals("2")) {
            et_case_result.setVisibility(View.VISIBLE);
            tv_case_result.setVisibility(View.GONE);
            topbuilder.setRightTextVisibility(View.VISIBLE);
        } else if (caseInfo.getStatus().equals("5")) {
            et_case_result.setVisibility(View.GONE);
            tv_case_result.setVisibility(View.VISIBLE);
            tv_case_result.setText(caseInfo.getConclusion());
            // Status "5" repurposes the right text as a delete action; its visibility is left as
            // it was.
            topbuilder.setRightTxetView("不再显示", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("tongue_medical_id", caseInfo.getMedicalId());
                    request(Common.DELETECASE, PUtils.requestMapParam3Http(map),false, null, DELETECASE);
                }
            });
        } else {
            et_case_result.setVisibility(View.GONE);
            tv_case_result.setVisibility(View.VISIBLE);
            tv_case_result.setText(caseInfo.getConclusion());
            topbuilder.setRightTextVisibility(View.INVISIBLE);
        }
        // Runs for every status, so the symptom, images and status always reach the description
        // section.
        builder.fillDescriptionInfo(caseInfo.getSymptom(),caseInfo.getList(),caseInfo.getStatus());
    }

}
