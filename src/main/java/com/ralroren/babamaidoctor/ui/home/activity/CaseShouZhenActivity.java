/*
 * Shows one incoming appointment order and lets the doctor accept or refuse it. The order comes as
 * an AddInfo extra, or is fetched through JIAHAOINFO when that extra is absent. Once the order is
 * known, OrderDetailsBuilder is filled with patient and visit data, and the case description is
 * read from the local CaseInfo table or requested through MEDICAL. Agree sends SECKILL: on success
 * it records a SubjectIndex, sends broadcasts and switches the bottom bar to layout 1, and on
 * known failure codes it shows a dialog that closes the screen. Refuse opens RefuseActivity with
 * type "3", and an OK result switches the bottom bar to layout 2.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.OrderDetailsBuilder;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受到新的首诊预约，查看详情
 */
public class CaseShouZhenActivity extends BaseActivity <JSONBaseEntity>{
    /**
     * Request codes passed to request and requestNoProcessBar and handed back to
     * onSuccessResponse, onSuccessResponseNoProcessBar and onMInvalidate, which use them to tell
     * responses apart.
     */
    private static final int SECKILL = 1;
    private static final int LOADMEDICAL = 2;
    private static final int LOAJIAHAOINFO = 3;
    /**
     * REFUSE_CODE
     */
    private final int REQUEST_CODE_REFUSE_ORDER = 1;
    /**
     * Shared by every callback: fills the detail layout and switches the bottom action bar between
     * layouts 0, 1, 2 and 3.
     */
    private OrderDetailsBuilder.Builder builder;
    private ListView listView;
    private Intent intent;
    /**
     * Set from the intent here, or replaced by the parsed JIAHAOINFO response later; until then
     * pressEvent ignores both buttons because of its null check.
     */
    private AddInfo addInfo;
    /**
     * Local cache of case descriptions, looked up by the tongue_medical_id column in getCaseInfo.
     */
    private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<>();

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_add_no);
        new TopbarBuilder.Builder(this, "首诊预约详情")
                .addBackFunction();

        // Set up before the JIAHAOINFO request below, which runs with the loading dialog.
        this.initLoadProgressDialog();

        intent = getIntent();
        addInfo = (AddInfo) getIntent().getSerializableExtra("addInfo");
        builder = new OrderDetailsBuilder.Builder(this);

        // A type extra of "2" selects bottom layout 3; any other value, or none, selects layout 0.
        if (intent != null) {
            builder.setAgreeLayoutOnClickListener(this)
                    .setRefuseLayoutOnClickListener(this);
            String type = intent.getStringExtra("type");
            if ("2".equals(type)) {
                builder.setBottomLayout(3);
            } else {
                builder.setBottomLayout(0);
            }

        }

        if (addInfo != null) {
            builder.fillPatientBaseInfo(addInfo.getUserHeadPic(),
                    addInfo.getUserName(),
                    addInfo.getUserSex(),
                    addInfo.getUserAge()+"",
                    addInfo.getOrderCreateTime(),
                    addInfo.getTotalPrice());
            builder.fillSeeDoctorInfo(addInfo.getStartTime(),
                    addInfo.getServiceAddress(),
                    addInfo.getMobile());

            // Must come after addInfo is known, because the lookup reads its medical id.
            getCaseInfo();
        } else {
            // No order extra, so the order is fetched by its jiahaoId; the LOAJIAHAOINFO case
            // fills the same fields and then calls getCaseInfo.
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("token", FileStorage.getInstance().getValue("token"));
            requestMap.put("subjectId", intent.getStringExtra("jiahaoId"));

            String did = intent.getStringExtra("did");
            // An empty did extra falls back to the did of the stored doctorInfo object.
            if (Utils.isEmpty(did)) {
                did = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid();
            }
            requestMap.put("did",did);
            request(Common.JIAHAOINFO, PUtils.requestMapParam4Http(requestMap),LOAJIAHAOINFO);
        }
    }

    /**
     * Uses the first cached row with the order's medical id; on a cache miss it sends a request
     * without a progress bar, which is answered in onSuccessResponseNoProcessBar under
     * LOADMEDICAL.
     */
    private void getCaseInfo() {
        List<CaseInfo> caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "tongue_medical_id", addInfo.getMedicalId());

        if (caseInfoList.size() > 0) {
            CaseInfo caseInfo = caseInfoList.get(0);
            builder.fillDescriptionInfo(caseInfo.getSymptom(),caseInfo.getPics());
        } else {
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("token", FileStorage.getInstance().getValue("token"));
            requestMap.put("medicalId", addInfo.getMedicalId());

            requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(requestMap), MedicalEntity.class, LOADMEDICAL);
        }
    }

    @Override
    public void pressEvent(int viewId) {
        switch (viewId) {
            case R.id.refuse:
                // Both buttons need a loaded order with a non-empty order id, so a click while
                // JIAHAOINFO is still pending does nothing.
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    intent = new Intent(this, RefuseActivity.class);
                    intent.putExtra("orderId", addInfo.getOrderId());
                    // Here the did comes from the stored "current_doc" object, not from doctorInfo
                    // as in initView.
                    intent.putExtra("did", FileStorage.
                            getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                    // Type "3" makes RefuseActivity prefill the full-slot text, call REFUSEKILL
                    // and broadcast addno_item_has_changed.
                    intent.putExtra("type", "3");
                    startActivityForResult(intent,REQUEST_CODE_REFUSE_ORDER);
                }
                break;

            case R.id.agree:
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    Map<String, String> requestMap = new HashMap<String, String>();
                    requestMap.put("token", FileStorage.getInstance().getValue("token"));
                    requestMap.put("orderId", addInfo.getOrderId());
                    requestMap.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                    // The outcome arrives in onSuccessResponse under SECKILL, or in onMInvalidate
                    // with type SECKILL.
                    request(Common.SECKILL, PUtils.requestMapParam4Http(requestMap), SECKILL);
                }
                break;
        }
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        switch (requestCode) {
            case SECKILL:
                // The index gets the current time and the doctorInfo did; it is saved only when no
                // index with the same subject id exists, so accepting the same order twice adds no
                // duplicate.
                SubjectIndex subjectIndex = new SubjectIndex(addInfo);
                subjectIndex.setActivityTime(System.currentTimeMillis());
                subjectIndex.setDid(FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid());
                if (!DbUtils.isSubjectIndexExists(subjectIndex.getSubjectId())) {
                    DbUtils.saveSubjectIndex(subjectIndex);
                }

                // seckill_add_success carries the jiahaoId under the key subjectId; the second
                // broadcast then tells the list to drop this orderId.
                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction("seckill_add_success");
                broadCastIntent.putExtra("subjectId", addInfo.getJiahaoId());
                lbm.sendBroadcast(broadCastIntent);

                Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
                // Layout 1 follows an accept and layout 2 follows a refuse; layouts 0 and 3 are
                // only set at start.
                builder.setBottomLayout(1);
                break;
            case LOAJIAHAOINFO:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    // The order is read from the "obj" field of the response; a JSONException is
                    // only logged, so the screen then shows no patient data.
                    addInfo = gson.fromJson(jsonObject.getString("obj"), AddInfo.class);
                    builder.fillPatientBaseInfo(addInfo.getUserHeadPic(),
                            addInfo.getUserName(),
                            addInfo.getUserSex(),
                            addInfo.getUserAge() + "",
                            addInfo.getOrderCreateTime(),
                            addInfo.getTotalPrice());
                    builder.fillSeeDoctorInfo(addInfo.getStartTime(),
                            addInfo.getServiceAddress(),
                            addInfo.getMobile());
                    getCaseInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity entity, int clientRequestCode) {
        super.onSuccessResponseNoProcessBar(entity, clientRequestCode);
        switch (clientRequestCode) {
            case LOADMEDICAL:
                MedicalEntity medicalEntity = (MedicalEntity) entity;
                CaseInfo caseInfo = medicalEntity.getObj();
                // Only a case whose isValid is "1" is cached, so any other case is requested again
                // on the next visit, though it is still shown now.
                if (medicalEntity.getObj().getIsValid().equals("1")) {
                    dbCaseInfo.create(caseInfo);
                }
                builder.fillDescriptionInfo(caseInfo.getSymptom(), caseInfo.getPics());
                break;

        }
    }

    @Override
    public void onMInvalidate(int invalidate, int type) {
        // Only SECKILL failures are handled here, and any other type goes to the base class. Codes
        // -10, -14, -141 and -142 each show a dialog that cannot be cancelled and finishes on
        // confirm. The removal broadcast is sent right away, before the dialog is dismissed.
        if (type == SECKILL) {
            this.hideLoading();
            if (invalidate == -10) {
                new AlertDialog.Builder(this).setTitle("预约已满").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (invalidate == -14) {
                new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (invalidate == -141) {
                new AlertDialog.Builder(this).setTitle("该订单已被确认").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (invalidate == -142) {
                new AlertDialog.Builder(this).setTitle("该订单已被取消").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else {
                super.onMInvalidate(invalidate, type);
            }
        } else {
            super.onMInvalidate(invalidate, type);
        }
    }

    /**
     * Sends addno_item_has_changed with the order id through the lbm broadcast manager inherited
     * from the base class.
     */
    private void sendItemRemoveBroadcastReceiver(String orderId) {
        Intent intent = new Intent();
        intent.setAction("addno_item_has_changed");
        intent.putExtra("orderId", orderId);
        lbm.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RefuseActivity sets RESULT_OK only after its refuse request succeeds, so backing out of
        // it leaves the bottom bar unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REFUSE_ORDER) {
                builder.setBottomLayout(2);
            }
        }
    }
}
