/*
 * Shows an online-consultation order and lets the doctor grab or refuse it. The InquiryInfo comes
 * either from the "inquiry" extra or from a network request keyed by the subjectId extra, and
 * setInquiryInfoData then fills the OrderDetailsBuilder and the symptom description from the
 * cached or freshly saved medical record. When a grab succeeds, the screen records a SubjectIndex,
 * broadcasts that the order was added and removed, seeds the chat with the record's symptom text
 * and pictures as incoming messages, and then hands over to IMActivity and finishes. Failures and
 * refusals change the dialog or the bottom layout.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.OrderDetailsBuilder;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.utils.XMLUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CaseNurseActivity extends BaseActivity<JSONBaseEntity> {
    private OrderDetailsBuilder.Builder builder;
    private InquiryInfo info;
    private Intent intent;
    private static final int SECKILL = 2;
    private static final int LOADINQUIRY = 3;
    /**
     * Request code for RefuseActivity; the REQUEST_CODE_REFUSE_ORDER case in onActivityResult
     * matches it.
     */
    private final int REQUEST_CODE_REFUSE_ORDER = 1; // 拒绝接单

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_ordersinquiry);
        new TopbarBuilder.Builder(this, "在线调理详情").addBackFunction();
        intent = getIntent();
        builder = new OrderDetailsBuilder.Builder(this);
        if (intent != null) {
            builder.setAgreeLayoutOnClickListener(this)
                    .setRefuseLayoutOnClickListener(this);
            String type = intent.getStringExtra("type");
            // When this extra is null, the else branch below loads the inquiry by subjectId
            // instead.
            info = (InquiryInfo) intent.getSerializableExtra("inquiry");
            if ("2".equals(type)) {
                // A type extra of "2" shows bottom layout 3; any other value shows 0.
                builder.setBottomLayout(3);
            } else {
                builder.setBottomLayout(0);
            }
            if (info != null) {
                setInquiryInfoData(info);
            } else {
                String wenzhenId = intent.getStringExtra("subjectId");
                loadInquiryFromNet(wenzhenId);
            }
        }
    }

    private void loadInquiryFromNet(String wenzhenId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("subjectId", wenzhenId);
        // The did sent here comes from XMLUtils, while grab and refuse read current_doc from
        // FileStorage.
        map.put("did", XMLUtils.getCurrentDoctorUserInfo().getDid());
        request(Common.GETINQUIRINFOURL, PUtils.requestMapParam4Http(map),
                LOADINQUIRY);
    }

    private void setInquiryInfoData(InquiryInfo info) {
        builder.fillPatientBaseInfo(info.getUserHeadPic(), info.getUserName(),
                info.getUserSex(), info.getUserAge(), info.getOrderCreateTime(),
                info.getTotalPrice());
        // With no medicalId the description is left empty. A cache hit fills it at once; otherwise
        // DbUtils.saveCaseInfo fetches the record and fills it in its success callback. Failure
        // leaves it blank.
        if (!Utils.isEmpty(info.getMedicalId())) {
            CaseInfo caseInfo = DbUtils.getCaseInfo(info.getMedicalId());
            if (caseInfo != null) {
                builder.fillDescriptionInfo(caseInfo.getSymptom(),
                        caseInfo.getPics());
            } else {
                DbUtils.saveCaseInfo(info.getMedicalId(),
                        new DbUtils.SaveCaseInfoListener() {

                            @Override
                            public void success(CaseInfo caseInfo) {
                                builder.fillDescriptionInfo(
                                        caseInfo.getSymptom(), caseInfo.getPics());
                            }

                            @Override
                            public void failed() {

                            }
                        });
            }
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case SECKILL: {
                Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();
                // The pending-list removal goes out first, before the index is saved.
                removeItemBroadcast();
                SubjectIndex subjectIndex = new SubjectIndex(info);
                subjectIndex.setActivityTime(System.currentTimeMillis());
                subjectIndex.setDid(XMLUtils.getCurrentDoctorUserInfo()
                        .getDid());
                // The cached record, when present, supplies the index's symptom and the chat
                // messages below. When it is missing, the index is saved without a symptom and no
                // messages are added.
                CaseInfo caseInfo = DbUtils.getCaseInfo(info.getMedicalId());
                if (caseInfo!=null) {
                    subjectIndex.setSymptom(caseInfo.getSymptom());
                }

                // The save is skipped if an index with this subjectId already exists.
                if (!DbUtils.isSubjectIndexExists(subjectIndex.getSubjectId()))
                    DbUtils.saveSubjectIndex(subjectIndex);
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("subjectId", subjectIndex.getSubjectId());
                broadcastIntent.setAction("inquiry_seckill_add_success_action");
                lbm.sendBroadcast(broadcastIntent);
                // Only a record flagged "1" seeds the chat: one text message (type "1") with the
                // symptom or a placeholder, then one picture message (type "2") per
                // comma-separated path. For example, pics "a.jpg,b.jpg" adds three rows in all.
                if (caseInfo != null && caseInfo.getIsValid().equals("1")) {
                    String syptom = caseInfo.getSymptom();
                    if (!Utils.isEmpty(syptom)) {
                        caseDescStr = "症状描述:" + syptom + "\n";
                    } else {
                        caseDescStr = "症状描述:无\n";
                    }
                    addIMRecord(caseDescStr, String.valueOf(1), subjectIndex.getSubjectId());
                    String casePics = caseInfo.getPics();
                    if (!Utils.isEmpty(casePics)) {
                        String[] imgPath = casePics.split(",");
                        for (int i = 0; i < imgPath.length; i++) {
                            addIMRecord(imgPath[i], String.valueOf(2), subjectIndex.getSubjectId());
                        }
                    }
                }

                //添加病例描述后跳转到IM
                Intent intent = new Intent();
                // Opens the chat for this subject with imStatus "1" and subjectType "2". Finishing
                // right after keeps this screen off the back stack.
                intent.putExtra("imStatus", "1");
                intent.putExtra("sessionId", subjectIndex.getSubjectId());
                intent.putExtra("subjectType", "2");
                intent.setClass(this, IMActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case LOADINQUIRY: {
                try {
                    Gson gson = new Gson();
                    // Gson parses the "obj" member into the InquiryInfo. Any exception is only
                    // printed, which leaves the details empty and info unchanged.
                    info = gson.fromJson(new JSONObject(jsonString).getString("obj"), InquiryInfo.class);
                    setInquiryInfoData(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Holds the last symptom text built in the SECKILL case.
     */
    private String caseDescStr;
    private DbHelper<IMRecord> dbIMRecord = new DbHelper<IMRecord>();

    /**
     * Builds an incoming message (sendByMe false) with a fresh UUID, the current time, zero voice
     * length, and recordId set to the subject id. Each call inserts a new row.
     */
    private void addIMRecord(String msg, String type, String subjectId) {
        IMRecord imRecord = new IMRecord();
        imRecord.setId(Utils.getUUID());
        imRecord.setMsg(msg);
        imRecord.setSendByMe(false);
        imRecord.setMsgType(type);
        imRecord.setSubjectId(subjectId);
        imRecord.setTime(System.currentTimeMillis());
        imRecord.setVoiceLength(0);
        imRecord.setRecordId(subjectId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("recordId", subjectId);
        dbIMRecord.create(imRecord);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.refuse: {
                // Refusing needs a non-empty orderId. It sends the current_doc did and type "2" to
                // RefuseActivity.
                if (info != null && !Utils.isEmpty(info.getOrderId())) {
                    intent = new Intent(this, RefuseActivity.class);
                    intent.putExtra("orderId", info.getOrderId());
                    intent.putExtra("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()); // 医生did
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, REQUEST_CODE_REFUSE_ORDER);
                }
            }
            break;
            case R.id.agree: {
                // Grabbing only checks that info is loaded. A success or failure reply comes back
                // as SECKILL.
                if (info != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    map.put("orderId", info.getOrderId());
                    map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()); // 医生did
                    request(Common.WENZHENSECKILL, PUtils.requestMapParam4Http(map),
                            SECKILL);
                }
            }
            break;
        }
    }

    /**
     * Tells the inquiry list to drop this order by its orderId.
     */
    private void removeItemBroadcast() {
        Intent intent = new Intent();
        intent.setAction("inquiry_seckill_remove_item");
        intent.putExtra("orderId", info.getOrderId());
        lbm.sendBroadcast(intent);
    }

    @Override
    public void onMInvalidate(int m, int type) {
        // The loading indicator is hidden for every request type. For SECKILL, codes -14, -141 and
        // -142 show a dialog that cannot be cancelled, whose button sends the removal broadcast
        // and then finishes; other codes go to the base class. For other request types nothing
        // more is done.
        hideLoading();
        switch (type) {
            case SECKILL: {
                if (m == -14) {
                    new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItemBroadcast();
                            finish();
                        }
                    }).show();
                } else if (m == -141) {
                    new AlertDialog.Builder(this).setTitle("来晚一步 ...订单已被其他医生确认").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItemBroadcast();
                            finish();
                        }
                    }).show();
                } else if (m == -142) {
                    new AlertDialog.Builder(this).setTitle("额...订单已经被取消").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItemBroadcast();
                            finish();
                        }
                    }).show();
                } else {
                    super.onMInvalidate(m, type);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a refusal that ends with RESULT_OK switches to bottom layout 2.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REFUSE_ORDER:
                    builder.setBottomLayout(2);
                    break;
            }
        }
    }
}
