/*
 * Shows the current doctor's pending follow-up-visit orders as a paged, pull-to-refresh list
 * fetched from the server, and lets the doctor grab an order. The view is built once: if the
 * service is open it requests page 1, and pull-to-refresh and load-more go through ParamsKeeper,
 * which holds the paging state. Replies come back through the success callbacks, routed by the
 * REFRESH, LOADMORE, LOADMEDICAL and SECKILL ids. A grab stores the order under
 * "current_subsequent", makes sure a case record is available, then sends SECKILL. On success it
 * writes local database rows, seeds chat messages and opens the chat; known failure codes show a
 * dialog and drop the row. A local "service_changed" broadcast switches isOpen and reloads.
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
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.db.entity.SubsequentEntity;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OrdersSubsequentActivity;
import com.ralroren.babamaidoctor.ui.home.fragment.OnNewComming;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnNewComming so an outside caller can show the new-message bar and read or set the
 * needRefresh flag; a static field keeps the most recently created instance.
 */
public class SubsequentInQuiryFragment extends BaseFragment4Support<JSONBaseEntity> implements OnNewComming {
    public final static String TAG = "AddNoFragment";
    /**
     * Backing data for the adapter; after any response that empties it, it holds one blank
     * SubsequentInfo placeholder with noData set, so the adapter still has one row to draw.
     */
    private List<SubsequentInfo> list = new ArrayList<>();
    /**
     * Paging state shared by the first load, pull-to-refresh, load-more and the new-message
     * refresh.
     */
    private ParamsKeeper param = new ParamsKeeper();

    private XListView listView;
    private LayoutInflater inflater;
    private View view;
    /**
     * Set in onCreateView and returned by getInstance, so it is null until the first view has been
     * built.
     */
    private static SubsequentInQuiryFragment instance;
    private InquiryListAdapter adapter;
    private LinearLayout newComming;
    private LinearLayout    functionNotOpen;
    /**
     * Whether the follow-up service is enabled; restored from saved state, switched by the
     * service_changed receiver, and checked before any list request.
     */
    public boolean          isOpen;
    private DoctorUserInfo doctorInfo;
    /**
     * True while list holds only the placeholder; the adapter then draws an image and item taps
     * are ignored.
     */
    private boolean noData;

    /**
     * Request ids passed with each call and echoed back to the success and failure callbacks so
     * each reply is handled by the matching case.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int SECKILL = 3;
    private static final int LOADMEDICAL = 4;

    private DbHelper<SubjectRevisit> db = new DbHelper<>();//抢单数据库操作
    private DbHelper<IMRecord> dbIMRecord = new DbHelper<>();//聊天记录数据库操作
    private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<>();//CaseInfo数据库操作
    private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<>();//服务目录数据库操作
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
    private int currentIndex;//点击的第几项
    /**
     * Assigned by the grab button from a local query, then refilled by a LOADMEDICAL reply; a
     * SECKILL success reads only its first element.
     */
    private List<CaseInfo> caseList;//病历列表
    private String caseDescStr;//病例描述

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOpen is restored only from a saved state; on a fresh start it stays false until the
        // receiver or a caller sets the public field.
        if(savedInstanceState != null){
            isOpen = savedInstanceState.getBoolean("isOpen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.i("SubsequentInQuiryFragment", "onCreateView");
        // The inflated view is cached, so listeners, the adapter and the receiver are set up once;
        // on later calls it is detached from its old parent, because adding a view that still has
        // a parent throws.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_subsequent_visit, null);

            functionNotOpen = ((LinearLayout)view.findViewById(R.id.function_not_open));
            // Read once when the view is built; its role type decides below whether the service
            // may be switched on.
            doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
            if(isOpen){
                functionNotOpen.setVisibility(View.GONE);
            }else{
                functionNotOpen.setVisibility(View.VISIBLE);
            }
            ((TextView)functionNotOpen.findViewById(R.id.txt_label)).setText("点击开启复诊服务");
            functionNotOpen.findViewById(R.id.img_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Role type "2" gets a refusal toast; any other role, or missing doctor info,
                    // opens ServiceOptionActivity for a result with request code 1.
                    if(doctorInfo != null && !Utils.isEmpty(doctorInfo.getRoleType()) && doctorInfo.getRoleType().equals("2")){
                        Toast.makeText(getActivity(), "医学生不可开启该服务", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "开启复诊服务", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ServiceOptionActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            listView = (XListView) view.findViewById(R.id.fragment_sub_inquiry_Listview);
            // Load-more stays off until a REFRESH reply shows a full page.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            adapter = new InquiryListAdapter();
            listView.setAdapter(adapter);
            newComming = (LinearLayout) view.findViewById(R.id.new_comming);
            newComming.setOnClickListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if(!noData){
                        // Adapter positions are offset by the header, so position 3 opens
                        // list.get(2); the chosen order is stored in FileStorage before the
                        // activity starts with type "1".
                        if(position != 0){//第0项为列表头部

                            FileStorage.getInstance().saveObjectValue("current_subsequent", list.get(position-1));

                            Intent intent = new Intent(getActivity(), OrdersSubsequentActivity.class);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }

                    }
                }
            });

            listView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {
                    // Resets both counters to page 1 and uses the no-progress-bar request, so the
                    // reply lands in onSuccessResponseNoProcessBar, which also stops the refresh
                    // animation.
                    param.realPage = 1;
                    param.currPage = param.realPage;
                    requestNoProcessBar(Common.SELDOCTORFUZHENLIST, param.TransToMap(), SubsequentEntity.class, REFRESH);
                }

                @Override
                public void onLoadMore() {
                    // Only currPage moves here; realPage advances when the reply arrives, so a
                    // failed load-more asks for the same page again. With realPage 2, page 3 is
                    // requested.
                    param.currPage = param.realPage + 1;
                    requestNoProcessBar(Common.SELDOCTORFUZHENLIST, param.TransToMap(), SubsequentEntity.class, LOADMORE);
                }
            });

