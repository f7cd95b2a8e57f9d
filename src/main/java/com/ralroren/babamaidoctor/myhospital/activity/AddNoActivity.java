/*
 * Shows one appointment order for a doctor to accept or decline, and records the acceptance
 * locally. The order comes either as a serialized "addInfo" extra or, failing that, from two
 * chained requests: the order by "jiahaoId", then its service cycle. Both paths end in
 * fillBasicData followed by getCaseInfo, which reads the case from the local database or fetches
 * it. Agreeing sends a SECKILL request; a success writes SubjectIndex and SubjectAdd rows and
 * broadcasts the change, while the failure codes in onMInvalidate show a dialog and close the
 * page. A local broadcast "addnoactivity_close" finishes the activity from outside, and its
 * receiver lives from initView to onDestroy.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectAdd;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.activity.RefuseActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约确认页面
 */
public class AddNoActivity extends BaseActivity<JSONBaseEntity> {

    private RoundImageView patientHead;

    private TextView patientName, patientSex, patientAge, orderDate, orderPay;

    private TextView seeDoctorTime, seeDoctorAddress, mobile;

    private LinearLayout logBack;

    private RadioButton isGetcoupon;//获取优惠券

    private Button refuseBtn, agreeBtn;//拒绝和同意按钮

    private LinearLayout pics;

    private TextView picstxt;

    /**
     * Starts as the launch intent. The reject branch of pressEvent overwrites it with the
     * RefuseActivity intent just before finishing.
     */
    private Intent intent;


    /**
     * A square layout of 111dp per side, converted to pixels once in initView and reused for every
     * case picture that fillCaseData adds to pics.
     */
    private LinearLayout.LayoutParams lp;

    /**
     * The order being shown. It stays null until the intent extra or the LOAJIAHAOINFO response
     * sets it; every later step reads it.
     */
    private AddInfo addInfo;

    private DbHelper<SubjectAdd> dbAddInfo = new DbHelper<>();

    private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<>();

    private ListView listView;

    /**
     * Request tags passed to request or requestNoProcessBar and matched in the response callbacks.
     * SECKILL also doubles as the type value 1 that onMInvalidate checks.
     */
    private final static int SECKILL = 1;

    private final static int LOADMEDICAL = 2;

    private final static int LOAJIAHAOINFO = 3;

    private final static int LOADCYCLE = 4;

    //案例简述
    private TextView symptomDesc;

    //预约类型：预约加号还是有限号
    private RelativeLayout orderLayout;

    //已同意Layout
    private LinearLayout alreadyagree;

    private LinearLayout argee_layout;

    private TextView  orders_inquiry_allergy_txt, diseaseDes;

    private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<>();

