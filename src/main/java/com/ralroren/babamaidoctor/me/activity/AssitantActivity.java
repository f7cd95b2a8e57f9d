/*
 * Lets the signed-in user search doctors by name and add one as an assistant. Pressing the
 * keyboard's search action in search_et, or pulling the list down, sends the stored token and the
 * trimmed name text to the name-search endpoint with request type SEARCH. The reply replaces the
 * contents of list, and the adapter redraws. Each row's add button posts that row's did as aid
 * with type ADD. A successful reply sends a local broadcast carrying that aid, and
 * addAssistantReceiver marks the matching row as an assistant while the activity lives, from
 * initView until onDestroy.
 */
package com.ralroren.babamaidoctor.me.activity;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssitantActivity extends BaseActivity<JSONBaseEntity> {

	private static final String TAG = "AssitantActivity";
	private LinearLayout back;
	private ParamKeeper param;
	private EditText search_et;
	private EditText searchEdt;
	private LinearLayout searchInput;
	private LinearLayout searchShow;
	private XListView listview;
	private MyAssistantAddAdapter adapter;
	/**
	 * Request type codes are passed to the volley calls and come back in the response callbacks,
	 * where they pick the switch branch.
	 */
	private static final int SEARCH = 1;   //查询按姓名关键字检索
	private static final int ADD = 3;  //添加为助手
	private static final int DELETE = 4;
	/**
	 * Shared by the adapter, the row click, the add buttons and the receiver. SEARCH replies clear
	 * and refill it in place, so the adapter keeps reading the same list object.
	 */
	private List<DoctorUserInfo> list = new ArrayList<DoctorUserInfo>();
	/**
	 * Index into list of the row whose add button was tapped last. It stays -1 until a tap. The
	 * ADD reply uses the did saved at tap time, so a later list change does not affect it.
	 */
	private int currentDoctorUserInfoIndex = -1;
	/**
	 * Holds the did sent by the most recent add tap. The ADD reply broadcasts whatever value it
	 * holds when the reply arrives.
	 */
	private String currentAddAid;
	/**
	 * Built from the application instance, so these broadcasts stay inside the app and do not
	 * depend on this activity's context.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager 
			.getInstance(RalroRenApplication.getInstance());
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_assitant);
		initLoadProgressDialog();
		initQueue(this);

		back = (LinearLayout) findViewById(R.id.assitant_return);

		// 参数载体
		param = new ParamKeeper();

		// 查询编辑
		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a query. Returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utils.hideSoftKeyBoard(AssitantActivity.this);
					volleyRequest(Common.seldoctorstudentpagelistbyname,
							param.TransToMap(), AssistantEntity.class,
							SEARCH);
				}
				return false;
			}
		});

		searchShow = (LinearLayout) findViewById(R.id.assitant_search_show);

		listview = (XListView) findViewById(R.id.listview);
		// Paging is off, so only pull-to-refresh reloads. It reruns the same search without the
		// progress dialog, and the reply arrives in onSuccessResponseNoProcessBar.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				volleyRequestNoProcessBar(Common.seldoctorstudentpagelistbyname,
						param.TransToMap(), AssistantEntity.class,
						SEARCH);
			}

			@Override
			public void onLoadMore() {

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position > 0) {
					Intent intent = new Intent();
					intent.setClass(AssitantActivity.this, AssistantInfoActivity.class);
					// The header shifts positions by one against list, so tapping position 3 opens
					// list.get(2). The cast needs DoctorUserInfo to be Serializable to travel as
					// an extra.
					intent.putExtra("currentAssistant", (Serializable) list.get(position-1));
					startActivity(intent);
				}
			}
		});

		adapter = new MyAssistantAddAdapter();
		listview.setAdapter(adapter);

		back.setOnClickListener(this);
		
		registerReceiver();
	}
	
	/**
	 * Listens for the same action string that the ADD reply broadcasts.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("add_assistant_success_action");
		lbm.registerReceiver(addAssistantReceiver, intentFilter);
	}

	private BroadcastReceiver addAssistantReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the aid against each row's did. Only the first match gets isAid "1", which
			// makes getView draw its button in the disabled style.
			String aid = intent.getStringExtra("aid");
			for (DoctorUserInfo doctorUserInfo : list) {
				if(aid.equals(doctorUserInfo.getDid())) {
					doctorUserInfo.setIsAid("1");
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initView, so no broadcast reaches the receiver after
		// destruction.
		lbm.unregisterReceiver(addAssistantReceiver);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.assitant_return:
			finish();
			break;
		case R.id.assitant_search_show:
			searchShow.setVisibility(View.GONE);
			searchInput.setVisibility(View.VISIBLE);
			searchEdt.requestFocus();
			Utils.showSoftkeyboard(searchEdt);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case SEARCH:
			list.clear();
			list.addAll(((AssistantEntity)t).getList());
			adapter.notifyDataSetChanged();
			listview.stopRefresh();
			break;
		case DELETE:
			list.addAll(((AssistantEntity)t).getList());
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case ADD:
			Intent intent = new Intent();
			intent.setAction("add_assistant_success_action");
			intent.putExtra("aid", currentAddAid);
			lbm.sendBroadcast(intent);
			break;

		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case SEARCH:
			list.clear();
			list.addAll(((AssistantEntity)t).getList());
			adapter.notifyDataSetChanged();
			listview.stopRefresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case SEARCH:
			listview.stopRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * token is read once, when initView creates this object. name is read from search_et on every
	 * call, so each search uses the current text. Blank text is sent as an empty name.
	 */
	class ParamKeeper {
		String token = FileStorage.getInstance().getValue("token");
		int pageSize = 1;

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("name", search_et.getText().toString().trim());
			return PUtils.requestMapParam4Http(map);
		}
	}
	
	class MyAssistantAddAdapter extends BaseAdapter {

		// 图片加载模块
		private DisplayImageOptions option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.doctor120,
						R.drawable.doctor120);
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given. Later binds reuse the cached holder.
			if (view == null) {
				viewHolder = new ViewHolder();

				view = View.inflate(AssitantActivity.this,
						R.layout.view_myassistant_listview_add_item, null);
				viewHolder.head = (ImageView) view.findViewById(R.id.head);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.gender = (TextView) view.findViewById(R.id.gender);
				viewHolder.age = (TextView) view.findViewById(R.id.age);
				viewHolder.place = (TextView) view.findViewById(R.id.place);
				viewHolder.add_btn = (TextView) view.findViewById(R.id.add_btn);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			DoctorUserInfo doctorUserInfo = list.get(position);
			// A null picture URL falls back to the built-in head image. Otherwise the image loader
			// fetches the URL with the default doctor picture as its placeholder.
			if (doctorUserInfo.getHeadPicUrl() != null) {
				ImageLoaderUtils.LoadImage(option1, doctorUserInfo.getHeadPicUrl(), viewHolder.head);
			} else {
				viewHolder.head.setImageResource(R.drawable.boy120);
			}
			viewHolder.name.setText(doctorUserInfo.getName());
			// An empty sex shows blank. Code "1" shows the male label, and any other non-empty
			// code shows the female label.
			if (Utils.isEmpty(doctorUserInfo.getSex())) {
				viewHolder.gender.setText("");
			} else {
			viewHolder.gender
			.setText(doctorUserInfo.getSex().equals("1") ? "男" : "女");
			}
			viewHolder.place.setText(doctorUserInfo.getHospitalName());

			// Each bind tags the button with its row, so a recycled view always carries its
			// current position.
			viewHolder.add_btn.setTag(position);
			// isAid "1" draws grey, non-clickable text on a transparent background. Any other
			// value draws the clickable add style and attaches a new listener on every bind.
			if (doctorUserInfo.getIsAid().equals("1")) {
				viewHolder.add_btn.setText("已经是助手");
				viewHolder.add_btn.setTextColor(Color.rgb(153, 153, 153));
				viewHolder.add_btn.setClickable(false);
				viewHolder.add_btn.setBackgroundColor(Color.argb(0, 255, 255, 255));
			} else {
				viewHolder.add_btn.setText("添加");
				viewHolder.add_btn.setClickable(true);
				viewHolder.add_btn.setTextColor(Color.rgb(255, 255, 255));
				viewHolder.add_btn.setBackgroundResource(R.drawable.my_assitant_add_selector);
				viewHolder.add_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the row from the tag at tap time rather than capturing position.
						// For example, a tag of 2 sends list.get(2)'s did as aid.
						currentDoctorUserInfoIndex = (Integer) view.getTag();
						Map<String, String> map = new HashMap<String, String>();
						map.put("token", FileStorage.getInstance().getValue("token"));
						currentAddAid = list.get(currentDoctorUserInfoIndex).getDid();
						map.put("aid", currentAddAid);
						volleyRequest(Common.adddoctorrelation,
								PUtils.requestMapParam4Http(map), ADD);
					}
				});
			}

			return view;
		}

		class ViewHolder {
			TextView name;
			TextView gender;
			TextView age;
			TextView place;
			TextView add_btn;
			ImageView head;
		}
	}
}
