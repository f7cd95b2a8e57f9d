/*
 * Shows the signed-in user's answers as a paged, pull-to-refresh list and opens the
 * question-and-answer screen for a tapped row. initView builds the list, wires the listeners and
 * fires the first page request with the REFRESH tag. Later refreshes and load-more calls go
 * through requestNoProcessBar with REFRESH or LOADMORE, and the success callbacks switch on that
 * tag to replace or extend the shared list. ParamsKeeper holds the paging state that requests
 * write and responses update. Every change to the list is followed by notifyDataSetChanged on the
 * adapter built over it.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.AnswerEntity;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.MyAnswerAdapter;
import com.ralroren.babamaidoctor.ui.home.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAnswerActiviy extends BaseActivity<AnswerEntity> {

	private XListView listview;
	private LinearLayout reference;
	private ImageView left_boundary;

	private MyAnswerAdapter adapter;
	/**
	 * Passed to the adapter at creation; the code only clears and refills this instance and never
	 * reassigns it.
	 */
	private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private ParamsKeeper params = new ParamsKeeper();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_my_answer);
		new TopbarBuilder.Builder(this, "答一答").addBackFunction();
		this.initLoadProgressDialog();
		reference = (LinearLayout) findViewById(R.id.reference);
		left_boundary = (ImageView) findViewById(R.id.left_boundary);
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh starts over, so both the confirmed page and the requested page become
				// 1.
				params.realPage = 1;
				params.currPage = params.realPage;
				requestNoProcessBar(Common.MYANSWERLIST,
						params.TransToMap(), AnswerEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// currPage is the page to fetch and realPage the last page the server confirmed;
				// after page 2 has loaded this asks for 3, and if that request fails realPage
				// stays 2, so the next pull asks for 3 again.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.MYANSWERLIST,
						params.TransToMap(), AnswerEntity.class, LOADMORE);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are offset by one: position 0 is ignored and position n maps to
				// list entry n-1.
				if (position == 0)
					return;
				if (list.size() > 0) {
					AnswerInfo answerInfo = list.get(position-1);
					Intent intent=new Intent();
					intent.putExtra("wendaId", answerInfo.getWendaId());
					intent.setClass(MyAnswerActiviy.this, AskAnswerActivity.class);
					startActivity(intent);
				}
			}
		});
		adapter = new MyAnswerAdapter(this, list);
		listview.setAdapter(adapter);
		// The first load uses request, and onSuccessResponse handles only REFRESH because that is
		// the only type sent this way.
		request(Common.MYANSWERLIST, params.TransToMap(),
				AnswerEntity.class, REFRESH);
	}

	@Override
	public void onSuccessResponse(AnswerEntity response, int type) {
		super.onSuccessResponse(response, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			// Paging state follows the server's reply, and load-more stays enabled only while the
			// reply reports another page.
			params.realPage = response.getPage().getCurrPage();
			params.pagesize = response.getPage().getPageSize();
			listview.setPullLoadEnable(response.getPage().isHasNext());
			list.clear();
			list.addAll(response.getList());
			// With no answers, the dividers and the reference and left_boundary views are hidden.
			if (list.size() <= 0) {
				listview.setDividerHeight(0);
				reference.setVisibility(View.GONE);
				left_boundary.setVisibility(View.GONE);
			} else {
				listview.setDividerHeight(2);
				reference.setVisibility(View.VISIBLE);
				left_boundary.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(AnswerEntity response, int type) {
		super.onSuccessResponseNoProcessBar(response, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			params.realPage = response.getPage().getCurrPage();
			params.pagesize = response.getPage().getPageSize();
			listview.setPullLoadEnable(response.getPage().isHasNext());
			list.clear();
			list.addAll(response.getList());
			if (list.size() <= 0) {
				listview.setDividerHeight(0);
				// A pull-refresh result also sets whether the list is enabled, turning it off when
				// the result is empty.
				listview.setEnabled(false);
				reference.setVisibility(View.GONE);
				left_boundary.setVisibility(View.GONE);
			} else {
				listview.setDividerHeight(2);
				listview.setEnabled(true);
				reference.setVisibility(View.VISIBLE);
				left_boundary.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			listview.stopLoadMore();
			// Load-more appends rather than clearing, and keeps the pagesize from the last
			// refresh.
			params.realPage = response.getPage().getCurrPage();
			listview.setPullLoadEnable(response.getPage().isHasNext());
			list.addAll(response.getList());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onMInvalidate(int what, int type) {
		// Stops whichever of the refresh header or load-more footer matches the failed request's
		// type.
		super.onMInvalidate(what, type);
		switch (type) {
		case REFRESH:
			listview.stopRefresh();
			break;
		case LOADMORE:
			listview.stopLoadMore();
			break;
		}
	}

	/**
	 * Paging and auth parameters for the answer list; the token is read from FileStorage once,
	 * when the activity instance is created.
	 */
	class ParamsKeeper {
		public int userType;
		public int currPage = 1;
		public int realPage = 1;
		public int pagesize = 1;
		public String token;

		public ParamsKeeper() {
			token = FileStorage.getInstance().getValue("token");
		}

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			// userType is sent as the fixed string "1" rather than from the field, and currPage is
			// the only paging value sent.
			map.put("userType", "1");
			map.put("currPage", "" + currPage);
			map.put("token", token);
			return PUtils.requestMapParam4Http(map);
		}
	}
}
