package com.ralroren.babamaidoctor.ui.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows subjects of type "2", which open in IMActivity. They are read 40 rows per page from the
 * local database and kept current from local broadcasts.
 */
public class NurseFragment extends BaseFragment4Support<JSONBaseEntity> {


    private XListView xListView;
    private View view;
    public List<SubjectIndex> subjectIndexList = new ArrayList<SubjectIndex>();
    private ServiceAdapter adapter;
    private static final int PAGESIZELOADBYDB = 40;
    private int currentPageNo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance. Receivers and the first load are therefore
        // set up once and not on every view recreation.
        if (view == null) {
            initLoadProgressDialog();
            registerReceiver();
            view = inflater.inflate(R.layout.fragment_service_tab, null);
            xListView = (XListView) view.findViewById(R.id.listView);
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
            adapter = new ServiceAdapter(getActivity(), subjectIndexList, R.drawable.u_service_default, "暂无在线调理订单");
            xListView.setAdapter(adapter);

            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                    // Row 0 carries no subject, so list item i appears at position i + 1.
                    if (position == 0 || subjectIndexList.size() == 0) {
                        return;
                    }
                    SubjectIndex subjectIndex = subjectIndexList.get(position - 1);

                    if (subjectIndex.getType().equals("2")) {
                        // The unread count is zeroed on the entry itself before the chat opens, so
                        // the badge is gone on the next redraw.
                        subjectIndex.setNumCount(0);
                        Intent intent = new Intent(FragmentTabActivity.getInstance(), IMActivity.class);
                        intent.putExtra("sessionId", subjectIndex.getSubjectId());
                        intent.putExtra("subjectType", "2");
                        intent.putExtra("imStatus", subjectIndex.getImStatus());
                        startActivity(intent);
                    }

                }

            });
            xListView.setXListViewListener(new XListView
                    .IXListViewListener() {
                public void onRefresh() {
                    // The adapter holds this same list object, so it is emptied in place before
                    // page 0 is reloaded.
                    subjectIndexList.clear();
                    currentPageNo = 0;
                    loadSubjectIndexFromDataBase(currentPageNo);
                }

                public void onLoadMore() {
                    currentPageNo += 1;
                    loadSubjectIndexFromDataBase(currentPageNo);

                }
            });
            loadSubjectIndexFromDataBase(currentPageNo);


        } else {
            // Android will not attach a view that still has a parent, so the cached view is
            // detached from its old container first.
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
            // Exactly 40 rows means another page may exist, so load-more is enabled. Fewer, say
            // 12, means the end and disables it.
            if (subjectIndexs.size() == PAGESIZELOADBYDB) {
                //有可能还有数据，打开加载更多功能
                xListView.setPullLoadEnable(true);
            } else {
                xListView.setPullLoadEnable(false);
            }
            xListView.stopRefresh();
            addWithOutRepeat(subjectIndexs);
            adapter.setNoDataLayoutVisbilityWhenNeed(true);
            adapter.notifyDataSetChanged();

        }
    }

    private void addWithOutRepeat(List<SubjectIndex> subjectIndexs) {
        long startTime = System.currentTimeMillis();
        for (int i = 0, size = subjectIndexs.size(); i < size; i++) {
            SubjectIndex subjectIndex = subjectIndexs.get(i);
            // Rows of other types are dropped, and rows equal to one already listed are skipped.
            // Because of this, a loaded page can add fewer than 40 entries.
            if (subjectIndex.getType().equals("2") && !subjectIndexList.contains(subjectIndex)) {
                this.subjectIndexList.add(subjectIndex);
            }
        }
        long endTime = System.currentTimeMillis();
        ULog.e("addWithOutRepeat---lasts", ((endTime - startTime) + ""));
    }

    private BroadcastReceiver notifyReadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Zeroes the unread count of the subject named by the "subjectId" extra. The loop
            // stops at the first match, at a null entry, or at once when the extra is missing.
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

    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", NurseFragment.this.getClass());
        // msgReceiver handles exactly these two actions. notifyReadedReceiver is registered on its
        // own just below.
        String[] actions = {"new_im_comming", "inquiry_seckill_add_success_action"};

        UnReadCountUtils.onResume(lbm, intent, msgReceiver, actions, NurseFragment.this.getClass());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralroren.doctor.nonewmessage_action");
        lbm.registerReceiver(notifyReadedReceiver, intentFilter);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("new_im_comming")) {
                SubjectIndex subjectIndex = (SubjectIndex) intent.getSerializableExtra("subjectIndex");
                if (subjectIndex != null) {
                    replaceOrAddNewSubjectIndex(subjectIndex);
                    adjustSubjectIndexList();
                }
            } else if (action.equals("inquiry_seckill_add_success_action")) {
                //问诊成功
                String subjectId = intent.getStringExtra("subjectId");
                SubjectIndex subjectIndex = DbUtils.getSubjectIndex(subjectId);
                replaceOrAddNewSubjectIndex(subjectIndex);
                adjustSubjectIndexList();
            }
        }
    };

    private void replaceOrAddNewSubjectIndex(SubjectIndex newSubjectIndex) {

        for (SubjectIndex subjectIndex : subjectIndexList) {
            if (subjectIndex.getSubjectId().equals(newSubjectIndex.getSubjectId())) {
                // The list is changed while being iterated, which is allowed only because the loop
                // is left at once.
                subjectIndexList.remove(subjectIndex);
                subjectIndexList.add(newSubjectIndex);
                return;
            }
        }
        subjectIndexList.add(newSubjectIndex);
    }

    private void adjustSubjectIndexList() {
        // Entries added or replaced by broadcasts land at the end, so sorting restores
        // SubjectIndex's natural order.
        Collections.sort(subjectIndexList);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receivers registered in onCreateView.
        UnReadCountUtils.onPaused(lbm, msgReceiver, NurseFragment.class);
        lbm.unregisterReceiver(notifyReadedReceiver);
        ULog.e("NurseFragment", "onDestroy");

    }

}
