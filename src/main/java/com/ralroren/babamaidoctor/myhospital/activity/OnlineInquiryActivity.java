/*
 * Runs the chat screen for one consultation session between the doctor and a patient: it shows
 * stored messages and sends new text and recorded voice messages. On creation it reads the session
 * id and type from the launching intent, loads patient details and cached records from the local
 * database, and asks the server for the session's status. When no local records exist it also
 * fetches the session's message ids. Network results come back, keyed by request-type tags, to the
 * onSuccess and onMInvalidate callbacks, which fill or update imRecordList, the list the adapter
 * displays. Voice messages are recorded to an MP3 file, uploaded by a background task, renamed
 * locally and then posted as a message, while incoming messages arrive by local broadcast.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.DialogureViewAdapter;
import com.ralroren.babamaidoctor.bean.IMStatusInfo;
import com.ralroren.babamaidoctor.bean.IMStatusInfoEntity;
import com.ralroren.babamaidoctor.bean.PatientIMInfo;
import com.ralroren.babamaidoctor.bean.CacheMsgInfo;
import com.ralroren.babamaidoctor.db.entity.CacheMsgInfoEntity;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.InquiryInfo;
import com.ralroren.babamaidoctor.bean.MessageIdCacheEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.db.entity.SubsequentInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：在线问诊聊天界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class OnlineInquiryActivity extends BaseActivity4Support<JSONBaseEntity> {
    /**
     * Set true in initView and false in onDestroy, so other code can read whether a chat screen is
     * alive; being static, one value is shared by all instances.
     */
    public static boolean isOpen = false;
    //IM网络请求列表的index
    private static final int IM = 0;
    //语音网络请求列表的index
    private static final int VOICE = 1;
    //拉取消息id
    private static final byte LOADMSG = 4;
    //拉取消息详情
    private static final byte MSGINFO = 5;
    //刷新
    private static final byte REFRESH = 6;
    //查看问诊是否被评论,拉取问诊对话结束状态
    private static final byte INQUIRY = 7;
    //查看随诊是否被评论，拉取问诊对话结束状态
    private static final byte SUB = 8;

    /**
     * Main-thread handler that runs the recording timers (timeStop, mPollTask and the delayed hint
     * toggles); stop() removes the timer callbacks from it.
     */
    private Handler handler = new Handler();
    private LinearLayout mBtnBack;
    //数据库操作
    private DbHelper<IMRecord> db;
    //问诊记录数据库 用于查找患者头像和姓名
    private DbHelper<SubjectInquiry> dbInquiry;
    //随诊记录数据库 用于查找患者头像和姓名
    private DbHelper<SubjectRevisit> dbSub;
    /**
     * Updates the session's index row: its status in setIMStatus and its unread count in
     * clearConditions.
     */
    private DbHelper<SubjectIndex> dbindex = new DbHelper<SubjectIndex>();
    //对话ListView
    private XListView listView;
    //基本主要布局
    private View rcChat_popup;
    private InputDialog inputDialog;
    private RelativeLayout endLayout;
    private LinearLayout mlbottom;
    private RelativeLayout mvoice;
    //全局上下文
    private static OnlineInquiryActivity instance;
    //顶部标题
    private TextView title;
    //全局意图
    private Intent intent;
    private RelativeLayout rrl_bottom;
    /**
     * The list the adapter displays. After initData hands it to the adapter it is only changed in
     * place (add, remove, clear and addAll), so the adapter keeps seeing the same list object.
     */
    private List<IMRecord> imRecordList;
    //适配器
    private DialogureViewAdapter adapter;
    private Button sendbtn, sendVoiceText;
    private LinearLayout voiceLayout;
    private LinearLayout wordExtraLayout, voiceExtraLayout;
    private View wordLineView, voiceLineView;
    private ImageView chatting_mode_btn;
    private TextView messageet, messagewr;
    //切换语音输入或键盘输入
    private ImageView writeOrVice;
    //添加其他吱声内容
    private ImageView addData_btn, voiceAddata_btn;
    //语音视图
    private LinearLayout voiceViewCase, wordViewCase;
    //是否显示自定义gridView
    private boolean isShowGridView;
    //录音控件
    private ImageView voiceRcd, volume;
    private ImageView img1, sc_img1;
    private LinearLayout del_re;
    private TextView cancelTxt;
    private ImageView cancelImg;
    private LinearLayout recordLayout;
    private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding, voice_rcd_hint_tooshort;
    //声音持续时间TextView
    private TextView stopVoice;
    //是否是录音按钮
    private boolean btn_vocie = false;
    //录音辅助工具
    private MP3Recorder recorder;

    /**
     * Set while the too-short hint shows, so the 300 ms hint toggle posted on press does not
     * switch the popup back to the recording hint during those 500 ms.
     */
    private boolean isShosrt = false;
    //输入对话框的内容是否回填到messageet
    private boolean isShowWrite = false;
    /**
     * Recording state for onTouchEvent: 1 means idle and lets ACTION_DOWN start a recording, 2
     * means recording and lets ACTION_UP finish it. Each stop path in onTouchEvent, timeStop and
     * start() sets it back to 1.
     */
    private byte flag = 1;
    /**
     * Wall-clock times in milliseconds taken at press and at stop; their difference divided by
     * 1000 gives time.
     */
    private long startVoiceT, endVoiceT;

    /**
     * Set from the intent: "5" loads revisit records and "2" loads inquiry records. It is sent
     * with every message and status request.
     */
    private String subjectType = "";
    /**
     * Patient uid taken from the session's local record. It is sent as toUserId and compared with
     * each fetched message's sender to decide which side the message belongs to, and it stays
     * empty if no matching record is found.
     */
    private String did = "";
    private PatientIMInfo patientInfo;
    /**
     * Milliseconds between amplitude polls while recording.
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * Static, so ParamsKeeper.TransToMap and every instance read the same value; initData
     * overwrites it from each new intent.
     */
    public static String sessionId;
    /**
     * Index in imRecordList of the record that the next send response, send failure or
     * network-error message updates. It is set to the last index whenever a record is appended or
     * the list is reloaded.
     */
    public int currentMsgIndex = 0;
    /**
     * Length of the last recording in whole seconds, truncated: 1,900 ms gives 1. It is used as
     * the record's voice length, as the upload argument and as msgLen.
     */
    private int time;

    /**
     * Reused for every outgoing message; each send path overwrites msg and msgType before building
     * the request.
     */
    private ParamsKeeper params;
    private ParamsKeeperByLoad paramsLoad;

    String text;
    /**
     * Size in pixels of the cancel area, measured from del_re's window position; lifting the
     * finger inside it cancels the recording. For del_re at (100, 400), releases with x in
     * 100..860 and y in 400..640 cancel.
     */
    private int canleHeight = 240, canleWidth = 760;
    //录音结束前的倒计时：单位（s）秒
    private int countdown = 10;
    /**
     * Seconds since the current recording began. It is reset in sendVoice and when a recording is
     * cancelled.
     */
    private int countDownTime = 0;
    //是否显示语音输入
    private boolean isShowVoice;

    private Timer timer;
    //录音文件名
    private String voiceName;
    /**
     * Session status read from storage at start; "0" means the conversation has ended, and then
     * the input bar is hidden.
     */
    private String imStatus;
    /**
     * Parameter map reused for the status request built in initData.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Ticks once per second while recording, first posted on ACTION_DOWN. From second 50 it posts
     * 400 on each tick, so the screen counts down 10, 9 … 0 over seconds 50 to 60. At second 60 it
     * ends the recording the way a release would, clears the counter with 500 and sends the voice;
     * before that point it reposts itself for the next second.
     */
    public Runnable timeStop = new Runnable() {
        public void  run() {
            countDownTime++;
            if (countDownTime >= 50) {
                uiHandler.sendEmptyMessage(400);
            }
            if (countDownTime>= 60) {
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                stop();
                endVoiceT = System.currentTimeMillis();
                flag = 1;
                time = (int) ((endVoiceT - startVoiceT) / 1000);
                uiHandler.sendEmptyMessage(500);
                sendVoice();
            } else {
                handler.postDelayed(timeStop, 1000);
            }
        }
    };
    /**
     * 停止录音
     */
    private Runnable mSleepTask = new Runnable() {

        @Override
        public void run() {
            stop();
        }
    };
    /**
     * 轮询录音音量
     */
    private Runnable mPollTask = new Runnable() {

        @Override
        public void run() {
            // Reads the recorder's current amplitude, maps it to one of seven volume images and
            // reposts itself every POLL_INTERVAL ms until stop() removes it.
            double amp = recorder.getAmplitude();
            updateDisplay(amp);
            handler.postDelayed(mPollTask, POLL_INTERVAL);

        }

    };

    @Override
    public void initView() {
        super.initView();
        // The static instance is what getInstance returns; onDestroy clears it.
        instance =this;
        intent =getIntent();
        imRecordList =new ArrayList<IMRecord>();
        db =new DbHelper<IMRecord>();
        // The input dialog covers a third of the screen height. Its listener, set in setListener,
        // writes the entered text back into one of the two text fields.
        inputDialog =new InputDialog(this);
        inputDialog.setHeight(ScreenUtils.getScreenHeight()/3);
        inputDialog.creat();
        // Both parameter holders read the login token when they are constructed. ParamsKeeper
        // keeps that value for all later sends, while the load holder rereads the token before
        // each request.
        params = new ParamsKeeper();
        paramsLoad = new ParamsKeeperByLoad();
        // Read once here. setIMStatus later refreshes the stored value, and uiHandler reads it
        // again from storage.
        imStatus = FileStorage.getInstance().getValue("imStatus");
        //页面跳掉键盘弹起
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout must be set before init() looks up views, and init() must run before
        // setListener and initData, which use those views. registerReceiver comes after initData,
        // so broadcasts append to the list that initData loaded and gave to the adapter.
        setContentView(R.layout.view_online_inquiry);
        initLoadProgressDialog();
        isOpen = true;
        init();
        setListener();
        initData();
        registerReceiver();
    }

    /**
     * Returns the static instance. onDestroy clears it only while it still refers to the activity
     * being destroyed, so destroying an older screen does not clear a newer one.
     */
    public OnlineInquiryActivity getInstance(){

        return instance;
    }

    private void init(){
        endLayout =(RelativeLayout)findViewById(R.id.dialogue_end_layout);
        mBtnBack =(LinearLayout)findViewById(R.id.view_dialogure_return);
        listView =(XListView)findViewById(R.id.dialogue_listview);
        title =(TextView)findViewById(R.id.dialogure_title);
        rrl_bottom =(RelativeLayout)findViewById(R.id.rrl_bottom);
        mlbottom =(LinearLayout)findViewById(R.id.rl_bottom);
        mvoice =(RelativeLayout)findViewById(R.id.dialogure_voice);
        sendbtn =(Button)findViewById(R.id.view_dialogure_btn_send);
        sendVoiceText =(Button)findViewById(R.id.dialogure_img_send_btn);
        voiceLayout =(LinearLayout)findViewById(R.id.dialogure_voice_layout);
        wordExtraLayout =(LinearLayout)findViewById(R.id.dialogure_addtools_layout);
        voiceExtraLayout =(LinearLayout)findViewById(R.id.dialogure_addtools_voice_layout);
        wordLineView =findViewById(R.id.view_dialogure_line);
        voiceLineView =findViewById(R.id.view_dialogure_voice_line);
        writeOrVice =(ImageView)findViewById(R.id.dialogure_img_writewords);
        chatting_mode_btn =(ImageView)findViewById(R.id.imgSwitch);
        messageet =(TextView)findViewById(R.id.et_sendmessage);
        messagewr =(TextView)findViewById(R.id.dialogure_edit_message);
        addData_btn =(ImageView)findViewById(R.id.addData);
        voiceAddata_btn =(ImageView)findViewById(R.id.dialogure_img_extar);
        wordViewCase =(LinearLayout)findViewById(R.id.dialogure_view_case);
        voiceViewCase =(LinearLayout)findViewById(R.id.dialogure_voice_view_case);
        voiceRcd =(ImageView)findViewById(R.id.dialogure_img_voice_btn);
        volume =(ImageView)findViewById(R.id.volume);
        rcChat_popup =findViewById(R.id.rcChat_popup);
        img1 =(ImageView)findViewById(R.id.img1);
        sc_img1 =(ImageView)findViewById(R.id.sc_img1);
        del_re =(LinearLayout)findViewById(R.id.del_re);
        cancelTxt =(TextView)findViewById(R.id.voice_cancel_txt);
        cancelImg =(ImageView)findViewById(R.id.voice_cancel_img);
        recordLayout =(LinearLayout)findViewById(R.id.voice_record_layout);
        voice_rcd_hint_rcding =(LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading =(LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort =(LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        stopVoice =(TextView) findViewById(R.id.voice_time_stop);
        // Recordings are written under Constants.voicePath; start() supplies each file's name.
        recorder = new MP3Recorder();
        recorder.setFilePath(Constants.voicePath +"/");
        // Pulling down reloads the message-id list; load-more is switched off.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    private void setListener(){
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 1 again with a freshly read token, and
                // getMsgMsgId then fetches details only for ids missing from the database. The
                // REFRESH tag makes the response stop the pull indicator.
                paramsLoad.realPage = 1;
                paramsLoad.token =FileStorage.getInstance().getValue("token");
                paramsLoad.threadId =sessionId;
                paramsLoad.currPage =paramsLoad.realPage;
                requestNoProcessBar(Common.CACHEMSGLISTURL,paramsLoad.TransToMap(),MessageIdCacheEntity.class,REFRESH);
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the chat list closes the keyboard, switches from the voice panel back
                // to the text bar and hides both extra-tools panels; returning false lets the list
                // still scroll.
                Utils.hideSoftKeyBoard(OnlineInquiryActivity.this);
                if(mvoice.getVisibility() == View.VISIBLE) {
                    mvoice.setVisibility(View.GONE);
                    mlbottom.setVisibility(View.VISIBLE);
                    chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
                    btn_vocie = false;
                }
                if(wordExtraLayout.getVisibility() == View.VISIBLE){
                    wordExtraLayout.setVisibility(View.GONE);
                }
                if(voiceExtraLayout.getVisibility() == View.VISIBLE){
                    voiceExtraLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        voiceRcd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        messageet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ULog.d("RalroRen_Base","OnTouchListener:");
                // True routes the dialog's text into messageet, and the messagewr listener sets it
                // false. Both listeners switch back to the text bar and open the keyboard before
                // returning false.
                isShowWrite=true;
                inputDialog.show();
                inputDialog.setInputReStr(messageet.getText().toString().trim());
                mvoice.setVisibility(View.GONE);
                mlbottom.setVisibility(View.VISIBLE);
                chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
                btn_vocie = false;
                voiceExtraLayout.setVisibility(View.GONE);
                wordExtraLayout.setVisibility(View.GONE);
                Utils.showSoftkeyboard(mlbottom);
                return false;
            }
        });

        messagewr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isShowWrite=false;
                inputDialog.show();
                inputDialog.setInputReStr(messageet.getText().toString().trim());
                ULog.d("RalroRen_Base","OnTouchListener:");
                mvoice.setVisibility(View.GONE);
                mlbottom.setVisibility(View.VISIBLE);
                chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
                btn_vocie = false;
                voiceExtraLayout.setVisibility(View.GONE);
                wordExtraLayout.setVisibility(View.GONE);
                Utils.showSoftkeyboard(mlbottom);
                return false;
            }
        });

        chatting_mode_btn.setOnClickListener(this);
        writeOrVice.setOnClickListener(this);
        addData_btn.setOnClickListener(this);
        voiceAddata_btn.setOnClickListener(this);
        sendVoiceText.setOnClickListener(this);
        sendbtn.setOnClickListener(this);
        wordViewCase.setOnClickListener(this);
        voiceViewCase.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        inputDialog.setListener(new InputDialog.OnInputDialogListener() {
            @Override
            public void onInputDialogListener(String inputStr) {
                // isShowWrite, set by whichever field was touched last, decides which field gets
                // the dialog's text.
                if(!isShowWrite){
                    messagewr.setText(inputStr);
                }else{
                    messageet.setText(inputStr);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void initData() {
        // Without an intent no session data loads, and imRecordList stays the empty list from
        // initView.
        if(intent !=null){
            subjectType = intent.getStringExtra("subjectType");
            sessionId = intent.getStringExtra("sessionId");
            //随诊
            if(subjectType.equals("5")){
                // Patient details load only for types "5" and "2"; for any other type patientInfo
                // stays null and did stays empty.
                dbSub =new DbHelper<SubjectRevisit>();
                revisitList =dbSub.queryForEq(SubjectRevisit.class,"subjectId",sessionId);
                if(revisitList !=null && revisitList.size() >0){
                    patientInfo =new PatientIMInfo();
                    patientInfo.setAge(revisitList.get(0).getAge());
                    patientInfo.setHeadPic(revisitList.get(0).getPatientHeadPic());
                    patientInfo.setName(revisitList.get(0).getName());
                    patientInfo.setSex(revisitList.get(0).getSex());
                    title.setText(revisitList.get(0).getName());
                    // The patient's uid becomes toUserId on sends and decides the sender side in
                    // getMsgInfo.
                    did = revisitList.get(0).getUid();
                }
            }else if(subjectType.equals("2")){
                dbInquiry =new DbHelper<SubjectInquiry>();
                inquiryList =dbInquiry.queryForEq(SubjectInquiry.class,"subjectId",sessionId);
                if(inquiryList !=null && inquiryList.size() >0){
                    patientInfo =new PatientIMInfo();
                    patientInfo.setAge(inquiryList.get(0).getAge());
                    patientInfo.setHeadPic(inquiryList.get(0).getPatientHeadPic());
                    patientInfo.setName(inquiryList.get(0).getName());
                    patientInfo.setSex(inquiryList.get(0).getSex());
                    title.setText(inquiryList.get(0).getName());
                    did = inquiryList.get(0).getUid();
                }
            }
            // Replaces the list created in initView with the session's stored records ordered by
            // time. This is the list object the adapter receives below.
            imRecordList =db.queryForAll(IMRecord.class,"time",true,"subjectId",sessionId);
        }
        //对话已结束
        if(imStatus.equals("0")){
            // An ended conversation shows the end banner and hides the input bar without asking
            // the server.
            endLayout.setVisibility(View.VISIBLE);
            mlbottom.setVisibility(View.GONE);
        }else{
            // Otherwise the current status is requested, tagged INQUIRY for type "2" and SUB for
            // any other type; both tags are handled by setIMStatus.
            map.clear();
            map.put("subjectId",sessionId);
            map.put("subjectType",subjectType);
            if(subjectType.equals("2")){
                requestNoProcessBar(Common.GETIMSTATUS,PUtils.requestMapParam4Http(map),IMStatusInfoEntity.class,INQUIRY);
            }else{
                requestNoProcessBar(Common.GETIMSTATUS,PUtils.requestMapParam4Http(map),IMStatusInfoEntity.class,SUB);
            }
        }
        //服务器获取并解析入库
        if(imRecordList.size() <=0){
            // Only an empty local history triggers this first message-id fetch, with the progress
            // bar; later fetches go through the refresh listener.
            paramsLoad.realPage = 1;
            paramsLoad.token =FileStorage.getInstance().getValue("token");
            paramsLoad.threadId =sessionId;
            paramsLoad.currPage =paramsLoad.realPage;
            request(Common.CACHEMSGLISTURL,paramsLoad.TransToMap(),MessageIdCacheEntity.class,LOADMSG);
        }
        adapter =new DialogureViewAdapter(this,imRecordList,patientInfo);
        listView.setAdapter(adapter);
        // Selecting the last row shows the newest message, and transcript mode keeps later
        // additions scrolled into view.
        listView.setSelection(listView.getCount()- 1);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.imgSwitch:
            case R.id.dialogure_img_writewords:
                // Both switch controls toggle between the voice panel and the text bar. btn_vocie
                // records which one is shown, and onTouchEvent records only while it is true.
                if (btn_vocie) {
                    mvoice.setVisibility(View.GONE);
                    mlbottom.setVisibility(View.VISIBLE);
                    btn_vocie = false;
                    chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
                } else {
                    Utils.hideSoftKeyBoard(this);
                    mvoice.setVisibility(View.VISIBLE);
                    mlbottom.setVisibility(View.GONE);
                    chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn_normal);
                    btn_vocie = true;
                }
                break;
            case R.id.addData:
            case R.id.dialogure_img_extar:
                // isShowGridView toggles the extra-tools panel. The panel that belongs to the
                // current input mode opens, and a second press closes it through hideView.
                if(!isShowGridView){
                    isShowGridView =true;
                    Utils.hideSoftKeyBoard(this);
                    if(!btn_vocie){
                        mvoice.setVisibility(View.GONE);
                        voiceLineView.setVisibility(View.GONE);
                        mlbottom.setVisibility(View.VISIBLE);
                        wordExtraLayout.setVisibility(View.VISIBLE);
                        wordLineView.setVisibility(View.VISIBLE);
                    }else{
                        mvoice.setVisibility(View.VISIBLE);
                        voiceExtraLayout.setVisibility(View.VISIBLE);
                        mlbottom.setVisibility(View.GONE);
                        voiceLineView.setVisibility(View.VISIBLE);
                        wordLineView.setVisibility(View.GONE);
                    }
                }else{
                    isShowGridView =false;
                    hideView();
                }
                break;
            case R.id.view_dialogure_btn_send:
            case R.id.dialogure_img_send_btn:
                // Text from messageet wins when it is non-empty; otherwise messagewr's text is
                // sent. The trimmed text goes to the server, while send() shows the field's
                // untrimmed text.
                String sendText =!Utils.isEmpty(messageet.getText().toString()) ? messageet.getText().toString() : messagewr.getText().toString();
                if(!Utils.isEmpty(sendText)){
                    params.msg =sendText.trim();
                    params.msgType =1;
                    try {
                        // The request goes out first, then send() appends the record and points
                        // currentMsgIndex at it. The IM success and failure handlers then update
                        // that new record.
                        requestNoProcessBar(Common.SEND,params.TransToMap(),IM);
                        send();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.dialogure_view_case:
            case R.id.dialogure_voice_view_case:
                // Opens the order page for the session type with extra type "2". The current order
                // object is read from storage and saved back under the same key before the page
                // starts.
                if(subjectType.equals("2")){
                    Intent intent =new Intent(this,OrdersInquiryActivity.class);
                    intent.putExtra("type","2");
                    FileStorage.getInstance().saveObjectValue("current_inquiry",FileStorage.getInstance().getObjectValue("current_inquiry",InquiryInfo.class));
                    startActivity(intent);
                }else if(subjectType.equals("5")){
                    FileStorage.getInstance().saveObjectValue("current_subsequent",FileStorage.getInstance().getObjectValue("current_subsequent",SubsequentInfo.class));
                    Intent intent =new Intent(this,OrdersSubsequentActivity.class);
                    intent.putExtra("type","2");
                    startActivity(intent);
                }
                break;
            case R.id.view_dialogure_return:
                // The back control runs the same clean-up as the system back key.
                clearConditions();
                break;
            default:break;
        }
    }

    /**
     * Closes both extra-tools panels and restores the bar of the current input mode; it reverses
     * the open branch in pressEvent.
     */
    private void hideView(){
        if(!btn_vocie){
            mvoice.setVisibility(View.GONE);
            voiceLineView.setVisibility(View.GONE);
            mlbottom.setVisibility(View.VISIBLE);
            wordExtraLayout.setVisibility(View.GONE);
            wordLineView.setVisibility(View.GONE);
        }else{
            mvoice.setVisibility(View.VISIBLE);
            voiceExtraLayout.setVisibility(View.GONE);
            mlbottom.setVisibility(View.GONE);
            voiceLineView.setVisibility(View.VISIBLE);
            wordLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the sent text as a local record from whichever field holds text, messageet first,
     * then empties that field. Nothing happens when both fields are empty.
     */
    private void send() {
        String contString = messageet.getText().toString();
        String messgeStr =messagewr.getText().toString();
        if (contString.length() > 0) {
            setData(contString,true);
            messageet.setText("");
            listView.setSelection(listView.getCount()- 1);
        }else if(messgeStr.length()>0){
            setData(messgeStr,true);
            messagewr.setText("");
            listView.setSelection(listView.getCount()- 1);
        }
    }

    /**
     * Builds a local text record (msgType "1") stamped with the current time, with the just flag
     * set; the IM success and failure handlers clear that flag. The record is appended and becomes
     * the current index, and isSendToMe is stored as the sent-by-me flag.
     */
    private void setData(String contString, boolean isSendToMe) {
        IMRecord entity =new IMRecord();
        entity.setTime(System.currentTimeMillis());
        entity.setMsg(contString);
        entity.setSendByMe(isSendToMe);
        entity.setMsgType(String.valueOf(1));
        entity.setSubjectId(sessionId);
        entity.setJust(true);
        imRecordList.add(entity);
        currentMsgIndex =imRecordList.size() -1;
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds an unpadded "year-month-day hour:minute" string from Calendar fields, so 9:05 gives
     * "9:5".
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH));
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
                + mins);

        return sbBuffer.toString();
    }
    /**
     * Drives voice recording from raw touches while the voice panel is shown: press starts,
     * release sends or cancels, and finger position switches the cancel prompt.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recording needs external storage; without it, touches are not handled here at all.
        if(!Environment.getExternalStorageDirectory().exists())
        {
            Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }
        Utils.hideSoftKeyBoard(this);
        if(btn_vocie)
        {

            System.out.println("1");
            // The window positions of the record button and of the cancel area serve as origins
            // for the hit tests below.
            int[] location = new int[2];
            voiceRcd.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            int[] del_location = new int[2];
            del_re.getLocationInWindow(del_location);
            int del_Y = del_location[1];
            int del_x = del_location[0];

            // Recording starts only when idle (flag 1) and the touch lies below and to the right
            // of the record button's top-left corner. The loading hint shows first and switches to
            // the recording hint after 300 ms, unless the too-short hint has taken over.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && flag == 1) {
                if (!Environment.getExternalStorageDirectory().exists())
                {
                    Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }
                System.out.println("2");
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                    System.out.println("3");
                    voiceRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    rcChat_popup.setVisibility(View.VISIBLE);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isShosrt) {
                                voice_rcd_hint_loading.setVisibility(View.GONE);
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    recordLayout.setVisibility(View.VISIBLE);
                    cancelImg.setVisibility(View.GONE);
                    cancelTxt.setText("手指上滑，取消发送");
                    cancelTxt.setBackgroundColor(getResources().getColor(R.color.transparent));
                    del_re.setVisibility(View.GONE);
                    // timeStop first fires one second after the press, so countDownTime counts
                    // whole seconds of recording.
                    handler.postDelayed(timeStop, 1000);
                    startVoiceT = System.currentTimeMillis();
                    // The name is the start time in ms plus ".mp3"; sendVoice later uses the part
                    // before the dot as the record's message.
                    voiceName = startVoiceT + ".mp3";
                    flag = 2;
                    start(voiceName);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {//松开手势时执行录制完成
                System.out.println("4");
                voiceRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                // On release while recording, a finger inside the cancel rectangle stops the
                // recording and resets the counters without sending. A release anywhere else
                // measures the length and sends the voice.
                if (event.getY() >= del_Y && event.getY() <= del_Y + canleHeight && event.getX() >= del_x && event.getX() <= del_x + canleWidth) {
                    rcChat_popup.setVisibility(View.GONE);
                    del_re.setVisibility(View.GONE);
                    stop();
                    countDownTime = 0;
                    countdown = 10;
                    flag = 1;
                } else {
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    stop();
                    endVoiceT = System.currentTimeMillis();
                    Log.d("RalroRen_Base","endVoi:"+endVoiceT+" startVoiceT:"+startVoiceT+"  time:"+(endVoiceT - startVoiceT) / 1000);
                    flag = 1;
                    time = (int) ((endVoiceT - startVoiceT) / 1000);
                    // Under one whole second, for example 800 ms giving 0, shows the too-short
                    // hint for 500 ms and returns without sending. flag is already back to 1, so a
                    // new press can start.
                    if (time < 1) {
                        isShosrt = true;
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        return false;

                    }
                    sendVoice();
                }

            }
            // Runs for every event in voice mode, not only moves. Above the record button the
            // cancel prompt and image replace the recording display; otherwise the normal prompt
            // is restored.
            if (event.getY() < btn_rc_Y) {//手势位置在语音录制按钮上方
                System.out.println("5");
                img1.setVisibility(View.GONE);
                del_re.setVisibility(View.VISIBLE);
                cancelTxt.setText("松开手指，取消发送");
                cancelTxt.setBackgroundColor(getResources().getColor(R.color.red1));
                recordLayout.setVisibility(View.GONE);
                // The cancel image takes recordLayout's current width and height.
                cancelImg.setLayoutParams(new LinearLayout.LayoutParams(recordLayout.getWidth(), recordLayout.getHeight()));
                cancelImg.setVisibility(View.VISIBLE);

            } else {
                recordLayout.setVisibility(View.VISIBLE);
                cancelImg.setVisibility(View.GONE);
                cancelTxt.setText("手指上滑，取消发送");
                cancelTxt.setBackgroundColor(getResources().getColor(R.color.transparent));
                del_re.setVisibility(View.GONE);
            }

        }
        return super.onTouchEvent(event);
    }

    private void sendVoice(){
        //发送语音
        countDownTime =0;
        countdown =10;
        IMRecord entity =new IMRecord();
        entity.setTime(System.currentTimeMillis());
        entity.setId(Utils.getUUID());
        entity.setVoiceLength(time);
        // The message holds the file name without its extension, the start time in ms, until a
        // finished upload renames it.
        entity.setMsg(voiceName.substring(0,voiceName.indexOf(".")));
        // msgType "3" marks voice and matches the msgType 3 sent in upLoadVoiceParams.
        entity.setMsgType(String.valueOf(3));
        entity.setSendByMe(true);
        entity.setSubjectId(sessionId);
        // The record starts unsent and flagged just; the IM response or an upload failure settles
        // both flags.
        entity.setSendSuccess(false);
        entity.setJust(true);
        imRecordList.add(entity);
        currentMsgIndex =imRecordList.size() -1;
        adapter.notifyDataSetChanged();
        rcChat_popup.setVisibility(View.GONE);
        // Only paths registered here are renamed after upload. The key is the full path, the
        // value the record the upload updates.
        voiceMap.put(Constants.voicePath + "/" + voiceName, entity);
        // The upload runs off the main thread, and its result is matched back to the record
        // through the full local path.
        new UpLoadVoice() .execute(Constants.voicePath + "/" + voiceName);

    }

    /**
     * On IOException the timer is cancelled and the press display and flag are reset, so the next
     * press can try again. The poll task is posted only after a successful start.
     */
    private void start(String name) {
        try {
            recorder.setFileName(name);
            recorder.start();
            handler.postDelayed(mPollTask, POLL_INTERVAL);
        } catch (IOException e) {
            e.printStackTrace();
            handler.removeCallbacks(timeStop);
            rcChat_popup.setVisibility(View.GONE);
            voiceRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
            flag = 1;
        }
    }
    /**
     * All recording callbacks are removed before the recorder stops, so no tick or poll runs
     * against a stopped recorder. Errors from stop are printed and ignored, and the volume image
     * returns to its lowest level.
     */
    private void stop() {
        handler.removeCallbacks(mSleepTask);
        handler.removeCallbacks(mPollTask);
        handler.removeCallbacks(timeStop);
        try{
            recorder.stop();
        }catch (Exception e){
           e.printStackTrace();
        }
        volume.setImageResource(R.drawable.amp1);
    }
    /**
     * Truncates the amplitude and maps each pair of values to a level: 0–1 gives amp1, 2–3 gives
     * amp2, and so on up to 10–11 for amp6. Any other value, such as 12 or more, shows amp7; for
     * example, 7.8 becomes 7 and shows amp4.
     */
    private void updateDisplay(double signalEMA)
    {
        switch ((int) signalEMA)
        {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;

            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Handles responses to requests sent with the progress bar: the first id list and the message
     * details. The loop only logs the ids of records already held.
     */
    @Override
    public void onSuccessResponse(JSONBaseEntity response, int type) {
        super.onSuccessResponse(response, type);
        switch (type){
            case LOADMSG:
                for (IMRecord im:imRecordList
                        ) {
                    ULog.d("InquiryActivity","load msgId:"+im.getRecordId());
                }
                getMsgMsgId(response);
                break;
            case MSGINFO:
                getMsgInfo(response);
                break;
        }
    }
    /**
     * Shared with the background tasks below; each response replaces them before its task starts.
     */
    List<String> list;
    List<IMRecord> imList;
    List<CacheMsgInfo> mList;
    /**
     * Parameter map for the detail request, cleared and refilled for each request.
     */
    private Map<String,String> imMap =new HashMap<String, String>();
    /**
     * Checks each server message id against the database on a background thread and collects the
     * missing ones into a comma-terminated string: for ids a, b and c with b stored, it gives
     * "a,c,". A non-empty string triggers a detail request tagged MSGINFO; an empty one means
     * every id is stored, and nothing is requested.
     */
    private void getMsgMsgId(JSONBaseEntity response){
        list =((MessageIdCacheEntity)response).getList();
        imList =new ArrayList<IMRecord>();
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... params) {
                String cacheMsgId ="";
                for (String msgId:list
                        ) {
                    ULog.d("InquiryActivity","cache msgId:"+msgId);
                    imList =db.queryForEq(IMRecord.class,"recordId",msgId);
                    if(imList.size() <=0){
                        cacheMsgId += msgId +",";
                    }
                }
                return cacheMsgId;
            }

            @Override
            protected void onPostExecute(String cacheMsgId) {
                super.onPostExecute(cacheMsgId);
                if(!cacheMsgId.equals("")){
                    imMap.clear();
                    imMap.put("token", FileStorage.getInstance().getValue("token"));
                    imMap.put("postIds",cacheMsgId);
                    request(Common.CACHEMSGINFOTURL,PUtils.requestMapParam4Http(imMap), CacheMsgInfoEntity.class,MSGINFO);
                }
            }
        }.execute("");
    }


    /**
     * Stores each fetched message on a background thread, skipping any whose recordId already
     * exists, then rereads the session's records by time. On the main thread the shown list is
     * cleared and refilled in place, so the adapter's reference stays valid, and the current index
     * moves to the last record.
     */
    private void getMsgInfo(JSONBaseEntity response){
        mList =((CacheMsgInfoEntity)response).getList();
        new AsyncTask<String,String,List<IMRecord>>(){
            @Override
            protected List<IMRecord> doInBackground(String... params) {
                for (CacheMsgInfo info:mList
                 ) {
                    boolean isSendByMe =false;
                    // A sender equal to the patient's uid goes on the patient's side; any other
                    // sender counts as sent by this user.
                    if(info.getFromUserId().equals(did)){
                        isSendByMe =false;
                    }else {
                        isSendByMe =true;
                    }
                    ULog.d("InquiryActivity", "isSendByMe:" + isSendByMe);
                    Map<String,Object> map =new HashMap<String, Object>();
                    IMRecord e =new IMRecord(info, sessionId,isSendByMe);
                    map.put("recordId",e.getRecordId());
                    db.createIfNotExists(e,map);
                }
               return db.queryForAll(IMRecord.class,"time",true,"subjectId",sessionId);
            }

            @Override
            protected void onPostExecute(List<IMRecord> result) {
                super.onPostExecute(result);
                imRecordList.clear();
                imRecordList.addAll(result);
                currentMsgIndex =imRecordList.size() -1;
                adapter.notifyDataSetChanged();
            }
        }.execute("");
    }

    /**
     * Handles the raw reply to a send. It reads msgId from obj, stores it as the current record's
     * recordId, gives the record a new id and marks it sent and no longer just, then saves it
     * unless a record with that recordId already exists. A reply without those keys only prints
     * the error, and the record stays flagged just.
     */
    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type){
            case IM:
                try {
                    JSONObject obj =new JSONObject(jsonString).getJSONObject("obj");
                    imRecordList.get(currentMsgIndex).setId(Utils.getUUID());
                    imRecordList.get(currentMsgIndex).setJust(false);
                    imRecordList.get(currentMsgIndex).setSendSuccess(true);
                    imRecordList.get(currentMsgIndex).setRecordId(obj.getString("msgId"));
                    Map<String,Object> map =new HashMap<String, Object>();
                    map.put("recordId",obj.getString("msgId"));
                    db.createIfNotExists(imRecordList.get(currentMsgIndex),map);
                    adapter.notifyDataSetChanged();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Callback for requests sent without the progress bar. LOADMSG and MSGINFO go to the same
     * handlers as above, REFRESH also ends the pull indicator, and both status tags are handled
     * alike.
     */
    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity response, int type) {
        super.onSuccessResponseNoProcessBar(response, type);
        switch (type){
            case LOADMSG:
                getMsgMsgId(response);
                break;
            case MSGINFO:
                getMsgInfo(response);
                break;
            case REFRESH:
                listView.stopRefresh();
                getMsgMsgId(response);
                break;
            case INQUIRY:
                setIMStatus(response);
                break;
            case SUB:
                setIMStatus(response);
                break;
        }
    }

    /**
     * Copies the server's comment status and conversation status into the session's index row and
     * into the stored "imStatus". It then posts 600, so the main thread shows or hides the end
     * banner from the stored value.
     */
    private void setIMStatus(JSONBaseEntity response){
        IMStatusInfo statusInfo =((IMStatusInfoEntity)response).getObj();
        ContentValues values = new ContentValues();
        values.put("commentStatus",statusInfo.getCommentStatus());
        values.put("imStatus",statusInfo.getImStatus());
        ULog.d("RalroRen_Base","indexList.get(currentIndex).getSubjectId()  : "+sessionId+":"+statusInfo.getImStatus());
        dbindex.update(SubjectIndex.class, values, "subjectId", sessionId);
        FileStorage.getInstance().saveValue("imStatus",statusInfo.getImStatus());
        uiHandler.sendEmptyMessage(600);
    }


    /**
     * A failed send with code -18 drops the last appended record and replaces the input bar with
     * the end banner. Any other send code keeps the record, marks the current one failed and asks
     * for a retry; a VOICE failure only shows a toast.
     */
    @Override
    public void onMInvalidate(int code, int type) {
        switch (type){
            case IM:
                if(code == -18){
                    imRecordList.remove(imRecordList.size()-1);
                    adapter.notifyDataSetChanged();
                    endLayout.setVisibility(View.VISIBLE);
                    mlbottom.setVisibility(View.GONE);
                }else{
                    Toast.makeText(OnlineInquiryActivity.this,"发送失败，请重新发送",Toast.LENGTH_SHORT).show();
                    imRecordList.get(currentMsgIndex).setJust(false);
                    imRecordList.get(currentMsgIndex).setSendSuccess(false);
                    adapter.notifyDataSetChanged();
                }
                break;
            case VOICE:
                Toast.makeText(OnlineInquiryActivity.this,"发送失败！",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 用于实时更新消息
     */
    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        // Appends the broadcast record to the shown list; the adapter is refreshed only once
        // initData has created it.
        @Override
        public void onReceive(Context context, Intent intent) {
            IMRecord entity =(IMRecord)intent.getSerializableExtra("imRecord");
            imRecordList.add(entity);
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    };
   /**
     * 注册广播
     */
    private void registerReceiver(){
        // Registered on lbm, a broadcast manager from the base class; onDestroy unregisters it.
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("new_im_comming");
        lbm.registerReceiver(imReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
      }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance only while it still refers to this screen, and unregisters
        // the receiver that initView registered.
        super.onDestroy();
        isOpen =false;
        if (instance == this) {
            instance = null;
        }
        lbm.unregisterReceiver(imReceiver);
    }

    /**
     * Main-thread message codes: 0 marks the current record failed after an empty upload result;
     * 400 shows the countdown and decrements it; 500 resets the record button and clears the
     * countdown text; 600 shows or hides the end banner from the stored status.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(OnlineInquiryActivity.this, "好像断网了", Toast.LENGTH_SHORT).show();
                    IMRecord en=imRecordList.get(currentMsgIndex);
                    en.setSendSuccess(false);
                    en.setJust(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 400:
                    stopVoice.setText(countdown + "");
                    countdown --;
                    break;
                case 500:
                    voiceRcd.setImageResource(R.drawable.voice_rcd_btn_nor);
                    stopVoice.setText("");
                    break;
                case 600:
                    if (FileStorage.getInstance().getValue("imStatus").equals("0")) {
                        endLayout.setVisibility(View.VISIBLE);
                        mlbottom.setVisibility(View.GONE);
                    } else {
                        endLayout.setVisibility(View.GONE);
                        mlbottom.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends the uploaded file's server path as a voice message (msgType 3) with the recording
     * length in seconds. It is tagged IM, so the usual send response updates the current record.
     */
    private void upLoadVoiceParams(String path) {
        //开始事务 异步访问网络 在回调到本类解析理应的msgId
        params.msg =path;
        params.subjectType =subjectType;
        params.sessionId =sessionId;
        params.msgType =3;
        params.msgLen =String.valueOf(time);
        requestNoProcessBar(Common.SEND,params.TransToMap(),IM);
    }

    /**
     * Sends text through the same IM path. TransToMap takes the subject type and session id from
     * the activity's fields.
     */
    public void sendDataText(String txt) {
        //开始事务 异步访问网络 在回调到本类解析理应的msgId
        params.msg =txt;
        params.subjectType =subjectType;
        params.sessionId =sessionId;
        params.msgType =1;
        requestNoProcessBar(Common.SEND,params.TransToMap(),IM);
    }

    /**
     * Uploads an existing file from the voice folder; the result is renamed and posted only when
     * voiceMap holds that path.
     */
    public void sendDataVoice(String path) {
        new UpLoadVoice() .execute(Constants.voicePath + "/" + path);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the clean-up.
        super.onBackPressed();
        clearConditions();
    }
    private List<SubjectInquiry> inquiryList;
    private List<SubjectRevisit> revisitList;
    /**
     * Stops the adapter, resets the session's unread count and red point in its index row,
     * broadcasts the session id so listeners can refresh, and finishes the activity.
     */
    private void clearConditions(){
        if(adapter !=null){
            adapter.stop();
        }
       //更新状态，回调列表未读消息
        ContentValues values = new ContentValues();
        values.put("numCount",0);
        values.put("isShowPoint",false);
        dbindex.update(SubjectIndex.class, values, "subjectId", sessionId);
        Intent intentBroadcast =new Intent();
        intentBroadcast.setAction("com.ralroren.doctor.nonewmessage_action");
        intentBroadcast.putExtra("subjectId",sessionId);
        lbm.sendBroadcast(intentBroadcast);
        finish();
    }

    /**
     * Only currPage, token and threadId are sent; realPage and pageSize stay local. Callers copy
     * realPage into currPage before each request.
     */
    class ParamsKeeperByLoad{
        private int currPage =1;
        private int realPage =1;
        private int pageSize =1;
        private String token;
        private String threadId;
        public Map<String,String> TransToMap(){
            Map<String,String> map =new HashMap<String, String>();
            map.put("currPage",""+currPage);
            map.put("token",token);
            map.put("threadId",threadId);
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * TransToMap takes the subject type, session id and recipient from the activity rather than
     * from its own fields, so they are current at send time. token and funId are fixed at
     * construction, and msgLen is assigned only by upLoadVoiceParams.
     */
    class ParamsKeeper{
        //登录凭证
        public String token;
        private String funId;
        //发送者类型
        public String formUserType;
        //消息类型
        public int msgType;
        //消息长度
        public String msgLen;
        //接收消息的ID
        public String toUserId;
        private String msg;
        public String sessionId;
        private String subjectType;

        public ParamsKeeper(){
            token =FileStorage.getInstance().getValue("token");
            formUserType ="1";
            funId ="6";
            msgType =1;
        }
        public Map<String,String> TransToMap(){
            Map<String,String> map =new HashMap<String, String>();
            map.put("token",token);
            map.put("funId",funId);
            map.put("subjectType",OnlineInquiryActivity.this.subjectType);
            map.put("msg",msg);
            map.put("msgType",""+msgType);
            map.put("msgLen",msgLen);
            map.put("toUserId",did);
            map.put("sessionId",OnlineInquiryActivity.sessionId);
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * Maps a recording's full local path to the record shown for it. The upload task uses it to
     * rename that record and to flag it failed.
     */
    private Map<String,IMRecord> voiceMap =new HashMap<String, IMRecord>();
    /*
     *上传本地语音文件
     */
    class UpLoadVoice extends AsyncTask<String,String,String> {
        private String localPath;

        @Override
        protected String doInBackground(String... params) {
            // onPostExecute looks this path up in voiceMap.
            localPath = params[0];
            // Uploads the file together with the current recording length in seconds.
            // onPostExecute treats an empty result string as failure.
            String result = Utils.uploadVoiceFile("http://voice.example/voice/upload", params[0],String.valueOf(time));
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //解析并重新命名本地语音名称
            try{
                // A non-empty result must be JSON whose "d" string is the server path. Parse
                // errors, a missing key or file errors end in the catch, which flags the
                // registered record failed.
                if(!Utils.isEmpty(result)){
                    JSONObject obj =new JSONObject(result);
                    String path = obj.getString("d");
                    //更新本地对象，传递参数
                    //只处理已记录的本地语音
                    if(voiceMap.containsKey(localPath)){
                        // This copies the uploaded file to the MD5 of the server path plus
                        // ".mp3", then deletes the original. The record registered for that path
                        // gets the same MD5 name, so record and file name stay in step.
                        File from = new File(localPath);
                        File to = new File(Constants.voicePath + "/" + Utils.MD5(path) + ".mp3");
                        // The target is opened before the source, and the finally block closes
                        // both streams even when the copy fails.
                        FileOutputStream os = new FileOutputStream(to);
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(from);
                            // Copies in 1 KB chunks until read returns -1.
                            byte[] buffer = new byte[1024];
                            int temp = 0;
                            while ((temp = is.read(buffer)) != -1) {
                                os.write(buffer, 0, temp);
                            }
                            os.flush();
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            os.close();
                        }
                        // The original is deleted only after the copy completes. Posting to the
                        // conversation comes after the record's rename, so the sent message and
                        // the local file share the new name.
                        Utils.delete(localPath);
                        voiceMap.get(localPath).setMsg(Utils.MD5(path));
                        //挂到IM会话
                        upLoadVoiceParams(path);
                    }
                }else{
                    // An empty result goes to uiHandler code 0, which marks the record at
                    // currentMsgIndex failed.
                    uiHandler.sendEmptyMessage(0);
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(OnlineInquiryActivity.this,"发送失败！",Toast.LENGTH_SHORT).show();
                IMRecord failed = voiceMap.get(localPath);
                if(failed != null){
                    failed.setJust(false);
                    failed.setSendSuccess(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
