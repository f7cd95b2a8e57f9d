/*
 * Shows doctor notices in a pull-to-refresh list that one list owns and shares with the adapter.
 * Notices come from a background database read at start and on each pull, and from a local
 * broadcast that carries one new notice at a time. Both paths merge through addWithOutRepeat,
 * which skips notifyIds already listed. Tapping a row with a "url" value opens it in a web view.
 * Leaving the screen stores "0" under "doctorNoticeUnread".
 */
package com.ralroren.babamaidoctor.ui.msg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.webview.DoctorNoticeWebViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息通知
 */
public class DoctorNoticeActivity extends BaseActivity<JSONBaseEntity> {

	private XListView listview;
	/**
	 * The adapter holds this same list object, so any change here shows up once
	 * notifyDataSetChanged is called.
	 */
	private List<DoctorNotice> list = new ArrayList<DoctorNotice>();
	private DoctorNoticeAdapter adapter;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_doctor_notice);

		new TopbarBuilder.Builder(this, "医生通知").addBackFunction();

		listview = (XListView) findViewById(R.id.listview);
		listview.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled; onLoadMore stays empty because everything comes from
		// one database read.
		listview.setPullLoadEnable(false);

		adapter = new DoctorNoticeAdapter(this, list, R.drawable.ic_no_data, "");
		listview.setAdapter(adapter);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			    // Clearing first lets the reload rebuild the rows; otherwise every stored notifyId
			    // would already be present and the merge would add nothing new.
			    list.clear();
			    loadDoctorNotificationListFromDataBase();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				// Position 0 is ignored and other positions map to index position - 1, so a click
				// at position 3 opens list element 2.
				if (list.isEmpty() || position==0) {
					return;
				}
				
				DoctorNotice doctorNotice = list.get(position - 1);
				// Only the in-memory notice is marked read here.
				doctorNotice.setRead(true);
				String url = doctorNotice.getJsonValue("url");
				// Notices without a "url" value are marked read but open nothing.
				if (!Utils.isEmpty(url)) {
					Intent intent= new Intent();
			          intent.putExtra("url", url);
			          intent.setClass(DoctorNoticeActivity.this, DoctorNoticeWebViewActivity.class);
			          startActivity(intent);
				}
			}
		});
		
		// The receiver is registered before the first load, and both run on the main thread, so a
		// broadcast notice added first is not duplicated when onPostExecute merges the database
		// rows.
		registerReceiver();
		loadDoctorNotificationListFromDataBase();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("socket_doctor_notice_action_sec");
		lbm.registerReceiver(newDoctorNoticeReceiver, intentFilter);
	}

	private BroadcastReceiver newDoctorNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			DoctorNotice doctorNotice = (DoctorNotice) intent.getSerializableExtra("doctorNotice");
			if (doctorNotice != null) {
				List<DoctorNotice> list = new ArrayList<DoctorNotice>();
				list.add(doctorNotice);
				// The single notice is wrapped in a list to reuse the duplicate check, then the
				// whole list is re-sorted so it lands in order.
				addWithOutRepeat(list);
				adjustDoctorNotificationList();
			}
		}
	};
	
	/**
	 * 加载本地消息通知消息
	 */
	private void loadDoctorNotificationListFromDataBase() {
		new LoadDataFromDataBaseTask().execute();
	}

	/**
	 * 加载本地消息
	 * 
	 */
	class LoadDataFromDataBaseTask extends AsyncTask<Void, Void, List<DoctorNotice>> {

		@Override
		protected List<DoctorNotice> doInBackground(Void... params) {
			return DbUtils.getDoctorNoticeList();
		}

		@Override
		protected void onPostExecute(List<DoctorNotice> result) {
			super.onPostExecute(result);
			// The refresh header is stopped even when the read returns null, so the spinner never
			// hangs.
			listview.stopRefresh();
			if (result != null) {
				addWithOutRepeat(result);
				adapter.setNoDataLayoutVisbilityWhenNeed(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Keeps a notice only when no listed notice has the same notifyId; because the list grows
	 * during the loop, repeats inside the input are dropped too. Example: listed A, B plus
	 * incoming A, C, C leaves A, B, C. The elapsed milliseconds are logged.
	 */
	private void addWithOutRepeat(List<DoctorNotice> doctorNoticeList) {

		long lb = System.currentTimeMillis();

		for (DoctorNotice doctorNotice : doctorNoticeList) {
			if (doctorNotice == null) {
				continue;
			}
			boolean canAdd = true;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getNotifyId().equals(doctorNotice.getNotifyId())) {
					canAdd = false;
				}
			}
			if (canAdd) {
				list.add(doctorNotice);
			}
		}

		long la = System.currentTimeMillis();
		ULog.e("addWithOutRepeat---lasts", "" + (la - lb));
	}

	/**
	 * 排序并刷新通知列表
	 */
	private void adjustDoctorNotificationList() {
		// Order comes from DoctorNotice's own compareTo.
		Collections.sort(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks notices as seen whenever the screen loses focus, not only on exit.
		FileStorage.getInstance().saveValue("doctorNoticeUnread", "0");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in registerReceiver so the receiver does not outlive the
		// activity.
		lbm.unregisterReceiver(newDoctorNoticeReceiver);
	}

	/**
	 * Binds each notice to a reusable row; the no-data image and label are passed to
	 * CustomAdapter.
	 */
	static class DoctorNoticeAdapter extends CustomAdapter {

		private List<DoctorNotice> list;
		private Context mContext;
		private ImageLoadingListener animateFirstDisplayListener;

		public DoctorNoticeAdapter(Context context,
                                   List<DoctorNotice> list, int imageResIdNoData, String textLabelNoData) {
			super(context, imageResIdNoData, textLabelNoData);
			this.mContext = context;
			this.list = list;
			this.animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}

		@Override
		public View getCustomView(int position, View convertView, ViewGroup parent) {

			ViewHolder h = null;

			// New rows are inflated once and keep their views in a tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.activity_doctor_notice_item, null);
				h = new ViewHolder();
				// 绑定ID
				h.time = (TextView) convertView.findViewById(R.id.time);
				h.title = (TextView) convertView.findViewById(R.id.title);
				h.content = (TextView) convertView.findViewById(R.id.content);
				h.pic = (ImageView) convertView.findViewById(R.id.pic);
				h.more = (RelativeLayout) convertView.findViewById(R.id.more);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			DoctorNotice doctorNotice = list.get(position);
			
			// A createTime of 0 means none was set, so the receive time is shown instead.
			if (doctorNotice.getCreateTime()!=0) {
				h.time.setText(Utils.getShowTime(doctorNotice.getCreateTime()));
			}else{
				h.time.setText(Utils.getShowTime(doctorNotice.getReceiveTime()));
			}
			
			h.title.setText(doctorNotice.getJsonValue("title"));
			h.content.setText(doctorNotice.getJsonValue("content"));
			
			// Recycled rows may have shown a picture, so the image view is hidden or shown on
			// every bind.
			if (Utils.isEmpty(doctorNotice.getJsonValue("img"))) {
				h.pic.setVisibility(View.GONE);
			}else {
				h.pic.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(PUtils.getBigPicUrl(doctorNotice.getJsonValue("img")), h.pic, 
						R.drawable.img_default_full, R.drawable.img_default_full, R.drawable.img_default_full, animateFirstDisplayListener);
			}
			
			// Only the exact value "0" hides the "more" area; a missing or other value shows it.
			if ("0".equals(doctorNotice.getJsonValue("isClick"))) {
				h.more.setVisibility(View.GONE);
			}else {
				h.more.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView title;
			TextView content;
			ImageView pic;
			RelativeLayout more;
		}
	}
}
