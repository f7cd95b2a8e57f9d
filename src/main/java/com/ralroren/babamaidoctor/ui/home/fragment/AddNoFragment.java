/*
 * Shows the current doctor's pending add-on appointment orders in a pull-to-refresh list and lets
 * the doctor grab one. A paged list request goes out with a request-type code, and the matching
 * success callback either replaces the list or appends to it. ParamsKeeper holds the paging state
 * that the list listener and the response handlers share. The isOpen flag decides whether the list
 * is loaded or the "function not open" panel is shown; local broadcasts update it and saved
 * instance state keeps it. A successful grab saves a SubjectIndex, broadcasts the result and
 * removes the row.
 */
package com.ralroren.babamaidoctor.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.AddEntity;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.activity.CaseFuZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddNoFragment extends BaseFragment4Support<AddEntity> implements OnNewComming {
	/**
	 * Paging state for the list request; realPage is the last page the server confirmed and
	 * currPage is the page about to be requested.
	 */
	class ParamsKeeper {
		public String did;
		public String token;
		public int pageSize;
		public int currPage;
		public int realPage;

		public ParamsKeeper() {
			// The token is read once, when the fragment is created, while the did in TransToMap is
			// read again on every call, so a change of current doctor takes effect on the next
			// request.
			this.token = FileStorage.getInstance().getValue("token");
			// Page size 1 is only the starting value; onCreateView and onRefresh set it to 20
			// before loading, and each refresh response overwrites it with the server's page size.
			this.pageSize = 1;
			this.currPage = 1;
			this.realPage = 1;
		}

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());
			map.put("currPage", "" + currPage);
			map.put("pageSize", "" + pageSize);
			return PUtils.requestMapParam4Http(map);
		}
	}

	public static final String TAG = "AddNoFragment";
	private View view;
	private AddNoAdapter adapter;
	private List<AddInfo> list = new ArrayList<AddInfo>();
	private XListView listView;
	/**
	 * LOADMORE, REFRESH, FUZHENJIAHAOSECKILL and SECKILL are request-type codes sent with each
	 * request and handed back to the callbacks to choose a branch.
	 */
	private static final int LOADMORE = 2;
	private static final int REFRESH = 1;
	private boolean needRefresh;
	private ParamsKeeper params = new ParamsKeeper();
	private RelativeLayout functionNotOpen;
	public boolean isOpen;
	private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	private static final int FUZHENJIAHAOSECKILL = 3;
	/**
	 * The row whose grab button was tapped last; the string success handler reads it to build the
	 * SubjectIndex and find the row to remove.
	 */
	private AddInfo currentaddInfo = null;
	private static final int SECKILL = 4;
	private DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<DoctorFunInfo>();
	private LinearLayout newComming;
	private DoctorUserInfo doctorInfo;
	// //////////////////////////////////////////// 专属服务 状态监听

	private BroadcastReceiver serviceChangedBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For "service_changed", only the bundle key "0" is read; value "1" opens the service
			// and any other value closes it, then onRefresh shows the list or the panel to match.
			if (intent.getAction().equals("service_changed")) {
				Bundle bundle = intent.getBundleExtra("resultMap");
				Iterator<String> iter = bundle.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key.equals("0")) {
						ULog.e("onReceive", (bundle.getString(key).equals("1") ? "开启了" : "关闭了") + "预约服务");
						if (bundle.getString(key).equals("1")) {
							isOpen = true;

						} else {
							isOpen = false;
						}
						onRefresh();
					}
				}
			} else if (intent.getAction().equals("addno_item_has_changed")) {// 执行该广播  如果条目为空 不会刷新适配器
				String orderId = intent.getStringExtra("orderId");
				removeItem(orderId);
			}

		}
	};

	public AddNoFragment() {
		ULog.e(TAG, "AddNoFragment()");
	}

	/**
	 * The loop breaks right after list.remove, so the for-each iterator never advances over the
	 * changed list, which would throw ConcurrentModificationException. At most the first row with
	 * a matching orderId is removed.
	 */
	public void removeItem(String orderId) {
		for (AddInfo addInfo : list) {
			if (addInfo.getOrderId() != null && orderId.equals(addInfo.getOrderId())) {
				list.remove(addInfo);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isOpen is restored here so that onCreateView, which runs later, reads the saved value
		// when choosing the panel and deciding whether to load.
		if (savedInstanceState != null) {
			isOpen = savedInstanceState.getBoolean("isOpen");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("addnoFragment---onCreateView");
		// The inflated view is kept across view re-creation. Setup, the first load and receiver
		// registration run only on the first inflate.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_add_no, null);
			listView = (XListView) view.findViewById(R.id.add_no_Listview);
			functionNotOpen = (RelativeLayout) view.findViewById(R.id.function_not_open);
			doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
			if (isOpen) {
				functionNotOpen.setVisibility(View.GONE);
			} else {
				functionNotOpen.setVisibility(View.VISIBLE);
			}
			// 开启服务
			functionNotOpen.findViewById(R.id.img_label).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A doctor whose role type is "2" gets only a toast; anyone else, including
					// when doctorInfo is null, opens ServiceOptionActivity with request code 1.
					if (doctorInfo != null && !Utils.isEmpty(doctorInfo.getRoleType()) && doctorInfo.getRoleType().equals("2")){
						Toast.makeText(getActivity(), "医学生不可开启该服务" , Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "开启在线预约服务", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(getActivity(), ServiceOptionActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			});

			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			adapter = new AddNoAdapter(FragmentTabActivity.getInstance(), R.drawable.addno_label, "");
			listView.setAdapter(adapter);
			newComming = (LinearLayout) view.findViewById(R.id.new_comming);
			newComming.setOnClickListener(this);
			// 条目
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Position 0 is ignored and every other position is shifted down by one, so
					// position 1 opens list.get(0). goodsType "3" opens CaseShouZhenActivity and
					// any other value opens CaseFuZhenActivity.
					if (position != 0 && list.size() > 0) {
						AddInfo addInfo = list.get(position - 1);
						Intent intent = new Intent();
						intent.putExtra("addInfo", (Serializable) list.get(position - 1));
						intent.putExtra("intentflag", "add");
						if (addInfo.getGoodsType().equals("3")) {
							intent.setClass(FragmentTabActivity.getInstance(), CaseShouZhenActivity.class);
						} else {
							intent.setClass(FragmentTabActivity.getInstance(), CaseFuZhenActivity.class);
						}
						startActivity(intent);
					}
				}
			});
			listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh resets both page counters to 1 and keeps whatever pageSize
					// the last response set.
					params.realPage = 1;
					params.currPage = params.realPage;
					requestNoProcessBar(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(), AddEntity.class, REFRESH);
				}

				@Override
				public void onLoadMore() {
					// Load-more asks for the page after the last confirmed one, for example
					// realPage 1 gives currPage 2. realPage changes only when that response
					// arrives, so a failed load retries the same page.
					params.currPage = params.realPage + 1;
					requestNoProcessBar(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(), AddEntity.class, LOADMORE);
				}
			});
			initLoadProgressDialog();
			// When the service is open, the first load uses the no-progress-bar path, so its
			// result goes through onSuccessResponseNoProcessBar, which also clears the unread
			// count.
			if (isOpen) {
				params.pageSize = 20;
				params.currPage = 1;
				requestNoProcessBar(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(), AddEntity.class, REFRESH);
			}
			// 注册接受专属服务的广播接受者
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("service_changed");
			intentFilter.addAction("addno_item_has_changed");
			// Registered once with the first inflate and unregistered in onDestroy, so it stays
			// active for as long as the fragment instance lives, including while its view is
			// detached.
			lbm.registerReceiver(serviceChangedBroadcastReceiver, intentFilter);
		} else {
			// The cached view may still be attached to the container of an earlier onCreateView.
			// Android rejects adding a child that already has a parent, so it is detached before
			// being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	// /////////////////////////////////// 点击事件
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// Tapping the new-order banner hides it and reloads the list through onRefresh.
		case R.id.new_comming:
			newComming.setVisibility(View.GONE);
			onRefresh();
			break;
		default:
			break;
		}

	}

	@Override
	public void onNewComming() {
		newComming.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNeedRefresh(boolean flag) {
		needRefresh = flag;
	}

	@Override
	public boolean needRefresh() {
		return needRefresh;
	}

	@Override
	public void onSuccessResponse(AddEntity arg0, int arg1) {
		super.onSuccessResponse(arg0, arg1);
		switch (arg1) {
		case REFRESH:
			list.clear();
			list.addAll(arg0.getList());
			params.pageSize = arg0.getPage().getPageSize();
			params.realPage = arg0.getPage().getCurrPage();
			listView.setPullLoadEnable(arg0.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
			newComming.setVisibility(View.GONE);
			needRefresh = false;
			break;
		case LOADMORE:
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccessResponseNoProcessBar(AddEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			params.pageSize = t.getPage().getPageSize();
			params.realPage = t.getPage().getCurrPage();
			list.clear();
			list.addAll(t.getList());
			listView.setPullLoadEnable(t.getPage().isHasNext());
			adapter.setNoDataLayoutVisbilityWhenNeed(true);
			adapter.notifyDataSetChanged();
			newComming.setVisibility(View.GONE);
			needRefresh = false;
			clearUnRead();
			break;
		case LOADMORE:
			listView.stopLoadMore();
			params.realPage = t.getPage().getCurrPage();
			listView.setPullLoadEnable(t.getPage().isHasNext());
			list.addAll(t.getList());
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		switch (type) {
		case FUZHENJIAHAOSECKILL:
		case SECKILL:
			// Both grab types share this branch. The type only chooses which action is broadcast,
			// and the entry is stamped with the current time for both acceptTime and activityTime.
			SubjectIndex subjectIndex = new SubjectIndex(currentaddInfo);
			subjectIndex.setAcceptTime(System.currentTimeMillis());
			subjectIndex.setActivityTime(System.currentTimeMillis());
			subjectIndex.setDid(doctorInfo.getDid());
			// The index is stored only if its subjectId is not already in the database, so
			// repeated successes do not insert duplicates.
			if (!DbUtils.isSubjectIndexExists(subjectIndex.getSubjectId())){
				DbUtils.saveSubjectIndex(subjectIndex);
			}
			// 抢成功 发送广播
			Intent broadCastIntent = new Intent();
			broadCastIntent.setAction(type == FUZHENJIAHAOSECKILL ? "subsequent_seckill_success_action" : "seckill_add_success");
			// The extra is named subjectId but carries the grabbed item's jiahaoId.
			broadCastIntent.putExtra("subjectId", currentaddInfo.getJiahaoId());
			lbm.sendBroadcast(broadCastIntent);
			Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
			removeItem(currentaddInfo.getOrderId());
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
			break;
		case LOADMORE:
			listView.stopLoadMore();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ULog.e("AddNoFragment - onDestroyView", "onDestroyView");
	}

	/**
	 * Adapter backed directly by the fragment's list field, so changing list and calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	class AddNoAdapter extends CustomAdapter {
		private String name = "";
		private String sex = "";
		private String age = "";

		public AddNoAdapter(final Context mContext, int imageResIdNoData, String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public int getCustomCount() {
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
		public View getCustomView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view-holder reuse: a new row looks up its child views once and stores them
			// in its tag, and a recycled row reads them back from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = ViewGroup.inflate(FragmentTabActivity.getInstance(), R.layout.item_home_add, null);
				viewHolder.patient_info = (TextView) view.findViewById(R.id.patient_info);
				viewHolder.see_doctor_time = (TextView) view.findViewById(R.id.see_doctor_time);
				viewHolder.order_create_time = (TextView) view.findViewById(R.id.order_create_time);
				viewHolder.price = (TextView) view.findViewById(R.id.price);
				viewHolder.sure = (TextView) view.findViewById(R.id.sure);
				viewHolder.img_label = (ImageView) view.findViewById(R.id.img_label);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final AddInfo addListV2Info = list.get(position);
			// 每行重置，避免显示上一行的患者信息
			name = "";
			sex = "";
			age = "";
			if (addListV2Info.getUserName() != null) {
				name = addListV2Info.getUserName();
			}
			if (addListV2Info.getUserSex() != null) {
				// Sex "1" shows 男 and any other non-null value shows 女; a null age leaves the
				// field empty instead of showing "null岁".
				sex = addListV2Info.getUserSex().equals("1") ? "男" : "女";
			}
			if (addListV2Info.getUserAge() != null) {
				age = addListV2Info.getUserAge() + "岁";
			}
			viewHolder.patient_info.setText(name + "  " + sex + "  " + age);
			// timeType "1" is shown as morning (上午) and anything else, including null, as
			// afternoon (下午).
			viewHolder.see_doctor_time.setText(Utils.getYTDTime(addListV2Info.getStartTime(), "yyyy-MM-dd") + "  " + ("1".equals(addListV2Info.getTimeType()) ? "上午" : "下午"));
			viewHolder.order_create_time.setText(Utils.getYTDTime(addListV2Info.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			viewHolder.price.setText(Utils.getMoney(addListV2Info.getTotalPrice()));
			if (addListV2Info.getGoodsType().equals("3")) {
				viewHolder.img_label.setImageResource(R.drawable.shouzhen);
			} else {
				viewHolder.img_label.setImageResource(R.drawable.fuzhen);
			}
			// The listener is set again on every bind, so a recycled row always grabs the order it
			// currently shows and not the one it showed before.
			viewHolder.sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addListV2Info != null && !(Utils.isEmpty(addListV2Info.getOrderId()))) {
						currentaddInfo = addListV2Info;
						Map<String, String> map = new HashMap<String, String>();
						map.put("token", FileStorage.getInstance().getValue("token"));
						map.put("orderId", addListV2Info.getOrderId());
						map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class).getDid());

						// goodsType "3" posts to the SECKILL endpoint and anything else to
						// FUZHENJIAHAOSECKILL. The type code comes back in
						// onSuccessResponse(String, int).
						if ("3".equals(addListV2Info.getGoodsType())) {
							request(Common.SECKILL, PUtils.requestMapParam4Http(map), SECKILL);
						} else {
							request(Common.FUZHENJIAHAOSECKILL, PUtils.requestMapParam4Http(map), FUZHENJIAHAOSECKILL);
						}
					}
				}
			});
			return view;
		}

		class ViewHolder {
			public TextView patient_info;
			public TextView see_doctor_time;
			public TextView order_create_time;
			public TextView price;
			public TextView sure;
			private ImageView img_label;
		}
	}

	@Override
	public void onRefresh() {
		if (functionNotOpen != null) {
			if (isOpen) {
				functionNotOpen.setVisibility(View.GONE);
				params.pageSize = 20;
				params.currPage = 1;
				request(Common.SELDOCTORJIAHAOLISTV2, params.TransToMap(), AddEntity.class, REFRESH);
			} else {
				functionNotOpen.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(serviceChangedBroadcastReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isOpen", isOpen);
	}

	private void clearUnRead() {
		// Resets the stored add-on unread count for the current doctor to 0, using the first
		// database row with a matching did.
		DoctorFunInfo muInfo = FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class);
		String currentDid = muInfo.getDid();
		List<DoctorFunInfo> DoctorFunInfoList = doctorFunInfoDB.queryForEq(DoctorFunInfo.class, "did", currentDid);
		// If no row matches, it only logs and sends no broadcast.
		if (DoctorFunInfoList.isEmpty()) {
			ULog.e("addnoFrament", "获取老师信息失败");
		} else {
			DoctorFunInfoList.get(0).setAddno(0);
			doctorFunInfoDB.update(DoctorFunInfoList.get(0));
			// 发送广播
			Intent intent = new Intent();
			// Tells other local listeners that the stored order counts have changed so they can
			// read them again.
			intent.setAction("socket_order_has_changed");
			lbm.sendBroadcast(intent);
		}
	}

}
