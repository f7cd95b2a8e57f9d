/*
 * Lists the users returned by the DOCTORFOLLOWEDUSERLIST endpoint, page by page, and lets a long
 * press remove one after a confirmation dialog. initView sets up the list, the pull listeners and
 * the long-press dialog, then requests page 1 with the progress dialog. Entity replies refill or
 * extend the shared list according to the REFRESH and LOADMORE codes. The removal reply arrives as
 * a string and drops the row remembered in currentUserInfo. The inner adapter draws each user's
 * row, and a static field exposes the live activity until it is destroyed.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.bean.PatientEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansActivity extends BaseActivity<PatientEntity> {
	private LinearLayout back;
	private XListView listView;
	/**
	 * Set in initView and read through getInstance; onDestroy clears it only while it still points
	 * at this activity, so an older activity being destroyed does not wipe a newer one.
	 */
	private static MyFansActivity instance;
	private MyPatientAdapter adapter;
	private List<PatientList> list=new ArrayList<PatientList>();
	private static final int REFRESH=1;
	private static final int LOADMORE=2;
	private static final int FOLLOWCANCEL=3;
	private Intent intent;
	private LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());
	private ParamKeeper param;
	/**
	 * The user picked by the last long press; the FOLLOWCANCEL reply removes this object from the
	 * list, so it must still be the row confirmed in the dialog.
	 */
	private PatientList currentUserInfo;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		param=new ParamKeeper();
		setContentView(R.layout.activity_myfans);
		back = (LinearLayout) findViewById(R.id.myfans_return);
		listView=(XListView) findViewById(R.id.myfans_listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// The adapter gets the drawable and text it shows when the list is empty.
		adapter=new MyPatientAdapter(this,R.drawable.my_fans_nodata,"您还没有粉丝");
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			/**
			 * 下拉刷新
			 */
			@Override
			public void onRefresh() {
				// A refresh restarts paging at page 1 and requests it without the progress dialog.
				param.realPage=1;
				param.currPage=param.realPage;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST, param.TransToMap(), PatientEntity.class, REFRESH);
			}
			/**
			 * 上拉加载
			 */
			@Override
			public void onLoadMore() {
				// Asks for the page after the last confirmed one; only the reply advances
				// realPage, so a failed load retries the same page.
				param.currPage=param.realPage+1;
				requestNoProcessBar(Common.DOCTORFOLLOWEDUSERLIST, param.TransToMap(), PatientEntity.class, LOADMORE);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is not a data row, and every branch returns false, so the long press
				// is never consumed.
				if(position==0){
					return false;
				}
				if(list.size()>0&&position>0){
					// Rows are read at position-1 because list-view position 0 is skipped.
					currentUserInfo=list.get(position-1);
					 new AlertDialog.Builder(MyFansActivity.this).setTitle("删除"+currentUserInfo.getNickname()+"?")
					.setCancelable(false)
			            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cancel request sends the token, the user's uid and follow id
								// and a fixed followToType of 2; it passes no entity class, and
								// its reply is handled by the String overload of
								// onSuccessResponse.
								Map<String, String> map = new HashMap<String, String>();
								map.put("token",FileStorage.getInstance().getValue("token"));
								map.put("followToUid", currentUserInfo.getUid());
								map.put("followToType", "2");
								map.put("followId", currentUserInfo.getFollowId());
								request(Constants.FOLLOWCANCEL, PUtils.requestMapParam4Http(map),FOLLOWCANCEL);
							}
			            }).setNeutralButton("取消", null).create().show();
				}
				
				return false;
			}
		});
		
		instance = this;
		back.setOnClickListener(this);
		// The first load uses the progress-dialog variant, whose entity callback handles only
		// REFRESH.
		request(Common.DOCTORFOLLOWEDUSERLIST, param.TransToMap(), PatientEntity.class, REFRESH);
	}

	/**
	 * currPage is the page to request, realPage the last page the server returned, and pageSize
	 * stays 0 until the first reply; the token is read once, when initView creates the keeper.
	 */
	class ParamKeeper{
		String token=FileStorage.getInstance().getValue("token");
		int pageSize;
		int currPage=1;
		int realPage=1;
	
		
		/**
		 * Only token and currPage are sent; pageSize stays local and is used only to decide
		 * whether more pages exist.
		 */
		public Map<String, String> TransToMap(){
			Map<String, String> map=new HashMap<String, String>();
			map.put("token", token);
			map.put("currPage", currPage+"");
			return PUtils.requestMapParam4Http(map);
		}
	}
	
	/*======控件监听事件monitor=====*/

	
	/**
	 * 控件监听事件
	 */
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.myfans_return:
			// Stores fragmentID as 2 in FileStorage before closing the screen.
			FileStorage.getInstance().saveValue("fragmentID", "2");
			finish();
		break;
		}
	}

	/*======控件监听事件monitor=====*/
	/*===========获取服务器接口数据monitor==========*/

	public void onSuccessResponse(PatientEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			param.realPage=t.getPage().getCurrPage();
			param.pageSize=t.getPage().getPageSize();
			list.addAll(t.getList());
			// Load-more is enabled only for a full page: with pageSize 20, twenty rows enable it
			// and twelve disable it.
			if(list.size()<param.pageSize){
				listView.setPullLoadEnable(false);
			}else{
				listView.setPullLoadEnable(true);
			}
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
		break;
		default:
		break;
		}
	}
	

	public void onSuccessResponse(String jsonString,int type){
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case FOLLOWCANCEL:
			// List.remove(Object) drops the first element equal to the row chosen in the dialog;
			// the adapter is then redrawn.
			list.remove(currentUserInfo);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	};
	
	
	/**
	 * 获取服务器信息不使用Loading等待动画（moniter）
	 */
	public void onSuccessResponseNoProcessBar(PatientEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
         case REFRESH:
        	 list.clear();
        	 param.realPage=t.getPage().getCurrPage();
        	 param.pageSize=t.getPage().getPageSize();
 			 list.addAll(t.getList());
 			 if(list.size()<param.pageSize){
				listView.setPullLoadEnable(false);
			 }else{
				listView.setPullLoadEnable(true);
			 }
	        listView.stopRefresh();
	        adapter.notifyDataSetChanged();
    	 break;
		case LOADMORE:
  	      list.addAll(t.getList());
  	      // Compares this reply's row count, not the whole list, with the page size, so a short
  	      // page ends paging.
  	      if(t.getList().size()<param.pageSize){
  	    	  listView.setPullLoadEnable(false);
  	      }
  	      param.realPage=t.getPage().getCurrPage();
  	      listView.stopLoadMore();
	      adapter.notifyDataSetChanged();
  	  break;
		default:
			break;
		}
	}
 
	
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH:
			listView.stopRefresh();
			// A failed refresh also empties the list, so no rows from before the failure remain; a
			// failed load-more keeps them.
			list.clear();
			adapter.notifyDataSetChanged();
		break;
		case LOADMORE:
			listView.stopLoadMore();
		break;
		default:
		break;
		}
	}

	/*===========获取服务器接口数据monitor=========*/

	class MyPatientAdapter extends CustomAdapter {
		/**
		 * Display options built from the boy and girl drawables; getCustomView picks one by the
		 * user's sex.
		 */
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);
		private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120, R.drawable.girl120);
		public MyPatientAdapter(Activity mContext, int imageResIdNoData,String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public int getCustomCount() {
			// The row count comes straight from the activity's list.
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
		public View getCustomView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = ViewGroup.inflate(MyFansActivity.this, R.layout.view_myfans_listview_item, null);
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
			PatientList paitentInfo = list.get(position);
			// With an icon URL, sex "1" loads it with the boy options and any other value with the
			// girl options; without one, the boy drawable is set.
			if(paitentInfo.getUserIcon()!=null){
				if("1".equals(paitentInfo.getSex())){
					ImageLoaderUtils.LoadImage(option1, paitentInfo.getUserIcon(), viewHolder.head);
				}else{
					ImageLoaderUtils.LoadImage(option2, paitentInfo.getUserIcon(), viewHolder.head);
				}
			}else{
				viewHolder.head.setImageResource(R.drawable.boy120);
			}			
			viewHolder.name.setText(paitentInfo.getNickname());
			// Sex "1" shows 男, any other non-empty value shows 女, and an empty value clears the
			// field.
			if(!Utils.isEmpty(paitentInfo.getSex())){
				viewHolder.gender.setText(paitentInfo.getSex().equals("1")?"男":"女");
			}else{
				viewHolder.gender.setText("");
			}
			// Age is shown with a 岁 suffix.
			viewHolder.age.setText(paitentInfo.getAge()+"岁");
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
	
	public static MyFansActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
