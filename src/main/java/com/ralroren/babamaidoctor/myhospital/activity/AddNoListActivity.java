/*
 * Shows a paged, pull-to-refresh list of add-number orders for the current doctor and one cycle,
 * fetched from Common.SELDOCTORJIAHAOLIST. initView wires refresh and load-more callbacks that set
 * the page fields in ParamsKeeper and send requests tagged REFRESH or LOADMORE. Replies arrive in
 * onSuccessResponse for the first load or onSuccessResponseNoProcessBar afterwards, and each row
 * is stamped with details from the launching intent. An empty result is kept as a single
 * placeholder AddInfo with noData set, which the adapter and click handler check. A broadcast
 * carrying an orderId removes that row, and its receiver lives from initView until onDestroy.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AddEntity;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNoListActivity extends BaseActivity<AddEntity> {

	private XListView listView;
	private List<AddInfo> list = new ArrayList<AddInfo>();
	private AddNoListAdapter adapter;
	private LinearLayout logBack;
	/**
	 * Paging state: currPage is the page being requested, realPage the last page the server
	 * confirmed.
	 */
	private ParamsKeeper mParam;
	private Intent intent;

	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * True while list holds only the empty-state placeholder row.
	 */
	private boolean noData;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_add_nolist);
		logBack = (LinearLayout) findViewById(R.id.login_return);
		listView = (XListView) findViewById(R.id.add_no_listview);
		intent = getIntent();
		// Must come after intent is assigned, because ParamsKeeper's cycleId initializer reads
		// intent.
		mParam = new ParamsKeeper();
		adapter = new AddNoListAdapter();
		listView.setAdapter(adapter);
		// Load-more stays off until a reply shows a full page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new com.ralroren.ralroren.view.xlistview.XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mParam.realPage = 1;
				mParam.currPage = mParam.realPage;
				requestNoProcessBar(Common.SELDOCTORJIAHAOLIST,
						mParam.TransToMap(), AddEntity.class, REFRESH);

			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last confirmed one, e.g. realPage 2 gives currPage
				// 3; realPage only advances on success, so a failed load retries the same page.
				mParam.currPage = mParam.realPage + 1;
				requestNoProcessBar(Common.SELDOCTORJIAHAOLIST,
						mParam.TransToMap(), AddEntity.class, LOADMORE);

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (noData) {
					return;
				}
				// position 0 is the list header
				if (position == 0) {
					return;
				}
				Intent intent = new Intent();
				// Subtracting one maps the adapter position back to a list index: position 1 opens
				// list.get(0).
				intent.putExtra("addInfo", (Serializable) list.get(position - 1));
				intent.putExtra("intentflag", "add");
				intent.setClass(AddNoListActivity.this, AddNoActivity.class);
				startActivity(intent);
			}
		});

		initLoadProgressDialog();
		logBack.setOnClickListener(this);
		// The first load uses request, so its reply comes through onSuccessResponse, which handles
		// only REFRESH.
		request(Common.SELDOCTORJIAHAOLIST, mParam.TransToMap(),
				AddEntity.class, REFRESH);
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("addno_item_has_changed");
		lbm.registerReceiver(addnoHasChangedReceiver, intentFilter);
	}

	@Override
	public void pressEvent(int id) {
		switch (id) {
		case R.id.login_return:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccessResponse(AddEntity t, int tag) {
		super.onSuccessResponse(t, tag);
		switch (tag) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			mParam.pageSize = t.getPage().getPageSize();
			// A short page means there is nothing more: with pageSize 10, 7 rows disable load-more
			// and 10 rows enable it.
			if (list.size() < mParam.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			
			// A placeholder keeps the adapter count at 1 so the empty layout shows;
			// copyIntentDetails is not run on it.
			if(list.size()==0){
				noData = true;
				list.add(new AddInfo());
			}else{
				noData = false;
				copyIntentDetails(list);
			}
			// realPage comes from the server's reply rather than from currPage.
			mParam.realPage = t.getPage().getCurrPage();
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			break;
		}
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(AddEntity t, int tag) {
		super.onSuccessResponseNoProcessBar(t, tag);
		switch (tag) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			mParam.pageSize = t.getPage().getPageSize();
			if (list.size() < mParam.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			if(list.size()==0){
				noData = true;
				list.add(new AddInfo());
			}else{
				noData = false;
				copyIntentDetails(list);
			}
			mParam.realPage = t.getPage().getCurrPage();
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			break;
		// New rows are stamped before being appended; noData is not changed here.
		case LOADMORE:
			List<AddInfo> more = t.getList();
			copyIntentDetails(more);
			list.addAll(more);
			// Compares against the pageSize taken from the last refresh reply.
			if (more.size() < mParam.pageSize) {
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			mParam.realPage = t.getPage().getCurrPage();
			listView.stopLoadMore();
			break;
		}
	}
	
	/**
	 * Each load path copies dateap, address and starttime from the launching intent into each
	 * row; starttime becomes "1" when the extra is absent.
	 */
	private void copyIntentDetails(List<AddInfo> rows) {
		for (AddInfo addInfo : rows) {
			addInfo.setAddAp(intent.getStringExtra("dateap"));
			addInfo.setHospital(intent.getStringExtra("address"));
			addInfo.setSeetime(intent.getLongExtra("starttime", 1)+"");
		}
	}

	/**
	 * Field initializers run once, at construction, so token and cycleId are fixed for the
	 * activity's life; did is read from storage on every TransToMap call.
	 */
	class ParamsKeeper {
		/** 用户token */
		public String token = FileStorage.getInstance().getValue("token");
		/** 页 */
		public int currPage = 1;
		public int realPage = 1;
		public String cycleId = intent.getStringExtra("cycleId");
		/**
		 * Placeholder value until the first reply supplies the real page size.
		 */
		public int pageSize = 1;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
			map.put("currPage", currPage + "");
			map.put("cycleId", cycleId);
			// The map is passed through PUtils.requestMapParam4Http, and that result is what gets
			// sent.
			return PUtils.requestMapParam4Http(map);
		}
	}

	class AddNoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// In the empty state the placeholder layout is inflated fresh each time, ignoring
			// convertView, and dividers are hidden.
			if (noData) {
				convertView = View.inflate(AddNoListActivity.this,R.layout.activity_noaddno_item, null);
				listView.setDividerHeight(0);
			} else {
				listView.setDividerHeight(2);
				ViewHolder holder = null;
				// A recycled view that is a RelativeLayout is replaced by a newly inflated row
				// instead of having its tag cast to ViewHolder.
				if (convertView == null || convertView instanceof RelativeLayout) {
					holder = new ViewHolder();
					convertView = ViewGroup.inflate(AddNoListActivity.this,R.layout.view_add_no_listview_item, null);

					holder.patient_head = (RoundImageView) convertView.findViewById(R.id.patient_head);
					holder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
					holder.patient_sex = (TextView) convertView.findViewById(R.id.patient_sex);
					holder.patient_age = (TextView) convertView.findViewById(R.id.patient_age);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.status = (TextView) convertView.findViewById(R.id.status);
					holder.price = (TextView) convertView.findViewById(R.id.price);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AddInfo addInfo = list.get(position);
				if (!Utils.isEmpty(addInfo.getUserHeadPic())) {
					ImageLoaderUtils.LoadImage(addInfo.getUserHeadPic(),holder.patient_head, R.drawable.boy120,R.drawable.boy120);
				} else {
					holder.patient_head.setImageResource(R.drawable.boy120);
				}
				holder.patient_name.setText(addInfo.getUserName());
				if (!Utils.isEmpty(addInfo.getUserSex())) {
					// "0" shows 女; any other non-empty value shows 男.
					holder.patient_sex.setText(addInfo.getUserSex().equals("0") ? "女": "男");
				} else {
					holder.patient_sex.setText("");
				}
				// A null age shows nothing, otherwise the number followed by 岁.
				holder.patient_age.setText(addInfo.getUserAge() == null ? "": addInfo.getUserAge() + "岁");
				holder.time.setText(Utils.getYTDHrsTime(addInfo.getOrderCreateTime()));
				// The price is prefixed with the ￥ sign.
				holder.price.setText("￥" + addInfo.getTotalPrice().toString());
			}
			return convertView;
		}

		class ViewHolder {
			RoundImageView patient_head;
			TextView patient_name;
			TextView patient_sex;
			TextView patient_age;
			TextView time;
			TextView status;
			TextView price;
		}
	}
	
	/**
	 * Removes the first row whose orderId matches; rows with a null orderId are skipped. The break
	 * after removal is required, because continuing the for-each over a modified ArrayList would
	 * throw ConcurrentModificationException.
	 */
	public void removeItem(String orderId){
		for (AddInfo addInfo : list) {
			if (addInfo.getOrderId() != null ) {
				if (orderId.equals(addInfo.getOrderId())) {
					list.remove(addInfo);
					
					// Removing the last real row switches to the empty-state placeholder, matching
					// the refresh handling.
					if(list.size()==0){
						noData = true;
						list.add(new AddInfo());
					}
					
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Registered for "addno_item_has_changed" in registerReceiver; each broadcast removes the row
	 * named by its orderId extra.
	 */
	private BroadcastReceiver addnoHasChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String orderId = intent.getStringExtra("orderId");
			removeItem(orderId);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView so the receiver no longer calls removeItem after
		// this activity is gone.
		lbm.unregisterReceiver(addnoHasChangedReceiver);
	}
}