            initLoadProgressDialog();
            instance = this;

            // The first load uses the progress-dialog request, so its reply goes to
            // onSuccessResponse rather than the no-progress-bar handler.
            if(isOpen){
                request(Common.SELDOCTORFUZHENLIST, param.TransToMap(), SubsequentEntity.class, REFRESH);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("service_changed");
            // Registered once, together with the cached view, and unregistered in onDestroy.
            lbm.registerReceiver(serviceChangedBroadcastReceiver, intentFilter);

        }else if(view.getParent() != null){
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            // Hiding the bar first and then calling onRefresh reloads page 1 when the service is
            // open; when it is closed, it only shows the banner.
            case R.id.new_comming:// 点击新消息提示后刷新列表
                newComming.setVisibility(View.GONE);
                onRefresh();
                break;
        }
    }

    @Override
    public void onNewComming() {// 收到新消息，显示新消息提示
        // Only shows the bar; any REFRESH reply hides it again.
        newComming.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNeedRefresh(boolean flag) {
        // Cleared by every REFRESH reply, so an outside caller can tell whether the list has been
        // reloaded since it set the flag.
        needRefresh = flag;
    }

    @Override
    public boolean needRefresh() {
        return needRefresh;
    }

    private boolean needRefresh;

    @Override
    public void onRefresh() {
        // Does nothing before onCreateView has run, because functionNotOpen is still null. When
        // the service is closed, the banner is shown but the current list is left in place.
        if(functionNotOpen != null){
            if(isOpen){
                functionNotOpen.setVisibility(View.GONE);
                param.realPage = 1;
                param.currPage = param.realPage;
                request(Common.SELDOCTORFUZHENLIST, param.TransToMap(), SubsequentEntity.class, REFRESH);
            }else {
                functionNotOpen.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int id) {
        super.onSuccessResponse(t, id);
        switch (id) {
            case REFRESH:
                list.clear();
                list.addAll(((SubsequentEntity)t).getList());
                // The page size comes from the server. If it is 10, a reply with 7 rows turns
                // load-more off and a reply with 10 turns it on; an empty reply also turns it off
                // before the placeholder is added.
                param.pageSize = ((SubsequentEntity)t).getPage().getPageSize();
                if (list.size() < param.pageSize) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                if(list.size() == 0){
                    list.add(new SubsequentInfo());
                    noData = true;
                }else{
                    noData = false;
                }
                // Records the page the server actually returned, which the next load-more adds one
                // to.
                param.realPage = ((SubsequentEntity)t).getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                newComming.setVisibility(View.GONE);
                needRefresh = false;

                break;

        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int index) {
        super.onSuccessResponse(jsonString, index);
        switch (index) {
            case SECKILL://抢单成功
                // Reads the order that the grab button saved under "current_subsequent" before the
                // request was sent.
                SubsequentInfo subsequentInfo = FileStorage.getInstance().getObjectValue("current_subsequent", SubsequentInfo.class);
//              抢单成功，将复诊记录保存到数据库
                SubjectRevisit subjectRevisit = new SubjectRevisit(subsequentInfo);
                db.create(subjectRevisit);
                /*接单记录*/
                SubjectIndex subjectIndex = new SubjectIndex();
                // Builds the accepted-order index row: new UUID, accept and activity times set to
                // now, service id "2", comment status "2" and IM status "1" as the inline codes
                // describe.
                subjectIndex.setId(Utils.getUUID());
                subjectIndex.setAcceptTime(System.currentTimeMillis());
                subjectIndex.setUid(subsequentInfo.getUid());//uid,谁下的订单
                subjectIndex.setSubjectId(subsequentInfo.getFuzhenId());//fuzhenId
                subjectIndex.setServiceId("2");//确定serviceId
                subjectIndex.setOrderId(subsequentInfo.getOrderId());//医生接单ID
                subjectIndex.setTotalPrice(subsequentInfo.getTotalPrice().toString());//订单价格
                subjectIndex.setCommentStatus("2");//是否已经点评 1:点评 2:未点评
                subjectIndex.setImStatus("1");//是否开启IM聊天 1:开启  2:关闭
                subjectIndex.setActivityTime(System.currentTimeMillis());//活动时间，接单时间
                Map<String, Object> map = new HashMap<>();
                map.put("subjectId", subsequentInfo.getFuzhenId());
                // The match map gives createIfNotExists the subjectId, which is the order's
                // fuzhenId, as the field used to find an existing row.
                dbServiceIndex.createIfNotExists(subjectIndex, map);//service_index接单历史保存到数据库
                /*广播抢单成功*/
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("subjectId", subsequentInfo.getFuzhenId());
                broadcastIntent.setAction("subsequent_seckill_success_action");
                // Tells local listeners which subject was grabbed, through the subjectId extra.
                lbm.sendBroadcast(broadcastIntent);
                // Chat seeding happens only when a case is loaded and its first entry has isValid
                // "1"; otherwise the chat opens without case messages.
                if(caseList != null && caseList.size() > 0) {
                    if (caseList.get(0).getIsValid().equals("1")) {
                        /*1.症状描述*/
                        String syptom = caseList.get(0).getSymptom();
                        if (!Utils.isEmpty(syptom)) {
                            // Builds a three-line text of symptoms, allergy history and disease
                            // history, writing "无" for any empty field.
                            caseDescStr = "症状描述:" + syptom + "\n";
                        } else {
                            caseDescStr = "症状描述:无\n";
                        }
//                过敏史
                        String allergicHistory = caseList.get(0).getAllergicHistory();
                        if (!Utils.isEmpty(allergicHistory)) {
                            caseDescStr += "过敏史:" + allergicHistory + "\n";
                        } else {
                            caseDescStr += "过敏史:无\n";
                        }
                        //疾病史
                        String diseaseHistory = caseList.get(0).getDiseaseHistory();
                        if (!Utils.isEmpty(diseaseHistory)) {
                            caseDescStr += "疾病史:" + diseaseHistory + "\n";
                        } else {
                            caseDescStr += "疾病史:无\n";
                        }
                        //病历信息，调用addIMRecord方法存入数据库
                        addIMRecord(caseDescStr, String.valueOf(1), subsequentInfo.getFuzhenId());
                        //病历图片，调用addIMRecord方法存入数据库
                        String casePics = caseList.get(0).getCasePics();
                        if (!Utils.isEmpty(casePics)) {
                            // Each comma-separated picture becomes its own image record, so
                            // "a.jpg,b.jpg" gives two records of type "2".
                            String[] imgPath = casePics.split(",");
                            for (int i = 0; i < imgPath.length; i++) {
                                addIMRecord(imgPath[i], String.valueOf(2), subsequentInfo.getFuzhenId());
                            }
                        }
                        //病历结论,调用addIMRecord方法存入数据库
                        String conclusion = caseList.get(0).getConclusion();
                        if (!Utils.isEmpty(conclusion)) {
                            addIMRecord(conclusion, String.valueOf(1), subsequentInfo.getFuzhenId());
                        }
                    }
                }
                // Drops the grabbed order from the list before the chat screen opens.
                removeItem(subsequentInfo.getOrderId());

                Intent intent = new Intent();
                // Saves IM status "1", then opens the chat with the fuzhenId as session id and
                // subject type "5".
                FileStorage.getInstance().saveValue("imStatus", "1");
                intent.setClass(getActivity(), OnlineInquiryActivity.class);
                intent.putExtra("sessionId", subsequentInfo.getFuzhenId());
                intent.putExtra("subjectType", "5");
                startActivity(intent);
                Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * @Title addIMRecord
     * @Description 会话记录数据库保存的通用方法
     */
    private void addIMRecord(String msg, String type, String subjectId) {
        // Each call makes a new UUID, so calling again with the same text adds another row.
        // Records are marked as received, and recordId and subjectId both hold the follow-up id,
        // so every seeded message belongs to that chat session.
        IMRecord imRecord = new IMRecord();
        imRecord.setId(Utils.getUUID());
        imRecord.setMsg(msg);
        //true:该会话是否由自己发出
        imRecord.setSendByMe(false);
        //消息的内容的类型:1.文本、2.图片
        imRecord.setMsgType(type);
        //会话记录id
        imRecord.setRecordId(subjectId);
        //订单ID
        imRecord.setSubjectId(subjectId);
        //发送会话消息的时间
        imRecord.setTime(System.currentTimeMillis());
        imRecord.setVoiceLength(0);
        Map<String, Object> map = new HashMap<>();
        map.put("recordId", subjectId);
        //创建消息
        dbIMRecord.create(imRecord);
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int id) {
        super.onSuccessResponseNoProcessBar(t, id);
        switch (id){
            case REFRESH:
                list.clear();
                list.addAll(((SubsequentEntity)t).getList());
                param.pageSize = ((SubsequentEntity)t).getPage().getPageSize();
                if (list.size() < param.pageSize) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                if(list.size() == 0){
                    list.add(new SubsequentInfo());
                    noData = true;
                }else{
                    noData = false;
                }
                param.realPage = ((SubsequentEntity)t).getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                newComming.setVisibility(View.GONE);
                // Needed here because the pull-to-refresh animation is running only on this path.
                listView.stopRefresh();
                needRefresh = false;
                // 清除复诊未读数
                FragmentTabActivity.FragmentTabActivityUnReadBaseEntity fragmentTabActivityUnReadBaseEntity = FileStorage.getInstance().getObjectValue(FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class.getName(), FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class);
                if (fragmentTabActivityUnReadBaseEntity != null) {
                    if (fragmentTabActivityUnReadBaseEntity.getDoctorFunUnreadMap().get(FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()) != null) {
                        if (fragmentTabActivityUnReadBaseEntity.getDoctorFunUnreadMap().get(FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()).getSubsequent() != 0) {
                            fragmentTabActivityUnReadBaseEntity.getDoctorFunUnreadMap().get(FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid()).setSubsequent(0);
                            //更新FragmentTabActivity
                            Intent intent = new Intent();
                            intent.putExtra("result", fragmentTabActivityUnReadBaseEntity);
                            intent.setAction("socket_order_has_changed");
                            lbm.sendBroadcast(intent);
                        }
                    }
                }
                break;
            case LOADMORE:
                // Appends the page and advances realPage. A short page ends paging: with page size
                // 10, a page of 4 rows turns load-more off. The placeholder cannot be in the list
                // here, because load-more is only enabled after a full REFRESH page.
                list.addAll(((SubsequentEntity)t).getList());
                adapter.notifyDataSetChanged();
                param.realPage = ((SubsequentEntity)t).getPage().getCurrPage();
                if (((SubsequentEntity)t).getList().size() < param.pageSize) {
                    listView.setPullLoadEnable(false);
                }
                listView.stopLoadMore();
                break;
            case LOADMEDICAL://加载病例
                // Follows a grab click whose local query came back empty, so caseList is already
                // an assigned list. It is refilled with the fetched case, which is saved locally
                // only when isValid is "1", and then the grab request is sent.
                MedicalEntity medicalEntity = (MedicalEntity)t;
                CaseInfo caseInfo = new CaseInfo(medicalEntity.getObj());
                caseList.clear();
                caseList.add(caseInfo);
                if(medicalEntity.getObj().getIsValid().equals("1")){
                    Map<String, Object> m = new HashMap<>();
                    m.put("caseId", caseInfo.getCaseId());
                    dbCaseInfo.createIfNotExists(caseInfo, m);
                }
                Map<String, String> map = new HashMap<>();
                map.put("token", FileStorage.getInstance().getValue("token"));
                map.put("orderId", FileStorage.getInstance().getObjectValue("current_subsequent", SubsequentInfo.class).getOrderId());
                map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                request(Common.FUZHENSECKILL, PUtils.requestMapParam4Http(map), SECKILL);
                break;
        }
    }

    /**
     * currPage is the page being asked for and realPage the last page the server confirmed.
     * pageSize starts at 1, so the first request sends pageSize 1; later requests send whatever
     * size the last REFRESH reply reported.
     */
    class ParamsKeeper {
        public String token;
        public String did;
        public int pageSize;
        public int currPage;
        public int realPage;

        ParamsKeeper() {
            // The token is read once when the keeper is built, while the doctor id is read again
            // from "current_doc" on every TransToMap call.
            token = FileStorage.getInstance().getValue("token");
            pageSize = 1;
            currPage = 1;
            realPage = 1;
        }

        /**
         * Builds the four list-request parameters and passes them through
         * PUtils.requestMapParam4Http before they are sent.
         */
        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
            map.put("pageSize", pageSize + "");
            map.put("currPage", currPage + "");

            return PUtils.requestMapParam4Http(map);
        }

    }

    /**
     * Draws either one placeholder image, when noData is set, or one row per order with a grab
     * button.
     */
    class InquiryListAdapter extends BaseAdapter {
        private DisplayImageOptions option1;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if(noData){
                // The placeholder is a new full-size ImageView on each call, and convertView is
                // not reused for it.
                ImageView imageView = new ImageView(getActivity());
                view = imageView;
                imageView.setBackgroundResource(R.drawable.subsequent_label);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
            }else{
                ViewHolder holder;
                // A recycled placeholder ImageView has no ViewHolder tag, so in that case a proper
                // row is inflated instead of reused.
                if (convertView == null || convertView instanceof ImageView) {

                    holder = new ViewHolder();
                    convertView = View.inflate(getActivity(), R.layout.view_ask_inquiry_listview_item, null);

                    holder.sureBtn = (Button) convertView.findViewById(R.id.inquiry_listview_item_sure_btn);
                    holder.nameTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_name);
                    holder.sexTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_sex);
                    holder.moneyTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_money);
                    holder.messageTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_message);
                    holder.ageTxt = (TextView) convertView.findViewById(R.id.inquiry_listview_item_age);
                    holder.head = (RoundImageView) convertView.findViewById(R.id.inquiry_listview_item_head);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                SubsequentInfo subsequentInfo = list.get(position);


                if(subsequentInfo != null){
                    // The tag holds the adapter position without the header offset, which the
                    // click handler uses directly as a list index.
                    holder.sureBtn.setTag(position);//设置holder的sureBtn
                }

                if(!Utils.isEmpty(subsequentInfo.getUserHeadPic())){
                    ImageLoaderUtils.LoadImage(option1, subsequentInfo.getUserHeadPic(), holder.head);
                }else{
                    holder.head.setImageResource(R.drawable.boy120);
                }

                // A fresh listener is set on every bind, and it reads the position from the button
                // tag when clicked, so recycled rows act on their current order.
                holder.sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentIndex = (int) v.getTag();//点击第几项
                        SubsequentInfo subsequentInfo = list.get(currentIndex);

                        FileStorage.getInstance().saveObjectValue("current_subsequent", subsequentInfo);
                        //1.查询本地是否存在病历
                        caseList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", subsequentInfo.getMedicalId());
                        if(caseList.size() > 0) {//如果数据库里存在”病历“，直接抢单，反之访问服务器在抢单
                            Map<String, String> map = new HashMap<>();
                            map.put("token", FileStorage.getInstance().getValue("token"));
                            map.put("orderId", subsequentInfo.getOrderId());
                            map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
                            request(Common.FUZHENSECKILL, PUtils.requestMapParam4Http(map), SECKILL);
                        }else{
                            Map<String, String> map = new HashMap<>();
                            map.put("token", FileStorage.getInstance().getValue("token"));
                            map.put("medicalId", subsequentInfo.getMedicalId());
                            requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class, LOADMEDICAL);
                        }
                    }

                });

                holder.nameTxt.setText(subsequentInfo.getUserName());
                if(subsequentInfo.getUserSex() != null){
                    // "0" shows 女, any other value shows 男, and a null value shows nothing.
                    holder.sexTxt.setText(subsequentInfo.getUserSex().equals("0") ? "女" : "男");
                }else{
                    holder.sexTxt.setText("");
                }

                // A null age still shows the 岁 suffix with no number.
                holder.ageTxt.setText((subsequentInfo.getUserAge() == null ? "" : subsequentInfo.getUserAge()) + "岁");
                holder.moneyTxt.setText("￥" + subsequentInfo.getTotalPrice());
                holder.messageTxt.setText(Utils.getYTDTime(subsequentInfo.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                view = convertView;
            }
            return view;
        }

        class ViewHolder {
            Button sureBtn;
            TextView nameTxt;
            TextView sexTxt;
            TextView moneyTxt;
            TextView messageTxt;
            TextView ageTxt;
            RoundImageView head;
        }
    }

    /**
     * Returns the fragment whose view was built most recently, or null if none has been built.
     */
    public static SubsequentInQuiryFragment getInstance() {
        return instance;
    }

    /**
     * Removes the first order with a matching, non-null orderId. The loop breaks right after
     * removal, because going on with a for-each after changing the list would throw. An emptied
     * list gets the placeholder back; when nothing matches, nothing changes.
     */
    public void removeItem(String orderId) {
        for (SubsequentInfo inquiryInfo : list) {
            if(inquiryInfo.getOrderId() != null){
                if (inquiryInfo.getOrderId().equals(orderId)) {
                    list.remove(inquiryInfo);
                    if(list.size() == 0){
                        noData = true;
                        list.add(new SubsequentInfo());
                    }else{
                        noData = false;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    @Override
    public void onMInvalidate(int code, int index) {
        hideLoading();
        switch (index) {
            case REFRESH:
                listView.stopRefresh();
                break;
            case LOADMORE:
                listView.stopLoadMore();
                break;
            case SECKILL:
                final SubsequentInfo subsequentInfo = FileStorage.getInstance().getObjectValue("current_subsequent", SubsequentInfo.class);
                if(code == -14){//-14:抢单失败错误
                    // Each known grab failure shows a dialog that cannot be cancelled, and
                    // confirming it removes the order saved under "current_subsequent" from the
                    // list.
                    new AlertDialog.Builder(getActivity()).setTitle("抢单失败").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItem(subsequentInfo.getOrderId());
                        }
                    }).show();
                }else if(code == -141){//-141:被其他医生抢单
                    new AlertDialog.Builder(getActivity()).setTitle("来晚一步 ...订单已被其他医生确认").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItem(subsequentInfo.getOrderId());
                        }
                    }).show();
                }else if(code == -142){//-142:订单已被取消
                    new AlertDialog.Builder(getActivity()).setTitle("额...订单已经被取消").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItem(subsequentInfo.getOrderId());
                        }
                    }).show();
                }else {
                    super.onMInvalidate(code, index);
                }
                break;
            default:
                super.onMInvalidate(code, index);
                break;
        }
    }

    private BroadcastReceiver serviceChangedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "resultMap" bundle. Only key "2" is acted on, the one the log line names
            // as the follow-up service: "1" opens it and any other value closes it, and then
            // onRefresh updates the banner or the list.
            Bundle map = intent.getBundleExtra("resultMap");
            for (String key : map.keySet()) {
                if(key.equals("2")){
                    ULog.e("onReceive", (map.getString(key).equals("1") ? "开启了" : "关闭了") + "复诊服务");
                    if(map.getString(key).equals("1")){
                        isOpen = true;
                    }else {
                        isOpen = false;
                    }
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here rather than when the view is destroyed, because the cached view and
        // its receiver outlive single view cycles.
        lbm.unregisterReceiver(serviceChangedBroadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the open state after the fragment is recreated.
        outState.putBoolean("isOpen", isOpen);
    }
}