    //广播接口，退出
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AddNoActivity.this.finish();
        }
    };
    private ImageView sypic1,sypic2,sypic3;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_add_no_confirm);
        initLoadProgressDialog();
        intent = getIntent();
        // Utils.dip2px converts density-independent units, so the pixel size scales with the
        // screen density.
        lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 111),
                Utils.dip2px(this, 111));

        logBack = (LinearLayout) findViewById(R.id.add_no_return);
        patientHead = (RoundImageView) findViewById(R.id.add_order_head);
        patientName = (TextView) findViewById(R.id.add_order_name);
        patientSex = (TextView) findViewById(R.id.add_order_gender);
        patientAge = (TextView) findViewById(R.id.add_order_age);
        orderDate = (TextView) findViewById(R.id.add_order_date);
        orderPay = (TextView) findViewById(R.id.add_order_money);
        seeDoctorTime = (TextView) findViewById(R.id.add_no_attendance_time);
        seeDoctorAddress = (TextView) findViewById(R.id.add_no_attendance_place);
        mobile = (TextView) findViewById(R.id.add_no_attendance_phone);
        symptomDesc = (TextView) findViewById(R.id.orders_inquiry_symptoms_des_txt);

        isGetcoupon = (RadioButton) findViewById(R.id.isgetcoupon);

        refuseBtn = (Button) findViewById(R.id.reject);
        agreeBtn = (Button) findViewById(R.id.agree);

        pics = (LinearLayout) findViewById(R.id.orders_inquiry_pics);

        picstxt = (TextView) findViewById(R.id.pics_pics_txt);

        orders_inquiry_allergy_txt = (TextView) findViewById(R.id.orders_inquiry_allergy_txt);

        diseaseDes = (TextView) findViewById(R.id.orders_inquiry_disease_des_txt);


        orderLayout = (RelativeLayout) findViewById(R.id.addno_order_layout);



        alreadyagree = (LinearLayout) findViewById(R.id.alreadyagree);

        argee_layout = (LinearLayout) findViewById(R.id.argee_layout);

        refuseBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        logBack.setOnClickListener(this);
        isGetcoupon.setOnClickListener(this);
        // Read before the visibility check, but only examined after it. A null result sends the
        // page down the network path below.
        addInfo = (AddInfo) getIntent().getSerializableExtra("addInfo");

        if(intent!=null){
            // Only the exact flag "service" hides the order-type layout. A missing flag or any
            // other value shows it.
            if(intent.getStringExtra("intentflag")!=null&&intent.getStringExtra("intentflag").equals("service")){
                orderLayout.setVisibility(View.GONE);
            }else{
                orderLayout.setVisibility(View.VISIBLE);
            }
        }


        if (addInfo != null) {
            fillBasicData();
            getCaseInfo();
        } else {
            // keyValues is built but never passed to a request.
            Map<String, String> keyValues = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            params.put("token", FileStorage.getInstance().getValue("token"));
            // The order id comes from "jiahaoId", and the doctor id from the DoctorFunInfo object
            // stored under "current_doc". The reply arrives in onSuccessResponse as LOAJIAHAOINFO.
            params.put("subjectId", intent.getStringExtra("jiahaoId"));
            params.put("did",FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
            request(Common.JIAHAOINFO, PUtils.requestMapParam4Http(params), LOAJIAHAOINFO);
        }

        // Runs on both paths, so the close broadcast works even while the order is still loading.
        registerReceiver();
    }

    private void getCaseInfo() {
        // Looks up a cached case whose caseId equals the order's medicalId. Only the first match
        // is used.
        List caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", addInfo.getMedicalId());
        if (caseInfoList.size() > 0) {
            CaseInfo caseInfo = (CaseInfo) caseInfoList.get(0);
            fillCaseData(caseInfo);

        } else {
            // No cached case, so fetch it without a progress bar. The reply is parsed as
            // MedicalEntity and handled in onSuccessResponseNoProcessBar under LOADMEDICAL.
            Map<String, String> params = new HashMap<>();
            params.put("token", FileStorage.getInstance().getValue("token"));
            params.put("medicalId", addInfo.getMedicalId());
            requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(params), MedicalEntity.class, LOADMEDICAL);
        }
    }

    /**
     * Copies addInfo's fields into the header views. It relies on addInfo being non-null, which
     * both call sites guarantee.
     */
    private void fillBasicData() {

        if (!Utils.isEmpty(addInfo.getUserHeadPic()))
            ImageLoaderUtils.LoadImage(addInfo.getUserHeadPic()
                    , patientHead, R.drawable.boy120, R.drawable.boy120);
        else
            patientHead.setImageResource(R.drawable.boy120);

        if (addInfo.getUserName() != null && !Utils.isEmpty(addInfo.getUserName())) {
            patientName.setText(addInfo.getUserName());
        } else {
            patientName.setText("患者姓名");
        }

        if (!Utils.isEmpty(addInfo.getUserSex())) {
            // Only "1" selects the first label. Any other non-empty value, such as "2" or "0",
            // shows the second.
            patientSex.setText(addInfo.getUserSex().equals("1") ? "男" : "女");
        } else {
            patientSex.setText("");
        }

        // A null age leaves the field blank. Otherwise the number is followed by the age suffix,
        // so 30 shows as "30岁".
        patientAge.setText((addInfo.getUserAge() == null ? "" : addInfo.getUserAge() + "岁") );


        orderDate.setText(Utils.getYTDTime(addInfo.getOrderCreateTime(), "yyyy-MM-dd"));

        // The reward is shown only when its formatted string is not exactly "0". Otherwise only
        // the goods total appears, with a trailing space.
        if (Utils.getMoney(addInfo.getRewardPrice()).equals("0"))
            orderPay.setText(Utils.getMoney(addInfo.getGoodsTotalPrice()) + "元 ");
        else
            orderPay.setText(Utils.getMoney(addInfo.getGoodsTotalPrice()) + "元 +"
                    + Utils.getMoney(addInfo.getRewardPrice()) + "元");

        seeDoctorAddress.setText(addInfo.getServiceAddress());

        seeDoctorTime.setText(Utils.getYTDTime(addInfo.getStartTime(), "yyyy年MM月dd日 HH:mm"));
    }

    @Override
    public void pressEvent(int eId) {

        // eId is the clicked view's id. initView registers this activity as the click listener of
        // four views, and each of those ids has a case here.
        switch (eId) {
            case R.id.add_no_return:
                finish();
                break;
            case R.id.isgetcoupon:

                // Opens a coupon picker as a transparent dialog, built from a fixed five-row
                // CouponAdapter.
                View alertView = getLayoutInflater().inflate(R.layout.alertdialog_view_coupon, null);
                listView = (ListView) alertView.findViewById(R.id.listview);
                ImageView close=(ImageView)alertView.findViewById(R.id.closeimg);//关闭图标
                CouponAdapter couponAdapter = new CouponAdapter();
                listView.setAdapter(couponAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        Toast.makeText(AddNoActivity.this, "AddNoActivity", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                );

                final Dialog alertDialog = new Dialog(this, R.style.dialogTransparent);
                // The dialog closes either on an outside touch or through the close icon wired
                // below.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setContentView(alertView);

                alertDialog.show();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case R.id.reject:
                // Needs a loaded order with a non-empty orderId. Before that, the button does
                // nothing.
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    intent = new Intent(this, RefuseActivity.class);
                    intent.putExtra("orderId", addInfo.getOrderId());
                    intent.putExtra("did",FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                    // Forwards the order id, the current doctor's id and the type "3" to
                    // RefuseActivity, then finishes so that going back does not return to this
                    // order.
                    intent.putExtra("type", "3");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.agree:
                if (addInfo != null && !Utils.isEmpty(addInfo.getOrderId())) {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", FileStorage.getInstance().getValue("token"));
                    params.put("orderId", addInfo.getOrderId());
                    params.put("did",FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                    // Sends the accept request for this order. The success lands in
                    // onSuccessResponse as SECKILL, and server error codes land in onMInvalidate
                    // with type 1.
                    request(Common.SECKILL, PUtils.requestMapParam4Http(params), SECKILL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case SECKILL:
                // Builds the local index row from the order, then overrides selected fields. The
                // row gets a random UUID and the current time for both acceptance and activity.
                // The doctor id comes from the "doctorInfo" entry, not "current_doc".
                SubjectIndex subjectIndex = new SubjectIndex(addInfo);
                subjectIndex.setId(Utils.getUUID());
                subjectIndex.setAcceptTime(System.currentTimeMillis());
                subjectIndex.setUid(addInfo.getUid());
                subjectIndex.setDid(FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid());
                subjectIndex.setSubjectId(addInfo.getJiahaoId());
                subjectIndex.setServiceId("0");//普通项目
                subjectIndex.setOrderId(addInfo.getOrderId());
                subjectIndex.setTotalPrice(Utils.getMoney(addInfo.getTotalPrice()));
                subjectIndex.setCommentStatus("");
                subjectIndex.setImStatus("1");//第一次写入 默认设为1
                subjectIndex.setActivityTime(System.currentTimeMillis());

                Map<String, Object> maps = new HashMap<>();
                maps.put("subjectId", addInfo.getJiahaoId());
                // subjectId is passed as the lookup field for createIfNotExists.
                dbServiceIndex.createIfNotExists(subjectIndex, maps);

                // These three fields must be set before SubjectAdd is constructed from addInfo, so
                // that the new row carries them. A timeType of "1" gives the morning label, and
                // any other value gives the afternoon label.
                addInfo.setSeetime(""+addInfo.getStartTime());
                addInfo.setAddAp(addInfo.getTimeType().equals("1") ? "上午" : "下午");
                addInfo.setHospital(addInfo.getServiceAddress());
                SubjectAdd subjectAdd = new SubjectAdd(addInfo);
                dbAddInfo.create(subjectAdd);

                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction("seckill_add_success");
                broadCastIntent.putExtra("subjectId", addInfo.getJiahaoId());
                // Tells listeners which subject was added. The second broadcast below removes the
                // order by orderId, and then the buttons give way to the agreed view.
                lbm.sendBroadcast(broadCastIntent);

                Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();

                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());

                alreadyagree.setVisibility(View.VISIBLE);
                argee_layout.setVisibility(View.GONE);

                break;
            case LOAJIAHAOINFO:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Gson gson = new Gson();

                    // The order sits under "obj". It is then completed by a second request for its
                    // service cycle, whose reply comes back as LOADCYCLE.
                    addInfo = gson.fromJson(jsonObject.getString("obj"), AddInfo.class);

                    Map<String, String> params = new HashMap<>();
                    params.put("cycleId",addInfo.getCycleId());
                    params.put("token", FileStorage.getInstance().getValue("token"));
                    requestNoProcessBar(Common.CYCLEINFO, PUtils.requestMapParam4Http(params),  LOADCYCLE);


                } catch (JSONException e) {
                    // A parse failure is only logged. addInfo keeps its previous value and no
                    // cycle request is sent.
                    e.printStackTrace();
                }


                break;

            case LOADCYCLE:
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Gson gson = new Gson();

                    DoctorServiceCycleFromInfo dcfi=gson.fromJson(jsonObject.getString("obj"), DoctorServiceCycleFromInfo.class);

                    // Uses the cycle's start time, half-day and address instead of the order's own
                    // fields, then fills the page exactly as the intent path does.
                    addInfo.setSeetime(""+dcfi.getStartTime());
                    addInfo.setAddAp(dcfi.getTimeType().equals("1") ? "上午" : "下午");
                    addInfo.setHospital(dcfi.getServiceAddress());

                    fillBasicData();
                    getCaseInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // LOADCYCLE has no break and falls into default, which only breaks.
            default:
                break;
        }
        // The base handler runs after this switch for every response type.
        super.onSuccessResponse(jsonString, type);
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity obj, int type) {
        super.onSuccessResponseNoProcessBar(obj, type);
        CaseInfo caseInfo;

        switch (type) {

            case LOADMEDICAL:
                MedicalEntity medicalEntity = (MedicalEntity) obj;
                caseInfo = new CaseInfo(medicalEntity.getObj());
                // The fetched case is always shown, but it is cached only when isValid is "1".
                // Other cases are refetched on each visit.
                if (medicalEntity.getObj().getIsValid().equals("1"))
                    dbCaseInfo.create(caseInfo);
                fillCaseData(caseInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Fills the case section. A null casePics string shows the "no photo" text. A non-null one
     * hides that text and adds one thumbnail per non-blank entry.
     */
    private void fillCaseData(CaseInfo caseInfo) {
        if (caseInfo.getCasePics() != null) {
            picstxt.setVisibility(View.GONE);
            // Example: "a.jpg, ,b.jpg" splits into three parts. The blank middle part is skipped,
            // which leaves two URLs at indices 0 and 1.
            String[] picsStr = caseInfo.getCasePics().split(",");
            final ArrayList<String> list = new ArrayList<String>();
            for (String s : picsStr) {
                if (!s.trim().equals("")) {
                    // The size letter at the end is swapped for "o", the original. The rewritten
                    // URLs feed both the thumbnails and the full-screen viewer.
                    list.add(PUtils.getOriginalPicUrl(s));
                }
            }
            // Each thumbnail captures its own index. A tap opens AlertActivity with the full URL
            // list and that index as "start", so the viewer opens on the tapped picture.
            for (int i = 0; i < list.size(); i++) {
                final int currentIndex = i;
                RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.add_no_img_item, null);
                ImageView imageView = (ImageView) rl.findViewById(R.id.img);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setClickable(true);


                ImageLoaderUtils.LoadImage(list.get(i),imageView,
                        R.drawable.img_default_full, R.drawable
                                .img_default);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("urls", list);
                        intent.putExtra("start", currentIndex);
                        intent.setClass(AddNoActivity.this,
                                AlertActivity.class);
                        startActivity(intent);
                    }
                });
                // Views are appended without clearing pics first, so each call adds to whatever is
                // already there.
                pics.addView(rl, lp);
            }
        } else {
            picstxt.setVisibility(View.VISIBLE);
            picstxt.setText("无照片描述");
        }

        // An empty disease history, allergy history or symptom field each falls back to a fixed
        // "none" text.
        if (!Utils.isEmpty(caseInfo.getDiseaseHistory())) {
            diseaseDes.setText(caseInfo.getDiseaseHistory());
        } else {
            diseaseDes.setText("无疾病史");
        }

        if (!Utils.isEmpty(caseInfo.getAllergicHistory())) {
            orders_inquiry_allergy_txt.setText(caseInfo.getAllergicHistory());
        } else {
            orders_inquiry_allergy_txt.setText("无过敏史");
        }

        if (!Utils.isEmpty(caseInfo.getSymptom())) {
            symptomDesc.setText(caseInfo.getSymptom());
        } else {
            symptomDesc.setText("无症状描述");
        }
    }


    @Override
    public void onMInvalidate(int m, int type) {
        // Only type 1 (SECKILL) is handled here. Any other type, or an unlisted code, goes to the
        // base class.
        if (type == 1) {
            hideLoading();
            if (m == -10) {
                // Each of the four handled codes shows a non-cancelable dialog whose OK button
                // finishes the page. Each also broadcasts removal of the order, so list pages drop
                // it.
                new AlertDialog.Builder(this).setTitle("预约已满").setCancelable(
                        false).setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddNoActivity.this.finish();
                    }
                }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());


            } else if (m == -14) {
                new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddNoActivity.this.finish();
                            }
                        }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());

            } else if (m == -141) {
                new AlertDialog.Builder(this).setTitle("该订单已被确认").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddNoActivity.this.finish();
                            }
                        }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());

            }else if (m == -142) {
                new AlertDialog.Builder(this).setTitle("该订单已被取消").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddNoActivity.this.finish();
                            }
                        }).show();
                sendItemRemoveBroadcastReceiver(addInfo.getOrderId());

            }else {
                super.onMInvalidate(m, type);
            }
        } else {
            super.onMInvalidate(m, type);
        }
    }

    /**
     * Broadcasts "addno_item_has_changed" with the order id. The accept success and every handled
     * failure code call it.
     */
    private void sendItemRemoveBroadcastReceiver(String id) {
        Intent intent = new Intent();
        intent.setAction("addno_item_has_changed");
        intent.putExtra("orderId", id);
        lbm.sendBroadcast(intent);
    }


    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addnoactivity_close");
        lbm.registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(closeReceiver);
    }

    /**
     * Supplies a fixed five rows whose item is the position itself. Each row is inflated once, and
     * a ViewHolder stored in the row's tag lets recycled rows skip the lookups.
     */
    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AddNoActivity.this, R.layout.alertdialog_coupon_item, null);
                holder = new ViewHolder();
                holder.check = (ImageView) convertView.findViewById(R.id.check_label);
                holder.txt_label = (TextView) convertView.findViewById(R.id.txt_label);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView check;
            public TextView txt_label;
        }

    }
}
