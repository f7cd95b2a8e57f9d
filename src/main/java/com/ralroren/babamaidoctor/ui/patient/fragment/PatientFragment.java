package com.ralroren.babamaidoctor.ui.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.services.InterviewSyncService;
import com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.PatientListActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.SelectPatientListActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 患者：上方是所管理的医生（多于一位时可切换，选中的医生存为 current_doc_manage），两个入口
 * “管理患者”“群发消息”，下面是该医生发出的访谈列表（本地数据库分页读取），点开进入访谈详情。
 * 建立时启动 InterviewSyncService 把各医生在服务端的访谈同步到本地。
 */
public class PatientFragment extends BaseFragment4Support<JSONBaseEntity> {

    public static final String TAG = "PatientFragment";
    private View view;
    private LinearLayout teacherContainer;
    private XListView xListView;
    private PublishMessageListAdapter adapter;
    private List<PublishMessageList> list = new ArrayList<PublishMessageList>();
    private List<DoctorFunInfo> doctorList = new ArrayList<DoctorFunInfo>();
    private DoctorFunInfo currentDoc;
    /**
     * Rows read from the database per page. A page that comes back exactly this full means more
     * rows may follow.
     */
    private static final int PAGESIZELOADBYDB = 20;
    private int currentPageNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_patient_manage_new, null);
            new TopbarBuilder.Builder(view, "患者")
                    .setTitleGrivity(Gravity.CENTER).setTitleSize(20);
            teacherContainer = (LinearLayout) view.findViewById(R.id.teacher_container);
            view.findViewById(R.id.patient_list).setOnClickListener(this);
            view.findViewById(R.id.sendmutimessage).setOnClickListener(this);

            xListView = (XListView) view.findViewById(R.id.listview);
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
            adapter = new PublishMessageListAdapter(getActivity(), R.drawable.interview_default, "暂无消息");
            xListView.setAdapter(adapter);
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Row 0 is the list header, so item i sits at position i + 1.
                    if (position == 0 || list.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), InterviewDetailActivity.class);
                    intent.putExtra("subjectId", list.get(position - 1).getSubjectId());
                    startActivity(intent);
                }
            });
            xListView.setXListViewListener(new XListView.IXListViewListener() {
                public void onRefresh() {
                    reload();
                }

                public void onLoadMore() {
                    currentPageNo += 1;
                    loadFromDataBase(currentPageNo);
                }
            });

            initCurrentDoc();
            showTeachers();
            loadFromDataBase(currentPageNo);
            registerReceiver();
            syncInterview();
        } else {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    /**
     * 选出当前管理的医生
     */
    private void initCurrentDoc() {
        doctorList.clear();
        doctorList.addAll(DbUtils.getTeacherList());
        DoctorFunInfo selected = HomeFragment.storedOrFirst(Common.CURRENT_DOC_MANAGE, doctorList);
        if (selected != null) {
            currentDoc = selected;
            FileStorage.getInstance().saveObjectValue(Common.CURRENT_DOC_MANAGE, selected);
        }
    }

    /**
     * 医生多于一位时列出各医生及其访谈未读数，点击切换并重新读取访谈列表
     */
    private void showTeachers() {
        teacherContainer.removeAllViews();
        ((View) teacherContainer.getParent()).setVisibility(doctorList.size() > 1 ? View.VISIBLE : View.GONE);
        for (final DoctorFunInfo dfi : doctorList) {
            int unRead = DbUtils.getPublishMessageListsUnReadCount(dfi.getDid());
            teacherContainer.addView(HomeFragment.doctorTab(getActivity(), dfi, unRead, currentDoc,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDoc = dfi;
                    FileStorage.getInstance().saveObjectValue(Common.CURRENT_DOC_MANAGE, dfi);
                    showTeachers();
                    reload();
                }
            }));
        }
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        // Both screens work on the stored current_doc_manage, so they open only once a doctor is
        // chosen.
        if (currentDoc == null) {
            return;
        }
        switch (id) {
            case R.id.patient_list: /** 管理患者*/
                startActivity(new Intent(getActivity(), PatientListActivity.class));
                break;
            case R.id.sendmutimessage: /** 群发消息*/
                startActivity(new Intent(getActivity(), SelectPatientListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 同步所管理的每位医生的访谈
     */
    private void syncInterview() {
        ArrayList<String> didList = new ArrayList<String>();
        for (DoctorFunInfo dfi : doctorList) {
            didList.add(dfi.getDid());
        }
        if (!didList.isEmpty()) {
            Intent intent = new Intent(getActivity(), InterviewSyncService.class);
            intent.putStringArrayListExtra("didList", didList);
            getActivity().startService(intent);
        }
    }

    private void reload() {
        // Cleared in place, since the adapter holds this list object.
        list.clear();
        currentPageNo = 0;
        loadFromDataBase(currentPageNo);
    }

    private void loadFromDataBase(int pageNo) {
        if (currentDoc == null) {
            xListView.stopRefresh();
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();
            return;
        }
        new LoadPublishMessageListTask(currentDoc.getDid()).execute(pageNo);
    }

    class LoadPublishMessageListTask extends AsyncTask<Integer, Void, List<PublishMessageList>> {
        private String did;

        public LoadPublishMessageListTask(String did) {
            this.did = did;
        }

        @Override
        protected List<PublishMessageList> doInBackground(Integer... params) {
            return DbUtils.getPublishMessageLists(did, params[0], PAGESIZELOADBYDB);
        }

        @Override
        protected void onPostExecute(List<PublishMessageList> publishMessageLists) {
            super.onPostExecute(publishMessageLists);
            xListView.stopRefresh();
            xListView.stopLoadMore();
            // A page loaded for a doctor who is no longer selected is dropped.
            if (currentDoc == null || !did.equals(currentDoc.getDid())) {
                return;
            }
            xListView.setPullLoadEnable(publishMessageLists.size() == PAGESIZELOADBYDB);
            for (PublishMessageList publishMessageList : publishMessageLists) {
                replaceOrAdd(list, publishMessageList);
            }
            Collections.sort(list);
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Threads are keyed by subjectId: a newer copy replaces the one in the list.
     */
    public static void replaceOrAdd(List<PublishMessageList> list, PublishMessageList publishMessageList) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSubjectId().equals(publishMessageList.getSubjectId())) {
                list.set(i, publishMessageList);
                return;
            }
        }
        list.add(publishMessageList);
    }

    /**
     * 新发的访谈、患者新回复、从详情返回（已读）时更新对应行；同步完成或收到本页的未读广播时重新读取
     */
    private BroadcastReceiver interviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("interview_new") || action.equals("doctor_interview_reply_sec")
                    || action.equals("doctor_interview_detail_back")) {
                PublishMessageList publishMessageList = (PublishMessageList) intent.getSerializableExtra("publishMessageList");
                if (publishMessageList != null && currentDoc != null && currentDoc.getDid().equals(publishMessageList.getDid())) {
                    replaceOrAdd(list, publishMessageList);
                    Collections.sort(list);
                    adapter.setNoDataLayoutVisbilityWhenNeed(true);
                    adapter.notifyDataSetChanged();
                }
            } else {
                reload();
            }
            showTeachers();
        }
    };

    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", PatientFragment.this.getClass());
        String[] actions = {"interview_new", "interview_update", "doctor_interview_reply_sec", "doctor_interview_detail_back"};
        UnReadCountUtils.onResume(lbm, intent, interviewReceiver, actions, PatientFragment.this.getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once with the view and released with the fragment, so replies that arrive
        // while another screen is in front still reach the list.
        UnReadCountUtils.onPaused(lbm, interviewReceiver, PatientFragment.class);
    }

    /**
     * Holds the fragment's own list, so changes show after notifyDataSetChanged.
     */
    class PublishMessageListAdapter extends CustomAdapter {
        private Context mContext;
        private DisplayImageOptions options = ImageLoaderUtils.customDisplayImageOptions(
                R.drawable.interview_default, R.drawable.interview_default);

        public PublishMessageListAdapter(Context context, int imageResIdNoData, String textLabelNoData) {
            super(context, imageResIdNoData, textLabelNoData);
            this.mContext = context;
        }

        @Override
        public int getCustomCount() {
            return list.size();
        }

        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_publishmessagelist_item, null);
                holder = new ViewHolder();
                holder.head = (ImageView) convertView.findViewById(R.id.head);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.unreadcount = (TextView) convertView.findViewById(R.id.unreadcount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PublishMessageList publishMessageList = list.get(position);
            ImageLoaderUtils.LoadImage(options, publishMessageList.getSubjectIcon(), holder.head);
            holder.title.setText(publishMessageList.getSubjectTitle());
            // The latest reply is shown once there is one; before that the thread's own text.
            if (!Utils.isEmpty(publishMessageList.getActiveContent())) {
                holder.content.setText(publishMessageList.getActiveContent());
            } else {
                holder.content.setText(publishMessageList.getContent());
            }
            holder.date.setText(Utils.getShowTime(publishMessageList.getActiveTime()));
            if (publishMessageList.getUnReadCount() > 0) {
                holder.unreadcount.setText(String.valueOf(publishMessageList.getUnReadCount()));
                holder.unreadcount.setVisibility(View.VISIBLE);
            } else {
                holder.unreadcount.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView head;
            TextView title;
            TextView content;
            TextView date;
            TextView unreadcount;
        }
    }
}
