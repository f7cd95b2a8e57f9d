/*
 * Lists the orders for one doctor id as a paged pull-to-refresh list and opens a case screen
 * chosen by the tapped order's goods type. The id comes from the launching intent's "teacher"
 * extra when it is non-empty, otherwise from the logged-in user in DbUtils; the request map and
 * the click handler each make that choice afresh. initView stores the intent, builds the inner
 * OrderAdapter over the shared list and loads page one with REFRESH. Later refresh and load-more
 * calls go through requestNoProcessBar and return to the callback that switches on the same tags.
 * OrderAdapter draws each row and grows or hides a pool of label TextViews inside recycled rows.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.OrderEntity;
import com.ralroren.babamaidoctor.bean.rx.OrderInfo4show;
import com.ralroren.babamaidoctor.ui.home.activity.CaseFuZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseNurseActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity<OrderEntity> {
	private XListView listview;
	private OrderAdapter adapter;
	/**
	 * Launching intent, read by ParamsKeeper.TransToMap and the click handler, so it must be
	 * assigned before any request is built.
	 */
	private Intent intent;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private ParamsKeeper params = new ParamsKeeper();
	private List<OrderInfo4show> list = new ArrayList<OrderInfo4show>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_order);
		new TopbarBuilder.Builder(this, "所有订单").addBackFunction();
		intent = getIntent();
		// The empty-state image and text go to CustomAdapter; the adapter takes no list argument
		// because it reads the outer list field directly.
		adapter = new OrderAdapter(this, R.drawable.my_order_no_data, "您还没有订单");
		listview = (XListView) findViewById(R.id.order_listView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// A refresh goes back to page one.
						params.currPage = 1;
						params.realPage = 1;
						requestNoProcessBar(Common.LIST120,
								params.TransToMap(), OrderEntity.class, REFRESH);
					}

					@Override
					public void onLoadMore() {
						// Asks for the page after the last one the server confirmed; a failed load
						// leaves realPage unchanged, so a retry requests the same page.
						params.currPage = params.realPage + 1;
						requestNoProcessBar(Common.LIST120,
								params.TransToMap(), OrderEntity.class, LOADMORE);
					}
				});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and position n maps to list entry n-1.
				if(position == 0 || list.size() == 0) return;
				if (position > 0) {
					Intent intent = new Intent();
					// Every case screen opened from here receives type "2", whatever the goods
					// type.
					intent.putExtra("type","2");
					String did;
					// the teacher extra comes from the intent that opened this activity
					if(TextUtils.isEmpty(OrderActivity.this.intent.getStringExtra("teacher"))){
						did = DbUtils.getCurrentLoginFunInfo().getDid() ;
					}else{
						did = OrderActivity.this.intent.getStringExtra("teacher");
					}
					OrderInfo4show orderInfo =  list.get(position-1);
					// The goods type picks the screen: "2" opens CaseNurseActivity with subjectId,
					// "3" opens CaseShouZhenActivity and "9" opens CaseFuZhenActivity, both with
					// jiahaoId and the resolved did; any other type opens nothing.
					String type = orderInfo.getGoodsType();
					if("2".equals(type)){
						intent.putExtra("subjectId", orderInfo.getGoodsRelId());
						intent.setClass(OrderActivity.this,CaseNurseActivity.class);
						startActivity(intent);
					}else if("3".equals(type)){
						intent.putExtra("jiahaoId", orderInfo.getGoodsRelId());
						intent.putExtra("did", did);
						intent.setClass(OrderActivity.this,CaseShouZhenActivity.class);
						startActivity(intent);
					}else if("9".equals(type)){
						intent.putExtra("jiahaoId", orderInfo.getGoodsRelId());
						intent.putExtra("did", did);
						intent.setClass(OrderActivity.this,CaseFuZhenActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		listview.setAdapter(adapter);
		initLoadProgressDialog();
		// Runs after intent is assigned, because building the request map reads it.
		getOrderList();
	}

	private void getOrderList() {
		// The initial load uses request, and onSuccessResponse handles only REFRESH, the one type
		// sent this way.
		params.realPage = 1;
		params.currPage = params.realPage;
		request(Common.LIST120, params.TransToMap(), OrderEntity.class,
				REFRESH);
	}

	@Override
	public void onSuccessResponse(OrderEntity response, int type) {
		super.onSuccessResponse(response, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			// The page replaces the rows, and the server's hasNext flag decides whether load-more
			// stays enabled; the adapter's no-data option is switched on only after a refresh
			// reply.
			params.pageSize = response.getPage().getPageSize();
			params.realPage = response.getPage().getCurrPage();
			list.clear();
			list.addAll(response.getList());
			listview.setPullLoadEnable(response.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(OrderEntity response, int type) {
		super.onSuccessResponseNoProcessBar(response, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			params.pageSize = response.getPage().getPageSize();
			params.realPage = response.getPage().getCurrPage();
			list.clear();
			list.addAll(response.getList());
			listview.setPullLoadEnable(response.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			listview.stopLoadMore();
			params.realPage = response.getPage().getCurrPage();
			listview.setPullLoadEnable(response.getPage().isHasNext());
			// Load-more appends to the current rows instead of replacing them.
			list.addAll(response.getList());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onMInvalidate(int what, int type) {
		super.onMInvalidate(what, type);
		// Stops the header or footer that matches the failed request's type.
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			break;
		case LOADMORE:
			listview.stopLoadMore();
			break;
		}
	}

	/**
	 * Builds the order-list request; the token is re-read from FileStorage on every call, and did
	 * is chosen from the intent the same way as in the click handler.
	 */
	class ParamsKeeper {
		public int currPage = 1;
		public int realPage = 1;
		public int pageSize = 1;
		public String token;
		public String did;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			// An empty or missing teacher extra falls back to the logged-in doctor's did.
			if(TextUtils.isEmpty(intent.getStringExtra("teacher"))){
				map.put("did", DbUtils.getCurrentLoginFunInfo().getDid()) ;
			}else{
				map.put("did", intent.getStringExtra("teacher"));
			}
			map.put("currPage", "" + currPage);
			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * Renders order rows from the outer list, supplying CustomAdapter with the row count and row
	 * views through getCustomCount and getCustomView.
	 */
	class OrderAdapter extends CustomAdapter {

		/**
		 * This one LayoutParams instance is set on every label TextView the adapter creates; its
		 * 10dp bottom margin is converted to pixels in the constructor.
		 */
		private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		private DisplayImageOptions option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);

		public OrderAdapter(Activity mContext, int imageResIdNoData,
				String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
			lp.bottomMargin = Utils.dip2px(OrderActivity.this, 10);
		}

		@Override
		public Object getItem(int position) {
			// Adapter positions here carry no header offset, unlike the positions in the click
			// listener.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title;
			ImageView image;
			TextView price;
			LinearLayout labels;
		}

		@Override
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(OrderActivity.this,
						R.layout.item_order, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.labels = (LinearLayout) convertView
						.findViewById(R.id.labels);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			OrderInfo4show orderInfo = list.get(position);
			viewHolder.title.setText(orderInfo.getGoodsTypeLable());
			ImageLoaderUtils.LoadImage(option1, orderInfo.getPicUrl(), viewHolder.image);
			// The price text is the getMoney result followed by the 元 suffix.
			viewHolder.price.setText(Utils.getMoney(orderInfo.getCashPrice())+"元 ");
			// add label views until there are enough for this order
			int childCount = viewHolder.labels.getChildCount();
			// Recycled rows keep the labels they already have, so only the shortfall is created: a
			// row holding 1 label that shows an order with 3 labels gets 2 more; childCount is
			// read first, so the loop bound stays fixed while views are added.
			if (childCount < orderInfo.getLableList().size()) {
				for (int i = 0; i < orderInfo.getLableList().size() - childCount; i++) {
					TextView textView = new TextView(OrderActivity.this);
					textView.setTextColor(Color.rgb(102, 102, 102));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textView.setLayoutParams(lp);
					viewHolder.labels.addView(textView);
					ULog.e("getCustomView", "添加了一个TextView");
				}
			}
			ULog.e("getCustomView", "viewHolder.labels.getChildCount()"
					+ viewHolder.labels.getChildCount());
			// Every child is revisited, the first size entries getting this order's text and the
			// rest being hidden; a row with 3 labels showing an order with 1 keeps child 0 visible
			// and hides children 1 and 2.
			for (int i = 0; i < viewHolder.labels.getChildCount(); i++) {
				TextView tv = (TextView) viewHolder.labels.getChildAt(i);
				if (i < orderInfo.getLableList().size()) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(orderInfo.getLableList().get(i));
				} else {
					tv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}

	}
}
