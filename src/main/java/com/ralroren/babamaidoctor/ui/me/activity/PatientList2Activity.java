/*
 * Shows a doctor's patients in a pull-to-refresh list, and a tap on a patient opens that patient's
 * case history. initView wires the list to an adapter that shares the activity's ArrayList, then
 * requests the first page. Each request carries a REFRESH or LOADMORE tag, and the base class
 * hands that tag back to onSuccessResponse or onMInvalidate so each reply reaches the right
 * branch. ParamsKeeper holds the paging state: realPage is the last page the server confirmed, and
 * currPage is the page being asked for.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.PatientEntity;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.ui.patient.activity.CaseHostory2Activity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PatientList2Activity extends
		BaseActivity<JSONBaseEntity> {

	private XListView listView;
	/**
	 * The adapter keeps this same reference, so the contents are changed in place with clear and
	 * addAll and the field is never reassigned.
	 */
	private ArrayList<PatientList> list = new ArrayList<PatientList>();
	private PatientListAdapter adapter;
	private ParamsKeeper params;

	/**
	 * Passed as the type argument of each request and returned with its response or failure to
	 * pick the handling branch.
	 */
	private static final int REFRESH = 0x01;
	private static final int LOADMORE = 0x02;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_patient_list);
		new TopbarBuilder.Builder(this, "管理患者").addBackFunction();
		params  = new ParamsKeeper();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only when a response's page reports hasNext.
		listView.setPullLoadEnable(false);
		adapter = new PatientListAdapter(this, R.drawable.my_fans_nodata, "暂无患者", list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the header at position 0, a tap at position 3 opens list.get(2).
				if (!list.isEmpty() && position > 0) {
					Intent intent = new Intent();
					intent.setClass(PatientList2Activity.this,
							CaseHostory2Activity.class);
					// the list's refresh header takes position 0
					intent.putExtra("patient",
							(Serializable) list.get(position - 1));
					startActivity(intent);
				}
			}
		});
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 and sends only the token, while load-more
				// also sends currPage and did.
				params.realPage = 1;
				params.currPage = params.realPage;
				Map<String , String> map = new HashMap<String , String>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				request(Common.PATIENTLIST, PUtils.requestMapParam3Http(map), true, REFRESH);
				
			}
			
			@Override
			public void onLoadMore() {
				// realPage advances only when a reply arrives, so after a failed load-more the
				// next attempt asks for the same page again. For example, realPage 2 gives
				// currPage 3.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.PATIENTLIST, params.TransToMap(), LOADMORE);
				
			}
		});

		initData();
	}

	private void initData() {

			params.realPage = 1;
			params.currPage = params.realPage;
			Map<String , String> map = new HashMap<String , String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			request(Common.PATIENTLIST, PUtils.requestMapParam3Http(map), true, REFRESH);
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		
			case REFRESH:
			listView.stopRefresh();
			Gson gson = new Gson();
			PatientEntity patientEntity =gson.fromJson(jsonString, PatientEntity.class);
			// Clearing first makes a refresh replace the rows rather than add duplicates.
			list.clear();
			list.addAll(patientEntity.getList());
			params.pageSize = patientEntity.getPage().getPageSize();
			// The server's page number, not the requested currPage, becomes the base for the next
			// load-more.
			params.realPage = patientEntity.getPage().getCurrPage();
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
			
			case LOADMORE:
			listView.stopLoadMore();
			gson = new Gson();
			patientEntity =gson.fromJson(jsonString, PatientEntity.class);
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			// Unlike refresh, this appends the new page after the rows already shown.
			list.addAll(patientEntity.getList());
			params.pageSize = patientEntity.getPage().getPageSize();
			params.realPage = patientEntity.getPage().getCurrPage();
			adapter.notifyDataSetChanged();

		}
		
	}
	
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);

		// On failure only the matching indicator is stopped and the list is left as it was.
		switch (type) {
		
			case REFRESH:
				listView.stopRefresh();
				break;
				
			case LOADMORE:
				listView.stopLoadMore();
				break;

		}

	}
	
	/**
	 * Reads the activity's list directly, so getCustomCount and getCustomView always reflect the
	 * latest clear or addAll once notifyDataSetChanged runs.
	 */
	static class PatientListAdapter extends CustomAdapter {
		private Context mContext;
		private ArrayList<PatientList> list;
		/**
		 * option1 uses the boy placeholder and option2 the girl placeholder, both for loading and
		 * for failure.
		 */
		private DisplayImageOptions option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.boy120,
						R.drawable.boy120);
				private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120,
						R.drawable.girl120);
		
		public PatientListAdapter(Context mContext, int imageResIdNoData,
				String textLabelNoData, ArrayList<PatientList> list) {
			super(mContext, imageResIdNoData, textLabelNoData);
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}

		@Override
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered, and its ViewHolder is
			// kept in the tag to avoid repeated findViewById calls.
			if (convertView == null) {
				convertView = View
						.inflate(mContext,
								R.layout.activity_patient_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PatientList patientList = list.get(position);

			// Sex "1" gets the boy placeholder, and any other value gets the girl one.
			if (patientList.getSex().equals("1")) {
				ImageLoaderUtils.LoadImage(
						option1, patientList.getUserIcon(),
						viewHolder.head);
			}else {
				ImageLoaderUtils.LoadImage(
						option2, patientList.getUserIcon(),
						viewHolder.head);
			}
			
			// A remark name set by the doctor wins over the patient's nickname, which shows only
			// when the remark is empty.
			if (!Utils.isEmpty(patientList.getRemarkName())) {
				viewHolder.name.setText(patientList.getRemarkName());
			}else {
				viewHolder.name.setText(patientList.getNickname());
			}


			return convertView;
		}
		
		class ViewHolder {

			public ImageView head;
			public TextView name;

		}

	}
	
	
	static class ParamsKeeper{
		
		private int currPage = 1;
		private int realPage = 1;
		private int pageSize = 20;
		
		
		public ParamsKeeper(){
			
		}
		
		
		/**
		 * Builds the load-more parameters: the token, currPage as a decimal string and the did of
		 * the doctor stored under "current_doc_manage".
		 */
		public Map<String , String> TransToMap(){
			Map<String , String> map = new HashMap<String , String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("currPage", ""+currPage);
			map.put("did", FileStorage.getInstance().getObjectValue(
					"current_doc_manage", DoctorFunInfo.class).getDid());
			return PUtils.requestMapParam4Http(map);
		}
		
	}



}
