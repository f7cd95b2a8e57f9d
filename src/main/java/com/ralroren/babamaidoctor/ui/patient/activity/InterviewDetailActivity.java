/*
 * Shows the reply thread for one interview subject, found in the local database by the "subjectId"
 * intent extra. It loads pages of posts into a pull-to-refresh list, and loads the linked patient
 * names into the same adapter. Tapping the input field opens a reply dialog; completing or
 * cancelling stores the draft per recipient and shows it as a red-tagged line. On completion,
 * local images are uploaded first and the reply is then posted; a successful send clears that
 * draft and reloads page one. Leaving clears the subject's unread count and broadcasts the updated
 * record.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.InterviewDetailAdapter;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyEntity;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.bean.InterviewReplyEntity;
import com.ralroren.babamaidoctor.bean.PatientEntity;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.view.InterviewInputDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterviewDetailActivity extends BaseActivity<AskAnswerReplyEntity> {
	/**
	 * Request type codes sent with each request and handed back to the response callbacks, where
	 * they pick the handling branch.
	 */
	private final static int REFRESH = 1;
	private final static int LOADMORE = 2;
	private final static int SEND_MESSAGE = 3;
	public final static int ZAN =  4;

	private final static int PATIENTNAMELIST = 5;

	private TextView replay_input;
	private InterviewDetailAdapter adapter;
	private XListView listview;
	private ParamsKeeper param;
	private List<AskAnswerReplyInfo> list = new ArrayList<AskAnswerReplyInfo>();
	private List<PatientList> patientList = new ArrayList<PatientList>();
	private PublishMessageList publishMessageList;
	private LinearLayout input;

	/**
	 * Set just before posting, so the SEND_MESSAGE success branch knows which recipient's draft to
	 * drop.
	 */
	private InterviewReplyEntity currentReplyEntity;// 当前正在回复的针对内容 一次只能回复一个
	/**
	 * Keyed by recipient user id; the empty string holds the draft that has no recipient.
	 */
	private HashMap<String, InterviewReplyEntity> replyCache = new HashMap<String, InterviewReplyEntity>();// 用于缓存回复内容

	private InterviewInputDialog inputDialog;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_interviewdetail);
		new TopbarBuilder.Builder(InterviewDetailActivity.this, "消息详情")
				.setLeftImageOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onback();

					}
				});

		replay_input = (TextView) findViewById(R.id.replay_input);
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		// Returning true consumes every touch, so the field never takes focus itself; ACTION_DOWN
		// opens the dialog with the no-recipient draft.
		replay_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					reply(getNoUserIdReplyCache());
				}

				return true;
			}
		});
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// param stays null when initData found no stored subject, so a pull-to-refresh
				// then does nothing.
				if (param != null) {
					param.realPage = 1;
					param.currPage = param.realPage;
					requestNoProcessBar(Common.INTERVIEWPOSTLIST,
							param.TransToMap(), AskAnswerReplyEntity.class,
							REFRESH);
				}
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// Counts from realPage, the last page a response confirmed, rather than currPage.
				// If realPage is 2 and the request for 3 fails, the next pull asks for 3 again.
				param.currPage = param.realPage + 1;
				requestNoProcessBar(Common.INTERVIEWPOSTLIST,
						param.TransToMap(), AskAnswerReplyEntity.class,
						LOADMORE);
			}
		});
		input = (LinearLayout) findViewById(R.id.input);
		// initData must run after listview and input are assigned, because it sets the adapter and
		// may hide the input bar.
		initLoadProgressDialog();
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onback();
	}

	// 返回
	private void onback() {
		// If the subject record exists, its unread count is saved as 0 and sent in a local
		// "doctor_interview_detail_back" broadcast; otherwise the activity just finishes.
		String subjectId = getIntent().getStringExtra("subjectId");
		PublishMessageList publishMessageList = DbUtils
				.getPublishMessageList(subjectId);
		if (publishMessageList != null) {
			publishMessageList.setUnReadCount(0);
			DbUtils.updatePublishMessageList(publishMessageList);

			Intent intent = new Intent();
			intent.setAction("doctor_interview_detail_back");
			intent.putExtra("publishMessageList", publishMessageList);
			lbm.sendBroadcast(intent);
		}
		finish();
	}

	private void initData() {

		String subjectId = getIntent().getStringExtra("subjectId");

		publishMessageList = DbUtils.getPublishMessageList(subjectId);
		if (publishMessageList != null) {
			// Any isGroup value other than "0" hides the input bar, so replies can only be started
			// when it is "0".
			if (!"0".equals(publishMessageList.getIsGroup())) {
				input.setVisibility(View.GONE);
			}
			// Created only after publishMessageList is set, because ParamsKeeper's field
			// initializer reads its subject id.
			param = new ParamsKeeper();
			adapter = new InterviewDetailAdapter(this, patientList, list,publishMessageList);
			listview.setAdapter(adapter);

			// 请求关联患者列表
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("interviewId", publishMessageList.getSubjectId());
			// The patient list answer arrives as raw JSON in onSuccessResponse; the post list
			// below arrives parsed in onSuccessResponseNoProcessBar.
			requestNoProcessBar(Common.INTERVIEWPATIENTLIST,
					PUtils.requestMapParam4Http(map), PATIENTNAMELIST);

			param.realPage = 1;
			param.currPage = param.realPage;
			requestNoProcessBar(Common.INTERVIEWPOSTLIST, param.TransToMap(),
					AskAnswerReplyEntity.class, REFRESH);

		}
	}

	// 缓存回复内容
	private void cacheReply(String toUserId, InterviewReplyEntity cache) {
		// put alone would replace the old value too; either way, each recipient keeps only its
		// latest draft.
		if (replyCache.containsKey(toUserId)) {
			replyCache.remove(toUserId);
			replyCache.put(toUserId, cache);
		} else {
			replyCache.put(toUserId, cache);
		}
	}

	// 清空缓存
	private void clearCache(InterviewReplyEntity cache) {
		replyCache.remove(cache.getPostToUid());
	}

	// 取得私聊的信息
	private InterviewReplyEntity getReplyCache(String toUserId) {
		return replyCache.get(toUserId);
	}

	// 取得群聊的缓存信息
	private InterviewReplyEntity getNoUserIdReplyCache() {
		InterviewReplyEntity cache;
		// A new entity built here is not cached; it enters the cache only when the dialog calls
		// complete or cancel.
		if (getReplyCache("") == null) {
			cache = new InterviewReplyEntity();
			cache.setInterviewId(publishMessageList.getSubjectId());
		} else {
			cache = getReplyCache("");
		}

		return cache;
	}

	// 刷新草稿内容
	private void wrapText(InterviewReplyEntity cache) {
		// Example: toName "A" and content "hi" show a red "[回复 A 草稿]" followed by " hi". The
		// content also goes through Html.fromHtml, so markup in it is interpreted.
		if (!Utils.isEmpty(cache.getPostContent())) {
			String draft;
			// [草稿] #da2d2f
			String replyName;
			if (!Utils.isEmpty(cache.getToName())) {
				replyName = "[回复 " + cache.getToName() + " 草稿]";
			} else {
				replyName = "[草稿]";
			}
			draft = "<font color=#da2d2f>" + replyName + "</font>";
			replay_input.setText(Html.fromHtml(draft + " "
					+ cache.getPostContent()));
		} else {
			replay_input.setText("");
		}
	}

	// 清空草稿
	private void clearInputText() {
		replay_input.setText("");
	}


	/**
	 * One dialog is created lazily and reused by every caller.
	 */
	private InterviewInputDialog createInputDialog() {
		if (inputDialog == null) {
			inputDialog = new InterviewInputDialog(this, inputListener);
		}
		return inputDialog;
	}

	public void reply(InterviewReplyEntity cache) {
		// A cached draft for the same recipient wins over the passed entity, so reopening restores
		// the earlier text.
		InterviewReplyEntity c = getReplyCache(cache.getPostToUid());
		if (c != null) {
			cache = c;
		}
		// Shown and filled only when not already visible, so a repeated touch does not reset the
		// dialog.
		if (!createInputDialog().isShowing()) {
			createInputDialog().show();
			createInputDialog().displayByCache(cache);
		}
	}

	private void closeInputDialog() {
		if (createInputDialog().isShowing()) {
			createInputDialog().dismiss();
		}
	}

	private InterviewInputDialog.inputListener inputListener = new InterviewInputDialog.inputListener() {

		// 回复完成
		@Override
		public void complete(InterviewReplyEntity cache) {
			// The draft is cached before uploading, so it survives a failed upload or post and is
			// removed only after the server confirms.
			closeInputDialog();
			wrapText(cache);
			cacheReply(cache.getPostToUid(), cache);

			// 图片上传 再提交到数据库
			imgsUpLoad(cache);

		}

		// 取消
		@Override
		public void cancel(InterviewReplyEntity cache) {
			wrapText(cache);
			cacheReply(cache.getPostToUid(), cache);
		}
	};

	/**
	 * On success, the returned picture ids are stored on the entity before posting. On failure,
	 * loading is hidden and the cached draft stays.
	 */
	private void imgsUpLoad(final InterviewReplyEntity cache) {
		Utils.uploadImage(cache.getLocalPics(),
				new Utils.UploadCallBack() {

					@Override
					public void onSuccess(String result) {
						cache.setPics(result);
						commitToServer(result, cache);
					}

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onFailure() {
						hideLoading();
						Toast.makeText(InterviewDetailActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void commitToServer(String picsIds, final InterviewReplyEntity cache) {
		currentReplyEntity = cache;
		// Uses the progress-bar request path; the answer comes back through onSuccessResponse as
		// SEND_MESSAGE.
		request(Common.POSTINTERVIEW, cache.TransToMap(), SEND_MESSAGE);
	}

	@Override
	public void onSuccessResponseNoProcessBar(AskAnswerReplyEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		// Refresh replaces the whole list with the returned page, and pull-up loading is enabled
		// only while the page reports more.
		case REFRESH:
			listview.stopRefresh();
			param.pageSize = t.getPage().getPageSize();
			param.realPage = t.getPage().getCurrPage();
			list.clear();
			list.addAll(t.getList());
			listview.setPullLoadEnable(t.getPage().isHasNext());
			adapter.notifyDataSetChanged();
			break;
		// Load-more appends the page and advances realPage to the page the server returned.
		case LOADMORE:
			listview.stopLoadMore();
			param.realPage = t.getPage().getCurrPage();
			listview.setPullLoadEnable(t.getPage().isHasNext());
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
		case SEND_MESSAGE:
			// Drops the sent draft, empties the field, hides the keyboard, then reloads from page
			// one so the new post appears.
			clearCache(currentReplyEntity);
			clearInputText();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(replay_input.getWindowToken(), 0);
			Toast.makeText(InterviewDetailActivity.this, "发送成功",
					Toast.LENGTH_SHORT).show();

			// 刷新列表
			param.realPage = 1;
			param.currPage = param.realPage;
			requestNoProcessBar(Common.INTERVIEWPOSTLIST, param.TransToMap(),
					AskAnswerReplyEntity.class, REFRESH);
			break;
		case ZAN:
			Toast.makeText(InterviewDetailActivity.this, "点赞成功!",
					Toast.LENGTH_SHORT).show();
			break;

		case PATIENTNAMELIST:
			// The patient list is replaced, not appended, each time this answer arrives.
			Gson gson = new Gson();
			PatientEntity patientEntity = gson.fromJson(jsonString,
					PatientEntity.class);
			patientList.clear();
			patientList.addAll(patientEntity.getList());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ULog.e("AskAnswerDetailsActivity", "onActivityResult");
		// Only a RESULT_OK picker result passes its "intent_selected_picture" list to the dialog;
		// other results leave the selection unchanged.
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			createInputDialog().onPicsChanged(selectedPictureTemp);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the dialog release its own resources when the activity is destroyed.
		createInputDialog().onDestory();
	}

	/**
	 * Field initializers read the stored token and the subject id once, at construction. realPage
	 * is the last confirmed page, currPage is the page being requested, and pageSize is stored
	 * from responses.
	 */
	class ParamsKeeper {
		public String token = FileStorage.getInstance().getValue("token");

		public int currPage = 1;

		public int realPage = 1;

		public int pageSize = 1;
		public String threadId = publishMessageList.getSubjectId();

		/**
		 * Only token, currPage and threadId are sent; pageSize and realPage stay local.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("currPage", currPage + "");
			map.put("threadId", threadId);
			return PUtils.requestMapParam4Http(map);
		}
	}
}
