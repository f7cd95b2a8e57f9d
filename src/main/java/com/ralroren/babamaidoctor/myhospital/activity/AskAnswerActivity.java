/*
 * Shows one question thread with its replies in a pull-to-refresh list, where the first row is the
 * question and the rows after it are replies. initView requests the question by the "wendaId" from
 * the launching intent. When that LOADWENDA response parses to a question, the string callback
 * builds the three parameter holders and the adapter, whose constructors read askAnswerInfo, and
 * initData then requests the first page of replies. Reply pages come back through the typed
 * callbacks, switched on REFRESH or LOADMORE, while sending a reply and liking a reply return
 * through the string callback. A successful send reloads page 1, and tapping a question image
 * opens AlertActivity with the image list.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.AskAnswerInfo;
import com.ralroren.babamaidoctor.db.entity.AskAnswerReplyEntity;
import com.ralroren.babamaidoctor.db.entity.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊详情
 *
 */
public class AskAnswerActivity extends BaseActivity<AskAnswerReplyEntity> {

    /**
     * Request-type codes passed with each volley request and handed back to the success callbacks,
     * which switch on them to choose how to handle the response.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int SEND_MESSAGE = 3;
    private static final int ZAN = 4;
    private static final int LOADWENDA = 5;
    
    private LinearLayout logBack;
    private XListView listView;
    private AskAnswerDetailAdapter adapter;
    /**
     * param, sendParam, zanParam and adapter stay null until the LOADWENDA response yields a
     * non-null question, because their constructors read askAnswerInfo.
     */
    private ParamsKeeper param;
    private SendParamKeeper sendParam;
    /**
     * Replies shown under the question; adapter row n displays list index n - 1, since row 0 is
     * the question.
     */
    private List<AskAnswerReplyInfo> list = new ArrayList<AskAnswerReplyInfo>();
    private ZanParamKeeper zanParam;
    /**
     * Editor for the reply text; whatever the dialog returns is copied into replay_input, which is
     * the text the send button reads.
     */
    private InputDialog inputDialog;
    private AskAnswerInfo askAnswerInfo;
    private Button send_input;
    private TextView replay_input;

    
    @Override
    public void initView() {
        super.initView();
        
        setContentView(R.layout.activity_ask_answer);
        inputDialog = new InputDialog(this);
        send_input = (Button) findViewById(R.id.send_input);
        send_input.setOnClickListener(this);
        logBack = (LinearLayout) findViewById(R.id.login_return);
        logBack.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.listview);
        replay_input = (TextView) findViewById(R.id.replay_input);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Dialog height is a third of the screen height, e.g. 1920 px gives 640 px.
        inputDialog.setHeight(ScreenUtils.getScreenHeight()/3);//设置对话框控件高度 
        inputDialog.creat();
        // A press on the reply field opens the dialog preloaded with the field's trimmed text;
        // returning true consumes every touch event, so the TextView's own touch handling does not
        // run.
        replay_input.setOnTouchListener(new View.OnTouchListener() 
        {  
        	public boolean onTouch(View v, MotionEvent event)  
        	{  
        		if(event.getAction() == MotionEvent.ACTION_DOWN)  
        		{  
        			inputDialog.show();
        			inputDialog.setInputReStr(replay_input.getText().toString().trim());
        		}
        		return true;  
        	}  
        });        
        inputDialog.setListener(new InputDialog.OnInputDialogListener() {
			@Override
			public void onInputDialogListener(String inputStr) {
				replay_input.setText(inputStr);
			}
		});
        // Pull-to-refresh resets both page counters to 1 and reloads; before the question has
        // loaded param is null, so the refresh indicator is just stopped.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (param != null) {
                    param.realPage = 1;
                    param.currPage = param.realPage;
                    volleyRequestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH);
                } else {
                    listView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                param.currPage = param.realPage + 1;
                volleyRequestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, LOADMORE);
            }
        });
        // The request queue and progress dialog are set up here, before the first volleyRequest
        // below uses them.
        initQueue(this);
        initLoadProgressDialog();
        // The question id comes from the launching intent; the reply is handled in the string
        // onSuccessResponse under LOADWENDA.
        Map<String, String> map = new HashMap<String, String>();
		map.put("wendaId", getIntent().getStringExtra("wendaId"));
		volleyRequest(Common.SELDOCTORWENDABYID,PUtils.requestMapParam4Http(map),LOADWENDA);
    }

    /**
     * Loads the first page of replies with the progress bar shown; called only from the LOADWENDA
     * branch, after param exists.
     */
    private void initData() {
        volleyRequest(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH);
        
    }

    @Override
    public void pressEvent(int id) {
        switch (id) {
            case R.id.login_return:
                this.finish();
                break;
            case R.id.send_input:
                // The button is disabled so a reply cannot be sent twice while a request is
                // pending; it is re-enabled on early return here, on SEND_MESSAGE success, or in
                // onMInvalidate. Empty text, or a question that has not loaded yet (sendParam
                // null), stops the send.
                send_input.setEnabled(false);
                String content = replay_input.getText().toString();
                if (sendParam == null || content.equals(null) || "".equals(content)) {
                    send_input.setEnabled(true);
                    return;
                }
                sendParam.postContent = content;
                volleyRequestNoProcessBar(Common.ANSWER, sendParam.TransToMap(), SEND_MESSAGE);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onSuccessResponse(AskAnswerReplyEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                param.pageSize = t.getPage().getPageSize();
                // Pull-up loading is enabled only when a full page came back, e.g. pageSize 10
                // with 7 replies turns it off, while 10 replies leave it on; list holds only this
                // page at this point because it was just cleared.
                if (list.size() < param.pageSize)
                    listView.setPullLoadEnable(false);
                else 
                    listView.setPullLoadEnable(true);
                // realPage records the page the server reports and is the base onLoadMore adds 1
                // to.
                param.realPage = t.getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(AskAnswerReplyEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                param.pageSize = t.getPage().getPageSize();
                if (list.size() < param.pageSize)
                    listView.setPullLoadEnable(false);
                else 
                    listView.setPullLoadEnable(true);
                param.realPage = t.getPage().getCurrPage();
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                break;
            case LOADMORE:
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();
                param.realPage = t.getPage().getCurrPage();
                listView.stopLoadMore();
        }
    }

    @Override
    public boolean onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case SEND_MESSAGE:
                //隐藏软键盘
                InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
                imm.hideSoftInputFromWindow(replay_input.getWindowToken(), 0);   
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                replay_input.setText("");
                send_input.setEnabled(true);
                param.realPage = 1;
                param.currPage = param.realPage;
                volleyRequestNoProcessBar(Common.ANSWERLIST, param.TransToMap(), AskAnswerReplyEntity.class, REFRESH);
                break;
            // The liked flag and count were already changed in the click handler, so this branch
            // only redraws the rows.
            case ZAN:
                Toast.makeText(this, "点赞成功!", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            case LOADWENDA:
	  			// The question sits under the "obj" key and is mapped with Gson; the helpers and
	  			// adapter are created only after a non-null question is parsed, because each
	  			// helper constructor copies askAnswerInfo.getWendaId(). A JSONException or null
	  			// "obj" leaves them all null and the list without an adapter.
	  			try {
					JSONObject jsonObject = new JSONObject(jsonString);
					Gson gson = new Gson();
					askAnswerInfo = gson.fromJson(jsonObject.getString("obj"),
							AskAnswerInfo.class);
					if (askAnswerInfo != null) {
						param = new ParamsKeeper();
						sendParam = new SendParamKeeper();
						zanParam = new ZanParamKeeper();
						adapter = new AskAnswerDetailAdapter();
						listView.setAdapter(adapter);
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            // LOADWENDA falls through into default, which only breaks.
            default:
                break;
        }
        return super.onSuccessResponse(jsonString, type);
    }
    
    
    
    @Override
    public void onMInvalidate(int m, int type) {
        super.onMInvalidate(m, type);
        send_input.setEnabled(true);
    }
    
    /**
     * Parameters for posting a reply; the token is read from FileStorage once when the object is
     * built, and threadId is the loaded question's id.
     */
    class SendParamKeeper {
        
        public String postToUid;    //如果是回复楼主且没有引用楼层则不填充.
        public String threadId;     //帖子主题 id
        public String postContentType;  //1 文本， 2 图片。 留空为1
        public String postContent;      //postContentType为1时 是文本信息帖子的内容或回复的内容，当为2时 是图片地址。必填
        public String token = FileStorage.getInstance().getValue("token");
        
        public SendParamKeeper() {
            this.threadId = askAnswerInfo.getWendaId();
        }
        
        /**
         * postToUid is sent only when set, and postContentType defaults to "1" when left null; the
         * map is then passed through PUtils.requestMapParam4Http before it is sent.
         */
        public Map<String, String> TransToMap() {
            Map<String , String> paramContainers = new HashMap<String, String>();
            paramContainers.put("token", token);
            if (postToUid != null)
                paramContainers.put("postToUid", postToUid);
            paramContainers.put("threadId", threadId);
            if (postContentType == null)
                paramContainers.put("postContentType", "1");
            else 
                paramContainers.put("postContentType", postContentType);
            paramContainers.put("postContent", postContent);
            return PUtils.requestMapParam4Http(paramContainers);
        }
    }
    
    /**
     * Parameters for liking a reply; one instance is shared by every row, and each click
     * overwrites postId before building the map.
     */
    class ZanParamKeeper {
        public String postId;       //需要点赞的回复 id
        public String threadId;     //帖子的id
        public String token = FileStorage.getInstance().getValue("token");
        
        public ZanParamKeeper() {
            this.threadId = askAnswerInfo.getWendaId();
        }
        
        public Map<String, String> TransToMap() {
            Map<String, String> paramContainers = new HashMap<String, String>();
            paramContainers.put("token", token);
            paramContainers.put("threadId", threadId);
            paramContainers.put("postId", postId);
            return PUtils.requestMapParam4Http(paramContainers);
        }
    }
    
    /**
     * Paging state for the reply list: currPage is the page to request, realPage the last page the
     * server confirmed, pageSize the size reported by the last REFRESH; only token, currPage and
     * threadId are sent.
     */
    class ParamsKeeper {
        public String token = FileStorage.getInstance().getValue("token");
        public String threadId;
        
        public int currPage = 1;
        public int realPage = 1;
        public int pageSize = 1;
        
        public ParamsKeeper() {
            this.threadId = askAnswerInfo.getWendaId();
        }
                
        public Map<String, String> TransToMap() {
            Map<String, String> paramContainers = new HashMap<String, String>();
            paramContainers.put("token", token);
            paramContainers.put("currPage", "" + currPage);
            paramContainers.put("threadId", threadId);
            return PUtils.requestMapParam4Http(paramContainers);
        }
    }
    
    /**
     * Draws row 0 as the question and every later row as a reply, using one layout that holds both
     * sections and shows one of them.
     */
    class AskAnswerDetailAdapter extends BaseAdapter {

        private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions( R.drawable.boy120, R.drawable.boy120);
        private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions( R.drawable.img_default_full, R.drawable.img_default);
        private DisplayImageOptions option3 = ImageLoaderUtils.customDisplayImageOptions( R.drawable.boy90, R.drawable.boy90);
        
        @Override
        public int getCount() {
            // The extra row is the question, so it shows even when there are no replies.
            return list.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Views are created once per recycled row and cached in a ViewHolder; a recycled row
            // can move between the question and reply branches, which is why each branch sets the
            // visibility of both sections.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ViewGroup.inflate(AskAnswerActivity.this, R.layout.fragment_ask_answer_detail_item, null);
                holder.main_subject = (RelativeLayout) convertView.findViewById(R.id.rl1);
                holder.main_subject_title = (TextView) convertView.findViewById(R.id.title);
                holder.main_subject_price = (TextView) convertView.findViewById(R.id.price);
                holder.main_subject_content = (TextView) convertView.findViewById(R.id.content);
                holder.main_subject_content.setAutoLinkMask(Linkify.WEB_URLS);
                holder.main_subject_content.setMovementMethod(LinkMovementMethod.getInstance());
                holder.main_name = (TextView) convertView.findViewById(R.id.main_name);
                holder.main_head = (ImageView) convertView.findViewById(R.id.main_head);
                holder.main_subject_img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.main_subject_img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.main_subject_img3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.doctor_label = (ImageView) convertView.findViewById(R.id.doctor_label);
                holder.main_subject_img_container = (LinearLayout) convertView.findViewById(R.id.imgs);
                holder.ask_date = (TextView) convertView.findViewById(R.id.ask_date);
                holder.sub_subject = (RelativeLayout) convertView.findViewById(R.id.sub_subject);
                holder.ask_answer_doctor_head = (ImageView) convertView.findViewById(R.id.ask_answer_doctor_head);
                holder.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
                holder.ask_answer_detail_txt = (TextView) convertView.findViewById(R.id.ask_answer_detail_txt);
                holder.ask_answer_detail_txt.setAutoLinkMask(Linkify.WEB_URLS);
                holder.ask_answer_detail_txt.setMovementMethod(LinkMovementMethod.getInstance());
                holder.thumb_ll = (LinearLayout) convertView.findViewById(R.id.thumb_ll);
                holder.answer_date = (TextView) convertView.findViewById(R.id.answer_date);
                convertView.setTag(holder);

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) { //放主贴
                if (!Utils.isEmpty(askAnswerInfo.getPatientHeadPic()))
                    ImageLoaderUtils.LoadImage(option1, askAnswerInfo.getPatientHeadPic(), holder.main_head);
                else 
                    holder.main_head.setImageResource(R.drawable.boy120);
                holder.main_subject.setVisibility(View.VISIBLE);
                holder.sub_subject.setVisibility(View.GONE);
                holder.main_subject_title.setText(askAnswerInfo.getTitle());
                // The reward text is set only when the price is above zero. A missing or
                // non-numeric price shows no reward text.
                try {
                	if(!Utils.isEmpty(askAnswerInfo.getRewardPrice()) && Double.parseDouble(askAnswerInfo.getRewardPrice())>0){
                		 holder.main_subject_price.setText("悬赏"+askAnswerInfo.getRewardPrice() + "元");
                	}
                } catch (NumberFormatException e) {
                	e.printStackTrace();
                }
               
                holder.main_subject_content.setText(askAnswerInfo.getContent());
                holder.main_name.setText(askAnswerInfo.getName());
                if (!Utils.isEmpty(askAnswerInfo.getPics())) {
                    holder.main_subject_img_container.setVisibility(View.VISIBLE);
                    
                    // pics is a comma-separated list and only its first three entries can be
                    // shown; blank entries are skipped but keep their index, e.g. "a,,c" shows
                    // img1 and img3. Each click listener gets the whole pics string and the tapped
                    // index.
                    String[] imgUrls = askAnswerInfo.getPics().split(",");
                    for (int i=0; i<imgUrls.length; i++) {
                        if (!Utils.isEmpty(imgUrls[i].trim())) {
                            if (i == 0) {    //第一张图
                                holder.main_subject_img1.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.LoadImage(option2, imgUrls[0], holder.main_subject_img1);
                                holder.main_subject_img1.setOnClickListener(new AlertListener(askAnswerInfo.getPics(), i));
                            }
                            if (i == 1) { //第二张图
                                holder.main_subject_img2.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.LoadImage(option2, imgUrls[1], holder.main_subject_img2);
                                holder.main_subject_img2.setOnClickListener(new AlertListener(askAnswerInfo.getPics(), i));
                            }
                            if (i == 2) { //第三张图
                                holder.main_subject_img3.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.LoadImage(option2, imgUrls[2], holder.main_subject_img3);
                                holder.main_subject_img3.setOnClickListener(new AlertListener(askAnswerInfo.getPics(), i));
                            }
                        }
                    }
                }
                else {
                    holder.main_subject_img_container.setVisibility(View.GONE);
                }
                // The question time is formatted by Utils.getYTDTime with the given pattern.
                holder.ask_date.setText(Utils.getYTDTime(askAnswerInfo.getAskTime(), "yyyy-MM-dd HH:mm"));               
            }
            else { //放回复
            	// Subtracting 1 skips the question row, so row 1 is list index 0.
            	final AskAnswerReplyInfo askAnswerReplyInfo = list.get(position - 1);
                if (!Utils.isEmpty(askAnswerReplyInfo.getHeadPic()))
                    ImageLoaderUtils.LoadImage(option1, askAnswerReplyInfo.getHeadPic(), holder.ask_answer_doctor_head);
                else 
                    holder.ask_answer_doctor_head.setImageResource(R.drawable.boy120);
                holder.main_subject.setVisibility(View.GONE);
                holder.sub_subject.setVisibility(View.VISIBLE);
                // This second load targets the same view as the one above and runs after it, so
                // its option3 settings, or boy90 when headPic is null, are what take effect.
                if (askAnswerReplyInfo.getHeadPic() != null)
                    ImageLoaderUtils.LoadImage(option3, askAnswerReplyInfo.getHeadPic(), holder.ask_answer_doctor_head);
                else 
                    holder.ask_answer_doctor_head.setImageResource(R.drawable.boy90);
                holder.name.setText(askAnswerReplyInfo.getName());
                holder.zan_count.setText(askAnswerReplyInfo.getZanCount() + "");
                if (askAnswerReplyInfo.isZaned()) //已赞
                    holder.zan_img.setImageResource(R.drawable.thumb_pressed);
                else                        //未赞
                     holder.zan_img.setImageResource(R.drawable.thumb);
                holder.ask_answer_detail_txt.setText(askAnswerReplyInfo.getContent());

                // A like is sent only for a reply not yet liked; the count and flag are updated
                // locally right after the request is queued, before the server answers, so the ZAN
                // redraw shows them. The listener captures this row's reply object.
                holder.thumb_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(!askAnswerReplyInfo.isZaned()){
							zanParam.postId = askAnswerReplyInfo.getAnswerId();
			                volleyRequestNoProcessBar(Common.ZAN, zanParam.TransToMap(), ZAN);				
			                askAnswerReplyInfo.setZanCount(askAnswerReplyInfo.getZanCount()+1);
			                askAnswerReplyInfo.setZaned(true);
						}		                				
					}
				});
                
                holder.answer_date.setText(Utils.getYTDTime(askAnswerReplyInfo.getCreateTime(), "yyyy-MM-dd HH:mm"));
                // The doctor badge is shown only when the reply's userType is "1".
                if (!Utils.isEmpty(list.get(position-1).getUserType()) &&list.get(position-1).getUserType().equals("1") ) {
                    holder.doctor_label.setVisibility(View.VISIBLE);
                }
                else {
                	holder.doctor_label.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
        
        class ViewHolder {
            //主主题
            RelativeLayout main_subject;
            // 标题
            TextView main_subject_title;
            // 悬赏
            TextView main_subject_price;
            // 内容
            TextView main_subject_content;
            //发帖人名字
            TextView main_name;
            //发帖人头像
            ImageView main_head;
            //帖子图片
            ImageView main_subject_img1;
            ImageView main_subject_img2;
            ImageView main_subject_img3;
            //医生标识
            ImageView doctor_label;
            //帖子图片容器
            LinearLayout main_subject_img_container;
            //提问时间
            TextView ask_date;
            
            //回复贴
            RelativeLayout sub_subject;
            //回复医生的头像
            ImageView ask_answer_doctor_head;
            //赞image
            ImageView zan_img;
            //名字
            TextView name;
            //赞数量
            TextView zan_count;
            //回复内容
            TextView ask_answer_detail_txt;
            //赞button
            LinearLayout thumb_ll;
            //回复时间
            TextView answer_date;
        }
    }

    /**
     * Builds the image list for AlertActivity; its own list field hides the activity's reply list
     * inside this class. Empty entries are dropped and the last character of each kept entry is
     * replaced with "o", e.g. "img_m" becomes "img_o"; start is the tapped index as passed in.
     */
    class AlertListener implements View.OnClickListener {
        private ArrayList<String> list = new ArrayList<String>();
        private int start;
        public AlertListener(String urls, int start) {
            String[] imgUrls = urls.split(",");
            for (String imgUrl : imgUrls) {
                if (!Utils.isEmpty(imgUrl)) {
                    imgUrl = imgUrl.substring(0, imgUrl.length()-1) + "o";
                    this.list.add(imgUrl);
                }
            }
            this.start = start;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(AskAnswerActivity.this, AlertActivity.class);
            intent.putStringArrayListExtra("urls", list);
            intent.putExtra("start", start);
            AskAnswerActivity.this.startActivity(intent);
        }
        
    }
}
