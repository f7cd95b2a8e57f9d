/*
 * Shows a list of answers fetched from the MYANSWERLIST endpoint, with pull-to-refresh and
 * page-by-page loading. initView builds the views and sends a first REFRESH request with the
 * progress dialog, while pull gestures send REFRESH or LOADMORE requests without it. Each reply
 * reaches a success callback with the same type code, which replaces or extends the shared list,
 * copies paging values into ParamsKeeper and turns load-more on or off. An empty first page is
 * shown as one placeholder row flagged by isNodata, and network failures only stop the list's
 * spinners.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralroren.ralroren.adapter.MyAnswerAdapter;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.AnswerEntity;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.myhospital.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAnswerActiviy extends BaseActivity<AnswerEntity> {

	private XListView listview;
	/**
	 * Passed to the adapter at construction; the callbacks only clear and refill this one instance
	 * and never reassign it.
	 */
	private List<AnswerInfo> list=new ArrayList<AnswerInfo>();
	private LinearLayout backBtn; 
	private LinearLayout reference; 
	private MyAnswerAdapter adapter;
	private ImageView left_boundary;
	/**
	 * True while the list holds only the placeholder row from an empty refresh; item clicks are
	 * then ignored and the adapter is told through setNodata.
	 */
	private boolean isNodata;
	/**
	 * Type codes sent with each request and echoed to the callbacks, deciding whether rows are
	 * replaced (REFRESH) or appended (LOADMORE).
	 */
	private static final int REFRESH=1;
	private static final int LOADMORE=2;
	private ParamsKeeper params=new ParamsKeeper();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_my_answer);
		initLoadProgressDialog();
		initQueue(this);
		
		backBtn = (LinearLayout) findViewById(R.id.myanswer_return);
		backBtn.setOnClickListener(this);
		reference = (LinearLayout) findViewById(R.id.reference);
		left_boundary = (ImageView) findViewById(R.id.left_boundary);
		
		listview=(XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1, resetting both counters before the map is
				// built.
				params.realPage=1;
				params.currPage=params.realPage;
				volleyRequestNoProcessBar(Common.MYANSWERLIST, params.TransToMap(),AnswerEntity.class, REFRESH);

			}
			
			@Override
			public void onLoadMore() {
				// Only currPage advances here; realPage moves only when the server confirms a
				// page, so a failed load-more asks for the same page again (realPage 2 requests
				// page 3).
				params.currPage=params.realPage+1;
				volleyRequestNoProcessBar(Common.MYANSWERLIST, params.TransToMap(),AnswerEntity.class, LOADMORE);
			}
		});
		
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is skipped and rows are read at position-1, so list indexes trail
					// list-view positions by one; the placeholder row never opens.
					if(position!=0&&!isNodata){
						AnswerInfo answerInfo=list.get(position-1);
						Intent intent=new Intent();
						intent.putExtra("wendaId", answerInfo.getWendaId());
						intent.setClass(MyAnswerActiviy.this, AskAnswerActivity.class);
						startActivity(intent);
					}
					
				}
			});
		adapter=new MyAnswerAdapter(this, list);
		listview.setAdapter(adapter);
		// The first load uses the progress-dialog variant, so its reply arrives in
		// onSuccessResponse, which handles only REFRESH.
		volleyRequest(Common.MYANSWERLIST, params.TransToMap(),AnswerEntity.class, REFRESH);
	}

	/**
	 * Holds the page to request (currPage), the last page the server confirmed (realPage) and the
	 * page size, which is 1 until the first reply; the token is read once, when the keeper is
	 * created with the activity.
	 */
	class ParamsKeeper{
		public int userType;
		public int currPage=1;
		public int realPage=1;
		public int pagesize=1;
		public String token=FileStorage.getInstance().getValue("token");
		/**
		 * Sends a fixed userType of 1 instead of the userType field, plus currPage and token.
		 */
		public Map<String, String> TransToMap(){
			Map<String, String> map=new HashMap<String, String>();
			map.put("userType","1");
			map.put("currPage", currPage+"");
			map.put("token", token);
			return PUtils.requestMapParam4Http(map);
		}
}
	/*===========获取服务器接口数据monitor==========*/

	
	/**
	 * 获取服务器数据成功回调
	 */
	public void onSuccessResponse(AnswerEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
			case REFRESH:
				list.clear();
				list.addAll(t.getList());
				// An empty reply becomes one blank AnswerInfo, so the adapter has a row to draw in
				// no-data mode; dividers and the reference and boundary views are hidden for it.
				if(list.size()<=0){
					isNodata=true;
					list.add(new AnswerInfo());
					listview.setDividerHeight(0);
					reference.setVisibility(View.GONE);
					left_boundary.setVisibility(View.GONE);
				}else{
					isNodata=false;
					listview.setDividerHeight(2);
					reference.setVisibility(View.VISIBLE);
					left_boundary.setVisibility(View.VISIBLE);
				}
				adapter.setNodata(isNodata);
				adapter.notifyDataSetChanged();
				params.realPage=t.getPage().getCurrPage();
				params.pagesize=t.getPage().getPageSize();
				listview.stopRefresh();
				// Load-more is enabled only for a full page: with pagesize 10, ten rows enable it
				// and seven disable it.
				if (list.size()<params.pagesize) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
			break;

			default:
			break;
		}
	}

	/**
	 * 获取服务器数据成功回调 ---no hud
	 */
	public void onSuccessResponseNoProcessBar(AnswerEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		
			case REFRESH:
				list.clear();
				list.addAll(t.getList());
				if(list.size()<=0){
					isNodata=true;
					list.add(new AnswerInfo());
					listview.setDividerHeight(0);
					// Unlike the progress-dialog callback, this branch also disables the list
					// while only the placeholder is shown and enables it again when rows return.
					listview.setEnabled(false);
					reference.setVisibility(View.GONE);
					left_boundary.setVisibility(View.GONE);
				}else{
					isNodata=false;
					listview.setDividerHeight(2);
					listview.setEnabled(true);
					reference.setVisibility(View.VISIBLE);
					left_boundary.setVisibility(View.VISIBLE);
				}
				adapter.setNodata(isNodata);
				adapter.notifyDataSetChanged();
				params.realPage=t.getPage().getCurrPage();
				params.pagesize=t.getPage().getPageSize();
				listview.stopRefresh();
				if (list.size()<params.pagesize) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
			break;
			case LOADMORE:
				// Rows are appended, and load-more is turned off after a short last page.
				list.addAll(t.getList());
				adapter.notifyDataSetChanged();
				params.realPage=t.getPage().getCurrPage();
				listview.stopLoadMore();
				// Uses this reply's row count, not the list size, because the list already holds
				// earlier pages.
				if (t.getList().size()<params.pagesize) {
					listview.setPullLoadEnable(false);
				}
			break;
		default:
			break;
			}
	}

	/**
	 * 断网错误信息monitor
	 */
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		// Only stops the matching indicator; the rows and paging state stay as they were.
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			break;
      case LOADMORE:
    	  listview.stopLoadMore();
			break;
		default:
			break;
		}
	}

	/*===========获取服务器接口数据monitor=========*/

	/*===========控件监听事件monitor=========*/

	/**
	 * 控件监听事件
	 */
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.myanswer_return://返回按钮
			finish();
			break;
		default:
			break;
		}
	}
	/*===========控件监听事件monitor=========*/

}
