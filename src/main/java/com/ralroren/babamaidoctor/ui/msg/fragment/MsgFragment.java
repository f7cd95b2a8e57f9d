/*
 * Builds the message tab once and keeps it current from local data and broadcasts. One adapter
 * shows two lists back to back: the doctor's follow-up messages (interviews) first, then ask-again
 * notices (list). Each list is read page by page from the database by its own AsyncTask, and
 * ask-again rows are merged without repeated notifyIds. The notice bar takes its unread count from
 * FileStorage and its newest notice from the database. A receiver registered with the view adds
 * incoming rows, reloads follow-ups on interview_update and otherwise re-reads the notice bar and
 * read states, which onResume also does.
 */
package com.ralroren.babamaidoctor.ui.msg.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.NoScrollGridView;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.PicAdapter4SubSubject;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.WendaAskAgain;
import com.ralroren.babamaidoctor.listener.ViewPicListener;
import com.ralroren.babamaidoctor.ui.home.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.ui.msg.activity.DoctorNoticeActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.ralroren.babamaidoctor.ui.patient.fragment.PatientFragment;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.XMLUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息：上方“医生通知”一栏显示最新一条通知和未读通知数，点开进入通知列表；下面先是医生发出的
 * 随访消息及其未读回复数，点开进入随访详情，再是问答追问的通知列表（本地数据库分页读取），
 * 未读的带标记，点开进入该问答的详情。
 * 追问通知的 notifyBody 中：subjectId 为问答id，headPic、name、content、pics 为追问者头像、
 * 名字、追问内容和逗号分隔的图片。
 */
public class MsgFragment extends BaseFragment4Support<JSONBaseEntity> {

