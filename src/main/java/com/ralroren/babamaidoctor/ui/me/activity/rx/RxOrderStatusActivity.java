/*
 * Shows one prescription order, one prescription per ViewPager page with up to four tabs, and can
 * send a newly built prescription. initView reads EXTRA_FROM to pick a path. Sources 1 and 2 pass
 * a NewRxEntity that is rendered at once, with the send button shown. Sources 3 and 4 pass an
 * order id, hide the send button and request the order, which is rendered later in
 * onSuccessResponse. fillData and the pager's buildView both read the shared fields entity, beans,
 * orderInfo and from, so entity must be set before fillData runs. After a successful send, the new
 * order id goes to IMActivity or the caller simply gets RESULT_OK, depending on from.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.NoScrollGridView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.DrugDoseFormBean;
import com.ralroren.babamaidoctor.bean.rx.NewRxEntity;
import com.ralroren.babamaidoctor.bean.rx.OrderInfo4show;
import com.ralroren.babamaidoctor.bean.rx.PrescriptionFormBean;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RxOrderStatusActivity extends BaseActivity4Support<JSONBaseEntity> {
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_ENTITY = "entity";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_PRICE = "price";

    /**
     * These from values pick how the screen loads and which sections each page shows; any other
     * value, including the -1 default, loads nothing.
     */
    public static final int FROM_IM_NEW_RX = 1;// IMActivity
    public static final int FROM_PAITENT_MANAGE_NEW_RX = 2;// 病人对话界面
    public static final int FROM_IM_ITEM_ON_CLICK = 3;// IMActivity
    public static final int FROM_MY_ORDER = 4;// 我的处方订单

    private Intent intent;
    private String orderId;
    private String price;
    private NewRxEntity entity;
    private int from;
    private LinearLayout priceLayout;
    private TextView orderPrice;
    private TextView sendRx;
    private ViewPager viewPager;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView tab4;
    private ArrayList<TextView> tabs;

    /**
     * Request type codes passed to request and handed back as type in onSuccessResponse to tell
     * the two replies apart.
     */
    private static final int RX_GET = 1;
    private static final int RX_SEND = 2;
    /**
     * One prescription per pager page; orderInfo is only read for sources 3 and 4.
     */
    private ArrayList<PrescriptionFormBean> beans;
    private OrderInfo4show orderInfo;

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_rx_order_status);
        new TopbarBuilder.Builder(this, "订单详情").addBackFunction();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        orderPrice = (TextView) findViewById(R.id.orderPrice);
        sendRx = (TextView) findViewById(R.id.sendRx);
        // Clicks on sendRx and the tabs registered with this activity reach pressEvent through the
        // base activity.
        sendRx.setOnClickListener(this);

        tabs = new ArrayList<TextView>();
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab4 = (TextView) findViewById(R.id.tab4);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab4);

        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        intent = getIntent();
        // A missing extra gives -1, so the switch is skipped and the screen stays empty.
        from = intent.getIntExtra(EXTRA_FROM, -1);

        if (from != -1) {
            switch (from) {
                case FROM_IM_NEW_RX:// IMActivity
                case FROM_PAITENT_MANAGE_NEW_RX:// 病人对话界面
                    entity = (NewRxEntity) intent
                            .getSerializableExtra(EXTRA_ENTITY);

                    // A null entity renders nothing and leaves the send button at its layout
                    // default.
                    if (entity != null) {
                        fillData();
                        sendRx.setVisibility(View.VISIBLE);
                    }
                    break;
                case FROM_IM_ITEM_ON_CLICK:// IMActivity
                case FROM_MY_ORDER:// 我的处方订单
                    orderId = intent.getStringExtra(EXTRA_ORDER_ID);

                    if (orderId != null) {
                        sendRx.setVisibility(View.GONE);

                        price = intent.getStringExtra(EXTRA_PRICE);
                        // Only the my-orders source shows a price, for example "12.5" becomes
                        // "12.5元" and an empty price becomes "0元"; the IM item source hides the
                        // price row entirely.
                        if (from == FROM_MY_ORDER) {
                            orderPrice
                                    .setText(Utils.isEmpty(price) ? "0元" : price
                                            + "元");
                        } else {
                            priceLayout.setVisibility(View.GONE);
                        }

                        // Pages are filled only after the RX_GET reply arrives.
                        getRxOrderInfo(orderId);
                    }
                    break;
            }
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);

        // Only the send button is handled here; a tab's click comes here with no matching case
        // until fillData gives that tab its own listener.
        switch (id) {
            case R.id.sendRx:
                sendRx();
                break;
        }
    }

    /**
     * 向用户发送处方
     */
    private void sendRx() {
        // Reads entity, which is only set from the intent for sources 1 and 2, the only paths that
        // show this button.
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("token",
                FileStorage.getInstance().getValue("token"));

        paramsMap.put("did", entity.getDid());

        // Exactly one patient key is sent: wenzhenId when it is non-empty, otherwise userId.
        if (!Utils.isEmpty(entity.getWenzhenId())) {
            paramsMap.put("wenzhenId", entity.getWenzhenId());
        } else {
            paramsMap.put("userId", entity.getUserId());
        }

        paramsMap.put("allergicHistory", entity.getAllergicHistory());
        paramsMap.put("conclusion", entity.getConclusion());
        paramsMap.put("patientName", entity.getPatientName());
        // Concatenation turns the age into its string form.
        paramsMap.put("patientAge", entity.getPatientAge() + "");
        paramsMap.put("patientSex", entity.getPatientSex());
        paramsMap.put("prescriptionListJson",
                entity.getPrescriptionListJson());

        // The reply returns through onSuccessResponse with type RX_SEND.
        request(Common.RX_SEND, PUtils.requestMapParam4Http(paramsMap),
                RX_SEND);
    }

    private void fillData() {
        // The price is only overwritten when non-empty, so otherwise the text initView set, such
        // as "0元", stays.
        if (!Utils.isEmpty(entity.getDrugsPrice())) {
            orderPrice.setText(entity.getDrugsPrice());
        }

        orderInfo = entity.getOrderInfo();

        beans = entity.getPrescriptionList();

        // A null or empty prescription list attaches no adapter and shows no tabs.
        if (beans != null && beans.size() > 0) {
            RxAdapter adapter = new RxAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0, false);
            // Tabs exist only for up to four prescriptions because there are four tab views; with
            // three, tab1 to tab3 become visible with tags 0 to 2, and with five, no tab is made
            // visible but the pages still swipe.
            if (beans.size() <= 4) {
                for (int i = 0; i < beans.size(); i++) {
                    final TextView tv = tabs.get(i);
                    tv.setVisibility(View.VISIBLE);
                    // The tag holds the page index, and this listener replaces the activity
                    // listener set in initView for this tab.
                    tv.setTag(i);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(
                                    (Integer) tv.getTag(), false);
                        }
                    });
                }
                // The first tab is colored by hand to match page 0, which is shown first.
                tabs.get(0).setTextColor(getResources().getColor(R.color.baseColor));
            }
            // Keeps tab colors in step with swipes as well as tab taps.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // Selecting page 2 colors tab3 with baseColor and the other three tabs black;
                    // the loop covers all four tabs, visible or not.
                    for (int i = 0; i < tabs.size(); i++) {
                        if (i == arg0) {
                            tabs.get(i).setTextColor(
                                    getResources().getColor(
                                            R.color.baseColor));
                        } else {
                            tabs.get(i).setTextColor(
                                    getResources().getColor(R.color.black));
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);

        switch (type) {
            case RX_GET:
                Log.e("TAG", jsonString);
                // The parsed reply replaces entity, and with it the price, orderInfo and
                // prescriptions that fillData reads.
                entity = NewRxEntity.parseData(jsonString);
                fillData();
                break;
            case RX_SEND:
                Log.e("TAG", jsonString);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    // The new order id is read from the obj field, and nothing further happens
                    // when it is missing or empty.
                    if (object != null && object.has("obj")) {
                        String rxOrderId = object.getString("obj");

                        if (!Utils.isEmpty(rxOrderId)) {
                            // Source 1 opens IMActivity with the new order id and the conclusion,
                            // source 2 returns RESULT_OK to its caller and closes, and any other
                            // source does nothing.
                            switch (from) {
                                case FROM_IM_NEW_RX:// IMActivity
                                    Intent intent = new Intent(this,
                                            IMActivity.class);
                                    intent.putExtra("rxOrderId", rxOrderId);
                                    intent.putExtra("conclusion", entity.getConclusion());
                                    startActivity(intent);
                                    break;
                                case FROM_PAITENT_MANAGE_NEW_RX:// 病人对话界面
                                    Intent data = new Intent();
                                    setResult(RESULT_OK, data);
                                    finish();
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so the screen stays as it is.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询处方订单
     */
    public void getRxOrderInfo(String orderId) {
        // An empty id sends no request, so nothing is rendered.
        if (!Utils.isEmpty(orderId)) {
            Map<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("token",
                    FileStorage.getInstance().getValue("token"));
            paramsMap.put("orderId", orderId);

            request(Common.RX, PUtils.requestMapParam4Http(paramsMap), RX_GET);
        }
    }

    /**
     * For type 1, day 3, time 2, freq 3 and no remarks, this yields "口服3日2付  每日3次" after trim; any
     * type other than 1 gives "外用" instead. shortValue() means the type must not be null.
     */
    private String getDosage(PrescriptionFormBean bean) {
        StringBuilder sb = new StringBuilder();
        sb.append(bean.getPrescriptionType().shortValue() == 1 ? "口服" : "外用  ");
        sb.append(bean.getDay() + "日" + bean.getTime() + "付  ");
        sb.append("每日" + bean.getFreq() + "次  ");
        sb.append(Utils.isEmpty(bean.getRemarks()) ? "" : bean.getRemarks());
        return sb.toString().trim();
    }

    /**
     * Lists the drugs of one prescription inside that prescription's page grid.
     */
    class MedicalAdapter extends BaseAdapter {
        ArrayList<DrugDoseFormBean> drugList;

        public MedicalAdapter(ArrayList<DrugDoseFormBean> drugList) {
            this.drugList = drugList;
        }

        @Override
        public int getCount() {
            return drugList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(RxOrderStatusActivity.this,
                        R.layout.item_medical, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.doseAndUnitName = (TextView) convertView
                        .findViewById(R.id.doseAndUnitName);
                holder.drugTreatmentName = (TextView) convertView
                        .findViewById(R.id.drugTreatmentName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DrugDoseFormBean bean = drugList.get(position);
            holder.name.setText(bean.getName());
            // Dose and unit are joined with no separator, so dose 10 and unit "g" show as "10g".
            holder.doseAndUnitName.setText(bean.getDose()
                    + bean.getUnitName());
            // The constant is compared first, so a null treatment name does not throw and shows as
            // "(null)"; the normal-use name shows as blank.
            if ("正常使用".equals(bean.getDrugTreatmentName())) {
                holder.drugTreatmentName.setText("");
            } else {
                holder.drugTreatmentName.setText("("
                        + bean.getDrugTreatmentName() + ")");
            }

            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public TextView doseAndUnitName;
            public TextView drugTreatmentName;
        }

    }

    /**
     * Builds one page per element of beans; entity and from must already be set when pages are
     * created.
     */
    class RxAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, as instantiateItem returns it.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are removed, and buildView inflates a fresh page whenever one is
            // needed again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAG", "position:" + position);

            View view = buildView(position);

            // Added at index 0 of the container; the pager places pages by its own layout, not by
            // this child order.
            container.addView(view, 0);

            return view;
        }

        public View buildView(int position) {
            PrescriptionFormBean bean = beans.get(position);

            ArrayList<DrugDoseFormBean> drugList = bean
                    .getDrugDoseFormBeanList();

            View view = View.inflate(RxOrderStatusActivity.this,
                    R.layout.view_rx_details, null);

            TextView status = (TextView) view.findViewById(R.id.status);
            TextView name = (TextView) view.findViewById(R.id.patientName);
            TextView sex = (TextView) view.findViewById(R.id.patientSex);
            TextView age = (TextView) view.findViewById(R.id.patientAge);
            TextView allergicHistory = (TextView) view
                    .findViewById(R.id.allergicHistory);
            TextView conclusion = (TextView) view.findViewById(R.id.conclusion);
            NoScrollGridView medicalList = (NoScrollGridView) view
                    .findViewById(R.id.medicalList);
            MedicalAdapter adapter = new MedicalAdapter(drugList);
            medicalList.setAdapter(adapter);

            TextView rxNum = (TextView) view.findViewById(R.id.rxNum);
            TextView dosage = (TextView) view.findViewById(R.id.dosage);
            TextView doctorName = (TextView) view.findViewById(R.id.doctorName);
            TextView doctorNotice = (TextView) view
                    .findViewById(R.id.doctorNotice);
            TextView postage = (TextView) view.findViewById(R.id.postage);

            LinearLayout useNotice = (LinearLayout) view
                    .findViewById(R.id.useNotice);
            LinearLayout postNotice = (LinearLayout) view
                    .findViewById(R.id.postNotice);

            // Patient and doctor details come from entity, so they are the same on every page;
            // only the drugs, dose count and dosage differ per prescription.
            name.setText("姓名：" + entity.getPatientName());
            String temp;
            // "1" shows 男, and any other value, including null, shows 女.
            if ("1".equals(entity.getPatientSex())) {
                temp = "男";
            } else {
                temp = "女";
            }
            sex.setText("性别：" + temp);
            age.setText("年龄：" + entity.getPatientAge());
            if (!Utils.isEmpty(entity.getDoctorName())) {
                doctorName.setVisibility(View.VISIBLE);
                doctorName.setText("医师：" + entity.getDoctorName());
            } else {
                doctorName.setVisibility(View.GONE);
            }
            allergicHistory.setText(entity.getAllergicHistory());
            conclusion.setText(entity.getConclusion());

            // The dose count uses getTimes, for example 7 gives 共7付.
            rxNum.setText("共" + bean.getTimes() + "付");
            dosage.setText(getDosage(bean));

            // 不同界面的特殊显示
            switch (from) {
                // New prescriptions have no order yet, so the status and the use and post notice
                // sections are hidden.
                case FROM_IM_NEW_RX:// IMActivity
                case FROM_PAITENT_MANAGE_NEW_RX:// 病人对话界面
                    status.setVisibility(View.GONE);
                    useNotice.setVisibility(View.GONE);
                    postNotice.setVisibility(View.GONE);
                    break;
                case FROM_IM_ITEM_ON_CLICK:// IMActivity
                case FROM_MY_ORDER:// 我的处方订单
                    // Needs orderInfo from the parsed reply to be non-null; an empty notice or
                    // postage clears the field rather than keeping layout text.
                    status.setText(orderInfo.getOrderStatusName());
                    if (!Utils.isEmpty(orderInfo.getDoctorNotice())) {
                        doctorNotice.setText(orderInfo.getDoctorNotice());
                    } else {
                        doctorNotice.setText("");
                    }
                    if (!Utils.isEmpty(orderInfo.getPostage())) {
                        postage.setText(orderInfo.getPostage());
                    } else {
                        postage.setText("");
                    }
                    break;
            }

            return view;
        }
    }
}
