/*
 * Lets the user search doctors by name and add them as assistants. A search starts from the
 * keyboard's search action or from pull-to-refresh and sends the trimmed text of search_et with
 * the stored token. The SEARCH reply replaces list, which MyAssistantAddAdapter renders. Tapping a
 * row opens AssistantInfoActivity for that doctor, and tapping a row's add button sends an
 * add-relation request. The ADD reply here and a successful add on the detail screen both
 * broadcast "add_assistant_success_action" with the doctor id. addAssistantReceiver then sets that
 * row's isAid to "1", so the row redraws as already an assistant.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AssistantEntity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssitantActivity extends BaseActivity<JSONBaseEntity> {
	private static final String TAG = "AssitantActivity";

	private EditText searchEdt;
	private LinearLayout searchShow, searchInput;
	private XListView listview;

	/**
	 * Backs the adapter, the row click handler and the add buttons. SEARCH replies replace its
	 * contents, so its indexes match the rows on screen until the next search returns.
	 */
	private List<DoctorUserInfo> list = new ArrayList<DoctorUserInfo>();

	/**
	 * Request type codes matched in the onSuccessResponse overloads and in onMInvalidate.
	 */
	private final static int SEARCH = 1;
	private final static int ADD = 3;
	private final static int DELETE = 4;
	private MyAssistantAddAdapter adapter;
	private EditText search_et;
	private ParamKeeper param;

	/**
	 * Stays -1 until an add button is tapped. The doctor id of that row is kept in currentAid.
	 */
	private int currentDoctorUserInfoIndex = -1;

	/**
	 * Doctor id taken when the add button is tapped. The ADD response sends this id.
	 */
	private String currentAid;

	private LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());

	/**
	 * Marks the first row whose doctor id matches the broadcast id, then stops. If no row matches,
	 * for instance after a newer search, nothing changes.
	 */
	private BroadcastReceiver addAssistantReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String aid = intent.getStringExtra("aid");
			for (DoctorUserInfo doctorUserInfo : list) {
				if (aid.equals(doctorUserInfo.getDid())) {
					doctorUserInfo.setIsAid("1");
					adapter.notifyDataSetChanged();

					break;
				}
			}

		}
	};

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_assitant);

		new TopbarBuilder.Builder(this, "添加助手").addBackFunction();

		initLoadProgressDialog();

		// ParamKeeper reads the token from FileStorage once, when it is built here, and every
		// later search reuses that value.
		param = new ParamKeeper();
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
				// Only the search action starts a request. Returning false leaves the event
				// unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软件盘
					Utils.hideSoftKeyBoard(AssitantActivity.this);
					request(Common.seldoctorstudentpagelistbyname,
              param.TransToMap(), AssistantEntity.class, SEARCH);
				}
				return false;
			}
		});
		searchShow = (LinearLayout) findViewById(R.id.assitant_search_show);

		listview = (XListView) findViewById(R.id.listview);

		// 去除上拉加载，保留下拉刷新
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);

		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh repeats the current search text without a progress bar. The reply
				// comes to onSuccessResponseNoProcessBar, and onMInvalidate also stops the refresh
				// for SEARCH.
				requestNoProcessBar(Common.seldoctorstudentpagelistbyname,
						param.TransToMap(), AssistantEntity.class, SEARCH);
			}

			@Override
			public void onLoadMore() {

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as not a data row, so the data index is position − 1. For
				// example, tapping position 3 opens list.get(2).
				if (position > 0) {
					Intent intent = new Intent();
					intent.setClass(AssitantActivity.this,
							AssistantInfoActivity.class);
					// The extra key matches what AssistantInfoActivity reads. No "add" extra is
					// passed, so that screen's add label depends only on isAid.
					intent.putExtra("currentAssistant", (Serializable) list.get(position - 1));
					startActivity(intent);
				}
			}
		});

		adapter = new MyAssistantAddAdapter();
		listview.setAdapter(adapter);

		// The receiver is registered in initView and removed in onDestroy, so it lives exactly as
		// long as the screen.
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("add_assistant_success_action");
		lbm.registerReceiver(addAssistantReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(addAssistantReceiver);
	}

	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.assitant_search_show:
			searchShow.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);
			searchEdt.requestFocus();
			Utils.showSoftkeyboard(searchEdt);
			break;
		}
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);

		switch (type) {
		case SEARCH:

			list.clear();
			// The results replace the list rather than being appended, so a new search drops
			// earlier results.
			list.addAll(((AssistantEntity) t).getList());
			adapter.notifyDataSetChanged();
			listview.stopRefresh();
			break;

		case DELETE:

			list.addAll(((AssistantEntity) t).getList());
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);

		switch (type) {
		case ADD:

			Intent intent = new Intent();
			intent.setAction("add_assistant_success_action");
			// The receiver here marks the row, so the add button and the detail screen share one
			// update path. The id is taken when the button is tapped, so a search in between
			// does not change which doctor it names.
			intent.putExtra("aid", currentAid);
			lbm.sendBroadcast(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);

		switch (type) {
		case SEARCH:

			list.clear();
			list.addAll(((AssistantEntity) t).getList());
			adapter.notifyDataSetChanged();
			listview.stopRefresh();
			break;

		default:
			break;
		}
	}

	public void onMInvalidate(int what, int type) {
		super.onMInvalidate(what, type);

		switch (type) {
		case SEARCH:

			listview.stopRefresh();

			break;

		default:
			break;
		}
	}

	// -------------- 请求报文设置 ----------------//
	class ParamKeeper {
		String token = FileStorage.getInstance().getValue("token");
		int pageSize = 1;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();

			map.put("token", token);
			// The search text is read when TransToMap runs, not when ParamKeeper is built, so each
			// request uses what is typed at that moment.
			map.put("name", search_et.getText().toString().trim());
			return PUtils.requestMapParam4Http(map);
		}
	}

	// ------------- 助手列表适配器 ------------------//
	class MyAssistantAddAdapter extends BaseAdapter {

		private DisplayImageOptions option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.boy120,
						R.drawable.boy120);
		private ImageLoaderUtils.AnimateFirstDisplayListener AnimateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();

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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(AssitantActivity.this,
						R.layout.view_myassistant_listview_add_item, null);

				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.gender = (TextView) convertView.findViewById(R.id.gender);
				holder.age = (TextView) convertView.findViewById(R.id.age);
				holder.place = (TextView) convertView.findViewById(R.id.place);
				holder.add_btn = (TextView) convertView
						.findViewById(R.id.add_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DoctorUserInfo doctorUserInfo = list.get(position);

			// A null URL shows the default head image directly instead of going through the
			// loader.
			if (doctorUserInfo.getHeadPicUrl() != null) {
				ImageLoaderUtils.LoadImage(option1,
						doctorUserInfo.getHeadPicUrl(), holder.head);
			} else {
				holder.head.setImageResource(R.drawable.boy120);
			}

			holder.name.setText(doctorUserInfo.getName());

			if (!Utils.isEmpty(doctorUserInfo.getSex())) {
				holder.gender.setText(doctorUserInfo.getSex().equals("1") ? "男"
						: "女");
			} else {
				// The gender text is cleared explicitly so that a recycled view does not keep the
				// previous row's value.
				holder.gender.setText("");
			}

			holder.place.setText(doctorUserInfo.getHospitalName());

			// The position is stored on the button so its click handler reads the row index back
			// from the view. This matters because a convertView may be recycled for another row.
			holder.add_btn.setTag(position);

			// Rows that are already assistants get a grey label on a transparent background and
			// become unclickable. The other branch sets text, colour, background and clickability
			// again, because a recycled view may still carry the earlier row's state.
			if (doctorUserInfo.getIsAid().equals("1")) {// 已经是助手
				holder.add_btn.setText("已经是助手");
				holder.add_btn.setTextColor(Color.rgb(153, 153, 153));
				holder.add_btn.setClickable(false);
				holder.add_btn.setBackgroundColor(Color.argb(0, 255, 255, 255));
			} else {// 不是助手
				holder.add_btn.setText("添加");
				holder.add_btn.setClickable(true);
				holder.add_btn.setTextColor(Color.rgb(255, 255, 255));
				holder.add_btn
						.setBackgroundResource(R.drawable.my_assitant_add_selector);
				holder.add_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						currentDoctorUserInfoIndex = (Integer) v.getTag();
						currentAid = list.get(currentDoctorUserInfoIndex).getDid();

						Map<String, String> param = new HashMap<>();
						param.put("token", FileStorage.getInstance().getValue(
								"token"));
						param.put("aid", list.get(currentDoctorUserInfoIndex)
								.getDid());

						request(Common.adddoctorrelation,
								PUtils.requestMapParam4Http(param), ADD);
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			ImageView head;
			TextView name;
			TextView gender;
			TextView age;
			TextView place;
			TextView add_btn;
		}
	}
}
