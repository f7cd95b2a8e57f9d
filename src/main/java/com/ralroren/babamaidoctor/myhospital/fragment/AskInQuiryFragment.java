/*
 * Shows the list of pending online-consultation orders for the current doctor and lets the doctor
 * grab one. init and the XListView listeners send paged list requests built by ParamsKeeper, and
 * the response callbacks refill the shared list that InquiryListAdapter draws from. Grabbing an
 * order may first fetch the medical record (LOADMEDICAL), then sends SECKILL; on success it writes
 * local database rows, removes the order from the list and opens the chat screen. Error codes for
 * SECKILL show dialogs in onMInvalidate. The isOpen flag gates all loading, and a local broadcast
 * or saved instance state updates it.
 */
package com.ralroren.babamaidoctor.myhospital.fragment;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.InquiryEntity;
import com.ralroren.babamaidoctor.db.entity.InquiryInfo;
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OrdersInquiryActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待接单问诊
 */
public class AskInQuiryFragment extends BaseFragment4Support<JSONBaseEntity> implements OnNewComming {

    public static final String TAG = "AskInQuiryFragment";
    /**
     * Request type codes passed to the volley helpers and switched on in the success and failure
     * callbacks so each response reaches the right handler.
     */
    private final static int REFRESH = 1;
    private final static int LOADMORE = 2;
    private final static int SECKILL = 3;
    private final static int LOADMEDICAL = 5;
    private LayoutInflater inflater;
    private XListView listView;
    private InquiryListAdapter adapter;
    /**
     * Rows shown by the adapter. When a response or removal leaves it empty, it holds one blank
     * InquiryInfo as a placeholder and noData is true.
     */
    private List<InquiryInfo> list = new ArrayList<InquiryInfo>();
    /**
     * Paging state shared by the pull-to-refresh, load-more and manual refresh requests.
     */
    private ParamsKeeper param = new ParamsKeeper();
    private Button send;
    private View view;
    /**
     * True while list only holds the placeholder row; the adapter then draws an image instead of
     * order rows and item clicks are ignored.
     */
    private boolean noData;
    private LinearLayout functionNotOpen;
    /**
     * Whether the consultation service is on; only when true are list requests sent and the "not
     * open" panel hidden.
     */
    public boolean isOpen;
    private DbHelper<SubjectInquiry> db = new DbHelper<SubjectInquiry>();
    private DbHelper<IMRecord> dbIMRecord = new DbHelper<IMRecord>();
    private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<CaseInfo>();
    private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<SubjectIndex>();
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
    private DoctorUserInfo doctorInfo;
    private LinearLayout newComming;
    /**
     * Set through setNeedRefresh and cleared after every successful REFRESH response.
     */
    private boolean needRefresh;
    private String caseDescStr;
    /**
     * Case records for the order being grabbed: filled from the local database on button click, or
     * replaced by the LOADMEDICAL response, and read after a SECKILL success to seed chat
     * messages.
     */
    private List<CaseInfo> caseList;
    /**
     * Adapter position of the order whose grab button was last pressed; the LOADMEDICAL handler
     * uses it to pick the order for the follow-up SECKILL request.
     */
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag written in onSaveInstanceState so a recreated fragment keeps the
        // service state.
        if (savedInstanceState != null)
            isOpen = savedInstanceState.getBoolean("isOpen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.i(TAG, "onCreateView");
        this.inflater = inflater;
        // The inflated view is cached in a field, so setup, the receiver registration and the
        // first load run only on the first call.
        if (view == null) {
            // 首次创建，加载布局
            view = inflater.inflate(R.layout.fragment_ask_inquiry, null);
            // 未接诊界面
            functionNotOpen = (LinearLayout) view.findViewById(R.id.function_not_open);
            // Read once when the view is first built; the click handler below uses this cached
            // value.
            doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
            if (this.isOpen) {
                functionNotOpen.setVisibility(View.GONE);
            } else {
                functionNotOpen.setVisibility(View.VISIBLE);
            }
            ((TextView) functionNotOpen.findViewById(R.id.txt_label)).setText("点击开启问诊服务");
            functionNotOpen.findViewById(R.id.img_label).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A doctor whose roleType is "2" only gets a toast; any other or missing
                    // roleType opens the service options screen.
                    if(doctorInfo != null && !(Utils.isEmpty(doctorInfo.getRoleType())) && doctorInfo.getRoleType().equals("2")){
                        Toast.makeText(getActivity(), "医学生不可开启该服务", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "开启问诊服务", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ServiceOptionActivity.class);
                        // Started with request code 1 so the result comes back to this fragment.
                        startActivityForResult(intent, 1);
                    }
                }
            });
            newComming = (LinearLayout) view.findViewById(R.id.new_comming);
            // The fragment itself is the listener; pressEvent handles the new_comming id by hiding
            // the banner and refreshing.
            newComming.setOnClickListener(this);

            // Queue and loading dialog are set up before init, because init may send the first
            // list request straight away when isOpen is true.
            initQueue(getActivity());
            initLoadProgressDialog();
            init();
            // Static handle returned by getInstance; cleared in onDestroy only if it still points
            // to this fragment.
            instance = this;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("service_changed");
            // Registered once per created view and unregistered in onDestroy.
            lbm.registerReceiver(serviceChangedBroadcastReceiver, intentFilter);
        } else {
            // 再次使用，去除parent View
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }


    private void init() {
        listView = (XListView) view.findViewById(R.id.fragment_inquiry_Listview);
        // Load-more starts off; a REFRESH response turns it on only when a full page came back.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new InquiryListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 位置 0 为列表头部
                if (!noData) {
                    if (position != 0) {
                        Intent intent = new Intent(getActivity(), OrdersInquiryActivity.class);
                        // The tapped order is passed to the next screen through FileStorage under
                        // "current_inquiry" rather than in the intent.
                        FileStorage.getInstance().saveObjectValue("current_inquiry", list.get(position - 1));
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1 and uses the no-progress-bar path, so
                // its response arrives in onSuccessResponseNoProcessBar.
                param.realPage = 1;
                param.currPage = 1;
                volleyRequestNoProcessBar(Common.SELDOCTORWENZHENLIST, param
                        .TransToMap(), InquiryEntity.class, REFRESH);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one the server confirmed; with realPage 2 it
                // requests page 3. realPage only moves when a LOADMORE response arrives, so a
                // repeated pull asks for the same page again.
                param.currPage = param.realPage + 1;
                volleyRequestNoProcessBar(Common.SELDOCTORWENZHENLIST, param
                        .TransToMap(), InquiryEntity.class, LOADMORE);
            }
        });
        // The first load uses the progress-bar path, so its result arrives in onSuccessResponse.
        if (isOpen) {
            volleyRequest(Common.SELDOCTORWENZHENLIST, param.TransToMap(),
                    InquiryEntity.class, REFRESH);
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.new_comming: {
                // 刷新数据
                newComming.setVisibility(View.GONE);
                // Calls this fragment's onRefresh, which only sends a request when the service is
                // open.
                onRefresh();
            }
            break;
        }
    }

    @Override
    public void onNewComming() {
        // 提示有新的订单生成
        newComming.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNeedRefresh(boolean flag) {
        needRefresh = flag;
    }

    @Override
    public boolean needRefresh() {
        return needRefresh;
    }

    @Override
    public void onRefresh() {
        if (functionNotOpen != null) {
            if (this.isOpen) {
                functionNotOpen.setVisibility(View.GONE);
                param.currPage = 0;
                volleyRequest(Common.SELDOCTORWENZHENLIST, param.TransToMap(),
                        InquiryEntity.class, REFRESH);
                view.invalidate();
                ULog.e(TAG, "onRefresh");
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
                list.clear();
                list.addAll(((InquiryEntity) t).getList());
                // Page number and size come from the server's page object and drive later
                // load-more requests.
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                param.pageSize = ((InquiryEntity) t).getPage().getPageSize();
                // A short page means no more data; with pageSize 10, 7 rows disable load-more and
                // 10 rows enable it.
                if (list.size() < param.pageSize) {
                    listView.setPullLoadEnable(false);
                } else
                    listView.setPullLoadEnable(true);
                // An empty result becomes a single placeholder row so the adapter shows the
                // empty-state image.
                if (list.size() == 0) {
                    noData = true;
                    list.add(new InquiryInfo());
                } else
                    noData = false;
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                // 隐藏新订单到来的提示
                newComming.setVisibility(View.GONE);
                this.needRefresh = false;
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(((InquiryEntity) t).getList());
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                param.pageSize = ((InquiryEntity) t).getPage().getPageSize();
                if (list.size() < param.pageSize) {
                    listView.setPullLoadEnable(false);
                } else
                    listView.setPullLoadEnable(true);
                if (list.size() == 0) {
                    noData = true;
                    list.add(new InquiryInfo());
                } else
                    noData = false;
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                // 隐藏新订单到来的提示
                newComming.setVisibility(View.GONE);
                // Besides the list refresh steps shared with onSuccessResponse, this path also
                // clears the stored unread count for pending consultations.
                this.needRefresh = false;
                // 清除问诊未读数并通知
                FragmentTabActivity.FragmentTabActivityUnReadBaseEntity
                        unReadBaseEntity = FileStorage.getInstance().getObjectValue(
                        FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class.getName(),
                        FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class);
                if (unReadBaseEntity != null) {
                    // The unread map is keyed by the current doctor's did; a broadcast with the
                    // updated entity is sent only when that doctor's count was non-zero, so repeat
                    // refreshes send nothing.
                    if (unReadBaseEntity.getDoctorFunUnreadMap()
                            .get(FileStorage.getInstance().getObjectValue("current_doc",
                                    DoctorFunInfo.class).getDid()) != null) {
                        if ((unReadBaseEntity.getDoctorFunUnreadMap().get(
                                FileStorage.getInstance().getObjectValue("current_doc",
                                        DoctorFunInfo.class).getDid())).getAskInquiry() != 0) {
                            (unReadBaseEntity.getDoctorFunUnreadMap().get(
                                    FileStorage.getInstance().getObjectValue("current_doc",
                                            DoctorFunInfo.class).getDid()))
                                    .setAskInquiry(0);
                            Intent intent = new Intent();
                            intent.putExtra("result", unReadBaseEntity);
                            intent.setAction("socket_order_has_changed");
                            lbm.sendBroadcast(intent);
                        }
                    }
                }
                break;
            case LOADMORE:
                // Appends the next page without touching noData or the load-more switch.
                list.addAll(((InquiryEntity) t).getList());
                param.realPage = ((InquiryEntity) t).getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                break;
            case LOADMEDICAL:
                // Second step of a grab when the record was not cached: the fetched record
                // replaces caseList so the SECKILL success handler can use it.
                MedicalEntity medicalEntity = (MedicalEntity) t;
                CaseInfo caseInfo = new CaseInfo(medicalEntity.getObj());
                caseList.clear();
                caseList.add(caseInfo);
                // Only records whose isValid is "1" are saved locally, matched by caseId; others
                // are still used for this grab but fetched again next time.
                if (medicalEntity.getObj().getIsValid().equals("1")) {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("caseId", caseInfo.getCaseId());
                    dbCaseInfo.createIfNotExists(caseInfo, m);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", (String) FileStorage.getInstance().getValue(
                        "token"));
                // Uses currentIndex, set when the grab button was pressed, so the list should not
                // change between the two requests.
                map.put("orderId", list.get(currentIndex).getOrderId());
                map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                volleyRequest(
                        Common.WENZHENSECKILL,
                        PUtils.requestMapParam4Http(map),
                        SECKILL);
                break;
        }
    }

    /**
     * 移除列表Item
     */
    public void removeItem(String orderId) {
        for (InquiryInfo info : list) {
            if (info.getOrderId() != null) {
                if (info.getOrderId().equals(orderId)) {
                    list.remove(info);
                    // Removing the last real order switches to the placeholder so the empty-state
                    // image appears.
                    if (list.size() == 0) {
                        noData = true;
                        list.add(new InquiryInfo());
                    } else
                        noData = false;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Draws either the empty-state image or one order row per list entry, depending on noData.
     */
    class InquiryListAdapter extends BaseAdapter {

        class ViewHolder {
            TextView nameTxt, sexTxt, messageTxt, moneyTxt, ageTxt;
            Button sureBtn;
            RoundImageView head;
        }

        /**
         * Default avatar is used both while loading and on failure.
         */
        private DisplayImageOptions option1 = ImageLoaderUtils
                .customDisplayImageOptions(R.drawable.boy120,
                        R.drawable.boy120);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (noData) {
                ImageView view = new ImageView(getActivity());
                convertView = (View) view;
                view.setBackgroundResource(R.drawable.inquiry_label);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lp);
            } else {
                // A recycled view may be the placeholder ImageView from an earlier empty state,
                // which has no ViewHolder tag, so a real row is inflated in that case too.
                if (convertView == null || (convertView instanceof ImageView)) {
                    holder = new ViewHolder();
                    convertView = (View) inflater.inflate(R.layout.view_ask_inquiry_listview_item,
                            null);
                    holder.head = (RoundImageView) convertView.findViewById(R.id.inquiry_listview_item_head);
                    holder.sureBtn = (Button) convertView.findViewById(R.id.inquiry_listview_item_sure_btn);
                    holder.nameTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_name);
                    holder.sexTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_sex);
                    holder.moneyTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_money);
                    holder.messageTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_message);
                    holder.ageTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_age);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                InquiryInfo inquiryInfo = list.get(position);
                if (!Utils.isEmpty(inquiryInfo.getUserHeadPic())) {
                    ImageLoaderUtils.LoadImage(option1,
                            inquiryInfo.getUserHeadPic(), holder.head);
                } else {
                    holder.head.setImageResource(R.drawable.boy120);
                }
                // Position is stored on the button so the shared click handler knows which order
                // was pressed.
                holder.sureBtn.setTag(position);
                holder.sureBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 接单
                        currentIndex = (Integer) v.getTag();
                        InquiryInfo inquiryInfo = list.get(currentIndex);
                        caseList = dbCaseInfo.queryForEq(
                                CaseInfo.class, "caseId",
                                inquiryInfo.getMedicalId());
                        // Both the SECKILL success handler and the SECKILL error dialogs read the
                        // order back from this key.
                        FileStorage.getInstance().saveObjectValue("current_inquiry",
                                inquiryInfo);

                        if (caseList.size() > 0) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", FileStorage.getInstance().getValue(
                                    "token"
                            ));
                            map.put("orderId", inquiryInfo.getOrderId());
                            map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                            volleyRequest(
                                    Common.WENZHENSECKILL,
                                    PUtils.requestMapParam4Http(map),
                                    SECKILL
                            );
                        } else {
                            ULog.e(TAG, "holder.sureBtn 本地数据库中不含病历");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", (String) FileStorage.getInstance().getValue(
                                    "token"));
                            map.put("medicalId", inquiryInfo.getMedicalId());
                            volleyRequestNoProcessBar(Common.MEDICAL,
                                    PUtils.requestMapParam4Http(map),
                                    MedicalEntity.class, LOADMEDICAL);
                        }
                    }
                });
                holder.nameTxt.setText(inquiryInfo.getUserName());
                if (inquiryInfo.getUserSex() != null) {
                    // Only "0" shows the first label; any other non-null value shows the second.
                    holder.sexTxt.setText(inquiryInfo.getUserSex().equals("0") ? "女"
                            : "男");
                } else {
                    holder.sexTxt.setText("");
                }
                // A null age shows nothing; otherwise "岁" is appended, so 5 becomes "5岁".
                holder.ageTxt.setText((inquiryInfo.getUserAge() == null) ? "" : inquiryInfo.getUserAge() + "岁");
                holder.moneyTxt.setText("￥" + inquiryInfo.getTotalPrice());
                holder.messageTxt.setText(Utils.getYTDTime(inquiryInfo
                        .getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            }
            return convertView;
        }

    }

    /**
     * Builds request parameters for the paged list. The token is read once when this object is
     * created, while did is read from storage on every call.
     */
    class ParamsKeeper {
        public String token = (String) FileStorage.getInstance().getValue(
                "token");

        public String did;

        /**
         * Starts at 1 until the first REFRESH response stores the server's page size.
         */
        public int pageSize = 1;

        public int currPage = 1;

        /**
         * Last page number confirmed by a server response; load-more requests realPage + 1.
         */
        public int realPage = 1;

        /**
         * 将所需参数转换为Map
         */
        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map
                    .put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class)
                            .getDid());
            map.put("pageSize", "" + pageSize);
            map.put("currPage", "" + currPage);
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * Receives "service_changed" broadcasts carrying a bundle under "resultMap".
     */
    private BroadcastReceiver serviceChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("resultMap");

            for (String key : bundle.keySet()) {
                // Only the entry with key "1" is used. Its value "1" turns the service on and any
                // other value turns it off; onRefresh then reloads the list or shows the "not
                // open" panel.
                if (key.equals("1")) {
                    ULog.e("onReceive", (bundle.getString(key).equals("1") ? "开启了" : "关闭了") + "问诊服务");
                    if (bundle.getString(key).equals("1")) {
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }
                    onRefresh();
                }
            }
        }
    };

    /**
     * Set when the view is first built, so getInstance returns null before that and after this
     * fragment is destroyed.
     */
    private static AskInQuiryFragment instance;

    public static AskInQuiryFragment getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made when the view was first built.
        lbm.unregisterReceiver(serviceChangedBroadcastReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case SECKILL:
                // 问诊服务的记录加入数据库
                InquiryInfo inquiryInfo = FileStorage.getInstance().getObjectValue("current_inquiry", InquiryInfo.class);
                SubjectInquiry po = new SubjectInquiry(inquiryInfo);
                db.create(po);
                // 同时删除列表
                removeItem(inquiryInfo.getOrderId());
                // 同时添加会话列表
                SubjectIndex subjectIndex = new SubjectIndex();
                subjectIndex.setId(Utils.getUUID());
                subjectIndex.setAcceptTime(System.currentTimeMillis());
                subjectIndex.setUid(inquiryInfo.getUid());
                subjectIndex.setSubjectId(inquiryInfo.getWenzhenId());
                subjectIndex.setServiceId("1");
                subjectIndex.setOrderId(inquiryInfo.getOrderId());
                subjectIndex.setTotalPrice(inquiryInfo.getTotalPrice());
                subjectIndex.setCommentStatus("2");
                subjectIndex.setImStatus("1");
                subjectIndex.setActivityTime(System.currentTimeMillis());
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("subjectId", inquiryInfo.getWenzhenId());
                // The map names subjectId as the field createIfNotExists matches on, keyed by the
                // order's wenzhenId.
                dbServiceIndex.createIfNotExists(subjectIndex, map);
                // 广播抢单成功
                Intent broadcastIntent = new Intent();
                // Other screens listening for this action get the new session's subjectId.
                broadcastIntent.putExtra("subjectId", inquiryInfo.getWenzhenId());
                broadcastIntent.setAction("inquiry_seckill_add_success_action");
                lbm.sendBroadcast(broadcastIntent);
                // Messages are seeded only when a record is present and its isValid is "1". For
                // example, symptom "cough" with empty allergy and disease history gives
                // "症状描述:cough\n过敏史:无\n疾病史:无\n" as one text message.
                if (caseList != null) {
                    if (caseList.size() > 0) {
                        if (caseList.get(0).getIsValid().equals("1")) {
                            String syptom = caseList.get(0).getSymptom();
                            if (!Utils.isEmpty(syptom)) {
                                caseDescStr = new StringBuilder("症状描述:").append(syptom).append("\n").toString();
                            } else {
                                caseDescStr = new StringBuilder("症状描述:").append("无\n")
                                        .toString();
                            }
                            String allergicHistory = caseList.get(0).getAllergicHistory();
                            if (!Utils.isEmpty(allergicHistory)) {
                                caseDescStr = caseDescStr + "过敏史:" + allergicHistory + "\n";
                            } else {
                                caseDescStr = caseDescStr + "过敏史:" + "无\n";
                            }
                            String diseaseHistory = caseList.get(0).getDiseaseHistory();
                            if (!Utils.isEmpty(diseaseHistory)) {
                                caseDescStr = caseDescStr + "疾病史:" + diseaseHistory + "\n";
                            } else {
                                caseDescStr = caseDescStr + "疾病史:" + "无\n";
                            }
                            // Message type "1" is used for text and "2" for images; all records
                            // are stored as received, not sent by the doctor.
                            addIMRecord(caseDescStr, String.valueOf(1),
                                    inquiryInfo.getWenzhenId());
                            String casePics = caseList.get(0).getCasePics();
                            if (!Utils.isEmpty(casePics)) {
                                // Each comma-separated entry becomes its own image message;
                                // "a.jpg,b.jpg" adds two records.
                                String[] imgPath = casePics.split(",");
                                for (int i = 0; i < imgPath.length; i++) {
                                    addIMRecord(imgPath[i], String.valueOf(2),
                                            inquiryInfo.getWenzhenId());
                                }
                            }
                            String conclusion = caseList.get(0).getConclusion();
                            if (!Utils.isEmpty(conclusion)) {
                                addIMRecord(conclusion, String.valueOf(1),
                                        inquiryInfo.getWenzhenId());
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                // Stored before the chat screen opens; the intent passes the session id and
                // subject type "2".
                FileStorage.getInstance().saveValue("imStatus", "1");
                intent.putExtra("sessionId", inquiryInfo.getWenzhenId());
                intent.putExtra("subjectType", "2");
                intent.setClass(getActivity(), OnlineInquiryActivity.class);
                startActivity(intent);
                Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
        // Returns true for every type, including ones this switch does not handle.
        return true;
    }

    /**
     * Builds one incoming chat message for the session. Both recordId and subjectId are set to the
     * session id, the time is now, and the voice length is 0.
     */
    private void addIMRecord(String msg, String type, String subjectId) {
        IMRecord imRecord = new IMRecord();
        imRecord.setMsg(msg);
        imRecord.setSendByMe(false);
        imRecord.setMsgType(type);
        imRecord.setRecordId(subjectId);
        imRecord.setSubjectId(subjectId);
        imRecord.setTime(System.currentTimeMillis());
        imRecord.setVoiceLength(0);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("recordId", subjectId);
        dbIMRecord.create(imRecord);
    }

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
                // Final so the dialog callbacks can remove this order after the user confirms.
                final InquiryInfo inquiryInfo = FileStorage.getInstance().getObjectValue("current_inquiry", InquiryInfo.class);
                // Only codes -14, -141 and -142 get a non-cancelable dialog whose button removes
                // the order from the list; any other SECKILL error code does nothing beyond hiding
                // the loading dialog.
                if (m == -14) {
                    new AlertDialog.Builder(getActivity()).setTitle("抢单失败")
                            .setCancelable(false)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            removeItem(inquiryInfo.getOrderId());
                                        }
                                    }).show();
                } else if (m == -141) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("来晚一步 ...订单已被其他医生确认")
                            .setCancelable(false)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            removeItem(inquiryInfo.getOrderId());
                                        }
                                    }).show();
                } else if (m == -142) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("额...订单已经被取消").setCancelable(false)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            removeItem(inquiryInfo.getOrderId());
                                        }
                                    }).show();
                }
                break;
            default:
                super.onMInvalidate(m, type);
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isOpen", this.isOpen);
    }
}
