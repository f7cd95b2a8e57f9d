/*
 * Lets a doctor pick patients from a paged, pull-to-refresh list of followed users and hands the
 * picks to SendInterviewActivity. Paging state sits in a ParamsKeeper: refresh goes back to page
 * 1, load-more asks for the page after the last one the server confirmed, and onSuccessResponse
 * stores the returned page and whether more pages exist. Selection is a flag on each PatientList
 * row, shared with the adapter through the same list instance. howManySelected turns those flags
 * into "uid,name" strings, and setNextStatus styles the next button from their count. A local
 * "close_select_patient_list" broadcast finishes the screen once a message has been published.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;

public class SelectPatientListActivity extends BaseActivity<JSONBaseEntity> {
	private TextView select_all;
	private TextView next_label;
	private RelativeLayout next;
	private XListView listView;
	private PatientListAdapter adapter;
	/**
	 * Request type codes travel with each request and come back in onSuccessResponse, which uses
	 * them to choose between replacing the list and appending to it.
	 */
	private final static int REFRESH = 1;
	private final static int LOADMORE = 2;
	/**
	 * The adapter is given this same instance, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PatientList> list = new ArrayList<PatientList>();	
	private ParamsKeeper params;
	/**
	 * Set by the select-all toggle and cleared by any single-row tap, so the "全选" label shows only
	 * while no row has been toggled on its own since.
	 */
	private boolean isAllSelected;	
	/**
	 * Rebuilt by howManySelected on every change; this instance is what the next button sends as
	 * "uids".
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_select_patient_list);
		new TopbarBuilder.Builder(this, "选择患者").addBackFunction();
	
		params = new ParamsKeeper();		

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports that another page exists.
		listView.setPullLoadEnable(false);
		adapter = new PatientListAdapter(this, R.drawable.my_fans_nodata, "暂无患者", list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!list.isEmpty() && position > 0) {
					// A single tap drops the all-selected state even if every row ends up
					// selected, so the label switches to the count form.
					isAllSelected = false;
					// The list view's positions run one ahead of `list`: position 0 is the header
					// row and position 1 is `list` index 0. The isEmpty check keeps a tap on the
					// no-data row from indexing into an empty list.
					PatientList pl = list.get(position - 1);
					boolean isSelected = !pl.isSelected();
					pl.setSelected(isSelected);
					adapter.notifyDataSetChanged();

					setNextStatus(howManySelected());
				}
			}
		});
		
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Only currPage is sent, so both counters are reset to page 1 before requesting.
				params.realPage = 1;
				params.currPage = params.realPage;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST,
						params.TransToMap(), REFRESH);
			}

			@Override
			public void onLoadMore() {
				// realPage moves forward only when a response returns its currPage, so a failed
				// load-more asks for the same page again; after page 2 has loaded, realPage is 2
				// and this requests 3.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST,
						params.TransToMap(), LOADMORE);
			}
		});
		select_all = (TextView)findViewById(R.id.select_all);
		select_all.setOnClickListener(this);
		
		next_label = (TextView)findViewById(R.id.next_label);
		next = (RelativeLayout)findViewById(R.id.next);
		next.setOnClickListener(this);
		// Disabled until at least one row is selected; setNextStatus re-enables it.
		next.setClickable(false);
		// The first load uses the REFRESH type, so its response clears and fills the list exactly
		// as a pull-to-refresh would.
		initData();
		registerReceiver();	
		
	}	
	
	private void initData(){
		params.realPage = 1;
		params.currPage = params.realPage;
		request(Common.DOCTORFOLLOWEDUSERLIST,
				params.TransToMap(), REFRESH);		
	}
	
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_select_patient_list");
		lbm.registerReceiver(closeReceiver, intentFilter);
	}
	
	/**
	 * Uses the remark name when it is not empty and the nickname otherwise; uid 42 with an empty
	 * remark and nickname "A" gives "42,A". An empty list gives 0.
	 */
	private int howManySelected() {
		selectedList.clear();
		for(PatientList pl : list){
			if(pl.isSelected()){
				if(!Utils.isEmpty(pl.getRemarkName()))
					selectedList.add(pl.getUid() + "," +pl.getRemarkName());
				else{
					selectedList.add(pl.getUid() + "," +pl.getNickname());
				}
			}
		}
		return selectedList.size();
	}

	/**
	 * Zero selected greys out and disables the button; otherwise it turns red, becomes clickable
	 * and shows either the all label or the count.
	 */
	private void setNextStatus(int size) {
		if (size == 0) {
			next_label.setTextColor(Color.rgb(152, 161, 164));
			next.setClickable(false);
			next_label.setText("下一步");
		} else {
			next_label.setTextColor(Color.rgb(218, 45, 47));
			next.setClickable(true);
			if (isAllSelected) {
				next_label.setText("下一步(全选)");
			} else {
				next_label.setText("下一步(已选择" + size + "人)");
			}
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("uids", selectedList);
			// Passed as the string "1" or "0", which is what the next screen compares against.
			intent.putExtra("isAll", isAllSelected ? "1" : "0");
			intent.setClass(SelectPatientListActivity.this, SendInterviewActivity.class);
			startActivity(intent);			
			break;
		case R.id.select_all:
			// The flags are toggled before recounting so the label reflects the new state.
			selectAllOrNot();
			setNextStatus(howManySelected());
			break;
		}
	}

	private void selectAllOrNot() {
		// Flips every loaded row to the same value, so a second press clears every row.
		isAllSelected = !isAllSelected;
		for (PatientList pl : list) {
			pl.setSelected(isAllSelected);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			// Clearing drops the old rows' selection; new rows get their flag from isAllSelected
			// in addLists.
			list.clear();
			Gson gson = new Gson();
			PatientEntity patientEntity = gson.fromJson(jsonString,
					PatientEntity.class);
			addLists(patientEntity.getList());

			params.pageSize = patientEntity.getPage().getPageSize();// 初始化需要
			params.realPage = patientEntity.getPage().getCurrPage();
			// Load-more is enabled only when the server says there is a next page.
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			
			setNextStatus(howManySelected());
			break;
		case LOADMORE:
			listView.stopLoadMore();
			gson = new Gson();
			patientEntity = gson.fromJson(jsonString, PatientEntity.class);
			// Unlike REFRESH, the new rows are appended without clearing the list.
			params.realPage = patientEntity.getPage().getCurrPage();
			listView.setPullLoadEnable(patientEntity.getPage().isHasNext());
			addLists(patientEntity.getList());
			params.pageSize = patientEntity.getPage().getPageSize();
			adapter.notifyDataSetChanged();
			setNextStatus(howManySelected());
			
			break;
		}

	}

	/* 初始化或者刷新 @ 需要考虑不同状态下全选状态是否打开 */
	private void addLists(List<PatientList> plist) {
		// Each incoming row takes the current select-all state, so rows loaded while all are
		// selected arrive already checked.
		for (PatientList pl : plist) {
			pl.setSelected(isAllSelected);
		}
		list.addAll(plist);
	}

	/**
	 * currPage is the page being requested; realPage is the last page the server returned.
	 */
	static class ParamsKeeper {
		private int currPage = 1;
		private int realPage = 1;
		private int pageSize = 20;

		/**
		 * Builds the request with the stored token, currPage and the current doctor's did, then
		 * passes it through PUtils.requestMapParam4Http.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("currPage", currPage + "");
			map.put("did", FileStorage.getInstance().getObjectValue("current_doc_manage",
					DoctorFunInfo.class).getDid());

			return PUtils.requestMapParam4Http(map);
		}

	}

	/**
	 * SendInterviewActivity sends this broadcast after a successful publish, so this screen closes
	 * along with it.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	

	static class PatientListAdapter extends CustomAdapter {

		private Context mContext;
		private ArrayList<PatientList> list;
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120,
				R.drawable.boy120);
		private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120,
				R.drawable.girl120);

		public PatientListAdapter(Context context, int imageResIdNoData,
				String textLabelNoData, ArrayList<PatientList> list) {
			super(context, imageResIdNoData, textLabelNoData);
			this.mContext = context;
			this.list = list;

		}

		@Override
		public int getCustomCount() {
			return list.size();
		}

		@Override
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row's ViewHolder from its tag, so it only looks up child views
			// when it inflates a new row.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.activity_select_patient_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.check_img = (ImageView)convertView.findViewById(R.id.check_img);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PatientList pl = list.get(position);
			viewHolder.check_img.setImageResource(pl.isSelected() ? R.drawable.family_checked_yes : R.drawable.family_checked_no);
			// With an icon, the placeholder is chosen by sex: "1" uses the boy image and any other
			// value the girl image. Without an icon, the boy image is shown directly.
			if (pl.getUserIcon() != null) {				
				if (pl.getSex().equals("1")) {
					ImageLoaderUtils.LoadImage(option1, pl.getUserIcon(), viewHolder.head);					
				} else {
					ImageLoaderUtils.LoadImage(option2, pl.getUserIcon(), viewHolder.head);
				}
			} else {
				viewHolder.head.setImageResource(R.drawable.boy120);
			}
			
			if (!Utils.isEmpty(pl.getRemarkName())) {
				viewHolder.name.setText(pl.getRemarkName());
			} else {
				viewHolder.name.setText(pl.getNickname());
			}
			
			// Both branches set the margin because recycled rows keep the last value: the final
			// row's divider runs full width, while the others are inset by 15dp.
			if(position == list.size()-1){
				((RelativeLayout.LayoutParams)viewHolder.line.getLayoutParams()).leftMargin = 0;
			}else{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.line.getLayoutParams();
				lp.leftMargin = Utils.dip2px(mContext, 15);
			}
						
			return convertView;
		}

		class ViewHolder {
			public ImageView check_img;
			public ImageView head;
			public TextView name;
			public View line;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration done in initView.
		lbm.unregisterReceiver(closeReceiver);
	}
}
