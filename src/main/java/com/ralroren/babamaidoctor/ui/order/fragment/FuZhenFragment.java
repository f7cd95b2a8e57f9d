/*
 * Shows a pull-to-refresh list of subject index records of type "9", read from the local database
 * in pages of 40, and opens CaseFuZhenActivity when one is tapped. onCreateView builds the view
 * and list only once and reuses them later. Each page is read by a background AsyncTask whose
 * onPostExecute merges the rows into subjectIndexList, the list the adapter displays. msgReceiver
 * is registered through UnReadCountUtils when the view is first built and released in onDestroy.
 * It adds or replaces entries from broadcasts, then re-sorts the list.
 */
package com.ralroren.babamaidoctor.ui.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.adapter.ServiceAdapter;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.CaseFuZhenActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FuZhenFragment extends BaseFragment4Support<JSONBaseEntity> {


    private XListView xListView;
    private View view;
    public List<SubjectIndex> subjectIndexList = new ArrayList<SubjectIndex>();
    private ServiceAdapter adapter;
    /**
     * Rows asked for per database page; a page that comes back exactly this full is what enables
     * load-more.
     */
    private static final int PAGESIZELOADBYDB = 40;
    /**
     * Zero-based page index: refresh resets it to 0 and load-more adds 1.
     */
    private int currentPageNo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused when the fragment is shown again, so setup, the receiver
        // registration and the first load happen once per fragment instance.
        if (view == null) {
            initLoadProgressDialog();
            registerReceiver();
            view = inflater.inflate(R.layout.fragment_service_tab, null);
            xListView = (XListView) view.findViewById(R.id.listView);
            // Load-more stays off until onPostExecute sees a full page.
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
            adapter = new ServiceAdapter(getActivity(), subjectIndexList, R.drawable.u_service_default, "暂无复诊预约订单");
            xListView.setAdapter(adapter);
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                    // Position 0 is the list's leading row and is ignored, so item positions are
                    // offset by one: position 1 maps to index 0.
                    if (position == 0 || subjectIndexList.size() == 0) {
                        return;
                    }
                    SubjectIndex subjectIndex = subjectIndexList.get(position - 1);

                    if (subjectIndex.getType().equals("9")) {
                        Intent intent = new Intent(FragmentTabActivity.getInstance(), CaseFuZhenActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("addInfo", new AddInfo(subjectIndex));
                        startActivity(intent);
                    }

                }

            });
            xListView.setXListViewListener(new XListView
                    .IXListViewListener() {
                public void onRefresh() {
                    // The list is cleared before page 0 is reloaded, but the adapter only hears of
                    // it when the task finishes and calls notifyDataSetChanged.
                    subjectIndexList.clear();
                    currentPageNo = 0;
                    loadSubjectIndexFromDataBase(currentPageNo);
                }

                public void onLoadMore() {
                    // For example, after page 0 has loaded, load-more asks for page 1.
                    currentPageNo += 1;
                    loadSubjectIndexFromDataBase(currentPageNo);
                }
            });
            loadSubjectIndexFromDataBase(currentPageNo);

        } else {
            // A view can have only one parent, so the reused view is detached from its old
            // container before it is returned again.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    private void loadSubjectIndexFromDataBase(int currentPageNo) {
        LoadSubjectIndexTask loadSubjectIndexTask = new LoadSubjectIndexTask();
        loadSubjectIndexTask.execute(currentPageNo);
    }

    class LoadSubjectIndexTask extends AsyncTask<Integer, Void, List<SubjectIndex>> {

        @Override
        protected List<SubjectIndex> doInBackground(Integer... subjectIndexParams) {
            int pageNo = subjectIndexParams[0];
            return DbUtils.getSubjectIndexList(pageNo, PAGESIZELOADBYDB);
        }

        @Override
        protected void onPostExecute(List<SubjectIndex> subjectIndexs) {
            super.onPostExecute(subjectIndexs);
            // With 40 rows there may be more, so load-more is turned on; with 25 rows the table is
            // exhausted and it is turned off. If exactly 40 rows exist, the next page returns 0
            // rows and turns it off then.
            if (subjectIndexs.size() == PAGESIZELOADBYDB) {
                //有可能还有数据，打开加载更多功能
                xListView.setPullLoadEnable(true);
            } else {
                xListView.setPullLoadEnable(false);
            }
            xListView.stopRefresh();
            // The merge runs here on the UI thread, so subjectIndexList is only changed on that
            // thread.
            addWithOutRepeat(subjectIndexs);
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Appends in returned order only rows whose type is "9" and that are not already in the list,
     * as judged by contains and therefore SubjectIndex.equals. Each contains call scans the whole
     * list, so the elapsed milliseconds are logged.
     */
    private void addWithOutRepeat(List<SubjectIndex> subjectIndexs) {
        long startTime = System.currentTimeMillis();
        for (int i = 0, size = subjectIndexs.size(); i < size; i++) {
            SubjectIndex subjectIndex = subjectIndexs.get(i);
            if (subjectIndex.getType().equals("9") && !subjectIndexList.contains(subjectIndex)) {
                this.subjectIndexList.add(subjectIndex);
            }
        }
        long endTime = System.currentTimeMillis();
        ULog.e("addWithOutRepeat---lasts", ((endTime - startTime) + ""));
    }

    private BroadcastReceiver notifyReadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            for (SubjectIndex subjectIndex : subjectIndexList) {
                if (subjectIndex == null || intent.getStringExtra("subjectId") == null) {
                    break;
                }
                if (subjectIndex.getSubjectId().equals(intent.getStringExtra("subjectId"))) {
                    subjectIndex.setNumCount(0);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };


    /**
     * Hands msgReceiver, an intent with action "com.ralroren.unread" plus this class, and the
     * action list to UnReadCountUtils.onResume. UnReadCountUtils.onPaused in onDestroy is the
     * matching release.
     */
    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", FuZhenFragment.this.getClass());
        String[] actions = {"subsequent_seckill_success_action"};

        UnReadCountUtils.onResume(lbm, intent, msgReceiver, actions, FuZhenFragment.this.getClass());

    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This action carries a serialized SubjectIndex, and the message is ignored when that
            // extra is absent.
            if (action.equals("new_im_comming")) {
                SubjectIndex subjectIndex = (SubjectIndex) intent.getSerializableExtra("subjectIndex");
                if (subjectIndex != null) {
                    replaceOrAddNewSubjectIndex(subjectIndex);
                    adjustSubjectIndexList();
                }
            } else if (action.equals("subsequent_seckill_success_action")) {
                //复诊添加成功
                String subjectId = intent.getStringExtra("subjectId");
                // This action carries only the id, so the full record is read back from the
                // database before it is merged.
                SubjectIndex subjectIndex = DbUtils.getSubjectIndex(subjectId);
                replaceOrAddNewSubjectIndex(subjectIndex);
                adjustSubjectIndexList();
            }
        }
    };

    /**
     * Matches entries by subjectId. An existing match is removed and the new object is appended.
     * The method returns at once because changing the list while the for-each loop goes on would
     * throw ConcurrentModificationException. Appending moves the entry to the end, so callers
     * re-sort afterwards.
     */
    private void replaceOrAddNewSubjectIndex(SubjectIndex subjectIndex) {
        for (SubjectIndex tempSubjectIndex : subjectIndexList) {
            if (tempSubjectIndex.getSubjectId().equals(subjectIndex.getSubjectId())) {
                subjectIndexList.remove(tempSubjectIndex);
                subjectIndexList.add(subjectIndex);
                return;
            }
        }
        subjectIndexList.add(subjectIndex);
    }

    private void adjustSubjectIndexList() {

        // Uses the natural ordering of SubjectIndex to restore the list order after an entry is
        // appended at the end, then redraws.
        Collections.sort(subjectIndexList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases msgReceiver, matching the registration made when the view was built.
        UnReadCountUtils.onPaused(lbm, msgReceiver, FuZhenFragment.class);
        ULog.e("FuZhenFragment", "onDestroy");

    }


}
