/*
 * Shows the logged-in doctor's prescription templates as a paged, pull-to-refresh list, lets a row
 * be deleted by swiping, and opens, returns or reuses a template depending on how the screen was
 * started. Every list query is built by ParamsKeeper and sent to the same endpoint. The request
 * code passed with each call decides which response callback branch handles it. A full reload runs
 * in onResume and after every successful delete. Pull refresh and load-more update the shared
 * list, and the adapter and click handlers read from that same list.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.RxModelListEntity;
import com.ralroren.babamaidoctor.bean.rx.RxModelListInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.view.swipemenulistview.SwipeMenu;
import com.view.swipemenulistview.SwipeMenuCreator;
import com.view.swipemenulistview.SwipeMenuItem;
import com.view.swipemenulistview.SwipeMenuXListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 处方模板活动
 */
public class RxModelActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Request codes sent with each call and matched in the callbacks: RX_MODEL is a reload with
	 * the progress dialog, REFRESH and LOADMORE come from pull gestures without it, and
	 * DELETE_MODEL is a delete whose reply triggers an RX_MODEL reload.
	 */
	private final static int RX_MODEL = 1;
	private final static int REFRESH = 2;
	private final static int LOADMORE = 3;
	private final static int DELETE_MODEL = 4;
	private RxModelListEntity entity;
	private SwipeMenuXListView listView;
	private LinearLayout noDataLayout;
	private TextView createModel;
	/**
	 * Caller mode read from EXTRA_FROM in initView; it is -1 when the extra is absent, and then
	 * row taps fall into the default branch and do nothing.
	 */
	private int from;
	public static final String EXTRA_FROM = "extra_from";
	public static final int FROM_ME_FRAGMENT = 1;
	public static final int FROM_NEW_RX_BY_MODEL = 2;
	public static final int FROM_MODEL_INFO = 3;
	private String did;
	private DoctorFunInfo info;
	/**
	 * The same instance is handed to RxModelAdapter, so changing it and then calling
	 * notifyDataSetChanged is what updates the screen.
	 */
	private ArrayList<RxModelListInfo> list = new ArrayList<RxModelListInfo>();
	private RxModelAdapter adapter;
	private ParamsKeeper param;

	/**
	 * currPage is the page to ask for next, and realPage is the last page the server confirmed;
	 * after page 2 has loaded, realPage is 2 and a load-more sends currPage 3, while a failed
	 * load-more leaves realPage at 2 so a retry asks for page 3 again.
	 */
	class ParamsKeeper {
		/**
		 * Read once, when initView creates the keeper, so every later list query reuses this
		 * value, unlike deleteRxModel, which reads the token again on each call.
		 */
		public String token = FileStorage.getInstance().getValue("token");
		public int currPage = 1;
		public int realPage = 1;

		/**
		 * 获取接口参数
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("currPage", currPage + "");
			// Needs the outer info field, which initView assigns before it creates the keeper.
			map.put("doctorId", info.getDid());
			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * Only sends the delete; the list is not changed here but reloaded when the DELETE_MODEL reply
	 * arrives in onSuccessResponse(String, int).
	 */
	private void deleteRxModel(RxModelListInfo modelListInfo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", info.getDid());
		map.put("token", FileStorage.getInstance()
				.getValue("token"));
		map.put("doctorPrescriptionTemplateId",
				modelListInfo.getDoctorPrescriptionTemplateId());
		request(Common.RX_DELETE_MODEL, PUtils.requestMapParam4Http(map),
				DELETE_MODEL);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// listView is assigned in initView, so this check keeps the reload from running before the
		// views exist; after that, every return to the screen reloads page 1.
		if (listView != null) {
			param.currPage = 1;
			request(Common.RX_QUERY_MODERL_LIST, param.TransToMap(),
					RxModelListEntity.class, RX_MODEL);
		}
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_rx_model1);
		new TopbarBuilder.Builder(this, "处方模板").addBackFunction()
				.setRightImageSrc(R.drawable.rx_add)
				.setRightImageOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RxModelActivity.this,
								ModelInfoActivity.class);
						intent.putExtra("from", FROM_NEW_RX_BY_MODEL);
						startActivity(intent);
					}
				});
		from = getIntent().getIntExtra(EXTRA_FROM, -1);
		info = DbUtils.getCurrentLoginFunInfo();

		initLoadProgressDialog();
		// Created after info is loaded, because TransToMap reads info.
		param = new ParamsKeeper();

		noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		createModel = (TextView) findViewById(R.id.createModel);
		createModel.setOnClickListener(this);

		adapter = new RxModelAdapter(this, list);
		listView = (SwipeMenuXListView) findViewById(R.id.listView);
		listView.setMenuCreator(creator);
		// 设置侧滑动作并且监听事件
		listView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the single delete item that creator adds, so no other case can occur.
				switch (index) {
				case 0:
					deleteRxModel(list.get(position));
					break;
				}
				return false;
			}
		});
		// 设置侧滑方向
		listView.setSwipeDirection(1);

		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports that another page exists.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (param != null) {
					param.realPage = 1;
					param.currPage = param.realPage;
					requestNoProcessBar(Common.RX_QUERY_MODERL_LIST,
							param.TransToMap(), RxModelListEntity.class,
							REFRESH);
				}
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last confirmed one; realPage only moves forward when
				// the reply arrives.
				param.currPage = param.realPage + 1;
				requestNoProcessBar(Common.RX_QUERY_MODERL_LIST,
						param.TransToMap(), RxModelListEntity.class, LOADMORE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so data rows are offset by one: position 3 maps
				// to list index 2.
				if (position != 0 && !list.isEmpty()) {

					Intent intent;
					switch (from) {
					case FROM_ME_FRAGMENT:
						intent = new Intent(RxModelActivity.this,
								ModelInfoActivity.class);
						intent.putExtra("from", FROM_ME_FRAGMENT);
						intent.putExtra("model_info",
								(Serializable) list.get(position - 1));
						startActivity(intent);
						break;
					case FROM_NEW_RX_BY_MODEL:
						intent = new Intent(RxModelActivity.this,
								NewRxActivity.class);
						intent.putExtra("extra_model_info", (Serializable) list
								.get(position - 1));
						startActivity(intent);
						break;
					// Used when a template is picked for another screen: the chosen item is
					// returned as the result and this screen closes.
					case FROM_MODEL_INFO:
						Intent data = new Intent();
						data.putExtra("model_info",
								(Serializable) list.get(position - 1));
						setResult(RESULT_OK, data);
						finish();
						break;
					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * Builds the single red delete button, 70dp wide, that appears behind each row when it is
	 * swiped.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
					0x00)));
			// set item width
			deleteItem.setWidth(Utils.dip2px(RxModelActivity.this, 70));
			deleteItem.setTitle("删除");
			// set item title fontsize
			deleteItem.setTitleSize(16);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			entity = (RxModelListEntity) t;
			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList1 = entity.getList();
				// An empty refresh result leaves the old rows and the load-more setting unchanged.
				if (arrayList1 != null && arrayList1.size() > 0) {
					param.realPage = entity.getPage().getCurrPage();
					listView.setPullLoadEnable(entity.getPage().isHasNext());
					list.clear();
					list.addAll(arrayList1);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case LOADMORE:
			entity = (RxModelListEntity) t;

			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList = entity.getList();
				// Rows are appended, not replaced, and realPage takes the page number the server
				// reports.
				if (arrayList != null && arrayList.size() > 0) {
					param.realPage = entity.getPage().getCurrPage();
					list.addAll(arrayList);
					adapter.notifyDataSetChanged();
				} else
					ToastUtils.showToast(RxModelActivity.this, "没有更多数据了!");
			}
			// Called whether or not rows arrived, so the footer never stays in its loading state
			// after a reply.
			listView.stopLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(final JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case RX_MODEL:
			entity = (RxModelListEntity) t;

			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList = entity.getList();
				// Only this reload switches between the list and the empty-state layout; refresh
				// and load-more never toggle them.
				if (arrayList != null && arrayList.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					param.realPage = entity.getPage().getCurrPage();
					listView.setPullLoadEnable(entity.getPage().isHasNext());
					list.clear();
					list.addAll(arrayList);
					adapter.notifyDataSetChanged();
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case DELETE_MODEL:
			// After a delete, paging restarts from page 1 with the progress dialog, so the list
			// and the empty-state layout match the server again.
			param.currPage = 1;
			request(Common.RX_QUERY_MODERL_LIST, param.TransToMap(),
					RxModelListEntity.class, RX_MODEL);
			break;

		default:
			break;
		}
	}
	/**
	 * The refresh indicator is stopped here whatever the request type, and the load-more footer
	 * after a failed load-more.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		listView.stopRefresh();
		if (type == LOADMORE)
			listView.stopLoadMore();
	}
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// Does the same thing as the top bar's add button: it opens the template editor in
		// new-template mode.
		case R.id.createModel:
			Intent intent = new Intent(RxModelActivity.this,
					ModelInfoActivity.class);
			intent.putExtra("from", FROM_NEW_RX_BY_MODEL);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Row adapter for the template list; it holds the activity's list by reference, so it has no
	 * copy to keep in sync.
	 */
	class RxModelAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RxModelListInfo> infos;

		public RxModelAdapter(Context context, ArrayList<RxModelListInfo> infos) {
			this.context = context;
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_rx_model_list, null);
				holder = new ViewHolder();
				holder.rxModelName = (TextView) convertView
						.findViewById(R.id.rxModelName);
				holder.modelInfo = (ImageView) convertView
						.findViewById(R.id.modelInfo);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			RxModelListInfo bean = infos.get(position);
			holder.rxModelName.setText(bean.getName());
			// A new listener is bound on every call so that a recycled row's icon opens the
			// template now shown in it, not the one it showed before.
			holder.modelInfo.setOnClickListener(new MyClickListener(position));
			return convertView;
		}

		class MyClickListener implements View.OnClickListener {
			int position;

			public MyClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RxModelActivity.this,
						ModelInfoActivity.class);
				// The icon always opens the template in FROM_ME_FRAGMENT mode, whatever mode the
				// screen was started in; it uses the adapter position directly, with no header
				// offset.
				intent.putExtra("from", FROM_ME_FRAGMENT);
				intent.putExtra("model_info", (Serializable) list.get(position));
				startActivity(intent);
			}
		}

		class ViewHolder {
			TextView rxModelName;
			ImageView modelInfo;
		}
	}

}
