/*
 * Shows one Q&A thread and its replies, and lets the doctor post replies as drafts. On start it
 * marks the matching ask-again notice as read and loads the thread by the "wendaId" extra. When
 * that LOADWENDA response arrives, it builds the adapter and the paging ParamsKeeper and loads
 * page one. Taps on the reply box open a single input dialog seeded from replyCache, which keeps
 * one draft per recipient id. Completing the dialog uploads the images, posts the reply and, on
 * success, clears the draft and reloads from page one, scrolled to the bottom. The type constants
 * passed with each request choose the branch in the response callbacks.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.AskAnswerDetailAdapter;
import com.ralroren.babamaidoctor.bean.AskAnswerInfo;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyEntity;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.bean.ReplyEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.view.AskAnswerInputDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskAnswerActivity extends BaseActivity<AskAnswerReplyEntity> {

    /**
     * Request type codes; each request passes one and the matching response callback switches on
     * it.
     */
    private static final int REFRESH_ON_LAST = 0;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int SEND_MESSAGE = 3;
    public static final int ZAN = 4;
    private static final int LOADWENDA = 5;

    /**
     * Null until the thread details load and askAnswerInfo is non-null; pull-to-refresh checks for
     * this.
     */
    private ParamsKeeper param;

    private List<AskAnswerReplyInfo> list = new ArrayList<>();

    private XListView listView;
    private TextView replay_input;
    private AskAnswerDetailAdapter adapter;

    private AskAnswerInfo askAnswerInfo;


    /**
     * Drafts keyed by the recipient's postToUid; the key "" holds the reply to the thread itself.
     */
    private HashMap<String, ReplyEntity> replyCache = new HashMap<>();

    @Override
    public void initView() {
        super.initView();
        this.setContentView(R.layout.activity_ask_answer);

        new TopbarBuilder.Builder(this, "问答详情").addBackFunction();
        listView = (XListView) findViewById(R.id.listview);
        replay_input = (TextView) findViewById(R.id.replay_input);

        // Load-more starts off and is switched on later from each page's hasNext flag.
        listView.setPullLoadEnable(false);//只能下拉刷新，没有加载更多
        listView.setPullRefreshEnable(true);

        replay_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps are ignored until askAnswerInfo has loaded, because getNoUserIdReplyCache
                // reads its wendaId. Returning true consumes every touch, so the text view never
                // handles input itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN && askAnswerInfo != null) {
                    reply(getNoUserIdReplyCache());
                }
                return true;
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (param != null) {
                    // A refresh always starts again from page 1.
                    param.realPage = 1;
                    param.currPage = param.realPage;
                    requestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH);
                }
            }

            @Override
            public void onLoadMore() {
                // Asks for one page past the last confirmed one; realPage only advances in the
                // LOADMORE success branch, so after a failure the same page is requested again.
                // Example: realPage 2 requests currPage 3.
                param.currPage = param.realPage + 1;
                requestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, LOADMORE);
            }
        });

        initLoadProgressDialog();

        final String notifyId = getIntent().getStringExtra("notifyId");
        System.out.println("" + DbUtils.getWendaAskAgainUnReadCount());
        if (!Utils.isEmpty(notifyId)) {
            // Uses the simplified id, matching how the push service records notifications.
            DbUtils.setWendaAskAgainRead(Utils.simplifyNotifyId(notifyId));
        }

        Map<String, String> map = new HashMap<String, String>();
        //在问答列表传入的问答id
        map.put("wendaId", getIntent().getStringExtra("wendaId"));
        //通过问答id去获取问答详情
        request(Common.SELDOCTORWENDABYID, PUtils.requestMapParam4Http(map), LOADWENDA);


    }


    private void initData() {
        // This first page load uses the progress-bar request, so it lands in the REFRESH case of
        // onSuccessResponse.
        request(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH);
    }

    /**
     * 滚动到最后一条数据
     */
    private void slideToBottom() {
        // Relies on the adapter from LOADWENDA; with an empty list the position is -1.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 缓存回复
     *
     * @param toUserId 如果是 "" 就是添加回复回复，如果是null就是添加回复与回复的回复
     */
    private void cacheReply(String toUserId, ReplyEntity cache) {
        // Either way the entry ends up replaced, so each recipient keeps only its latest draft.
        if (replyCache.containsKey(toUserId)) {
            replyCache.remove(toUserId);
            replyCache.put(toUserId, cache);
        } else {
            replyCache.put(toUserId, cache);
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache(ReplyEntity cache) {
        // Removes the draft for the reply's recipient, so other recipients' drafts survive a send.
        replyCache.remove(cache.getPostToUid());
    }

    /**
     * 获取已经缓存的回复
     */
    private ReplyEntity getReplyCache(String toUserId) {
        return replyCache.get(toUserId);
    }

    /**
     * 获取对问答的回复体
     */
    private ReplyEntity getNoUserIdReplyCache() {
        ReplyEntity entity;
        // A new entity carries only the threadId and is not cached until a dialog callback stores
        // it.
        if (getReplyCache("") == null) {
            entity = new ReplyEntity();
            if (entity != null) {
                entity.setThreadId(askAnswerInfo.getWendaId());
            }
        } else {
            entity = getReplyCache("");
        }
        return entity;
    }

    /**
     * 绑定文字，显示到回复输入框上
     */
    private void wrapText(ReplyEntity entity) {
        if (!Utils.isEmpty(entity.getContent())) {
            String text;
            if (!Utils.isEmpty(entity.getToName())) {
                // Example: toName "A" and content "hi" shows a red "[回复 A 草稿]" prefix followed by
                // "hi"; without a toName the prefix is "[草稿]".
                text = "[回复 " + entity.getToName() + " 草稿]";
            } else {
                text = "[草稿]";
            }
            replay_input.setText(Html.fromHtml("<font color=#da2d2f>" + text + "</font> " + entity.getContent()));
        } else {

            // Empty draft content empties the box, so no prefix is shown.
            replay_input.setText("");
        }
    }

    /**
     * 清空输入框
     */
    private void clearInputText() {
        replay_input.setText("");
    }

    /**
     * 输入框回调监听
     */
    private AskAnswerInputDialog.inputListener inputListener = new AskAnswerInputDialog.inputListener() {
        // The draft is cached before the upload starts and stays cached until the server accepts
        // it, so a failed upload or post keeps the text.
        @Override
        public void complete(final ReplyEntity cache) {
            closeInputDialog();
            wrapText(cache);
            cacheReply(cache.getPostToUid(), cache);

            imgsUpLoad(cache);
        }

        // Cancelling keeps the draft and shows it in the box.
        @Override
        public void cancel(ReplyEntity cache) {
            wrapText(cache);
            cacheReply(cache.getPostToUid(), cache);
        }

    };

    private AskAnswerInputDialog inputDialog;

    /**
     * 建造新的窗体
     */
    private AskAnswerInputDialog createInputDialog() {
        // Lazily creates one dialog that is reused for every reply; later calls return the same
        // instance.
        if (inputDialog == null) {
            inputDialog = new AskAnswerInputDialog(this, inputListener);
        }
        return inputDialog;
    }

    /**
     * 回复
     */
    public void reply(ReplyEntity cache) {
        // A cached draft for the same recipient takes precedence over the entity passed in.
        ReplyEntity c = getReplyCache(cache.getPostToUid());
        if (c != null) {
            cache = c;
        }
        // A tap while the dialog is already open does nothing, so the dialog content is not reset.
        if (!createInputDialog().isShowing()) {
            createInputDialog().show();
            createInputDialog().displayByCache(cache);
        }
    }

    /**
     * 关闭输入窗体
     */
    private void closeInputDialog() {
        if (createInputDialog().isShowing()) {
            createInputDialog().dismiss();
        }
    }

    /**
     * 图片上传
     */
    private void imgsUpLoad(final ReplyEntity cache) {
        // onStart shows loading and onFailure hides it with a toast. onSuccess stores the upload
        // result as the reply's pics and then posts it.
        Utils.uploadImage(cache.getLocalPics(), new Utils.UploadCallBack() {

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
                Toast.makeText(AskAnswerActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private ReplyEntity currentReplyEntity;

    /**
     * 提交至服务器
     */
    private void commitToServer(String pics, ReplyEntity cache) {
        // Kept so the SEND_MESSAGE and m == -2 handlers know which draft to clear.
        currentReplyEntity = cache;
        request(Common.ANSWER, cache.TransToMap(), SEND_MESSAGE);
    }

    @Override
    public void onSuccessResponse(AskAnswerReplyEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                param.pageSize = t.getPage().getPageSize();
                param.realPage = t.getPage().getCurrPage();
                listView.stopRefresh();
                // Load-more is enabled only while the server reports further pages.
                listView.setPullLoadEnable(t.getPage().isHasNext());
                list.clear();
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(AskAnswerReplyEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                param.pageSize = t.getPage().getPageSize();
                param.realPage = t.getPage().getCurrPage();
                listView.setPullLoadEnable(t.getPage().isHasNext());
                list.clear();
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();
                break;

            case REFRESH_ON_LAST:
                listView.stopRefresh();
                param.pageSize = t.getPage().getPageSize();
                param.realPage = t.getPage().getCurrPage();
                listView.setPullLoadEnable(t.getPage().isHasNext());
                list.clear();
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();
                // After the doctor's own reply, the list jumps to the last item so the reply is
                // visible.
                slideToBottom();
                break;

            case LOADMORE:
                // Appends without clearing, and realPage takes the page number the server
                // returned.
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();
                param.realPage = t.getPage().getCurrPage();
                listView.stopLoadMore();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case SEND_MESSAGE:
                clearCache(currentReplyEntity);
                clearInputText();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that the reply dialog may have opened.
                imm.hideSoftInputFromWindow(replay_input.getWindowToken(), 0);
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();

                // The reload starts from page 1 and ends by scrolling to the bottom in
                // REFRESH_ON_LAST.
                param.realPage = 1;
                param.currPage = param.realPage;
                //清空集合内容  为了请求之后设置新的集合值
                requestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH_ON_LAST);
                break;

            case ZAN:
                Toast.makeText(this, "点赞成功!", Toast.LENGTH_SHORT).show();
                break;
            case LOADWENDA:
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonString);
                    Gson gson = new Gson();
                    askAnswerInfo = gson.fromJson(jsonObject.getString("obj"), AskAnswerInfo.class);
                    // ParamsKeeper reads askAnswerInfo.getWendaId() when it is built, so it must
                    // come after askAnswerInfo is parsed.
                    // The adapter is created only here; slideToBottom and the refresh handlers
                    // rely on it.
                    adapter = new AskAnswerDetailAdapter(this, list, askAnswerInfo);
                    listView.setAdapter(adapter);
                    // If parsing yields null, param stays null, so refresh does nothing and taps
                    // on the reply box are ignored.
                    if (askAnswerInfo != null) {
                        param = new ParamsKeeper();

                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.e("AskAnswerDetailsActivity", "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            // Pictures picked in another activity are handed to the open input dialog.
            ArrayList<String> selectedPictureTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            createInputDialog().onPicsChanged(selectedPictureTemp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Creates the dialog if none exists yet, then lets it release its own resources.
        createInputDialog().onDestory();
    }

    @Override
    public void onMInvalidate(int m, int type) {
        // Per its toast, m == -2 means the message was already sent. It is handled like a
        // successful send by clearing the draft and input, but the list is not reloaded.
        if (m == -2) {
            hideLoading();
            Toast.makeText(this, "消息已经发送成功", Toast.LENGTH_SHORT).show();
            clearCache(currentReplyEntity);
            clearInputText();
        } else {
            super.onMInvalidate(m, type);
        }
    }

    /**
     * 请求参数维护
     */
    class ParamsKeeper {
        /**
         * The token and threadId are read once, when the keeper is built after LOADWENDA; building
         * it earlier would fail on a null askAnswerInfo.
         */
        public String token = FileStorage.getInstance().getValue("token");
        public int currPage = 1;
        public int realPage = 1;
        public int pageSize = 1;
        public String threadId = askAnswerInfo.getWendaId();

        /**
         * Only token, currPage and threadId go into the request; realPage and pageSize are kept
         * locally.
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
