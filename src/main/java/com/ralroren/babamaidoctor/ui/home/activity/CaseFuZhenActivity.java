/*
 * Shows a follow-up appointment order to the doctor and lets them grab or refuse it. The order
 * arrives either as a serialized AddInfo extra or, when that extra is absent, through a network
 * request keyed by the intent's ids. Both paths fill the OrderDetailsBuilder with the same fields
 * and then load the current and previous medical records, first from the local CaseInfo table and
 * otherwise from the server. Responses come back through onSuccessResponse,
 * onSuccessResponseNoProcessBar and onMInvalidate, and each picks its case by the integer request
 * type passed when the request was sent. Local broadcasts tell list screens to drop or add the
 * order, and a close broadcast finishes this screen.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.ViewCaseActivity;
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

public class CaseFuZhenActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Request code for RefuseActivity; onActivityResult checks it together with RESULT_OK before
     * showing bottom layout 2.
     */
    private final int REQUEST_CODE_REFUSE_ORDER = 1; // 拒绝接单

    private OrderDetailsBuilder.Builder builder;
    private AddInfo addInfo;
    private Intent intent;
    /**
     * Request-type tags passed to request and requestNoProcessBar; the response callbacks switch
     * on the same value to decide how to handle the reply.
     */
    private static final int FUZHENJIAHAOSECKILL = 1;
    private static final int LOADMEDICAL = 2;
    private static final int FUZHENJIAHAOINFO = 3;
    private static final int LOADMEDICALLAST = 5;

    private TopbarBuilder.Builder topBuilder;
    private ListView listView;
    /**
     * Local cache of medical records, looked up and inserted by the tongue_medical_id column so a
     * record already fetched is not requested again.
     */
    private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<CaseInfo>();
    /**
     * Set only when the previous record is found in the cache or fetched with a valid flag; while
     * it is null the top-bar button does nothing.
     */
    private CaseInfo lastCaseInfo;
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_add_no_second_new);
        // The right-hand top-bar text opens ViewCaseActivity for the previous record;
        // getLastCaseInfo hides it when the order has no previous record id.
        topBuilder = new TopbarBuilder.Builder(this, "复诊预约详情")
                .addBackFunction()
                .setRightTxetView("上次病历", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (lastCaseInfo!=null) {
                            Intent in = new Intent(CaseFuZhenActivity.this, ViewCaseActivity.class);
                            in.putExtra("medicalId", lastCaseInfo.getMedicalId());
                            startActivity(in);
                        }
                    }

                });
        initLoadProgressDialog();
        intent = getIntent();
        // When this extra is null, the order is loaded over the network in the else branch below,
        // and addInfo is filled in later from the response.
        addInfo = (AddInfo) getIntent().getSerializableExtra("addInfo");
        builder = new OrderDetailsBuilder.Builder(this);
        if (intent != null) {
            builder.setAgreeLayoutOnClickListener(this)
                    .setRefuseLayoutOnClickListener(this);
            String type = intent.getStringExtra("type");
            // A type extra of "2" shows bottom layout 3; any other value, including a missing one,
            // shows layout 0. Layouts 1 and 2 are set later, after a grab or a refusal.
            if ("2".equals(type)) {
                builder.setBottomLayout(3);
            } else {
                builder.setBottomLayout(0);
            }
        }
        if (addInfo != null) {
            builder.fillPatientBaseInfo(addInfo.getUserHeadPic(),
                    addInfo.getUserName(), addInfo.getUserSex(),
                    "" + addInfo.getUserAge(), addInfo.getOrderCreateTime(),
                    addInfo.getTotalPrice());
            builder.fillSeeDoctorInfo(addInfo.getStartTime(),
                    addInfo.getServiceAddress(), addInfo.getMobile());
            // Both loaders read addInfo, so they run only once it is set: here for the extra, or
            // in the FUZHENJIAHAOINFO response for the network path.
            getCaseInfo();

            getLastCaseInfo();
        } else {
            // The reply is handled in the FUZHENJIAHAOINFO case of onSuccessResponse, which fills
            // the same fields as the branch above.
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", FileStorage.getInstance().getValue("token"));
            map.put("subjectId", intent.getStringExtra("jiahaoId"));
            String did = intent.getStringExtra("did");
            // If the did extra is missing or empty, the did of the stored doctorInfo object is
            // used instead.
            if (Utils.isEmpty(did)) {
                did = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid();
            }
            map.put("did",did);
            request(Common.FUZHENJIAHAOINFO, PUtils.requestMapParam4Http(map),
                    FUZHENJIAHAOINFO);
        }
        // Registered here and unregistered in onDestroy, so the close broadcast is heard for the
        // whole life of the screen.
        registerReceiver();
    }

    /**
     * 加载当前病历详情
     */
    private void getCaseInfo() {
        // Only the first cached match is used. If there is no match, LOADMEDICAL fetches the
        // record without a progress bar, and the description is filled in when the reply arrives.
        List<CaseInfo> list = dbCaseInfo.queryForEq(CaseInfo.class, "tongue_medical_id", addInfo.getMedicalId());
        if (list.size() > 0) {
            CaseInfo caseInfo = list.get(0);
            builder.fillDescriptionInfo(caseInfo.getSymptom(),
                    caseInfo.getPics());
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", FileStorage.getInstance().getValue("token"));
            map.put("medicalId", addInfo.getMedicalId());
            requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class, LOADMEDICAL);
        }
    }

    private void getLastCaseInfo() {
        // INVISIBLE hides the button but keeps its space in the top bar.
        if (Utils.isEmpty(addInfo.getLastMedicalId())) {
            topBuilder.setRightTextVisibility(View.INVISIBLE);
        } else {
            // A cache hit only stores the record for the button; a miss fetches it as
            // LOADMEDICALLAST.
            List<CaseInfo> lastList = dbCaseInfo.queryForEq(CaseInfo.class, "tongue_medical_id", addInfo.getLastMedicalId());
            if (lastList.size() > 0) {
                CaseInfo caseInfo = lastList.get(0);
                lastCaseInfo = caseInfo;
            } else {
                Map<String, String>  map = new HashMap<String, String>();
                map.put("token", FileStorage.getInstance().getValue("token"));
                map.put("medicalId", addInfo.getLastMedicalId());
                requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class, LOADMEDICALLAST);
            }
        }
    }

    @Override
    public void pressEvent(int id) {
        switch (id) {
            case R.id.refuse: {
                // Refusing needs a non-empty orderId. It sends the current_doc did and type "9" to
                // RefuseActivity and waits for its result.
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    intent = new Intent(this, RefuseActivity.class);
                    intent.putExtra("orderId", addInfo.getOrderId());
                    intent.putExtra("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()); // 医生did
                    intent.putExtra("type", "9");
                    startActivityForResult(intent, REQUEST_CODE_REFUSE_ORDER);
                }
            }
            break;
            case R.id.agree: {
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("orderId", addInfo.getOrderId());
                    map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()); // 医生did
                    // This request shows a progress bar. Success is handled in FUZHENJIAHAOSECKILL
                    // in onSuccessResponse, and failure codes go to onMInvalidate.
                    request(Common.FUZHENJIAHAOSECKILL, PUtils.requestMapParam4Http(map), FUZHENJIAHAOSECKILL);
                }
            }
            break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case FUZHENJIAHAOSECKILL: {
                /**
                 * 数据库保存值班信息
                 */
                SubjectIndex subjectIndex = new SubjectIndex(addInfo);
                // The index is stamped with the current time and with the did of the stored
                // doctorInfo object, which is a different storage key from the current_doc used
                // for the request.
                subjectIndex.setActivityTime(System.currentTimeMillis());
                subjectIndex.setDid(FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid());
                // The save is skipped when an index with the same subjectId already exists, so a
                // second success does not add a duplicate row.
                if (!DbUtils.isSubjectIndexExists(subjectIndex.getSubjectId()))
                    DbUtils.saveSubjectIndex(subjectIndex);
                /**
                 * 添加到值班
                 */
                Intent intent = new Intent();
                intent.setAction("subsequent_seckill_success_action");
                // The subjectId extra carries the order's jiahaoId.
                intent.putExtra("subjectId", addInfo.getJiahaoId());
                lbm.sendBroadcast(intent);

                Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();
                // Removes the order from the pending list and switches to bottom layout 1.
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
                builder.setBottomLayout(1);
            }
            break;
            case FUZHENJIAHAOINFO: {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Gson gson = new Gson();
                    // Gson parses the "obj" member into a new AddInfo that replaces the field. A
                    // JSONException is only printed, which leaves the details and both records
                    // unloaded.
                    addInfo = gson.fromJson(jsonObject.getString("obj"), AddInfo.class);
                    builder.fillPatientBaseInfo(addInfo.getUserHeadPic(),
                            addInfo.getUserName(), addInfo.getUserSex(),
                            "" + addInfo.getUserAge(), addInfo.getOrderCreateTime(),
                            addInfo.getTotalPrice());
                    builder.fillSeeDoctorInfo(addInfo.getStartTime(),
                            addInfo.getServiceAddress(), addInfo.getMobile());
                    getCaseInfo();
                    getLastCaseInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }
    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case LOADMEDICAL: {
                MedicalEntity medicalEntity = (MedicalEntity) t;
                CaseInfo caseInfo = medicalEntity.getObj();
                // Only records flagged "1" go into the cache, but the description is filled either
                // way. Plain create is used because getCaseInfo requests only after a cache miss.
                if (medicalEntity.getObj().getIsValid().equals("1")) {
                    dbCaseInfo.create(caseInfo);
                }
                builder.fillDescriptionInfo(caseInfo.getSymptom(), caseInfo.getPics());
            }
            break;
            case LOADMEDICALLAST: {
                MedicalEntity medicalEntity = (MedicalEntity) t;
                CaseInfo caseInfo = medicalEntity.getObj();
                // An invalid previous record is neither cached nor assigned, so the button stays
                // inert. createIfNotExists matches on tongue_medical_id, so a row already present
                // is not duplicated.
                if (medicalEntity.getObj().getIsValid().equals("1")) {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("tongue_medical_id", caseInfo.getMedicalId());
                    dbCaseInfo.createIfNotExists(caseInfo, m);
                    lastCaseInfo = caseInfo;
                }
            }
            break;
        }
    }

    @Override
    public void onMInvalidate(int m, int type) {
        // Only grab failures are handled here. Codes -10, -14, -141 and -142 each show a dialog
        // that cannot be cancelled, whose button finishes the screen. The removal broadcast goes
        // out right away, before the button is pressed. Any other code, or any other request type,
        // goes to the base class.
        if (type == FUZHENJIAHAOSECKILL) {
            hideLoading();
            if (m == -10) {
                new AlertDialog.Builder(this).setTitle("预约已满").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (m == -14) {
                new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (m == -141) {
                new AlertDialog.Builder(this).setTitle("该订单已被确认").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else if (m == -142) {
                new AlertDialog.Builder(this).setTitle("该订单已被取消").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());
            } else {

                super.onMInvalidate(m, type);
            }
        } else {
            super.onMInvalidate(m, type);
        }
    }

    /**
     * Tells the list screen that the order with this id should be removed.
     */
    private void sendItemRemoveBroadcastReceiver(String orderId) {
        Intent intent = new Intent();
        intent.setAction("addno_item_has_changed");
        intent.putExtra("orderId", orderId);
        lbm.sendBroadcast(intent);
    }

    /**
     * Finishes the screen when an "addnoactivity_close" local broadcast arrives.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addnoactivity_close");
        lbm.registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView.
        lbm.unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal that ends with RESULT_OK shows bottom layout 2; a cancelled refusal leaves the
        // layout unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REFUSE_ORDER) {
            builder.setBottomLayout(2);
        }
    }
}
