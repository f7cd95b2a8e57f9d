/*
 * Shows a paged list of the logged-in doctor's prescription templates fetched from the server, and
 * acts on a tapped template according to how the screen was opened. initView builds the views and
 * a ParamsKeeper that holds the token and paging state. onResume, pull-to-refresh and load-more
 * each send a query tagged RX_MODEL, REFRESH or LOADMORE, and the two success callbacks use that
 * tag to replace or append to the list shared with RxModelAdapter. realPage is the last page the
 * server confirmed with data, while currPage is the page being requested.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.RxModelListEntity;
import com.ralroren.babamaidoctor.bean.rx.RxModelListInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CopyOfRxModelActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Intent key for the caller's origin, expected to hold one of the FROM_* values; a missing
	 * extra reads as -1, which matches no case, so item taps then do nothing.
	 */
	public static final String EXTRA_FROM = "extra_from";
	// 从我（fragment）而来
	public static final int FROM_ME_FRAGMENT = 1;
	// 从新处方而来
	public static final int FROM_NEW_RX_BY_MODEL = 2;
	// 从 模版info而来
	public static final int FROM_MODEL_INFO = 3;

	/**
	 * Request tags passed as the type argument of each request and matched again in the success
	 * callbacks.
	 */
	private static final int RX_MODEL = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	/**
	 * The adapter holds this same list object, so it is changed in place and then
	 * notifyDataSetChanged is called rather than being reassigned.
	 */
	private ArrayList<RxModelListInfo> list = new ArrayList<RxModelListInfo>();
	private XListView listView;
	private RxModelAdapter adapter;
	private ParamsKeeper param;
	private RxModelListEntity entity;
	private DoctorFunInfo info;
	// 标识从哪来
	private int from;

	private LinearLayout noDataLayout;
	private TextView createModel;

	@Override
	protected void onResume() {
		super.onResume();
		// listView and param are both assigned in initView, so this guard also keeps param from
		// being null. The list is fetched again from page 1 on every return to this screen.
		if (listView != null) {
			param.realPage = 1;
			param.currPage = param.realPage;
			request(Common.RX_QUERY_MODERL_LIST, param.TransToMap(), RxModelListEntity.class, RX_MODEL);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_rx_model);
		new TopbarBuilder.Builder(this, "处方模板").addBackFunction().setRightImageSrc(R.drawable.rx_add)
				.setRightImageOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CopyOfRxModelActivity.this, ModelInfoActivity.class);
						// ModelInfoActivity gets the origin under the literal key "from", not
						// EXTRA_FROM.
						intent.putExtra("from", CopyOfRxModelActivity.FROM_NEW_RX_BY_MODEL);
						startActivity(intent);
					}
				});
		from = this.getIntent().getIntExtra(CopyOfRxModelActivity.EXTRA_FROM, -1);
		// Must be set before any request, because TransToMap reads the doctor id from it.
		info = DbUtils.getCurrentLoginFunInfo();
		this.initLoadProgressDialog();
		param = new ParamsKeeper();
		// 空布局
		noDataLayout = (LinearLayout) this.findViewById(R.id.noDataLayout);
		createModel = (TextView) this.findViewById(R.id.createModel);
		createModel.setOnClickListener(this);
		adapter = new RxModelAdapter(this, list);
		listView = (XListView) this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports that a next page exists.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (param != null) {
					param.realPage = 1;
					param.currPage = param.realPage;
					requestNoProcessBar(Common.RX_QUERY_MODERL_LIST, param.TransToMap(), RxModelListEntity.class,
							REFRESH);
				}
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last confirmed one; for example, with realPage 2
				// this requests page 3, and if page 3 comes back empty realPage stays 2, so the
				// next load-more asks for page 3 again.
				param.currPage = param.realPage + 1;
				requestNoProcessBar(Common.RX_QUERY_MODERL_LIST, param.TransToMap(), RxModelListEntity.class, LOADMORE);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is skipped and items are read at position - 1, so row 1 maps to list index
				// 0; the first row is treated as a header.
				if (position == 0) {
					return;
				}
				if (list.isEmpty()) {
					return;
				}
				switch (from) {
				case FROM_ME_FRAGMENT:
					Intent intent = new Intent(CopyOfRxModelActivity.this, ModelInfoActivity.class);
					intent.putExtra("from", CopyOfRxModelActivity.FROM_ME_FRAGMENT);
					intent.putExtra("model_info", list.get(position - 1));
					startActivity(intent);
					break;
				// Hands the chosen template back to the activity that started this one and closes
				// this screen.
				case FROM_MODEL_INFO:
					Intent mintent = new Intent();
					mintent.putExtra("model_info", list.get(position - 1));
					CopyOfRxModelActivity.this.setResult(RESULT_OK, mintent);
					finish();
					break;
				case FROM_NEW_RX_BY_MODEL:
					Intent nIntent = new Intent(CopyOfRxModelActivity.this, NewRxActivity.class);
					nIntent.putExtra("extra_model_info", list.get(position - 1));
					startActivity(nIntent);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {

		// RX_MODEL responses are processed in onSuccessResponse; here that tag does nothing.
		case RX_MODEL:
			break;
		case REFRESH:
			// Called before the checks so the refresh header resets even when the response is null
			// or empty.
			listView.stopRefresh();
			entity = (RxModelListEntity) t;
			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList = entity.getList();
				// An empty refresh keeps the old rows, the old page and the load-more state.
				if (arrayList != null && arrayList.size() > 0) {
					param.realPage = entity.getPage().getCurrPage();
					listView.setPullLoadEnable(entity.getPage().isHasNext());
					list.clear();
					list.addAll(arrayList);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case LOADMORE:
			entity = (RxModelListEntity) t;
			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList = entity.getList();
				if (arrayList != null && arrayList.size() > 0) {
					// Only a non-empty page advances realPage, so a failed or empty load-more does
					// not skip a page.
					param.realPage = entity.getPage().getCurrPage();
					list.addAll(arrayList);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast(this, "没有更多数据了!");
				}
			}
			// Runs after both branches, so the footer stops whether or not data arrived.
			listView.stopLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case RX_MODEL:
			entity = (RxModelListEntity) t;
			if (entity != null) {
				ArrayList<RxModelListInfo> arrayList = entity.getList();
				// A non-empty result shows the list; an empty one shows the create-template layout
				// instead; a null entity changes neither.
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
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// Button inside the empty layout; it opens the same create screen as the top-bar add icon.
		case R.id.createModel:
			Intent intent = new Intent(CopyOfRxModelActivity.this, ModelInfoActivity.class);
			intent.putExtra("from", CopyOfRxModelActivity.FROM_NEW_RX_BY_MODEL);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Renders only each template's name, one row per element of the shared list.
	 */
	class RxModelAdapter extends BaseAdapter {
		private ArrayList<RxModelListInfo> infos;
		private Context context;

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
			// Uses the list index as the id, because no stable id is read from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled and caches its TextView in the tag, so
			// reused rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_rx_model_list, null);
				holder = new ViewHolder();
				holder.rxModelName = (TextView) convertView.findViewById(R.id.rxModelName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RxModelListInfo bean = infos.get(position);
			holder.rxModelName.setText(bean.getName());
			return convertView;
		}

		class ViewHolder {
			TextView rxModelName;
		}

	}

	/**
	 * Mutable paging and auth state shared by every request this screen sends.
	 */
	class ParamsKeeper {
		public String token;
		public int currPage;
		public int realPage;

		public ParamsKeeper() {
			currPage = 1;
			realPage = 1;
			// The token is read once here, so it stays fixed for the life of the activity.
			token = FileStorage.getInstance().getValue("token");
		}

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("currPage", "" + currPage);
			// Needs the outer info field to be non-null when this runs.
			map.put("doctorId", info.getDid());
			// The map passes through PUtils.requestMapParam4Http, and its result is what the
			// request sends.
			return PUtils.requestMapParam4Http(map);
		}
	}

}
