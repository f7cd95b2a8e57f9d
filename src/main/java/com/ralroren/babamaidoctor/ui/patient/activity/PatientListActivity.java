/*
 * Lists the patients followed by the current doctor, with pull-to-refresh and paged loading. The
 * first load or a refresh asks for page 1 and replaces the list, while loading more asks for the
 * page after the last one the server confirmed and appends to it. ParamsKeeper holds the paging
 * state both paths share: currPage is the page being requested, realPage the page the server last
 * returned, and the server's hasNext flag turns load-more on or off. Tapping a row opens
 * PatientInfoActivity with that patient's uid.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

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
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理患者
 *
 */
public class PatientListActivity extends BaseActivity<JSONBaseEntity> {
	private ParamsKeeper params;
	private XListView listView;
	private PatientListAdapter adapter;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * Shared with the adapter; responses clear or append to it in place, then notify the adapter.
	 */
	private ArrayList<PatientList> list = new ArrayList<PatientList>();

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_patient_list);
		new TopbarBuilder.Builder(this, "管理患者").addBackFunction();

		params = new ParamsKeeper();

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports that another page exists.
		listView.setPullLoadEnable(false);
		adapter = new PatientListAdapter(this, R.drawable.my_fans_nodata, "暂无患者", list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!list.isEmpty() && position > 0){
					Intent intent = new Intent();
					intent.setClass(PatientListActivity.this, PatientInfoActivity.class);
					// position 0 is the list's header row: position 1 opens list.get(0).
					intent.putExtra("uid", list.get(position - 1).getUid());
					startActivity(intent);
				}
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// realPage is reset before the request, so a load-more that follows still builds
				// on page 1 even if this refresh fails.
				params.realPage = 1;
				params.currPage = params.realPage;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST, params.TransToMap(), REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Only currPage moves ahead here; realPage advances when the response arrives, so
				// a failed load retries the same page. For example, after page 2 loads, realPage
				// is 2 and the next request asks for 3.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST, params.TransToMap(), LOADMORE);
			}
		});

		initData();
	}

	private void initData() {
		params.realPage = 1;
		params.currPage = params.realPage;
		// The first load goes through request, while pulls use requestNoProcessBar.
		request(Common.DOCTORFOLLOWEDUSERLIST, params.TransToMap(), REFRESH);
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			Gson gson = new Gson();
			PatientEntity patientEntity = gson.fromJson(jsonString, PatientEntity.class);
			// A refresh replaces the contents rather than appending, then lets the adapter's
			// no-data view show if the result is empty.
			list.clear();
			list.addAll(patientEntity.getList());
			params.pageSize = patientEntity.getPage().getPageSize();
			params.realPage = patientEntity.getPage().getCurrPage();
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			listView.stopLoadMore();
			gson = new Gson();
			patientEntity = gson.fromJson(jsonString, PatientEntity.class);
			// A load-more appends the new page and updates hasNext, so the pull footer switches
			// off after the last page.
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			list.addAll(patientEntity.getList());
			params.pageSize = patientEntity.getPage().getPageSize();
			params.realPage = patientEntity.getPage().getCurrPage();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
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
	 * The token and doctor id are read from storage on every call; currPage is the only paging
	 * value sent.
	 */
	static class ParamsKeeper {
		private int currPage = 1;
		private int realPage = 1;
		private int pageSize = 20;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("currPage", "" + currPage);
			map.put("did", FileStorage.getInstance().getObjectValue("current_doc_manage", DoctorFunInfo.class).getDid());

			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * Row count and contents come from the shared list; the CustomAdapter base receives the
	 * no-data image and label.
	 */
	static class PatientListAdapter extends CustomAdapter {
		private Context mContext;
		private ArrayList<PatientList> list;
		
		/**
		 * Avatar placeholders chosen by sex: option1 when sex is "1", option2 for any other value.
		 */
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy120, R.drawable.boy120);
		private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.girl120, R.drawable.girl120);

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
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag and skips both inflation and the
			// findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(this.mContext, R.layout.activity_patient_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PatientList patientList = list.get(position);
			
			if(patientList.getSex().equals("1")){
				ImageLoaderUtils.LoadImage(option1, patientList.getUserIcon(), viewHolder.head);
			}else{
				ImageLoaderUtils.LoadImage(option2, patientList.getUserIcon(), viewHolder.head);
			}
			
			// The remark name is shown when set, otherwise the nickname.
			if(!Utils.isEmpty(patientList.getRemarkName())){
				viewHolder.name.setText(patientList.getRemarkName());
			}else{
				viewHolder.name.setText(patientList.getNickname());
			}
			
			return convertView;
		}

		class ViewHolder {
			public ImageView head;
			public TextView name;
		}
	}
}
