/*
 * Lists prescription orders in pages, for the doctor named by the "teacher" extra or, when that
 * extra is empty, for the logged-in doctor, with pull refresh and load-more. The first load goes
 * through request with a progress dialog; pull gestures use requestNoProcessBar. REFRESH and
 * LOADMORE results arrive through separate callbacks, which replace or append rows in the shared
 * list and move the paging counters in ParamsKeeper. OrderAdapter draws each order, including a
 * variable number of label lines. A tap on an order opens its status screen only for one goods
 * type.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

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
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方订单
 *
 */
public class RxOrderActivity extends BaseActivity<OrderEntity> {
	private final static int REFRESH = 1;
	private final static int LOADMORE = 2;
	private List<OrderInfo4show> list = new ArrayList<OrderInfo4show>();
	private OrderAdapter adapter;
	private XListView listview;
	/**
	 * Created with the activity, but TransToMap reads the intent field, so no request may be built
	 * before initView assigns it.
	 */
	private ParamsKeeper params = new ParamsKeeper();
	private Intent intent;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_order);
		new TopbarBuilder.Builder(RxOrderActivity.this, "处方订单").addBackFunction();

		intent = getIntent();
		adapter = new OrderAdapter(RxOrderActivity.this,
				R.drawable.ic_no_data, "");
		listview = (XListView) findViewById(R.id.order_listView);

		// Load-more stays off until a reply's hasNext allows it.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				params.currPage = 1;
				params.realPage = params.currPage;
				requestNoProcessBar(Common.RX_QUERY_ORDER, params.TransToMap(),
						OrderEntity.class, REFRESH);

			}

			@Override
			public void onLoadMore() {
				// Requests the page after the last confirmed one; after page 1, currPage becomes
				// 2.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.RX_QUERY_ORDER, params.TransToMap(),
						OrderEntity.class, LOADMORE);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so position 1 is list index 0; header taps and
				// taps on an empty list are ignored.
				int index = position - 1;
				if (position == 0 || list.size() == 0)
					return;
				if (position > 0) {
					Intent intent = new Intent();
					intent.putExtra("type", "2");
					String did;
					if (TextUtils.isEmpty(intent.getStringExtra("teacher")))
						did = DbUtils.getCurrentLoginFunInfo().getDid();
					else
						did = intent.getStringExtra("teacher");
					OrderInfo4show orderInfo = list.get(index);
					String type = orderInfo.getGoodsType();
					// Only orders whose goods type is "10" open the status screen, with the order
					// id and formatted price; taps on other orders do nothing.
					if ("10".equals(type)) {
						intent.putExtra("from", 4);
						intent.putExtra("order_id", orderInfo.getOrderId());
						intent.putExtra("price", Utils.getMoney(orderInfo.getCashPrice()));
						intent.setClass(RxOrderActivity.this,
								RxOrderStatusActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		listview.setAdapter(adapter);

		initLoadProgressDialog();
		getOrderList();
	}

	/**
	 * Initial load: it resets paging to page 1 and uses the REFRESH code, so its reply is handled
	 * by onSuccessResponse rather than the no-progress-bar callback.
	 */
	private void getOrderList() {
		params.realPage = 1;
		params.currPage = params.realPage;
		request(Common.RX_QUERY_ORDER, params.TransToMap(), OrderEntity.class,
				REFRESH);
	}

	@Override
	public void onSuccessResponse(OrderEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			if (t != null) {
				// Paging fields come from the reply's page object, which must not be null even
				// when the list is.
				params.pageSize = t.getPage().getPageSize();
				params.realPage = t.getPage().getCurrPage();
				if (t.getList() != null) {
					list.clear();
					list.addAll(t.getList());
					listview.setPullLoadEnable(t.getPage().isHasNext());
					adapter.notifyDataSetChanged();
					adapter.setNoDataLayoutVisbilityWhenNeed(true);
				}
			}
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(OrderEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			if (t != null) {
				params.pageSize = t.getPage().getPageSize();
				params.realPage = t.getPage().getCurrPage();
				// A null list leaves the old rows on screen; an empty list clears them.
				if (t.getList() != null) {
					list.clear();
					list.addAll(t.getList());
					listview.setPullLoadEnable(t.getPage().isHasNext());
					adapter.setNoDataLayoutVisbilityWhenNeed(true);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case LOADMORE:
			listview.stopLoadMore();
			if (t != null) {
					// realPage advances even when the page holds no rows, so the next load-more
					// asks for the page after it.
					params.realPage = t.getPage().getCurrPage();
					listview.setPullLoadEnable(t.getPage().isHasNext());
					if (t.getList() != null) {
							list.addAll(t.getList());
							adapter.notifyDataSetChanged();
					}
			}
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:
			// Each failure stops only its own indicator, so the header or footer does not keep
			// spinning.
			listview.stopRefresh();
			break;
		case LOADMORE:
			listview.stopLoadMore();
			break;
		}
	}

	class ParamsKeeper {
		public String token;
		public String did;
		public int currPage = 1;
		public int realPage = 1;
		public int pageSize = 1;

		/**
		 * 获取接口参数
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			// The doctor id is chosen again on every call: the "teacher" extra if it is non-empty,
			// otherwise the logged-in doctor's id.
			if (TextUtils.isEmpty(intent.getStringExtra("teacher")))
				map.put("did", DbUtils
						.getCurrentLoginFunInfo().getDid());
			else
				map.put("did",
						intent.getStringExtra("teacher"));
			map.put("currPage", currPage + "");
			return PUtils.requestMapParam4Http(map);
		}
	}

	class OrderAdapter extends CustomAdapter {
		private DisplayImageOptions option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);
		private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		public OrderAdapter(Activity mContext, int imageResIdNoData,
				String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
			// One LayoutParams instance is shared by every label TextView, so each label line gets
			// the same 10dp bottom margin.
			lp.bottomMargin = Utils.dip2px(RxOrderActivity.this, 10);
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
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(RxOrderActivity.this,
						R.layout.item_order, null);
				viewHolder = new ViewHolder();

				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.labels = (LinearLayout) convertView
						.findViewById(R.id.labels);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			OrderInfo4show orderInfo = list.get(position);
			viewHolder.status.setText(orderInfo.getOrderStatusLable());
			viewHolder.title.setText(orderInfo.getGoodsTypeLable());
			ImageLoaderUtils.LoadImage(option1, orderInfo.getPicUrl(),
					viewHolder.image);
			viewHolder.price.setText(Utils.getMoney(orderInfo.getCashPrice())
					+ "元 ");
			// The label container only grows: a recycled row with 3 label views showing an order
			// with 5 labels gains 2 views, and the views are never removed.
			int childCount = viewHolder.labels.getChildCount();
			if (childCount < orderInfo.getLableList().size()) {
				for (int i = 0; i < orderInfo.getLableList().size()
						- childCount; i++) {
					TextView tv = new TextView(RxOrderActivity.this);
					tv.setTextColor(Color.rgb(102, 102, 102));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					tv.setLayoutParams(lp);
					viewHolder.labels.addView(tv);
					ULog.e("getCustomView", "添加了一个TextView");
				}
			}
			ULog.e("getCustomView", "viewHolder.labels.getChildCount()"
					+ viewHolder.labels.getChildCount());
			// Views beyond this order's label count are hidden rather than removed; a row holding
			// 3 views shows 1 and hides 2 when its order has a single label.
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

		class ViewHolder {
			TextView title;
			TextView status;
			TextView price;
			ImageView image;
			LinearLayout labels;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}
	}
}
