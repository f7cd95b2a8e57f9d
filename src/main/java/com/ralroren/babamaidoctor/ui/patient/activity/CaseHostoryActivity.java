/*
 * Shows one patient's header (icon, nickname, sex, age) from a Patient4Present intent extra, above
 * a paged list of that patient's case records fetched from MEDICALLIST by pid. The first load goes
 * through request and answers in onSuccessResponse. Refresh and load-more go through
 * requestNoProcessBar and answer in onSuccessResponseNoProcessBar, with the REFRESH and MORE tags
 * choosing the handling. currentPage counts pages for load-more and is rolled back by
 * onMInvalidate when a load-more request fails. Tapping a record opens ViewCaseActivity with its
 * medicalId.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.ViewCaseActivity;
import com.ralroren.babamaidoctor.adapter.CaseHostoryListAdapter;
import com.ralroren.babamaidoctor.bean.CaseHostoryInfoEntity;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.Patient4Present;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class CaseHostoryActivity extends BaseActivity<JSONBaseEntity> implements
        XListView.IXListViewListener {
    /**
     * Request tags echoed back to the response and failure callbacks.
     */
    private static final int REFRESH = 1;
    private static final int MORE = 2;
    private Patient4Present patient;
    private LinearLayout listViewLayout, noCaseHostoryLayout;
    private RoundImageView head;
    private TextView personal_name, personal_sex, personal_age;
    private XListView listView;
    private CaseHostoryListAdapter adapter;

    /**
     * Page last requested. It is reset by refresh, incremented by load-more, and replaced by the
     * server's page on a MORE response.
     */
    private int currentPage = 1;
    private List<CaseInfo> caseInfoList = new ArrayList<CaseInfo>();

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_case_hostory);
        new TopbarBuilder.Builder(this, "患者病历").addBackFunction();
        listViewLayout = (LinearLayout) findViewById(R.id.patient_personal_layout);
        noCaseHostoryLayout = (LinearLayout) findViewById(R.id.patient_personal_no_layout);
        head = (RoundImageView) findViewById(R.id.personal_head);
        personal_name = (TextView) findViewById(R.id.personal_name);
        personal_sex = (TextView) findViewById(R.id.personal_sex);
        personal_age = (TextView) findViewById(R.id.personal_age);

        listView = (XListView) findViewById(R.id.patient_personal_listview);
        // Load-more is enabled only once a response reports hasNext.
        listView.setPullLoadEnable(false);
        adapter = new CaseHostoryListAdapter(this, caseInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and getCount()-1 are skipped, and the rest map to index position-1.
                // With 2 records getCount() is 4, so positions 1 and 2 are valid.
                if (position >= listView.getCount() - 1 || position == 0) {
                    return;
                }
                Intent intent = new Intent(CaseHostoryActivity.this, ViewCaseActivity.class);
                intent.putExtra("medicalId", caseInfoList.get(position - 1).getMedicalId());
                // Started without a result, so returning from the record never reloads this list.
                startActivity(intent);
            }
        });
        listView.setXListViewListener(this);

        init();
    }

    private void init() {
        // With no "patient" extra nothing is loaded, and the refresh and load-more callbacks
        // return at once.
        patient = (Patient4Present) getIntent().getSerializableExtra("patient");
        if (patient != null) {
            getCaseInfo(patient.getPid());
            fillInfo(patient);
        }
    }

    private void fillInfo(Patient4Present patient) {
        ImageLoaderUtils.LoadImage(patient.getUserIcon(), head, R.drawable.boy120,
                R.drawable.boy120);

        if (!Utils.isEmpty(patient.getNickname())) {
            personal_name.setText(patient.getNickname());
        } else {
            // Placeholder text when the nickname is empty.
            personal_name.setText("您的姓名");
        }
        // Only "1" shows male. Every other value, including empty, shows female.
        if (!Utils.isEmpty(patient.getSex()) && patient.getSex().equals("1")) {
            personal_sex.setText("男");
        } else {
            personal_sex.setText("女");
        }
        personal_age.setText(patient.getAge());
    }

    private void getCaseInfo(String patientId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patientId);
        // The first request carries no currPage and is sent with the progress dialog path,
        // answering in onSuccessResponse.
        request(Common.MEDICALLIST, PUtils.requestMapParam4Http(map),

        CaseHostoryInfoEntity.class, REFRESH);
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                // The list is replaced. An empty result shows the empty-state layout and leaves
                // load-more as it was.
                caseInfoList.clear();
                if (((CaseHostoryInfoEntity) t).getList() != null)
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                if (caseInfoList != null && caseInfoList.size() > 0) {
                    noCaseHostoryLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(((CaseHostoryInfoEntity) t).getPage().isHasNext());
                } else {
                    noCaseHostoryLayout.setVisibility(View.VISIBLE);
                    listViewLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                // A refresh ends any load-more in progress, takes hasNext from the page info, and
                // replaces the list with the new page.
                listView.stopLoadMore();
                listView.setPullLoadEnable(((CaseHostoryInfoEntity) t).getPage().isHasNext());
                caseInfoList.clear();
                if (((CaseHostoryInfoEntity) t).getList() != null) {
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Visibility of the list and empty-state layouts is left as the first load set it.
                listView.stopRefresh();
                break;
            case MORE:
                // A null list ends paging via stopLoadMoreAndEnd and keeps the incremented
                // currentPage. Otherwise the rows are appended and the server's page number is
                // adopted.
                if (((CaseHostoryInfoEntity) t).getList() != null) {
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                    currentPage = ((CaseHostoryInfoEntity) t).getPage().getCurrPage();
                    listView.setPullLoadEnable(((CaseHostoryInfoEntity) t).getPage().isHasNext());
                    adapter.notifyDataSetChanged();
                } else {
                    listView.stopLoadMoreAndEnd();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (patient == null) {
            listView.stopRefresh();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Every refresh starts over at page 1.
        currentPage = 1;
        map.put("currPage", "" + currentPage);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patient.getPid());
        requestNoProcessBar(Common.MEDICALLIST, PUtils.requestMapParam4Http(map),
                CaseHostoryInfoEntity.class, REFRESH);
    }

    @Override
    public void onLoadMore() {
        if (patient == null) {
            listView.stopLoadMore();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Incremented before the request. For example, page 2 becomes 3, and a failure in
        // onMInvalidate takes it back to 2.
        currentPage++;
        map.put("currPage", "" + currentPage);
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patient.getPid());
        requestNoProcessBar(Common.MEDICALLIST, PUtils.requestMapParam4Http(map),
                CaseHostoryInfoEntity.class, MORE);
    }

    @Override
    public void onMInvalidate(int m, int type) {
        super.onMInvalidate(m, type);
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                break;
            case MORE:
                currentPage--;
                listView.stopLoadMore();
                break;
            default:
                break;
        }
    }
}
