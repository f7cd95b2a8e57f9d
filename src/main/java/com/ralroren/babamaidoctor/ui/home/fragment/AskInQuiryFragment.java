/*
 * Shows the signed-in doctor's list of open consultation orders and lets the doctor grab one, but
 * only while the consultation service is switched on (isOpen); otherwise a "not open" panel covers
 * the list. Pages are fetched through ParamsKeeper, and each response type (REFRESH, LOADMORE,
 * SECKILL) is handled in the matching success or failure callback. Grabbing sets currentInquiry,
 * makes sure the case is cached locally and then sends the grab request. On success it stores a
 * subject index and seed chat records, then opens the chat screen. Local broadcasts toggle the
 * service, remove taken orders and announce grabs and cleared unread counts.
 */
package com.ralroren.babamaidoctor.ui.home.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.InquiryEntity;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.activity.CaseNurseActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list rows and currentInquiry are shared between the adapter, the network callbacks and the
 * broadcast receivers, so all of them see the same list instance.
 */
public class AskInQuiryFragment extends BaseFragment4Support<JSONBaseEntity>
        implements OnNewComming {

    public static final String TAG = "AskInQuiryFragment";
    /**
     * Decides whether a refresh hits the server or only shows the "not open" panel; it is kept
     * across re-creation through the saved instance state.
     */
    public boolean isOpen;
    private InquiryListAdapter adapter;
    private RelativeLayout functionNotOpen;
    private View view;
    /**
     * Backs the adapter directly; adapter positions index into it, while list-view click positions
     * are one higher because of the header.
     */
    private List<InquiryInfo> list = new ArrayList<>();
    /**
     * Holds the paging state between requests, so a load-more builds on the page recorded by the
     * last successful response.
     */
    private ParamsKeeper param = new ParamsKeeper();
    private final static int REFRESH = 1;
    private final static int LOADMORE = 2;
    private final static int SECKILL = 3;
    private XListView listView;
    private LinearLayout newComming;
    private boolean needRefresh;
    private DbHelper<IMRecord> dbIMRecord = new DbHelper<>();
    private DoctorUserInfo doctorInfo;
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
    private InquiryInfo currentInquiry;
    private DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<>();
    private LayoutInflater inflater;
    /**
     * Set when the view is first built and never cleared here, so it may point at a fragment whose
     * view has since been torn down.
     */
    private static AskInQuiryFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restored state is read; a fresh fragment starts with isOpen false unless something
        // sets the public field before the view is built.
        if (savedInstanceState != null) {
            isOpen = savedInstanceState.getBoolean("isOpen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("AskInQuiryFragment---onCreateView");
        this.inflater = inflater;
        // The inflated view is cached, so setup, receiver registration and the first load run once
        // per fragment instance, not on every onCreateView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ask_inquiry, null);
            functionNotOpen = (RelativeLayout) view
                    .findViewById(R.id.function_not_open);
            doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
            // The panel's visibility reflects isOpen only at build time; later changes go through
            // onRefresh.
            if (isOpen) {
                functionNotOpen.setVisibility(View.GONE);
            } else {
                functionNotOpen.setVisibility(View.VISIBLE);
            }
            functionNotOpen.findViewById(R.id.img_label).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // medical students (role type "2") may not open the service
                            if (!(doctorInfo != null && !Utils.isEmpty(doctorInfo.getRoleType())
                                    && doctorInfo.getRoleType().equals("2"))) {
                                Toast.makeText(
                                        AskInQuiryFragment.this.getActivity(),
                                        "开启调理服务", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(AskInQuiryFragment.this.getActivity(),
                                        ServiceOptionActivity.class);
                                // Request code 1 is passed, but this class has no
                                // onActivityResult; a change of service state comes back through
                                // the service_changed broadcast.
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(AskInQuiryFragment.this.getActivity(), "医学生不可开启该服务", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            newComming = (LinearLayout) view.findViewById(R.id.new_comming);
            newComming.setOnClickListener(this);
            initLoadProgressDialog();
            init();
            registerReceiver();
            instance = this;
        } else {
            // A cached view still attached to an old parent must be detached first, because
            // Android refuses to add a view that already has a parent.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    /**
     * The two receivers are registered once with the cached view and unregistered in onDestroy, so
     * the pair must stay matched to avoid leaked or double registrations.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("service_changed");
        lbm.registerReceiver(serviceChangedReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("inquiry_seckill_remove_item");
        lbm.registerReceiver(removeItemReceiver, filter1);
    }

    private void init() {
        listView = (XListView) view
                .findViewById(R.id.fragment_inquiry_Listview);
        // Load-more stays off until a REFRESH or LOADMORE response reports that the server has
        // another page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new InquiryListAdapter(FragmentTabActivity.getInstance(),
                R.drawable.inquiry_label, "");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // position 0 is the list header
                if (position != 0 && list.size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            CaseNurseActivity.class);
                    InquiryInfo info = list.get(position - 1);
                    intent.putExtra("inquiry", info);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from page 1; realPage is reset too so a load-more
                // right after it asks for page 2.
                param.realPage = 1;
                param.currPage = 1;
                requestNoProcessBar(Common.SELDOCTORWENZHENLIST,
                        param.TransToMap(), InquiryEntity.class, REFRESH);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one confirmed by the server, e.g. realPage 2
                // requests page 3; if that request fails realPage stays 2, so retrying asks for
                // page 3 again.
                param.currPage = param.realPage + 1;
                requestNoProcessBar(Common.SELDOCTORWENZHENLIST,
                        param.TransToMap(), InquiryEntity.class, LOADMORE);
            }
        });
        // The first load runs only when the service is on; otherwise the list stays empty behind
        // the panel.
        if (isOpen) {
            requestNoProcessBar(Common.SELDOCTORWENZHENLIST,
                    param.TransToMap(), InquiryEntity.class, REFRESH);
        }

    }

    @Override
    public void pressEvent(int id) {

        super.pressEvent(id);
        // Only the new-arrival banner is handled: it hides the banner and reloads the list from
        // the top.
        switch (id) {
            case R.id.new_comming:
                newComming.setVisibility(View.GONE);
                onRefresh();
                break;
            default:
                break;
        }
    }


    /**
     * Shows the banner announcing new orders; it is hidden again by a tap or by any successful
     * REFRESH.
     */
    @Override
    public void onNewComming() {
        newComming.setVisibility(View.VISIBLE);
    }


    /**
     * The flag is cleared by every successful REFRESH response, so callers can set it to ask for a
     * reload and read it back to see whether one is still due.
     */
    @Override
    public void setNeedRefresh(boolean flag) {
        needRefresh = flag;
    }


    @Override
    public boolean needRefresh() {
        return needRefresh;
    }

    /**
     * Unlike pull-to-refresh, this reload shows the progress dialog and sends currPage 0; if the
     * view was never built it does nothing.
     */
    @Override
    public void onRefresh() {
        if (functionNotOpen != null) {
            if (isOpen) {
                functionNotOpen.setVisibility(View.GONE);
                // Only currPage is reset; pageSize keeps the value the server last returned.
                param.currPage = 0;
                request(Common.SELDOCTORWENZHENLIST, param.TransToMap(),
                        InquiryEntity.class, REFRESH);
                view.invalidate();
                ULog.e("AskInQuiryFragment","onRefresh");
            } else {
                functionNotOpen.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                // The server's page number and size are copied back, e.g. a first request sent
                // with pageSize 1 is followed by requests using the size the server returned.
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                param.pageSize = ((InquiryEntity) t).getPage().getPageSize();
                list.clear();
                list.addAll(((InquiryEntity) t).getList());
                listView.setPullLoadEnable(((InquiryEntity) t).getPage()
                        .isHasNext());
                adapter.setNoDataLayoutVisbilityWhenNeed(true);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                newComming.setVisibility(View.GONE);
                // A completed reload satisfies any pending refresh request.
                needRefresh = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                list.clear();
                list.addAll(((InquiryEntity) t).getList());
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                param.pageSize = ((InquiryEntity) t).getPage().getPageSize();
                listView.setPullLoadEnable(((InquiryEntity) t).getPage()
                        .isHasNext());
                adapter.setNoDataLayoutVisbilityWhenNeed(true);
                adapter.notifyDataSetChanged();
                newComming.setVisibility(View.GONE);
                needRefresh = false;
                // Only a pull-to-refresh reload (or the first load) resets the stored unread
                // counter for this page.
                clearUnRead();
                break;


            case LOADMORE:
                listView.stopLoadMore();
                // Load-more appends rows and advances realPage but keeps the current pageSize.
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                listView.setPullLoadEnable(((InquiryEntity) t).getPage()
                        .isHasNext());
                list.addAll(((InquiryEntity) t).getList());
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the query for the order list; the token is read once when the keeper is created,
     * while the doctor id is read from storage on every call.
     */
    class ParamsKeeper {
        public String token = FileStorage.getInstance().getValue("token");
        public String did;
        /**
         * Starts at 1 and is overwritten by the page size in each REFRESH response.
         */
        public int pageSize = 1;
        public int currPage = 1;
        public int realPage = 1;

        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Assumes a "current_doc" object is stored; the id is looked up fresh so switching
            // doctors changes the next request.
            map.put("did",
                    FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
            map.put("pageSize", "" + pageSize);
            map.put("currPage", "" + currPage);
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * Sends the grab request for currentInquiry; its result comes back as SECKILL in
     * onSuccessResponse(String, int) or onMInvalidate, both of which read currentInquiry again.
     */
    private void seckill() {
        Map<String, String> map = new HashMap<>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("orderId", currentInquiry.getOrderId());
        map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
        request(Common.WENZHENSECKILL,
                PUtils.requestMapParam4Http(map), SECKILL);
    }

    /**
     * The page whose view was built last (null before): the other version's order screen drops the
     * order it takes from it.
     */
    public static AskInQuiryFragment getInstance() {
        return instance;
    }

    /**
     * Drops the first row whose order id matches; null ids never match and an unknown id leaves
     * the list unchanged.
     */
    public void removeItem(String orderId) {
        for (InquiryInfo inquiryInfo : list) {
            if (inquiryInfo.getOrderId() != null && inquiryInfo.getOrderId().equals(orderId)) {
                // The loop breaks right after removing, so the for-each iterator is never advanced
                // over the changed list.
                list.remove(inquiryInfo);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lets other screens drop an order from this list by sending its order id in a local
     * broadcast.
     */
    private BroadcastReceiver removeItemReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String orderId = intent.getStringExtra("orderId");
            removeItem(orderId);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(serviceChangedReceiver);
        lbm.unregisterReceiver(removeItemReceiver);
    }

    /**
     * Reacts to a change of service options sent as a bundle under "resultMap".
     */
    private BroadcastReceiver serviceChangedReceiver = new BroadcastReceiver() {

        // 在Broadcast接收时调用方法
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getBundleExtra("resultMap");
            // Only the key "1" matters here; its value "1" switches the service on and any other
            // value switches it off.
            for (String key : bundle.keySet()) {
                if (key.equals("1")) {
                    ULog.e("onReceive",
                            (bundle.getString(key).equals("1") ? "开启了" : "关闭了")
                                    + "调理服务");
                    if (bundle.getString(key).equals("1")) {
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }
                    // Applies the new state at once: shows or hides the panel and, when on,
                    // reloads the list.
                    onRefresh();
                }
            }

        }
    };

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case SECKILL:
                //抢单成功
                removeItem(currentInquiry.getOrderId());
                // The subject index is created from the grabbed order, stamped with the current
                // time and the doctor id, and stored only if its subject id is not already saved.
                SubjectIndex subjectIndex = new SubjectIndex(currentInquiry);
                subjectIndex.setActivityTime(System.currentTimeMillis());
                subjectIndex.setDid(doctorInfo.getDid());
                CaseInfo caseInfo = DbUtils.getCaseInfo(currentInquiry.getMedicalId());
                if (caseInfo != null) {
                    subjectIndex.setSymptom(caseInfo.getSymptom());
                }
                if (!DbUtils.isSubjectIndexExists(subjectIndex.getSubjectId())) {
                    DbUtils.saveSubjectIndex(subjectIndex);
                }
                // Announces the grab with the consultation id so other screens can add the new
                // conversation.
                Intent intent1 = new Intent();
                intent1.putExtra("subjectId", currentInquiry.getWenzhenId());
                intent1.setAction("inquiry_seckill_add_success_action");
                lbm.sendBroadcast(intent1);
                //添加记录 跳转 toast
                if (caseInfo != null && caseInfo.getIsValid().equals("1")) {
                    String syptom = caseInfo.getSymptom();
                    if (!Utils.isEmpty(syptom)) {
                        caseDescStr = "症状描述:" + syptom;
                    } else {
                        caseDescStr = "症状描述:" + "无";
                    }
                    addIMRecord(caseDescStr, String.valueOf(1), currentInquiry.getWenzhenId());
                    String casePics = caseInfo.getPics();
                    if (!Utils.isEmpty(casePics)) {
                        // Each comma-separated picture becomes its own image record, e.g.
                        // "a.jpg,b.jpg" adds two records after the symptom text.
                        String[] imgPath = casePics.split(",");
                        for (int i = 0; i < imgPath.length; i++) {
                            addIMRecord(imgPath[i], String.valueOf(2), currentInquiry.getWenzhenId());
                        }
                    }
                }
                // Opens the chat for this consultation; the consultation id serves as the session
                // id.
                Intent intent2 = new Intent();
                intent2.putExtra("sessionId", currentInquiry.getWenzhenId());
                intent2.putExtra("subjectType", "2");
                intent2.putExtra("imStatus", "1");
                intent2.setClass(getActivity(), IMActivity.class);
                startActivity(intent2);
                Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();

            default:
                break;
        }
    }

    /**
     * Writes one incoming chat record keyed by the consultation id as both record and subject id;
     * type "1" is used for text and "2" for pictures.
     */
    private void addIMRecord(String caseDescStr, String type, String wenzhenId) {
        IMRecord imRecord = new IMRecord();
        imRecord.setId(Utils.getUUID());
        imRecord.setMsg(caseDescStr);
        imRecord.setSendByMe(false);
        imRecord.setMsgType(type);
        imRecord.setRecordId(wenzhenId);
        imRecord.setSubjectId(wenzhenId);
        imRecord.setTime(System.currentTimeMillis());
        imRecord.setVoiceLength(0);
        Map<String, String> map = new HashMap<>();
        map.put("recordId", wenzhenId);
        dbIMRecord.create(imRecord);
    }

    /**
     * Holds the last symptom line built for a grab; it is rebuilt on every successful grab with a
     * valid case.
     */
    private String caseDescStr;

    @Override
    public void onMInvalidate(int m, int type) {

        hideLoading();
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                break;
            case LOADMORE:
                listView.stopLoadMore();
                break;
            case SECKILL:
                // For code -14 the dialog says the grab failed, for -141 that another doctor
                // already confirmed the order, for -142 that the order was cancelled.
                if (m == -14) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("抢单失败")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeItem(currentInquiry.getOrderId());
                                }
                            }).show();
                } else if (m == -141) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("来晚一步 ...订单已被其他医生确认")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeItem(currentInquiry.getOrderId());
                                }
                            }).show();
                } else if (m == -142) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("额...订单已经被取消")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeItem(currentInquiry.getOrderId());
                                }
                            }).show();
                }
                // Other grab failure codes show nothing and leave the order in the list.
                break;
            default:
                super.onMInvalidate(m, type);
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isOpen", isOpen);
    }

    /**
     * Draws one row per order from the fragment's list, and its grab button drives the whole grab
     * flow.
     */
    class InquiryListAdapter extends CustomAdapter {
        private DisplayImageOptions option1 = ImageLoaderUtils
                .customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);

        public InquiryListAdapter(Context mContext, int imageResIdNoData,
                                  String textLabelNoData) {
            super(mContext, imageResIdNoData, textLabelNoData);
        }

        /**
         * Positions here are data positions; the header offset is handled only in the item click
         * listener.
         */
        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCustomView(final int position, View convertView,
                                  ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so every field must be set on each
            // bind to avoid showing a previous order's data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater
                        .inflate(R.layout.item_home_nurse, null);
                holder.sure = (TextView) convertView.findViewById(R.id.sure);
                holder.nurse_type = (TextView) convertView
                        .findViewById(R.id.nurse_type);
                holder.patient_info = (TextView) convertView
                        .findViewById(R.id.patient_info);
                holder.order_create_time = (TextView) convertView
                        .findViewById(R.id.order_create_time);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Missing name, sex or age show as blanks, e.g. a null sex with age "30" shows "name
            // 30岁".
            InquiryInfo inquiryInfo = list.get(position);
            String name = "";
            String sex = "";
            String age = "";
            if (inquiryInfo.getUserName() != null) {
                name = inquiryInfo.getUserName();
            }
            // Sex "0" shows 女 (female); any other non-null value shows 男 (male).
            if (inquiryInfo.getUserSex() != null) {
                if (inquiryInfo.getUserSex().equals("0")) {
                    sex = "女";
                } else {
                    sex = "男";
                }
            }
            if (inquiryInfo.getUserAge() != null) {
                age = inquiryInfo.getUserAge() + "岁";
            }

            holder.nurse_type.setText(inquiryInfo.getWenzhenTitle());
            holder.patient_info.setText(name + "  " + sex + "  " + age);
            // The creation time is unboxed, so each order must carry one.
            holder.order_create_time.setText(Utils.getYTDTime(inquiryInfo.getOrderCreateTime().longValue(), "yyyy-MM-dd HH:mm:ss"));
            holder.price.setText(Utils.getMoney(inquiryInfo.getTotalPrice()));

            holder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding the listener per row keeps it tied to the current position;
                    // whichever row was tapped last is the order every grab response applies to.
                    currentInquiry = list.get(position);
                    // make sure the case info is stored locally before taking the order
                    if (!Utils.isEmpty(currentInquiry.getMedicalId()) && !DbUtils.isCaseExists(currentInquiry.getMedicalId())) {
                        DbUtils.saveCaseInfo(currentInquiry.getMedicalId(), new DbUtils.SaveCaseInfoListener() {
                            @Override
                            public void success(CaseInfo caseInfo) {
                                seckill();
                            }

                            @Override
                            public void failed() {
                                seckill();
                            }
                        });
                    } else {
                        seckill();
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getCustomCount() {
            return list.size();
        }

        class ViewHolder {
            TextView sure, nurse_type, patient_info, order_create_time, price;
        }
    }

    /**
     * Zeroes the stored consultation counter of the current doctor and broadcasts the change so
     * other screens can update.
     */
    private void clearUnRead() {
        String currentDid = FileStorage.getInstance().getObjectValue(
                "current_doc", DoctorFunInfo.class).getDid();
        List<DoctorFunInfo> DoctorFunInfoList = doctorFunInfoDB
                .queryForEq(DoctorFunInfo.class, "did", currentDid);

        // An unknown doctor id only logs; no update or broadcast is sent.
        if (DoctorFunInfoList.isEmpty()) {
            ULog.e("addnoFrament", "获取老师信息失败");
        } else {
            // Only the first match is updated if several rows share the id.
            DoctorFunInfoList.get(0).setAskInquiry(0);
            doctorFunInfoDB.update(DoctorFunInfoList.get(0));
            Intent intent = new Intent();
            intent.setAction("socket_order_has_changed");
            lbm.sendBroadcast(intent);
        }
    }
}
