/*
 * Shows the current doctor profile's paged list of open appointment orders and lets the doctor
 * grab one. Pages come from SELDOCTORJIAHAOLISTV2 using ParamsKeeper: REFRESH replaces the list,
 * and LOADMORE appends to it. The grab button posts to SECKILL, and when that succeeds the order
 * is written to two local tables, announced by broadcast, and removed from the list. Local
 * broadcasts switch the service on or off through isOpen and remove orders that were taken
 * elsewhere. An empty result becomes one placeholder AddInfo with noData set, which the adapter
 * draws as an image.
 */
package com.ralroren.babamaidoctor.myhospital.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.AddEntity;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectAdd;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.myhospital.activity.AddNoActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddNoFragment extends
        BaseFragment4Support<AddEntity> implements OnNewComming {
    public static final String TAG = "AddNoFragment";

    /**
     * REFRESH and SECKILL both equal 1; the typed success callbacks switch on REFRESH, while the
     * string callback switches on SECKILL.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    private static final int SECKILL = 1;

    /**
     * Set from outside through setNeedRefresh and cleared after each successful REFRESH.
     */
    private boolean needRefresh;

    /**
     * Holds either real orders or, when noData is true, exactly one placeholder entry, so the
     * adapter always has a row to draw.
     */
    private List<AddInfo> list = new ArrayList<AddInfo>();
    private XListView listView;
    private AddNoAdapter adapter;
    private ParamsKeeper params = new ParamsKeeper();
    private LinearLayout newComming;
    private boolean noData;
    private View view;

    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
    private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<SubjectIndex>();
    private DbHelper<SubjectAdd> dbAddInfo = new DbHelper<SubjectAdd>();

    /**
     * Gates every list request; restored from saved state, set by the "service_changed" broadcast,
     * and saved again in onSaveInstanceState.
     */
    public boolean isOpen;
    private DoctorUserInfo mDoctorUserInfo;
    private LinearLayout llFunctionNotOpen;

    /**
     * The row whose grab request was sent most recently; the SECKILL success handler reads it to
     * know which order was won.
     */
    private AddInfo addInfo = null;

    /**
     * 服务状态改变更接收器
     */
    private BroadcastReceiver serviceChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("service_changed")) {
                // Only key "0" is acted on: value "1" opens the service and any other value closes
                // it. Each match refreshes the list; for example, {"0":"1","3":"0"} sets isOpen
                // true and triggers one refresh.
                Bundle bundle = intent.getBundleExtra("resultMap");
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    if (key.equals("0")) {
                        ULog.e("onReceive", (bundle.getString(key).equals("1") ? "开启了" : "关闭了") + "预约服务");
                        if (bundle.getString(key).equals("1")) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                        onRefresh();
                    }
                }
            } else if (intent.getAction().equals("addno_item_has_changed")) {// 挂号预约中,列表数据变化
                String orderId = intent.getStringExtra("orderId");
                removeItem(orderId);
            }
        }
    };

    /**
     * Removes the first row whose order id equals the given one, skipping rows with a null id. The
     * break right after remove is required, because stepping the for-each iterator again after a
     * removal would throw ConcurrentModificationException. If the last row is removed, the
     * placeholder is added so the list shows the empty image.
     */
    public void removeItem(String orderId) {
        for (AddInfo addInfo : list) {
            if (addInfo.getOrderId() != null) {
                if (orderId.equals(addInfo.getOrderId())) {
                    list.remove(addInfo);
                    if (list.size() == 0) {
                        noData = true;
                        list.add(new AddInfo());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public AddNoFragment() {
        ULog.e(TAG, "AddNoFragment()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the open flag before onCreateView uses it to choose which panel to show.
        if (savedInstanceState != null) {
            isOpen = savedInstanceState.getBoolean("isOpen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. Only the first pass wires up
        // listeners, the adapter and the receiver; later passes just detach the cached view from
        // its old parent so it can be attached again.
        if (view == null) {
            ULog.e(TAG, "onCreateView view==null");
            view = inflater.inflate(R.layout.fragment_add_no, null);
            listView = (XListView) view.findViewById(R.id.add_no_Listview);
            llFunctionNotOpen = (LinearLayout) view.findViewById(R.id.function_not_open);
            // The doctor's role is read once here and used by the click handler below.
            mDoctorUserInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
            if (isOpen) {
                llFunctionNotOpen.setVisibility(View.GONE);
            } else {
                llFunctionNotOpen.setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView) llFunctionNotOpen.findViewById(R.id.txt_label);
            tv.setText("点击开启在线预约服务");
            llFunctionNotOpen.findViewById(R.id.img_label).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Role type "2" is refused with a toast; any other role, or a missing profile,
                    // opens ServiceOptionActivity with request code 1.
                    if (mDoctorUserInfo != null && !Utils.isEmpty(mDoctorUserInfo.getRoleType()) && mDoctorUserInfo.getRoleType().equals("2")) {
                        Toast.makeText(getActivity(), "医学生不可开启该服务",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "开启在线预约服务",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ServiceOptionActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            // Loading more stays off until a REFRESH returns a full page.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            adapter = new AddNoAdapter();
            listView.setAdapter(adapter);

            newComming = (LinearLayout) view.findViewById(R.id.new_comming);
            newComming.setOnClickListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                    // Position 0 is not a data row in this list view, so row n maps to list index
                    // n - 1; the placeholder row opens nothing.
                    if (!noData) {
                        if (position != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("addInfo", (Serializable) list
                                    .get(position - 1));
                            intent.putExtra("intentflag", "add");
                            intent.setClass(getActivity(), AddNoActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });

            listView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // realPage is the last page the server confirmed and currPage is the page
                    // being requested, so a refresh resets both to 1.
                    params.realPage = 1;
                    params.currPage = params.realPage;
                    volleyRequestNoProcessBar(Common.SELDOCTORJIAHAOLISTV2,
                            params.TransToMap(), AddEntity.class, REFRESH);
                }

                @Override
                public void onLoadMore() {
                    // Asks for the page after the last confirmed one. If that request fails,
                    // realPage is unchanged, so a retry asks for the same page again; for example,
                    // with realPage 2 every retry requests page 3.
                    params.currPage = params.realPage + 1;
                    volleyRequestNoProcessBar(Common.SELDOCTORJIAHAOLISTV2,
                            params.TransToMap(), AddEntity.class, LOADMORE);
                }
            });


            initQueue(this.getActivity());
            initLoadProgressDialog();
            // The first load runs only when the service is open; it uses the progress-bar request,
            // so its result arrives in onSuccessResponse(AddEntity, int).
            if (isOpen) {
                params.pageSize = 20;
                params.currPage = 1;
                volleyRequest(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(),
                        AddEntity.class, REFRESH);
            }
            // 注册挂号预约中数据变化接收器
            IntentFilter intentFilter = new IntentFilter();
            // 服务状态改变更接收器
            intentFilter.addAction("service_changed");
            // 挂号预约中数据变化接收器
            intentFilter.addAction("addno_item_has_changed");
            // Registered once with the cached view and removed in onDestroy rather than
            // onDestroyView, so broadcasts are still handled while the view is detached.
            lbm.registerReceiver(serviceChangedBroadcastReceiver, intentFilter);
        } else {
            ULog.e(TAG, "onCreateView view != null");
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return view;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.new_comming:
                // Tapping the new-order banner hides it and reloads page 1.
                newComming.setVisibility(View.GONE);
                onRefresh();
                break;
        }
    }

    /**
     * 新单来了,显示新单提示
     */
    @Override
    public void onNewComming() {
        // Only shows the banner; the list itself reloads when the banner is tapped.
        newComming.setVisibility(View.VISIBLE);
    }

    /**
     * 设置为需要刷新
     *
     * @param needRefresh
     */
    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * 返回是否需要刷新
     */
    @Override
    public boolean needRefresh() {
        return needRefresh;
    }

    class AddNoAdapter extends BaseAdapter {
        /**
         * Fields shared by all rows, reset at the start of each getView call.
         */
        private String name = "", sex = "", age = "";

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
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The placeholder view is created new each time and never recycled. The instanceof
            // check on the next branch stops a recycled placeholder from being used as an order
            // row, since it has no ViewHolder tag.
            if (noData) {
                ImageView noDataView = new ImageView(getActivity());
                noDataView.setBackgroundResource(R.drawable.addno_label);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                noDataView.setLayoutParams(params);
                return noDataView;
            } else if (convertView == null || convertView instanceof ImageView) {
                viewHolder = new ViewHolder();
                convertView = ViewGroup.inflate(getActivity(),
                        R.layout.fragment_add_no_item_new, null);
                viewHolder.add_no_hospital = (TextView) convertView
                        .findViewById(R.id.addno_address);
                viewHolder.add_no_personal = (TextView) convertView
                        .findViewById(R.id.addno_personal);
                viewHolder.start_time = (TextView) convertView
                        .findViewById(R.id.addno_time);
                viewHolder.add_no_price = (TextView) convertView
                        .findViewById(R.id.addno_money);
                viewHolder.add_no_sure = (Button) convertView
                        .findViewById(R.id.addno_item_sure_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AddInfo addListV2Info = list.get(position);
            viewHolder.add_no_hospital.setText(addListV2Info.getServiceAddress());

            // 每行重新取值,避免沿用上一行的信息
            name = "";
            sex = "";
            age = "";
            if (addListV2Info.getUserName() != null) {
                name = addListV2Info.getUserName();
            }
            if (addListV2Info.getUserSex() != null) {
                // Sex "1" shows 男; any other value that is not null shows 女.
                sex = addListV2Info.getUserSex().equals("1") ? "男" : "女";
            }
            if (addListV2Info.getUserAge() != null) {
                age = addListV2Info.getUserAge() + "岁";
            }

            viewHolder.add_no_personal.setText(name + "  " + sex
                    + "  " + age);
            // Time type "1" shows 上午 and anything else 下午; getTimeType and getTotalPrice must not
            // be null for a real row.
            viewHolder.start_time.setText(Utils.getYTDTime(addListV2Info
                    .getStartTime(), "yyyy-MM-dd")
                    + "  "
                    + ((addListV2Info.getTimeType().trim().equals("1")) ? "上午"
                    : "下午"));
            viewHolder.add_no_price.setText(Utils.getMoney(addListV2Info
                    .getTotalPrice().doubleValue()));
            // The listener is set again on every bind, so a recycled row always grabs the order it
            // currently shows.
            viewHolder.add_no_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (addListV2Info != null
                            && !Utils.isEmpty(addListV2Info.getOrderId())) {
                        // The row is stored before the request so that the success handler can
                        // find it later.
                        addInfo = addListV2Info;
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", FileStorage.getInstance().getValue(
                                "token"));
                        map.put("orderId", addListV2Info.getOrderId());
                        map.put("did", FileStorage.getInstance()
                                .getObjectValue("current_doc",
                                        DoctorFunInfo.class).getDid());
                        volleyRequest(Common.SECKILL,
                                PUtils.requestMapParam4Http(map), SECKILL);
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView add_no_hospital, add_no_personal, start_time,
                    add_no_price;
            public Button add_no_sure;
        }

    }

    @Override
    public void onSuccessResponse(AddEntity result, int type) {
        super.onSuccessResponse(result, type);
        switch (type) {
            case REFRESH:
                // Replaces the list; an empty page becomes the single placeholder entry.
                list.clear();
                list.addAll(result.getList());
                if (list.size() == 0) {
                    noData = true;
                    list.add(new AddInfo());
                } else {
                    noData = false;
                }
                // The server's page size decides whether more pages may exist. For example, with
                // pageSize 20, 12 rows turn load-more off and 20 rows turn it on; the placeholder
                // counts as 1 row, so load-more is off for an empty list.
                params.pageSize = result.getPage().getPageSize();
                if (list.size() < params.pageSize) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                params.realPage = result.getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                // Only this progress-bar variant scrolls back to the top.
                listView.smoothScrollToPosition(0);
                listView.stopRefresh();
                newComming.setVisibility(View.GONE);
                needRefresh = false;
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(AddEntity response, int type) {
        super.onSuccessResponseNoProcessBar(response, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(response.getList());
                if (list.size() == 0) {
                    noData = true;
                    list.add(new AddInfo());
                } else {
                    noData = false;
                }
                params.pageSize = response.getPage().getPageSize();
                if (list.size() < params.pageSize) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                params.realPage = response.getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                newComming.setVisibility(View.GONE);
                needRefresh = false;

                // 更新小红点数
                FragmentTabActivity.FragmentTabActivityUnReadBaseEntity fragmentTabActivityUnReadBaseEntity = FileStorage.getInstance()
                        .getObjectValue(FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class
                                .getName(), FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class);
                // Looks up the unread entry keyed by the current profile's did. Only when it
                // exists and its addno value is not zero does the code set that value to 0 and
                // broadcast the whole entity as "socket_order_has_changed".
                if (fragmentTabActivityUnReadBaseEntity != null
                        && fragmentTabActivityUnReadBaseEntity
                        .getDoctorFunUnreadMap()
                        .get(FileStorage.getInstance()
                                .getObjectValue("current_doc",
                                        DoctorFunInfo.class).getDid()) != null
                        && fragmentTabActivityUnReadBaseEntity
                        .getDoctorFunUnreadMap()
                        .get(FileStorage.getInstance()
                                .getObjectValue("current_doc",
                                        DoctorFunInfo.class).getDid())
                        .getAddno() != 0) {
                    fragmentTabActivityUnReadBaseEntity
                            .getDoctorFunUnreadMap()
                            .get(FileStorage.getInstance()
                                    .getObjectValue("current_doc",
                                            DoctorFunInfo.class).getDid())
                            .setAddno(0);
                    Intent intent = new Intent();
                    intent.putExtra("result", fragmentTabActivityUnReadBaseEntity);
                    intent.setAction("socket_order_has_changed");
                    lbm.sendBroadcast(intent);
                }

                break;
            // Appends the next page and updates realPage; it leaves noData and the load-more
            // setting unchanged.
            case LOADMORE:
                list.addAll(response.getList());
                adapter.notifyDataSetChanged();
                params.realPage = response.getPage().getCurrPage();
                listView.stopLoadMore();
                break;
        }
    }

    @Override
    public boolean onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case SECKILL:
                // 保存抢单成功的数据
                SubjectIndex subjectIndex = new SubjectIndex();
                subjectIndex.setId(Utils.getUUID());
                subjectIndex.setAcceptTime(System.currentTimeMillis());
                subjectIndex.setUid("");
                subjectIndex.setSubjectId(addInfo.getJiahaoId());
                subjectIndex.setServiceId("0");
                subjectIndex.setOrderId(addInfo.getOrderId());
                subjectIndex.setTotalPrice(addInfo.getTotalPrice());
                subjectIndex.setCommentStatus("");
                subjectIndex.setImStatus("1");
                subjectIndex.setActivityTime(System.currentTimeMillis());// 主题活动的时间
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("subjectId", addInfo.getJiahaoId());
                dbServiceIndex.createIfNotExists(subjectIndex, map);
                // Fills the display fields that the SubjectAdd constructor reads from addInfo.
                addInfo.setSeetime(addInfo.getStartTime() + "");
                addInfo.setAddAp(addInfo.getTimeType().equals("1") ? "上午" : "下午");
                addInfo.setHospital(addInfo.getServiceAddress());
                SubjectAdd po = new SubjectAdd(addInfo);
                // Unlike the index row, this one is inserted without checking for an existing row.
                dbAddInfo.create(po);

                // Lets other screens react to the grab, using the jiahaoId as the subject id.
                Intent broadCastIntent = new Intent();
                broadCastIntent.setAction("seckill_add_success");
                broadCastIntent.putExtra("subjectId", addInfo.getJiahaoId());
                lbm.sendBroadcast(broadCastIntent);

                Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();

                // The order is removed last, after it is saved and announced, which may leave the
                // placeholder if the list becomes empty.
                removeItem(addInfo.getOrderId());
                break;
        }
        // The base result is returned for every type, including SECKILL.
        return super.onSuccessResponse(jsonString, type);
    }

    @Override
    public void onMInvalidate(int errorCode, int type) {
        super.onMInvalidate(errorCode, type);
        // Stops whichever spinner is running; page counters are left untouched, so the next
        // attempt repeats the same request.
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                break;
            case LOADMORE:
                listView.stopLoadMore();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ULog.e(TAG + " - onDestroyView", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册服务状态改变更接收器
        lbm.unregisterReceiver(serviceChangedBroadcastReceiver);
    }

    @Override
    public void onRefresh() {
        if (llFunctionNotOpen != null) {
            if (isOpen) {
                llFunctionNotOpen.setVisibility(View.GONE);
                params.pageSize = 20;
                params.currPage = 1;
                volleyRequest(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(),
                        AddEntity.class, REFRESH);
            } else {
                llFunctionNotOpen.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore it.
        outState.putBoolean("isOpen", isOpen);
    }

    /**
     * Builds request parameters. The token is captured when the object is created, but the did is
     * read again on every call, so switching profiles takes effect on the next request. pageSize
     * starts at 1 and is set to 20 before the first request.
     */
    class ParamsKeeper {
        public String token;
        public String did;
        public int pageSize = 1;
        public int currPage = 1;
        public int realPage = 1;

        public ParamsKeeper() {
            super();
            this.token = FileStorage.getInstance().getValue("token");
        }

        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("did", FileStorage.getInstance()
                    .getObjectValue("current_doc", DoctorFunInfo.class).getDid());
            map.put("currPage", currPage + "");
            map.put("pageSize", pageSize + "");
            // Returns the map after PUtils has processed it, not the raw key/value map.
            return PUtils.requestMapParam4Http(map);
        }
    }

}
