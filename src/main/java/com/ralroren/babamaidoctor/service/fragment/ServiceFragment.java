/*
 * Shows the doctor's service sessions, each an index row joined with its add, inquiry or revisit
 * details and case record, all held in local database tables. The server's session list is fetched
 * at most once per ten minutes per process; otherwise the tables are read directly. A fetched list
 * goes to GetSubjectData, which writes index and detail rows off the main thread, requests a
 * medical record for each written row, then reads every table back. onPostExecute swaps the result
 * into serviceInfoList, and refreshDataBase binds it to the adapter. Broadcast receivers patch
 * that same list in place for new messages, new sessions and read notices.
 */
package com.ralroren.babamaidoctor.service.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.ServiceAdapter;
import com.ralroren.babamaidoctor.bean.ServiceInfoEntity;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.CacheSubjectEntity;
import com.ralroren.babamaidoctor.db.entity.CacheSubjectInfo;
import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.InquiryInfo;
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectAdd;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.db.entity.SubsequentInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.myhospital.activity.AddNoActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;
import com.ralroren.babamaidoctor.service.activity.ServiceHandledActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFragment extends BaseFragment4Support {

	public static final String TAG = "ServiceFragment";

	/**
	 * Request-type tags route each server response to its branch in onSuccessResponse or
	 * onSuccessResponseNoProcessBar: LOADSUBJECT for the first load, REFRESH for pull-to-refresh,
	 * LOADMEDICAL for case records.
	 */
	private final static int REFRESH = 4;

	/**
	 * Inflated once; later onCreateView calls detach it from its old parent and return the same
	 * view, so listeners and receivers are set up only on the first call.
	 */
	private View customview;
	
	private XListView listview;
	private ServiceAdapter adapter;
	private TextView service;
	
	/**
	 * One helper per table; the index table has one row per session, and the detail tables are
	 * matched to it by subjectId.
	 */
	private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<SubjectIndex>();
	private DbHelper<SubjectAdd> dbSubjectAdd = new DbHelper<SubjectAdd>();
	private DbHelper<SubjectRevisit> dbSubRevisit = new DbHelper<SubjectRevisit>();
	private DbHelper<SubjectInquiry> dbSubInquiry = new DbHelper<SubjectInquiry>();
	private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<CaseInfo>();
	
	private List<SubjectIndex> indexList = new ArrayList<SubjectIndex>();
	private List<SubjectAdd> addList = new ArrayList<SubjectAdd>();
	private List<SubjectRevisit> revisitList = new ArrayList<SubjectRevisit>();
	private List<SubjectInquiry> inquiryList = new ArrayList<SubjectInquiry>();
	private List<CaseInfo> caseInfoList = new ArrayList<CaseInfo>();
	/**
	 * Last session list from the server; set in the response handlers and read by GetSubjectData
	 * on its background thread.
	 */
	private List<CacheSubjectInfo> cacheSubList = new ArrayList<CacheSubjectInfo>();

	/**
	 * The adapter is given this very list instance, so clear, addAll and add followed by
	 * notifyDataSetChanged update the view. When no sessions exist it holds one blank entry and
	 * isNodata is true.
	 */
	private List<ServiceInfoEntity> serviceInfoList = new ArrayList<ServiceInfoEntity>();

	private Intent intent;

	/**
	 * Paging state; only currPage goes into the request, and both pages are reset to 1 before
	 * every request, while pageSize is taken from the response.
	 */
	class ParamsKeeper {
		private int currPage = 1;
		private int realPage = 1;
		private int pageSize = 1;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("currPage", "" + currPage);
			return PUtils.requestMapParam4Http(map);
		}
	}
	
	/**
	 * 10*60*1000 = 600000 ms. lastLoadSubject is static, so it is shared by every instance in the
	 * process; starting at 0 makes the first creation always ask the server.
	 */
	private static final long LOAD_SUBJECT_TIME = 10*60*1000;
	private static long lastLoadSubject = 0;
	private static final int LOADMORE = 5;
	private static final int LOADSUBJECT = 6;
	private static final int LOADMEDICAL = 7;
	private ParamsKeeper params;
	
	/**
	 * True while serviceInfoList holds only the blank placeholder; the click handler ignores taps
	 * then, and leaveNodata removes the placeholder before a real entry is added.
	 */
	private boolean isNodata = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (customview == null) {
			initLoadProgressDialog();
			initQueue(getActivity());
			
			params = new ParamsKeeper();

			customview = inflater.inflate(R.layout.fragment_service, null, false);
			listview = (XListView) customview.findViewById(R.id.listview);
			service = (TextView) customview.findViewById(R.id.textView1);
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(false);
			
			// Example: a load 5 minutes ago gives 300000 < 600000, so only the database is read.
			// The timestamp is set before the request is sent, so a failed request still holds off
			// the next server load for ten minutes.
			if(System.currentTimeMillis() - lastLoadSubject > LOAD_SUBJECT_TIME) {
				lastLoadSubject = System.currentTimeMillis();
				params.realPage = 1;
				params.currPage = params.realPage;
				volleyRequest(Common.CACHESUBJECTINFOURL, params.TransToMap(),
						CacheSubjectEntity.class, LOADSUBJECT);
			}else {
				// Database reads run in doInBackground; publishProgress moves showLoading onto the
				// main thread before the reads begin.
				new AsyncTask<Void, String, List<ServiceInfoEntity>>() {

					@Override
					protected List<ServiceInfoEntity> doInBackground(
							Void... params) {
						publishProgress();
						return getServiceData();
					}

					@Override
					protected void onPostExecute(List<ServiceInfoEntity> result) {
						super.onPostExecute(result);
						hideLoading();
						serviceInfoList.clear();
						serviceInfoList.addAll(result);
						refreshDataBase();
					}

					protected void onProgressUpdate(String... values) {
						super.onProgressUpdate(values);
						showLoading();
					}
				}.execute();
			}
			
			registerReceiver();

			service.setOnClickListener(this);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// List rows are offset by one: position 0 is skipped and position n maps to
					// entry n-1.
					if(position != 0 && !isNodata) {
						ServiceInfoEntity serviceInfo = serviceInfoList.get(position-1);
						String index = serviceInfo.getIndex().getServiceId();
						// serviceId "0", "1" and "2" come from goodsType "3", "2" and "5" in
						// getSubjectData.
						if (index.equals("0")) {
							intent = new Intent(getActivity(),
									AddNoActivity.class);
							intent.putExtra("intentflag", "service");
							intent.putExtra("addInfo", new AddInfo(serviceInfo.getAdd()));
							startActivity(intent);
						} else if (index.equals("1")) {
							// The unread count and dot are cleared only on the in-memory entry, so
							// the row shows as read on return; no database row is changed here.
							serviceInfo.getIndex().setNumCount(0);
							serviceInfo.getIndex().setShowPoint(false);
							if(serviceInfo.getInquiry() != null){
								FileStorage.getInstance().saveObjectValue("current_inquiry", new InquiryInfo(serviceInfo.getInquiry()));
							}
							FileStorage.getInstance().saveValue("imStatus", serviceInfo.getIndex().getImStatus());
							intent = new Intent(getActivity(),OnlineInquiryActivity.class);
							intent.putExtra("sessionId", serviceInfo.getIndex().getSubjectId());
							// subjectType "2" marks an inquiry and "5" a revisit, the same codes
							// as the goodsType values behind serviceId "1" and "2".
							intent.putExtra("subjectType", "2");
							startActivity(intent);
						} else if (index.equals("2")) {
							serviceInfo.getIndex().setNumCount(0);
							serviceInfo.getIndex().setShowPoint(false);
							if(serviceInfo.getRevisit() != null){
								FileStorage.getInstance().saveObjectValue("current_subsequent", new SubsequentInfo(serviceInfo.getRevisit()));
							}
							FileStorage.getInstance().saveValue("imStatus", serviceInfo.getIndex().getImStatus());
							intent = new Intent(getActivity(),OnlineInquiryActivity.class);
							intent.putExtra("sessionId", serviceInfo.getIndex().getSubjectId());
							intent.putExtra("subjectType", "5");
							startActivity(intent);
						}
					}
				}
			});

			listview.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// Resets to page 1 and uses the request without a progress bar, since the
					// list's pull header is already showing; the answer arrives in the REFRESH
					// case.
					params.realPage = 1;
					params.currPage = params.realPage;
					volleyRequestNoProcessBar(Common.CACHESUBJECTINFOURL,
							params.TransToMap(), CacheSubjectEntity.class,
							REFRESH);
				}

				@Override
				public void onLoadMore() {
					
				}
			});

		} else {
			((ViewGroup) customview.getParent()).removeView(customview);
		}
		return customview;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "  onCreate   ");
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.textView1:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ServiceHandledActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Handles the four actions passed to UnReadCountUtils.onResume in registerReceiver.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action.equals("new_im_comming")){
				SubjectIndex subjectIndex = (SubjectIndex) intent.getSerializableExtra("subjectIndex");
				// i is declared outside the loop so that after it, i equal to the list size means
				// no entry matched the incoming subjectId.
				int i=0;
				for(i=0;i<serviceInfoList.size();i++){
					SubjectIndex subIndex = serviceInfoList.get(i).getIndex();
					if(subIndex != null && subIndex.getSubjectId().equals(subjectIndex.getSubjectId())){
						subIndex.setNumCount(subjectIndex.getNumCount());
						subIndex.setShowPoint(true);
						serviceInfoList.get(i).setIndex(subjectIndex);
						break;
					}
				}
				// No matching entry: the session is built from the database and put at the top,
				// after the placeholder, if any, is removed.
				if(i>=serviceInfoList.size()){
					leaveNodata();
					serviceInfoList.add(0, getSingleServiceInfo(subjectIndex)); 
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}else if(action.equals("inquiry_seckill_add_success_action") || 
					action.equals("seckill_add_success")||
					action.equals("subsequent_seckill_success_action")){
				// A session created elsewhere is read back from the index table by subjectId; if
				// no row is found, the list is left unchanged.
				String subjectId = intent.getStringExtra("subjectId");
				List<SubjectIndex> iList = dbServiceIndex.queryForEq(SubjectIndex.class, "subjectId", subjectId);
				if(iList!=null && iList.size()>0){
					leaveNodata();
					serviceInfoList.add(0, getSingleServiceInfo(iList.get(0)));
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Zeroes the unread count of the entry whose subjectId matches the extra. The loop stops at a
	 * null entry, when the extra is missing, or at the first match.
	 */
	private BroadcastReceiver notifyReadedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			for(ServiceInfoEntity ServiceInfoEntity : serviceInfoList){
				if(ServiceInfoEntity == null || intent.getStringExtra("subjectId") == null){
					break;
				}
				if(ServiceInfoEntity.getIndex() != null && ServiceInfoEntity.getIndex().getSubjectId().equals(intent.getStringExtra("subjectId"))){
					ServiceInfoEntity.getIndex().setNumCount(0);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Built from the application instance rather than the activity, so it does not depend on which
	 * activity holds the fragment.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	
	/**
	 * msgReceiver is registered through UnReadCountUtils.onResume with the action list and this
	 * class. notifyReadedReceiver is registered directly. onDestroy undoes both, so they live as
	 * long as the fragment, not its view.
	 */
	private void registerReceiver(){
		Intent intent = new Intent();
		intent.setAction("com.ralroren.unread");
		intent.putExtra("class",getClass());
		String[] actions = new String[]{"new_im_comming","inquiry_seckill_add_success_action","seckill_add_success","subsequent_seckill_success_action"};
		UnReadCountUtils.onResume(lbm, intent, msgReceiver, actions, getClass());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralroren.doctor.nonewmessage_action");
		lbm.registerReceiver(notifyReadedReceiver, intentFilter);
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		if (type == LOADSUBJECT) {
			cacheSubList = ((CacheSubjectEntity) t).getList();
			params.pageSize = ((CacheSubjectEntity) t).getPage().getPageSize();
			new GetSubjectData().execute("");
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		// REFRESH stops the pull header before the database task starts. LOADMEDICAL builds a
		// CaseInfo and stores it only when isValid is "1", using caseId as the match key so repeat
		// answers add no second row.
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			cacheSubList = ((CacheSubjectEntity) t).getList();
			params.pageSize = ((CacheSubjectEntity) t).getPage().getPageSize();
			listview.stopRefresh();
			new GetSubjectData().execute("");
			break;
		case LOADMORE:
			listview.stopLoadMore();
			cacheSubList = ((CacheSubjectEntity) t).getList();
			new GetSubjectData().execute("");
			break;
		case LOADMEDICAL:
			MedicalEntity medicalEntity = (MedicalEntity) t;
			CaseInfo  caseInfo = new CaseInfo(medicalEntity.getObj());
			if(medicalEntity.getObj().getIsValid().equals("1")){
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("caseId", caseInfo.getCaseId());
				dbCaseInfo.createIfNotExists(caseInfo,m);
			}
			break;

		}
	}

	/**
	 * Writes cacheSubList into the database, then returns the full joined list from
	 * getServiceData. The result replaces serviceInfoList on the main thread.
	 */
	class GetSubjectData extends AsyncTask<String, String, List<ServiceInfoEntity>> {

		@Override
		protected List<ServiceInfoEntity> doInBackground(String... params) {
			publishProgress();
			getSubjectData();
			return getServiceData();
		}

		@Override
		protected void onPostExecute(List<ServiceInfoEntity> result) {
			super.onPostExecute(result);
			hideLoading();
			serviceInfoList.clear();
			serviceInfoList.addAll(result);
			refreshDataBase();
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			showLoading();
		}
		
		/**
		 * Maps goodsType to serviceId ("2" to "1", "5" to "2", "3" to "0") and creates an index
		 * row plus a matching detail row, each matched on subjectId. The where map is reused, its
		 * subjectId overwritten each pass.
		 */
		private void getSubjectData(){
			String serviceId = "";
			Map<String, Object> where = new HashMap<String, Object>();
			for(CacheSubjectInfo info : cacheSubList){
				if(info.getGoodsType().equals("2")){
					serviceId = "1";
				}else if(info.getGoodsType().equals("5")){
					serviceId = "2";
				}else if(info.getGoodsType().equals("3")){
					serviceId = "0";
				}
				
				where.put("subjectId", info.getSubjectId());
				SubjectIndex subIndex = new SubjectIndex(info, serviceId);
				int rowId = dbServiceIndex.createIfNotExists(subIndex, where);
				if(serviceId.equals("0")){
					SubjectAdd add = new SubjectAdd(info, serviceId);
					rowId = dbSubjectAdd.createIfNotExists(add, where);
				}else if(serviceId.equals("2")){
					SubjectRevisit re = new SubjectRevisit(info, serviceId);
					rowId = dbSubRevisit.createIfNotExists(re, where);
				}else if(serviceId.equals("1")){
					SubjectInquiry in = new SubjectInquiry(info, serviceId);
					rowId = dbSubInquiry.createIfNotExists(in, where);
				}
				// rowId holds the last createIfNotExists result, which is the detail-table call
				// for serviceId "0", "1" or "2". Whenever it is not -1, a medical record request
				// goes out and is answered under LOADMEDICAL.
				if(rowId != -1){
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", FileStorage.getInstance().getValue("token"));
					map.put("medicalId", info.getMedicalId());
					volleyRequestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class, LOADMEDICAL);
				}
			}
		}

	}

	/**
	 * Reads every index row, ordered on activityTime, and joins each with the first detail row
	 * sharing its subjectId. Inquiry and revisit entries also get the case row whose caseId equals
	 * the detail's medicalId. A missing detail or case row leaves that field null. The member
	 * lists serve only as scratch storage here.
	 */
	private List<ServiceInfoEntity> getServiceData() {
		List<ServiceInfoEntity> list = new ArrayList<ServiceInfoEntity>();
		indexList = dbServiceIndex.queryForAll(SubjectIndex.class, "activityTime", false);
		for(SubjectIndex index : indexList){
			ServiceInfoEntity sInfo = new ServiceInfoEntity();
			sInfo.setIndex(index);
			if(index.getServiceId().equals("0")){
				addList = dbSubjectAdd.queryForEq(SubjectAdd.class, "subjectId", index.getSubjectId());
				if(addList!=null && addList.size()>0){
					sInfo.setAdd(addList.get(0));
				}
			}else if(index.getServiceId().equals("1")){
				inquiryList = dbSubInquiry.queryForEq(SubjectInquiry.class, "subjectId", index.getSubjectId());
				if(inquiryList!=null && inquiryList.size()>0){
					sInfo.setInquiry(inquiryList.get(0));
					caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", inquiryList.get(0).getMedicalId());
					if(caseInfoList!=null && caseInfoList.size()>0){
						sInfo.setCaseInfo(caseInfoList.get(0));
					}
				}
			}else if(index.getServiceId().equals("2")){
				revisitList = dbSubRevisit.queryForEq(SubjectRevisit.class, "subjectId", index.getSubjectId());
				if(revisitList!=null && revisitList.size()>0){
					sInfo.setRevisit(revisitList.get(0));
					caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", revisitList.get(0).getMedicalId());
					if(caseInfoList!=null && caseInfoList.size()>0){
						sInfo.setCaseInfo(caseInfoList.get(0));
					}
				}
			}
				
			list.add(sInfo);
			}
		return list;
	}
	
	/**
	 * Performs the same join as getServiceData for a single index row, but uses local lists, so
	 * the member lists are untouched when a receiver calls it.
	 */
	private ServiceInfoEntity getSingleServiceInfo(SubjectIndex subjectIndex){
		ServiceInfoEntity sInfo = new ServiceInfoEntity();
		sInfo.setIndex(subjectIndex);
		if(subjectIndex.getServiceId().equals("0")){
			List<SubjectAdd> addList = dbSubjectAdd.queryForEq(SubjectAdd.class, "subjectId", subjectIndex.getSubjectId());
			if(addList!=null && addList.size()>0){
				sInfo.setAdd(addList.get(0));
			}
		}else if(subjectIndex.getServiceId().equals("1")){
			List<SubjectInquiry> inquiryList = dbSubInquiry.queryForEq(SubjectInquiry.class, "subjectId", subjectIndex.getSubjectId());
			if(inquiryList!=null && inquiryList.size()>0){
				sInfo.setInquiry(inquiryList.get(0));
				List<CaseInfo> caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", inquiryList.get(0).getMedicalId());
				if(caseInfoList!=null && caseInfoList.size()>0){
					sInfo.setCaseInfo(caseInfoList.get(0));
				}
			}
		}else if(subjectIndex.getServiceId().equals("2")){
			List<SubjectRevisit> revisitList = dbSubRevisit.queryForEq(SubjectRevisit.class, "subjectId", subjectIndex.getSubjectId());
			if(revisitList!=null && revisitList.size()>0){
				sInfo.setRevisit(revisitList.get(0));
				List<CaseInfo> caseInfoList = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", revisitList.get(0).getMedicalId());
				if(caseInfoList!=null && caseInfoList.size()>0){
					sInfo.setCaseInfo(caseInfoList.get(0));
				}
			}
		}
		return sInfo;
	}
	
	/**
	 * A no-op unless the placeholder is present; then it empties the list and clears the adapter's
	 * nodata flag so a real entry can be inserted alone.
	 */
	private void leaveNodata() {
		if (isNodata) {
			serviceInfoList.clear();
			isNodata = false;
			if (adapter != null) {
				adapter.setNodata(false);
			}
		}
	}
	
	/**
	 * An empty list gets one blank ServiceInfoEntity and isNodata set to true. For example, an
	 * empty result leaves size 1 and taps are ignored. The adapter is created and attached on the
	 * first call; later calls only update its flag and notify it.
	 */
	private void refreshDataBase() {
		if (serviceInfoList != null && serviceInfoList.size() > 0) {
			isNodata = false;
		}else{
			serviceInfoList.clear();
			serviceInfoList.add(new ServiceInfoEntity());
			isNodata = true;
		}
		if(adapter != null){
			adapter.setNodata(isNodata);
			adapter.notifyDataSetChanged();
		}else{
			adapter = new ServiceAdapter(getActivity(), serviceInfoList);
			adapter.setNodata(isNodata);
			listview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UnReadCountUtils.onPaused(lbm, msgReceiver, ServiceFragment.class);
		lbm.unregisterReceiver(notifyReadedReceiver);
		ULog.e("serviceFragment", "onDestroy");
	}

}
