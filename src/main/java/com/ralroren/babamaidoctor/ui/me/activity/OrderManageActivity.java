/*
 * Lists the teachers stored locally through DbUtils and opens the order list for the one tapped.
 * The list is loaded once in initView with both pull-refresh and load-more disabled, and the inner
 * adapter reads that same field for its count and rows. Tapping a row starts OrderActivity with a
 * "teacher" extra holding that teacher's did, which OrderActivity then uses in place of the
 * logged-in doctor's id.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.OrderManageEntity;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity<OrderManageEntity> {
	private XListView listView;
	private OrderManageAdapter adapter;
	private List<DoctorFunInfo> list = new ArrayList<DoctorFunInfo>();
	private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120,R.drawable.boy120);

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_ordermanage);
		new TopbarBuilder.Builder(this, "订单管理").addBackFunction();
		// Replaces the empty initial list; the adapter and the click handler read this field, so
		// both see the stored teachers.
		list = DbUtils.getTeacherList();
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new OrderManageAdapter(this,R.drawable.u_default_assistant,"没有查询到老师的信息");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and position n maps to teacher n-1.
				if(position <= 0||list.size()<=0) return;
				Intent intent = new Intent(OrderManageActivity.this,OrderActivity.class);
				// The did passed here becomes OrderActivity's request did and the did sent to its
				// case screens.
				intent.putExtra("teacher", list.get(position-1).getDid());
				startActivity(intent);
			}
		});
	}

	class OrderManageAdapter extends CustomAdapter{

		public OrderManageAdapter(Context mContext, int imageResIdNoData,
				String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public int getCustomCount() {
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

		class ViewHolder{
			ImageView head;
			TextView title;
		}
		@Override
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DoctorFunInfo info = list.get(position);
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(OrderManageActivity.this,R.layout.item_ordermanage,null);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderUtils.LoadImage(option1, info.getHeadImgUrl(), holder.head);
			// The logged-in doctor's own entry is titled "我的订单"; every other teacher gets their
			// name followed by "的订单".
			if(info.getDid().equals(DbUtils.getCurrentLoginFunInfo().getDid())) holder.title.setText("我的订单");
			else holder.title.setText(info.getName()+"的订单");
			return convertView;
		}

	}
}
