/*
 * Lists the signed-in doctor's assistants, fetched from the server with the stored token, with
 * pull-to-refresh, tap to open an assistant's details, and long-press to delete after a confirm
 * dialog. Replies come back through the BaseActivity callbacks, tagged REFRESH or DELETE, and they
 * rewrite the shared list and noData flag that the adapter reads. Other screens can reach this
 * activity through the static instance to call addItem, or send a local broadcast that triggers a
 * silent reload.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title 我 — 我的助手—Activity
 */
public class MeAssistantActivity extends BaseActivity<AssistantEntity> {
	private LinearLayout back;
	/**
	 * Backing list for the adapter; when the server returns no assistants it holds one blank
	 * DoctorUserInfo so the adapter draws a single no-data row, and noData marks that state.
	 */
	private List<DoctorUserInfo> list = new ArrayList<DoctorUserInfo>();
	private ImageView addAssitant;
	private Intent intent;
	private XListView listView;
	private ParamKeeper param;
	private MyPatientAdapter adapter;
	/**
	 * Set in initView and exposed through getInstance so other screens can call addItem; onDestroy
	 * clears it only if it still points at this object.
	 */
	private static MeAssistantActivity instance;
	private LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());
	private boolean noData;// 是否显示提示无助手时的界面

	/**
	 * Request tags passed to the volley helpers and handed back as type in the success and failure
	 * callbacks, which switch on them.
	 */
	private static final int REFRESH = 1;
	private static final int DELETE = 2;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		initQueue(this);
		param = new ParamKeeper();
		setContentView(R.layout.activity_myassitant);
		back = (LinearLayout) findViewById(R.id.myassitant_return);
		addAssitant = (ImageView) findViewById(R.id.myassitant_add);
		listView = (XListView) findViewById(R.id.myassitant_listView);
		// Pull-up loading is off, so onLoadMore stays empty; pulling down re-requests the full
		// list without the progress dialog.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		adapter = new MyPatientAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				volleyRequestNoProcessBar(Common.SELSTUIDLIST,
						param.TransToMap(), AssistantEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is the list header, so row positions are shifted by one: a long-press
				// at position 1 picks list index 0. The no-data row is ignored.
				if (arg2 > 0 && !noData) {
					// Kept in a field because the confirm click and the later DELETE response both
					// need the same entry.
					currentDoctorUserInfo = list.get(arg2 - 1);
					new AlertDialog.Builder(MeAssistantActivity.this)
							.setTitle(
									"删除" + currentDoctorUserInfo.getName()
											+ "?")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Map<String, String> map = new HashMap<String, String>();
											map.put("token",
													FileStorage.getInstance()
															.getValue("token"));
											map.put("rid",
													currentDoctorUserInfo
															.getRid());
											volleyRequest(
													Common.deldoctorrelation,
													PUtils.requestMapParam4Http(map),
													DELETE);

										}
									}).setNeutralButton("取消", null).create()
							.show();
				}
				// Returning true consumes the long press even for ignored rows, so it does not
				// also fire as a normal item click.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0 && !noData) {
					Intent intent = new Intent();
					// Same header offset as the long-press; the assistant is passed as a
					// Serializable extra, along with add="0", to AssistantInfoActivity.
					intent.putExtra("currentAssistant", (Serializable) list.get(position - 1));
					intent.putExtra("add", "0");
					intent.setClass(MeAssistantActivity.this,
							AssistantInfoActivity.class);
					startActivity(intent);
				}

			}
		});
		instance = this;
		back.setOnClickListener(this);
		addAssitant.setOnClickListener(this);
		volleyRequest(Common.SELSTUIDLIST, param.TransToMap(),
				AssistantEntity.class, REFRESH);

		// Registered here and unregistered in onDestroy, so refresh broadcasts are only heard
		// while this screen exists.
		registerReceiver();
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.myassitant_return:
			// Stores "2" under fragmentID before closing; the QR and settings screens do the same
			// on their back buttons.
			FileStorage.getInstance().saveValue("fragmentID", "2");
			finish();
			break;
		case R.id.myassitant_add:// 添加我的助手
			intent = new Intent(MeAssistantActivity.this,
					AssitantActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResponse(AssistantEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			// Replaces the whole list; an empty result becomes one placeholder entry with noData
			// true, so 0 assistants gives size 1 and the no-data layout.
			list.clear();
			list.addAll(t.getList());
			if (list.size() == 0) {
				noData = true;
				list.add(new DoctorUserInfo());
			} else {
				noData = false;
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private DoctorUserInfo currentDoctorUserInfo;

	@Override
	public boolean onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case DELETE:
			// Removes the entry picked at long-press time by DoctorUserInfo equality; the list is
			// not fetched again.
			list.remove(currentDoctorUserInfo);
			adapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	@Override
	public void onSuccessResponseNoProcessBar(AssistantEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			if (list.size() == 0) {
				noData = true;
				list.add(new DoctorUserInfo());
			} else {
				noData = false;
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			list.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	public void addItem(DoctorUserInfo doctorUserInfo) {
		// If only the placeholder is shown, it is dropped first so the new assistant becomes the
		// sole real row.
		if (noData) {
			list.clear();
			noData = false;
		}
		list.add(doctorUserInfo);
		adapter.notifyDataSetChanged();
	}

	public static MeAssistantActivity getInstance() {
		return instance;
	}

	class MyPatientAdapter extends BaseAdapter {
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy120, R.drawable.boy120);
		private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.girl120, R.drawable.girl120);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;
			// The no-data row is inflated fresh each time and list dividers are hidden; the
			// placeholder entry's fields are never read.
			if (noData) {
				arg1 = ViewGroup.inflate(MeAssistantActivity.this,
						R.layout.view_myassitant_listview_nodata, null);
				listView.setDividerHeight(0);
			} else {
				listView.setDividerHeight(2);
				// A convertView is reused only when its second child is not a TextView; otherwise
				// a new item row is inflated and tagged with a fresh ViewHolder.
				if (arg1 == null || ((ViewGroup) arg1).getChildAt(1) instanceof TextView) {
					arg1 = ViewGroup.inflate(MeAssistantActivity.this,
							R.layout.view_myassistant_listview_item, null);
					viewHolder = new ViewHolder();
					viewHolder.name = (TextView) arg1.findViewById(R.id.name);
					viewHolder.head = (ImageView) arg1.findViewById(R.id.head);
					viewHolder.age = (TextView) arg1.findViewById(R.id.age);
					viewHolder.gender = (TextView) arg1
							.findViewById(R.id.gender);
					viewHolder.place = (TextView) arg1
							.findViewById(R.id.place);
					arg1.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) arg1.getTag();
				}
				DoctorUserInfo patientUserInfo = list.get(arg0);
				if (patientUserInfo.getHeadPicUrl() != null
						) {
					// Sex "1" picks the boy placeholder options; any other value, null included,
					// picks the girl ones.
					if ("1".equals(patientUserInfo.getSex())) {
						ImageLoaderUtils.LoadImage(option1, patientUserInfo.getHeadPicUrl(),
								viewHolder.head);
					} else {
						ImageLoaderUtils.LoadImage(option2, patientUserInfo.getHeadPicUrl(),
								viewHolder.head);
					}
				} else {
					// Cancels any image load still bound to this recycled ImageView before setting
					// the default, so an earlier row's picture cannot arrive later.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.head);
					viewHolder.head.setImageResource("1".equals(patientUserInfo.getSex())
							? R.drawable.boy120 : R.drawable.girl120);
				}
				viewHolder.name.setText(patientUserInfo.getName());
				// Gender text: "1" shows 男, any other non-empty value shows 女, and an empty value
				// shows nothing.
				if (!Utils.isEmpty(patientUserInfo.getSex())) {
					viewHolder.gender.setText(patientUserInfo.getSex().equals(
							"1") ? "男" : "女");
				} else {
					viewHolder.gender.setText("");
				}
				viewHolder.place.setText(patientUserInfo.getHospitalName());
			}
			return arg1;
		}

		class ViewHolder {
			ImageView head;
			TextView name, age, gender, place;
		}

	}

	// 传递token参数
	class ParamKeeper {
		/**
		 * Read once when initView builds the ParamKeeper, so every list request from this screen
		 * reuses that token.
		 */
		String token;

		public ParamKeeper() {
			token = FileStorage.getInstance().getValue("token");
		}

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			return PUtils.requestMapParam4Http(map);
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("add_assistant_success_action");
		lbm.registerReceiver(AddAssistantReceiver, intentFilter);
	}

	/**
	 * Registered only with the LocalBroadcastManager, so only broadcasts sent inside this app
	 * reach it; the reload uses the no-progress-bar path.
	 */
	private BroadcastReceiver AddAssistantReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {// 添加助手成功后，刷新助手列表
			volleyRequestNoProcessBar(Common.SELSTUIDLIST, param.TransToMap(),
					AssistantEntity.class, REFRESH);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(AddAssistantReceiver);
		if (instance == this) {
			instance = null;
		}
	}

}
