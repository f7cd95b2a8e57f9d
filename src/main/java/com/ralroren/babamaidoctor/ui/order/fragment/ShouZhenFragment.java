/*
 * Shows records of type "3" as a list that pages 40 rows at a time from the local database, using
 * a background task whose results are merged into the adapter's list without duplicates.
 * Pull-to-refresh clears the list and reloads from page 0, and load-more asks for the next page. A
 * "seckill_add_success" broadcast re-reads one record by subjectId, replaces or appends it, and
 * re-sorts the list. The inflated view is built once and reused on later onCreateView calls.
 * Tapping a row opens CaseShouZhenActivity.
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
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首诊Fragment
 */
public class ShouZhenFragment extends BaseFragment4Support<JSONBaseEntity> {
    /**
     * Kept across onCreateView calls so the list, adapter and listeners are set up only once.
     */
    private View view;
    /**
     * Backing list handed to the adapter. Both addWithOutRepeat and replaceOrAddNewSubjectIndex
     * only add entries whose type is "3".
     */
    public List<SubjectIndex> subjectIndexList = new ArrayList<>();
    private ServiceAdapter adapter;
    private XListView xListView;
    /**
     * Page index passed to the database query. It starts at 0, refresh resets it to 0, and
     * load-more increments it.
     */
    private int currentPageNo;
    /**
     * Rows per database page. A result of exactly this size is taken to mean another page may
     * exist.
     */
    private static final int PAGESIZELOADBYDB = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            initLoadProgressDialog();
            // 注册广播
            registerReceiver();
            view = inflater.inflate(R.layout.fragment_service_tab, null);
            xListView = (XListView) view.findViewById(R.id.listView);
            // Load-more stays off until onPostExecute sees a full page.
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
            adapter = new ServiceAdapter(getActivity(), subjectIndexList, R.drawable.u_service_default, "暂无首诊订单");
            xListView.setAdapter(adapter);
            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is ignored and position p maps to list index p-1. The size check
                    // covers taps when nothing is loaded.
                    if (position == 0 || subjectIndexList.size() == 0) {
                        return;
                    }
                    SubjectIndex si = subjectIndexList.get(position - 1);
                    if (si.getType().equals("3")) {
                        Intent inte = new Intent(FragmentTabActivity.getInstance(), CaseShouZhenActivity.class);
                        // The target activity receives type "2" and an AddInfo built from the
                        // tapped row.
                        inte.putExtra("type", "2");
                        inte.putExtra("addInfo", new AddInfo(si));
                        startActivity(inte);
                    }
                }
            });
            xListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // The list is cleared before reloading because addWithOutRepeat skips rows
                    // already present, so re-read rows would otherwise never be refreshed.
                    subjectIndexList.clear();
                    adapter.notifyDataSetChanged();
                    currentPageNo = 0;
                    loadSubjectIndexFromDataBase(currentPageNo);
                }

                @Override
                public void onLoadMore() {
                    currentPageNo++;
                    loadSubjectIndexFromDataBase(currentPageNo);
                }
            });
            // First load, page 0.
            loadSubjectIndexFromDataBase(currentPageNo);
        } else {
            // On reuse the cached view may still be attached to its old parent. A View can have
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;

    }

    private void loadSubjectIndexFromDataBase(int currentPageNo) {
        // A new task is created per load because an AsyncTask instance can be executed only once.
        LoadSubjectIndexTask loadSubjectIndexTask = new LoadSubjectIndexTask();
        loadSubjectIndexTask.execute(currentPageNo);
    }

    class LoadSubjectIndexTask extends AsyncTask<Integer, Void, List<SubjectIndex>> {
        @Override
        protected List<SubjectIndex> doInBackground(Integer... params) {
            List<SubjectIndex> subjectIndexListRet = DbUtils.getSubjectIndexList(params[0], PAGESIZELOADBYDB);
            return subjectIndexListRet;
        }

        @Override
        protected void onPostExecute(List<SubjectIndex> subjectIndexs) {
            super.onPostExecute(subjectIndexs);
            // Paging is decided on the raw row count before filtering. For example, 40 rows of
            // which only 10 are type "3" still enables load-more, while 17 rows disables it.
            if (subjectIndexs.size() == PAGESIZELOADBYDB) {
                xListView.setPullLoadEnable(true);
            } else {
                xListView.setPullLoadEnable(false);
            }
            // This runs for both refresh and load-more results.
            xListView.stopRefresh();
            addWithOutRepeat(subjectIndexs);
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends each row of type "3" that the list does not already contain, keeping the incoming
     * order. contains relies on SubjectIndex equality, and the elapsed time is logged.
     */
    private void addWithOutRepeat(List<SubjectIndex> subjectIndexs) {
        long startTime = System.currentTimeMillis();
        int size = subjectIndexs.size();
        for (int i = 0; i < size; i++) {
            SubjectIndex si = subjectIndexs.get(i);
            if (si.getType().equals("3") && !subjectIndexList.contains(si)) {
                subjectIndexList.add(si);
            }
        }
        long endTime = System.currentTimeMillis();
        ULog.e("addWithOutRepeat---lasts", (endTime - startTime) + "");

    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. The record is looked up again by its subjectId so the
            // list shows its current database state.
            if (action.equals("seckill_add_success")) {
                String subjectId = intent.getStringExtra("subjectId");
                SubjectIndex newSubjectIndex = DbUtils.getSubjectIndex(subjectId);
                replaceOrAddNewSubjectIndex(newSubjectIndex);
                adjustSubjectIndexList();

            }
        }
    };
    /**
     * Clears the unread count of the row whose subjectId matches the intent extra and redraws. The
     * loop stops at the first match, a null entry, or a missing extra.
     */
    private BroadcastReceiver notifyReadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (SubjectIndex si : subjectIndexList) {
                if (si == null || intent.getStringExtra("subjectId") == null) {
                    break;
                }
                if (si.getSubjectId().equals(intent.getStringExtra("subjectId"))) {
                    si.setNumCount(0);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Hands the receiver, the listened actions (only "seckill_add_success") and an intent carrying
     * action "com.ralroren.unread" and this class to UnReadCountUtils.onResume. onDestroy undoes
     * this with onPaused.
     */
    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", getClass());
        String[] actions = new String[]{"seckill_add_success"};
        UnReadCountUtils.onResume(lbm, intent, msgReceiver, actions, getClass());
    }

    /**
     * Matching is by subjectId. A match is removed and re-added at the end only if it is still
     * type "3", so a record whose type changed drops out. Returning right after remove avoids
     * continuing the for-each over a modified list, which would throw
     * ConcurrentModificationException.
     */
    private void replaceOrAddNewSubjectIndex(SubjectIndex newSubjectIndex) {
        for (SubjectIndex sI : subjectIndexList) {
            if (sI.getSubjectId().equals(newSubjectIndex.getSubjectId())) {
                subjectIndexList.remove(sI);
                if (newSubjectIndex.getType().equals("3")) {
                    subjectIndexList.add(newSubjectIndex);
                }
                return;
            }
        }
        if (newSubjectIndex.getType().equals("3")) {
            subjectIndexList.add(newSubjectIndex);
        }
    }

    private void adjustSubjectIndexList() {
        // Ordering comes from SubjectIndex's own compareTo, which corrects the end-of-list
        // position of newly added rows.
        Collections.sort(subjectIndexList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreateView.
        UnReadCountUtils.onPaused(lbm, msgReceiver, ShouZhenFragment.class);
        ULog.e("AddFragment", "onDestroy");
    }
}
