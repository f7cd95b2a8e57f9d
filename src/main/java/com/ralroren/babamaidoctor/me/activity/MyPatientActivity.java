/*
 * Shows the CONTACTSLIST endpoint's entries as patient rows, refreshed by pulling down; load-more
 * stays disabled and its handler is empty, so there is no paging. initView requests the list once
 * with the progress dialog, and pull-to-refresh repeats the same token-only request without it.
 * Both success callbacks replace the list. When the list comes back empty, they add one
 * placeholder and set noData, which makes the adapter draw a no-data layout and the click listener
 * ignore taps. A failed refresh shows the placeholder only when no rows are held.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ContactsEntity;
import com.ralroren.babamaidoctor.bean.PatientInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientActivity extends BaseActivity<ContactsEntity> {
	private LinearLayout back;

	private LinearLayout defaultLayout;
	private RelativeLayout searchLayout;
	private EditText inputSearch;
	private LinearLayout inputSearchLayout;
	private LinearLayout showSearchLayout;
	private XListView listView;
	private List<PatientInfo> list=new ArrayList<PatientInfo>();
	private MyPatientAdapter adapter;
	private static final int REFRESH=1;
	private static final int LOADMORE=2;
	/**
	 * True while the list holds only the placeholder PatientInfo; checked by the click listener
	 * and by getView.
	 */
	private boolean noData=false;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_mypatient);
		// Replaces the field's first list before the adapter is built; the adapter reads the list
		// field on every call, so it uses this instance.
		list=new ArrayList<PatientInfo>();
		back = (LinearLayout) findViewById(R.id.mypatient_return);
		back.setOnClickListener(this);
		initLoadProgressDialog();

		listView=(XListView) findViewById(R.id.mypatient_listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		adapter=new MyPatientAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the placeholder row do nothing.
				if(noData){
					return;
				}
				Intent intent=new Intent(MyPatientActivity.this, MyPatientPersonalActivity.class);
				// The intent carries only the type extra, set to 2.
				intent.putExtra("type", 2);
				startActivity(intent);
				
			}
		});
        listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				   // Each refresh reads the token from FileStorage again and sends it as the only
				   // parameter.
				   Map<String, String> map = new HashMap<String, String>();
                   map.put("token",FileStorage.getInstance().getValue("token"));
                   requestNoProcessBar(Common.CONTACTSLIST, PUtils.requestMapParam4Http(map), ContactsEntity.class, REFRESH);
			}
			@Override
			public void onLoadMore() {

			}
		});  
        Map<String, String> map = new HashMap<String, String>();
		map.put("token",FileStorage.getInstance().getValue("token"));
       
		// The first load goes through request, so its reply arrives in onSuccessResponse rather
		// than the no-progress-bar callback.
		request(Common.CONTACTSLIST, PUtils.requestMapParam4Http(map), ContactsEntity.class, REFRESH);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.mypatient_return:
			finish();
		 break;
		default:
		 break;
		}
	}

	public void onSuccessResponse(ContactsEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			// An empty reply leaves one blank PatientInfo, so getCount returns 1 and getView can
			// draw the no-data layout.
			if(list.size()==0){
				noData=true;
				list.add(new PatientInfo());
			}else{
				noData=false;
			}
			// The refresh indicator is stopped whether rows came back or not.
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
		break;
		default:
		break;
		}
	}
	public void onSuccessResponseNoProcessBar(ContactsEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			if(list.size()==0){
				noData=true;
				list.add(new PatientInfo());
			}else{
				noData=false;
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
		break;
		default:
		break;
		}
	}
	
	
	public void onMInvalidate(int m, int type) {
		// Hides the progress dialog that the first load may have opened, then handles the failure
		// by type.
		hideLoading();
		switch (type) {
		case REFRESH:
		     // The noData guard adds the placeholder only once across repeated failures, and only
		     // when no rows are held, so existing patients stay visible.
		     if(!noData && list.isEmpty()){
		    	list.add(new PatientInfo());
		    	noData=true;
			    adapter.notifyDataSetChanged();
		     }
			 listView.stopRefresh();
		break;
		default:
		break;
		}
	}

	class MyPatientAdapter extends BaseAdapter {
		
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);
		private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120, R.drawable.girl120);
		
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// In no-data mode every position gets a freshly inflated no-data view that carries no
			// tag.
			if(noData){
				convertView=ViewGroup.inflate(MyPatientActivity.this, R.layout.view_mypatient_listview_nodata,null);
				return convertView;
			}
			ViewHolder viewHolder;
			// The null-tag check matters after a no-data phase: a recycled no-data view has no
			// ViewHolder, so a new item view is inflated instead of casting a null tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = ViewGroup.inflate(MyPatientActivity.this, R.layout.view_mypatient_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.age = (TextView) convertView.findViewById(R.id.age);
				viewHolder.gender=(TextView) convertView.findViewById(R.id.gender);
				viewHolder.place=(TextView) convertView.findViewById(R.id.place);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PatientInfo paitentInfo = list.get(position);
			
			viewHolder.name.setText(paitentInfo.getPatientName());
			// Sex 1 shows 男 and any other value 女; the place field shows the mobile number.
			viewHolder.gender.setText(paitentInfo.getPatientSex()==1?"男":"女");
			viewHolder.place.setText(paitentInfo.getPatientMobile());
			// With a head picture URL, sex 1 uses the boy options and any other value the girl
			// options; without one, the boy drawable is set.
			if(paitentInfo.getPatientHeadPic()!=null){
				if(paitentInfo.getPatientSex()==1){
					ImageLoaderUtils.LoadImage(option1, paitentInfo.getPatientHeadPic(), viewHolder.head);
				}else{
					ImageLoaderUtils.LoadImage(option2, paitentInfo.getPatientHeadPic(), viewHolder.head);
				}
			}else{
				viewHolder.head.setImageResource(R.drawable.boy120);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView head;
			TextView age;
			TextView gender;
			TextView place;
		}
	}
}