    public static final String TAG = "MsgFragment";
    private View view;
    private TextView unRead, noticeTitle, noticeTime;
    private XListView xListView;
    private WendaAskAgainAdapter adapter;
    /**
     * Ask-again notices, kept sorted and free of repeated notifyIds, shown after interviews.
     */
    private List<WendaAskAgain> list = new ArrayList<WendaAskAgain>();
    /** The doctor's follow-up messages, shown above the ask-again rows. */
    private List<PublishMessageList> interviews = new ArrayList<PublishMessageList>();
    /**
     * Rows read from the database per page. A page that comes back exactly this full means more
     * rows may follow.
     */
    private static final int PAGESIZELOADBYDB = 20;
    /**
     * Page index shared by both loaders; it starts at 0 and resets to 0 on refresh.
     */
    private int currentPageNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_msg, null);
            new TopbarBuilder.Builder(view, "消息")
                    .setTitleGrivity(Gravity.CENTER).setTitleSize(20);
            view.findViewById(R.id.msgLayout).setOnClickListener(this);
            unRead = (TextView) view.findViewById(R.id.unRead);
            noticeTitle = (TextView) view.findViewById(R.id.title);
            noticeTime = (TextView) view.findViewById(R.id.time);

            xListView = (XListView) view.findViewById(R.id.listview);
            // Load more stays off until a loader returns a full page.
            xListView.setPullLoadEnable(false);
            // Pull to refresh stays enabled and reloads page 0.
            xListView.setPullRefreshEnable(true);
            adapter = new WendaAskAgainAdapter(getActivity(), R.drawable.ic_no_data, "暂无追问");
            xListView.setAdapter(adapter);
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Row 0 is the list header, so item i sits at position i + 1.
                    if (position == 0 || list.isEmpty() && interviews.isEmpty()) {
                        return;
                    }
                    // Example with 2 interviews: positions 1 and 2 open follow-up details, and
                    // position 3 is list item 0.
                    if (position - 1 < interviews.size()) {
                        Intent intent = new Intent(getActivity(), InterviewDetailActivity.class);
                        intent.putExtra("subjectId", interviews.get(position - 1).getSubjectId());
                        startActivity(intent);
                        return;
                    }
                    // AskAnswerActivity marks the notice read by its notifyId and loads the
                    // question by its wendaId.
                    WendaAskAgain wendaAskAgain = list.get(position - 1 - interviews.size());
                    Intent intent = new Intent(getActivity(), AskAnswerActivity.class);
                    intent.putExtra("notifyId", wendaAskAgain.getNotifyId());
                    intent.putExtra("wendaId", wendaAskAgain.getJsonValue("subjectId"));
                    startActivity(intent);
                }
            });
            xListView.setXListViewListener(new XListView.IXListViewListener() {
                public void onRefresh() {
                    // Cleared in place, since the adapter reads this list object.
                    list.clear();
                    interviews.clear();
                    currentPageNo = 0;
                    // Only page 0 is read again; the notice bar is not refreshed here.
                    loadFromDataBase(currentPageNo);
                }

                public void onLoadMore() {
                    // Both loaders read the next page with the same index.
                    currentPageNo += 1;
                    loadFromDataBase(currentPageNo);
                }
            });

            // The notice bar does not depend on the lists and is drawn before the first page is
            // requested.
            showDoctorNotice();
            loadFromDataBase(currentPageNo);
            registerReceiver();
        } else {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.msgLayout: /** 医生通知*/
                startActivity(new Intent(getActivity(), DoctorNoticeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice list resets its unread count and the question screen marks its notice read,
        // so both are read again on return.
        showDoctorNotice();
        showReadState();
    }

    /**
     * 最新一条通知的标题、时间，以及未读通知数
     */
    private void showDoctorNotice() {
        String doctorNoticeUnread = FileStorage.getInstance().getValue("doctorNoticeUnread");
        // The count is kept as a string under doctorNoticeUnread; a missing or empty value counts
        // as zero.
        int count = Utils.isEmpty(doctorNoticeUnread) ? 0 : Integer.parseInt(doctorNoticeUnread);
        if (count > 0) {
            unRead.setText(String.valueOf(count));
            unRead.setVisibility(View.VISIBLE);
        } else {
            unRead.setVisibility(View.GONE);
        }
        // The title comes from the notice's JSON body; with no notice at all, both fields are
        // blanked.
        DoctorNotice doctorNotice = DbUtils.getNewestDoctorNotice();
        if (doctorNotice != null) {
            noticeTitle.setText(doctorNotice.getJsonValue("title"));
            // A createTime of 0 counts as unset, so receiveTime is shown instead.
            if (doctorNotice.getCreateTime() != 0) {
                noticeTime.setText(Utils.getShowTime(doctorNotice.getCreateTime()));
            } else {
                noticeTime.setText(Utils.getShowTime(doctorNotice.getReceiveTime()));
            }
        } else {
            noticeTitle.setText("");
            noticeTime.setText("");
        }
    }

    /**
     * 重新读取列表中每条追问的已读状态
     */
    private void showReadState() {
        // Read state is looked up by notifyId for each loaded notice.
        for (WendaAskAgain wendaAskAgain : list) {
            wendaAskAgain.setRead(DbUtils.getWendaAskAgainIsRead(wendaAskAgain.getNotifyId()));
        }
        for (int i = 0; i < interviews.size(); i++) {
            // Each follow-up is replaced by its stored copy so the row shows what the database now
            // holds; one not found there is kept as is.
            PublishMessageList stored = DbUtils.getPublishMessageList(interviews.get(i).getSubjectId());
            if (stored != null) {
                interviews.set(i, stored);
            }
        }
        // One redraw after both lists are updated.
        adapter.notifyDataSetChanged();
    }

    private void loadFromDataBase(int pageNo) {
        // Run in order: the follow-up page, done second, only ever turns "load more" on.
        new LoadWendaAskAgainTask().execute(pageNo);
        // Follow-ups load only when a current doctor user is known; otherwise only ask-again rows
        // appear.
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        if (userInfo != null) {
            // The did is read here on the main thread and handed to the task, which queries in the
            // background.
            new LoadPublishMessageListTask(userInfo.getDid()).execute(pageNo);
        }
    }

    class LoadPublishMessageListTask extends AsyncTask<Integer, Void, List<PublishMessageList>> {
        private String did;

        public LoadPublishMessageListTask(String did) {
            this.did = did;
        }

        @Override
        protected List<PublishMessageList> doInBackground(Integer... params) {
            // Reads only this doctor's follow-ups, page params[0] of size PAGESIZELOADBYDB.
            return DbUtils.getPublishMessageLists(did, params[0], PAGESIZELOADBYDB);
        }

        @Override
        protected void onPostExecute(List<PublishMessageList> publishMessageLists) {
            super.onPostExecute(publishMessageLists);
            // Example: 20 follow-ups after 5 ask-again rows turn load more on; 8 follow-ups leave
            // the ask-again loader's setting unchanged.
            if (publishMessageLists.size() == PAGESIZELOADBYDB) {
                xListView.setPullLoadEnable(true);
            }
            for (PublishMessageList publishMessageList : publishMessageLists) {
                // Each loaded row is merged into interviews through PatientFragment.replaceOrAdd
                // before sorting.
                PatientFragment.replaceOrAdd(interviews, publishMessageList);
            }
            // Sorted by PublishMessageList's natural order after each merge.
            Collections.sort(interviews);
            adapter.notifyDataSetChanged();
        }
    }

    class LoadWendaAskAgainTask extends AsyncTask<Integer, Void, List<WendaAskAgain>> {

        @Override
        protected List<WendaAskAgain> doInBackground(Integer... params) {
            // Unlike follow-ups, ask-again notices are read with no doctor filter.
            return DbUtils.getWendaAskAgainList(params[0], PAGESIZELOADBYDB);
        }

        @Override
        protected void onPostExecute(List<WendaAskAgain> wendaAskAgains) {
            super.onPostExecute(wendaAskAgains);
            // Example: 20 rows turn load more on, 7 rows turn it off.
            xListView.setPullLoadEnable(wendaAskAgains.size() == PAGESIZELOADBYDB);
            // Both spinners are stopped, since either pull refresh or load more may have started
            // this page.
            xListView.stopRefresh();
            xListView.stopLoadMore();
            addWithOutRepeat(wendaAskAgains);
            Collections.sort(list);
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Notices match by notifyId; one already in the list is kept.
     */
    private void addWithOutRepeat(List<WendaAskAgain> wendaAskAgains) {
        // list grows inside the loop, so a notifyId repeated within one batch is also added only
        // once.
        for (WendaAskAgain wendaAskAgain : wendaAskAgains) {
            boolean canAdd = true;
            for (WendaAskAgain old : list) {
                if (old.getNotifyId().equals(wendaAskAgain.getNotifyId())) {
                    canAdd = false;
                    break;
                }
            }
            if (canAdd) {
                list.add(wendaAskAgain);
            }
        }
    }

    /**
     * 新通知：刷新通知一栏；新追问：加入列表；本页的未读广播：重新读取通知一栏和已读状态
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new doctor notice changes only the notice bar.
            if (action.equals("socket_doctor_notice_action_sec")) {
                showDoctorNotice();
            } else if (action.equals("socket_doctor_wenda_ask_again_action_sec")) {
                // The pushed notice is merged like a one-row page, so a notice already loaded from
                // the database is not shown twice.
                WendaAskAgain wendaAskAgain = (WendaAskAgain) intent.getSerializableExtra("wendaAskAgain");
                if (wendaAskAgain != null) {
                    List<WendaAskAgain> newList = new ArrayList<WendaAskAgain>();
                    newList.add(wendaAskAgain);
                    addWithOutRepeat(newList);
                    // Re-sorted so the new notice takes its place in the list's natural order.
                    Collections.sort(list);
                    adapter.setNoDataLayoutVisbilityWhenNeed(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("doctor_interview_reply_sec") || action.equals("doctor_interview_detail_back")) {
                PublishMessageList publishMessageList = (PublishMessageList) intent.getSerializableExtra("publishMessageList");
                DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
                // Ignored unless the message's did matches the current doctor user.
                if (publishMessageList != null && userInfo != null && userInfo.getDid().equals(publishMessageList.getDid())) {
                    PatientFragment.replaceOrAdd(interviews, publishMessageList);
                    Collections.sort(interviews);
                    adapter.setNoDataLayoutVisbilityWhenNeed(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("interview_update")) {
                // Only follow-ups are cleared; page 0 of ask-again rows is read too, but its rows
                // are dropped as repeats by notifyId. The page index restarts, so a later load
                // more reads page 1.
                interviews.clear();
                currentPageNo = 0;
                loadFromDataBase(currentPageNo);
            } else {
                // Any other action delivered to this receiver re-reads the notice bar and the read
                // states.
                showDoctorNotice();
                showReadState();
            }
        }
    };

    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", MsgFragment.this.getClass());
        String[] actions = {"socket_doctor_notice_action_sec", "socket_doctor_wenda_ask_again_action_sec",
                "interview_update", "doctor_interview_reply_sec", "doctor_interview_detail_back"};
        UnReadCountUtils.onResume(lbm, intent, msgReceiver, actions, MsgFragment.this.getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once with the view and released with the fragment, so notices that arrive
        // while another screen is in front still reach the list.
        UnReadCountUtils.onPaused(lbm, msgReceiver, MsgFragment.class);
    }

    class WendaAskAgainAdapter extends CustomAdapter {
        private Activity mActivity;
        private DisplayImageOptions options = ImageLoaderUtils.customDisplayImageOptions(
                R.drawable.boy90, R.drawable.boy90);

        public WendaAskAgainAdapter(Activity activity, int imageResIdNoData, String textLabelNoData) {
            super(activity, imageResIdNoData, textLabelNoData);
            this.mActivity = activity;
        }

        @Override
        public int getCustomCount() {
            // Follow-ups come first, then ask-again notices; getCustomView and the click handler
            // use the same split.
            return interviews.size() + list.size();
        }

        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_msg, null);
                holder = new ViewHolder();
                holder.replyHead = (ImageView) convertView.findViewById(R.id.replyHead);
                holder.replyName = (TextView) convertView.findViewById(R.id.replyName);
                holder.replyTime = (TextView) convertView.findViewById(R.id.replyTime);
                holder.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
                holder.replyUnread = convertView.findViewById(R.id.replyUnread);
                holder.replyPics = (NoScrollGridView) convertView.findViewById(R.id.replyPics);
                holder.replyPics.setFocusable(false);
                // Created once per row view and bound to that row's own picUrl.
                holder.picAdapter = new PicAdapter4SubSubject(mActivity, holder.picUrl);
                holder.replyPics.setAdapter(holder.picAdapter);
                holder.replyPics.setOnItemClickListener(new ViewPicListener(mActivity, holder.picUrl));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < interviews.size()) {
                // 随访消息：标题带未读回复数，内容为最新回复
                PublishMessageList interview = interviews.get(position);
                ImageLoaderUtils.LoadImage(options, interview.getSubjectIcon(), holder.replyHead);
                int unRead = interview.getUnReadCount();
                // Example: a title T with 2 unread replies shows T(2) and the unread dot.
                holder.replyName.setText(unRead > 0 ? interview.getSubjectTitle() + "(" + unRead + ")" : interview.getSubjectTitle());
                holder.replyContent.setText(interview.getActiveContent());
                holder.replyTime.setText(Utils.getShowTime(interview.getActiveTime()));
                holder.replyUnread.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
                // A recycled row may still hold an ask-again notice's pictures, so they are
                // cleared and the grid hidden.
                holder.picUrl.clear();
                holder.replyPics.setVisibility(View.GONE);
                holder.picAdapter.notifyDataSetChanged();
                return convertView;
            }
            // Past the follow-ups, the position is shifted by interviews.size(); with 2
            // follow-ups, position 2 shows list item 0.
            WendaAskAgain wendaAskAgain = list.get(position - interviews.size());
            ImageLoaderUtils.LoadImage(options, wendaAskAgain.getJsonValue("headPic"), holder.replyHead);
            holder.replyName.setText(wendaAskAgain.getJsonValue("name"));
            holder.replyContent.setText(wendaAskAgain.getJsonValue("content"));
            // Same fallback as the notice bar: a createTime of 0 shows receiveTime.
            if (wendaAskAgain.getCreateTime() != 0) {
                holder.replyTime.setText(Utils.getShowTime(wendaAskAgain.getCreateTime()));
            } else {
                holder.replyTime.setText(Utils.getShowTime(wendaAskAgain.getReceiveTime()));
            }
            // The unread dot follows the read state, which showReadState refreshes.
            holder.replyUnread.setVisibility(wendaAskAgain.isRead() ? View.GONE : View.VISIBLE);
            // The list is refilled in place, since the grid adapter and its click listener hold it.
            holder.picUrl.clear();
            // Example: pics "a, ,b" yields a and b; blank parts and surrounding spaces are
            // dropped.
            for (String pic : wendaAskAgain.getJsonValue("pics").split(",")) {
                if (!Utils.isEmpty(pic.trim())) {
                    holder.picUrl.add(pic.trim());
                }
            }
            // The grid is hidden when no picture remains.
            holder.replyPics.setVisibility(holder.picUrl.isEmpty() ? View.GONE : View.VISIBLE);
            holder.picAdapter.notifyDataSetChanged();
            return convertView;
        }

        /**
         * One per row view, stored as its tag; its picUrl belongs to that row alone.
         */
        class ViewHolder {
            ImageView replyHead;
            TextView replyName;
            TextView replyTime;
            TextView replyContent;
            View replyUnread;
            NoScrollGridView replyPics;
            PicAdapter4SubSubject picAdapter;
            List<String> picUrl = new ArrayList<String>();
        }
    }
}
