/*
 * Runs the doctor-side chat screen for one consultation subject, chosen by the "sessionId" extra
 * and loaded through DbUtils. Messages come from the local database first and are then synced from
 * the network; new text, image and voice messages are added to imRecordList at once and then
 * posted to Common.SEND, and the server reply updates each record's send state. Voice messages are
 * recorded while send_voice is held, checked for cancel and length, encoded to mp3 and uploaded
 * before they are posted. A status request can end the service, and a clock refreshes a countdown
 * once a minute. The fields imRecordList, params and subjectIndex are shared by all these paths,
 * and subjectIndex must be loaded before any send, status or receiver code runs.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.VoiceInfo;
import com.ralroren.ralroren.mp3encode.MyRecoder;
import com.ralroren.ralroren.mp3encode.mp3Encode;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.ralroren.view.PermissionDialog;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.DialogureViewAdapter;
import com.ralroren.babamaidoctor.bean.IMStatusInfo;
import com.ralroren.babamaidoctor.bean.IMStatusInfoEntity;
import com.ralroren.babamaidoctor.bean.ImJsonEntity;
import com.ralroren.babamaidoctor.bean.ImJsonInfo;
import com.ralroren.babamaidoctor.bean.rx.NewRxTempSaveData;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.me.activity.rx.NewRxActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * im聊天界面
 */
public class IMActivity extends BaseActivity<JSONBaseEntity> {
	private ImageView switch_label_image;
	private RelativeLayout switch_label;
	private RelativeLayout others;
	private RelativeLayout end_layout;
	private RelativeLayout clock_layout;
	private ImageView select_image;
	private XListView dialogue_listview;
	/**
	 * 文本聊天输入栏
	 */
	private TextView et_sendmessage;
	/**
	 * Holds the last limit dialog so that its confirm button can dismiss it; reachTheLimit
	 * replaces it each time it runs.
	 */
	private AlertDialog alertDialog;
	private LinearLayout image_layout;
	private LinearLayout clock_content;
	private LinearLayout voice_layout;
	private LinearLayout voice_status;
	private TextView countdown;
	private LinearLayout normal;
	private ImageView decibel;
	/**
	 * 取消发送声音状态
	 */
	private LinearLayout cancel;
	/**
	 * 声音时间太短
	 */
	private LinearLayout too_short;
	/**
	 * 语音发送键
	 */
	private ImageView send_voice;
	/**
	 * 输入文本View
	 */
	private InputDialog inputDialog;
	private ImageView clock_image;
	private TextView time_count_time;
	/**
	 * Created in handleData over imRecordList; every change to that list is followed by
	 * notifyDataSetChanged on it.
	 */
	private DialogureViewAdapter adapter;

	private TopbarBuilder.Builder  builder;
	/**
	 * Request code passed to requestPermissions when the RECORD_AUDIO permission is asked for from
	 * the voice button.
	 */
	private static final int REQUEST_CODE_RECORD_AUDIO_PERMISSIONS = 11;

	/**
	 * Loaded from the database in handleData and replaced in onNewIntent; most send, status and
	 * countdown paths read it without a null check, so they depend on handleData having run first.
	 */
	private SubjectIndex subjectIndex;
	/**
	 * One instance reused by every send: the send methods overwrite its msg, msgType and related
	 * fields just before each post.
	 */
	private ParamsKeeper params = new ParamsKeeper();

	/**
	 * Backing list for the chat adapter, changed by the database reload, the three send paths, the
	 * broadcast receiver and reachTheLimit.
	 */
	private List<IMRecord> imRecordList = new ArrayList<IMRecord>();
	private DbHelper<SubjectIndex> subjectIndexDB = new DbHelper<SubjectIndex>();
	/**
	 * Draft text from the input dialog; it is put back into the dialog when the dialog reopens and
	 * is cleared after a send.
	 */
	private String inputStr;
	private String imStatus="";

	private static final int REQUEST_CODE_SELECT_PICTURE = 0x01;//选择图片
	/**
	 * Type tag given to requestNoProcessBar and matched in onSuccessResponseNoProcessBar to send
	 * the status reply to setIMStatus.
	 */
	private static final int URL_IMSTATUS = 0x03;//获取数据
	/**
	 * Set from the "tempSaveData" extra in onNewIntent and passed on to NewRxActivity when the
	 * prescribe action is tapped.
	 */
	private NewRxTempSaveData newRxTempSaveData;
	/**
	 * A single final instance, so removeCallbacks in handleCountdown and onDestroy cancels the
	 * same runnable that was posted.
	 */
	private final TimeCountDownTask timeCountDownTask = new TimeCountDownTask();

	@Override
	public void initView() {
		super.initView();
		// The layout must be set before init, because init finds every view by id.
		setContentView(R.layout.view_dialogue);
		init();
	}

	/**
	 * Order matters: the views must be found before setListener and handleData use them, and
	 * initComponent must create inputDialog before setListener registers on it; handleData runs
	 * last because it fills the list and starts requests whose callbacks touch these views.
	 */
	private void init() {
		//设置标题
		builder=new TopbarBuilder.Builder(IMActivity.this,"在线调理")
				.setRightTextColor(getResources().getColor(R.color.baseColor))
				.setRightTxetView("开处方",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Until a subject is loaded, tapping the prescribe action does nothing.
						if (null != subjectIndex) {
							Intent intent = new Intent(IMActivity.this, NewRxActivity.class);
							intent.putExtra("subjectIndex", subjectIndex);
							// The temporary prescription data is attached only if onNewIntent has
							// received some.
							if(null != newRxTempSaveData){
								intent.putExtra("tempSaveData", newRxTempSaveData);
							}
							startActivity(intent);
						}
					}
				})
				.setLeftImageOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the unread state before closing, just as the back key does.
						clearConditions();
						finish();
					}
				});
		initClock();
		initLoadProgressDialog();//弹框
		initHandler();
		initComponent();
		instantiateViews();
		setListener();
		registerReceiver();
		handleData();
	}

	private void initClock() {
		clock_layout = (RelativeLayout) findViewById(R.id.clock_layout);
		clock_layout.setOnClickListener(this);
		clock_content = (LinearLayout) findViewById(R.id.clock_content);
		clock_image = (ImageView) findViewById(R.id.clock_image);
		time_count_time = (TextView) findViewById(R.id.time_count_time);
	}

	/**
	 * Reads the subject from the current intent, creates a fresh adapter, shows cached records at
	 * once and then starts the network sync, the status request and the countdown; onNewIntent
	 * calls it again after setIntent, so it always uses the newest intent.
	 */
	private void handleData() {
		String subjectId = getIntent().getStringExtra("sessionId");
		subjectIndex = DbUtils.getSubjectIndex(subjectId);
		adapter = new DialogureViewAdapter(IMActivity.this, imRecordList, subjectIndex);
		dialogue_listview.setAdapter(adapter);
		loadIMRecordFromDataBase(subjectId);
		loadIMRecordFromNetWork(subjectId);
		handleCommentStatus();
		handleCountdown();
	}
	private void initComponent() {
		inputDialog = new InputDialog(IMActivity.this);
		inputDialog.setNativeTxtStr("发送");
		inputDialog.setShowTitle(false);
		inputDialog.setShowComplete(false);
		// The input dialog takes one third of the screen height.
		inputDialog.setHeight(ScreenUtils.getScreenHeight() / 3);
		mRecoder = new MyRecoder();
		// Both listeners update the voice overlay while the recorder runs.
		mRecoder.setMDecibelListener(decibelListener);
		mRecoder.setmDurationListener(durationListener);
		mp3Encode = new mp3Encode();
	}

	private void setListener() {
		dialogue_listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh uses the same network sync, which reloads from the database when
				// it succeeds.
				loadIMRecordFromNetWork(subjectIndex.getSubjectId());
			}

			@Override
			public void onLoadMore() {

			}
		});
		dialogue_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the image and voice panels; returning false lets
				// the list still scroll.
				recoverState();
				return false;
			}
		});
		et_sendmessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the dialog, and returning false leaves the rest of the
				// event to the TextView.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inputDialog.creat();
					inputDialog.show();
					// Puts the unsent draft back into the dialog.
					inputDialog.setInputReStr(inputStr);
					image_layout.setVisibility(View.GONE);
					voice_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		inputDialog.setListener(new InputDialog.OnInputDialogListener() {
			@Override
			public void onInputDialogListener(String str) {
				inputStr = str;
				et_sendmessage.setText(str);
				// If the dialog closes without being cancelled, non-blank text is sent as msgType
				// 1; after a cancel, the text stays in the field and in inputStr as a draft.
				if(!inputDialog.isCancel()){
					if(!Utils.isEmpty(et_sendmessage.getText().toString().trim())){
						afterTxtSend(str, 1);
					}
					inputDialog.dismiss();
				}
			}
		});
		switch_label.setOnClickListener(this);

	}


	/**
	 * 实例化控件
	 */
	private void instantiateViews() {
		// Sets up pull-to-refresh only; load-more stays off, and its callback is empty.
		dialogue_listview = (XListView) findViewById(R.id.dialogue_listview);
		et_sendmessage = (TextView) findViewById(R.id.et_sendmessage);

		switch_label = (RelativeLayout) findViewById(R.id.switch_label);
		switch_label.setOnClickListener(this);

		switch_label_image = (ImageView) findViewById(R.id.switch_label_image);
		others = (RelativeLayout) findViewById(R.id.others);
		others.setOnClickListener(this);
		end_layout = (RelativeLayout) findViewById(R.id.end_layout);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
		voice_status = (LinearLayout) findViewById(R.id.voice_status);
		countdown = (TextView) findViewById(R.id.countdown);
		normal = (LinearLayout) findViewById(R.id.normal);
		decibel = (ImageView) findViewById(R.id.decibel);
		cancel = (LinearLayout) findViewById(R.id.cancel);
		too_short = (LinearLayout) findViewById(R.id.too_short);
		select_image = (ImageView) findViewById(R.id.select_image);
		select_image.setOnClickListener(this);
		send_voice = (ImageView) findViewById(R.id.send_voice);
		send_voice.setOnTouchListener(voiceTouchListener);
		dialogue_listview.setPullRefreshEnable(true);
		dialogue_listview.setPullLoadEnable(false);
	}

	/**
	 * 获取当前咨询状态
	 */
	private void handleCommentStatus() {
		// Asks for the subject's status; the reply is handled by setIMStatus through the
		// URL_IMSTATUS tag.
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", subjectIndex.getSubjectId());
		map.put("subjectType", subjectIndex.getType());
		requestNoProcessBar(Common.GETIMSTATUS, PUtils.requestMapParam4Http(map),IMStatusInfoEntity.class, URL_IMSTATUS);
	}

	/**
	 * Hides the voice overlay after a delay in milliseconds, posted through mHandler; a delay of 0
	 * still waits for the handler's next turn.
	 */
	private void closeVoiceStatus(int time) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				voice_status.setVisibility(View.GONE);
			}
		}, time);
	}

	private void closeVoiceStatus() {
		closeVoiceStatus(0);
	}

	/**
	 * Shows the overlay with exactly one of its three children visible; INVISIBLE keeps the layout
	 * space for the hidden ones, and an unknown status leaves the children as they were.
	 */
	private void setVoiceStatus(int status) {
		voice_status.setVisibility(View.VISIBLE);
		switch (status) {
			case NORMAL:
				normal.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.INVISIBLE);
				too_short.setVisibility(View.INVISIBLE);
				break;
			case CANCEL:
				normal.setVisibility(View.INVISIBLE);
				cancel.setVisibility(View.VISIBLE);
				too_short.setVisibility(View.INVISIBLE);
				break;
			case TOOSHORT:
				normal.setVisibility(View.INVISIBLE);
				cancel.setVisibility(View.INVISIBLE);
				too_short.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	public static final int NORMAL = 0x01;
	public static final int CANCEL = 0x02;
	public static final int TOOSHORT = 0x03;

	/**
	 * Maps the level to one of seven images, posting the change through mHandler: up to 30 gives
	 * amp1, then (30,40], (40,45], (45,50], (50,60], (60,70], and above 70 gives amp7; for
	 * example, 42.5 shows amp3.
	 */
	private MyRecoder.DecibelListener decibelListener = new MyRecoder.DecibelListener() {
		@Override
		public void decibel(final double decibel) {
			System.out.println("音量:" + decibel);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (decibel <= 30) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp1);
					} else if (decibel > 30 && decibel <= 40) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp2);
					} else if (decibel > 40 && decibel <= 45) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp3);
					} else if (decibel > 45 && decibel <= 50) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp4);
					} else if (decibel > 50 && decibel <= 60) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp5);
					} else if (decibel > 60 && decibel <= 70) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp6);
					} else if (decibel > 70) {
						IMActivity.this.decibel.setImageResource(R.drawable.amp7);
					}
				}
			});

		}
	};
	private MyRecoder.DurationListener durationListener = new MyRecoder.DurationListener() {
		@Override
		public void lasts(final long millas) {
			// Truncates to whole seconds: 53400 ms becomes 53, so the countdown shows 60 - 53 = 7.
			final int lastSeconds = (int) (millas / 1000);
			// At 60 s or more the overlay is hidden; from 50 to 59 s the remaining seconds are
			// shown; below 50 s the countdown is hidden.
			if (lastSeconds >= 60) {
				closeVoiceStatus();
			} else if (lastSeconds >= 50) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						countdown.setVisibility(View.VISIBLE);
						countdown.setText("" + (60 - lastSeconds));
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						countdown.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	};
	private MyRecoder mRecoder;
	private mp3Encode mp3Encode;
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		// The Y position at ACTION_DOWN, kept across the gesture so MOVE and UP can measure how
		// far the finger slid upward.
		private float startY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The return value decides whether the view keeps getting the rest of the gesture.
			boolean blnRtn = true;
			// Without an SD card, every event only shows a toast and is still consumed.
			if (!Utils.isSdcardExisting()) {
				Toast.makeText(IMActivity.this, "请检查SD卡", Toast.LENGTH_SHORT).show();
			} else {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN://按下
						// If the permission is missing, the code shows the rationale dialog or
						// asks for the permission; returning false from ACTION_DOWN means the rest
						// of the gesture is not delivered, so no recording starts.
						if(ContextCompat.checkSelfPermission(IMActivity.this, Manifest.permission.RECORD_AUDIO) !=
								PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(IMActivity.this, Manifest
									.permission.RECORD_AUDIO)) {

								PermissionDialog dialog = new PermissionDialog(IMActivity.this, "需要开启录音权限");
								dialog.show();
							} else {
								ActivityCompat.requestPermissions(IMActivity.this,
										new String[] {Manifest.permission.RECORD_AUDIO},
										REQUEST_CODE_RECORD_AUDIO_PERMISSIONS);
							}
							return false;
						} else {
							startY = event.getY();
							send_voice.setImageResource(R.drawable.voice_rcd_btn_nor);
							System.out.println("开始录音....");
							// Each press gets a new VoiceInfo with raw and mp3 files named by
							// timestamp through getFile.
							final VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setRawFile(IMActivity.this.getFile("raw"));
							voiceInfo.setMp3File(IMActivity.this.getFile("mp3"));
							mRecoder.setVoiceInfo(voiceInfo);
							// If startRecord returns -1, the press is rejected through blnRtn,
							// which has the same effect on the rest of the gesture as the
							// permission case.
							if (mRecoder.startRecord() == -1) {
								Toast.makeText(IMActivity.this, "录音失败", Toast.LENGTH_SHORT).show();
								blnRtn = false;
							} else {
								setVoiceStatus(NORMAL);
							}
						}
						break;
					case MotionEvent.ACTION_UP://松开
						long lasts = mRecoder.endRecord();
						send_voice.setImageResource(R.drawable.voice_rcd_btn_nor);
						float endY = event.getY();
						// The checks run in order: first an upward slide of more than 150 px
						// cancels (start 800, end 600 gives 200, so cancel), then under 1000 ms is
						// too short, then over 60000 ms is too long; in all three cases the raw
						// file is deleted.
						if (startY - endY > 150) {
							setVoiceStatus(CANCEL);
							closeVoiceStatus(200);
							System.out.println("取消录音--向上滑动取消.... 持续时间：" + lasts);
							//删除原始录音文件
							Utils.delete(mRecoder.getVoiceInfo().getRawFile().getAbsolutePath());
						} else if (lasts < 1000) {
							setVoiceStatus(TOOSHORT);
							closeVoiceStatus(200);
							System.out.println("取消录音--时间太短.... 持续时间：" + lasts);
							//删除原始录音文件
							Utils.delete(mRecoder.getVoiceInfo().getRawFile().getAbsolutePath());
						} else if (lasts > 60000) {
							closeVoiceStatus();
							System.out.println("取消录音--时间太长.... 持续时间：" + lasts);
							//删除原始录音文件
							Utils.delete(mRecoder.getVoiceInfo().getRawFile().getAbsolutePath());
						} else {
							closeVoiceStatus();
							// The length is stored in whole seconds: 4700 ms gives 4.
							mRecoder.getVoiceInfo().setLength((int) (lasts / 1000));
							final VoiceInfo encodedInfo = mRecoder.getVoiceInfo();
							// Encodes raw to mp3 and sends through the listener; only onSuccess
							// deletes the raw file and passes the mp3 path to afterVoiceSend.
							mp3Encode.encodeFile(mRecoder.getVoiceInfo().getRawFile().getAbsolutePath(), mRecoder
									.getVoiceInfo().getMp3File().getAbsolutePath(), new mp3Encode.encodeListener() {
								@Override
								public void onSuccess(String desPath) {
									//转码成功后删除原始录音文件
									Utils.delete(encodedInfo.getRawFile().getAbsolutePath());
									afterVoiceSend(encodedInfo.getMp3File().getAbsolutePath(), encodedInfo
											.getLength());
								}

								@Override
								public void onFail() {

								}
							});
						}
						break;
					case MotionEvent.ACTION_MOVE: //滑动
						// Uses the same 150 px threshold as ACTION_UP, so the overlay already
						// shows whether letting go now will cancel.
						float newY = event.getY();
						if (startY - newY > 150) {
							setVoiceStatus(CANCEL);
						} else {
							setVoiceStatus(NORMAL);
						}
						break;
					case MotionEvent.ACTION_CANCEL: //取消录音
						// Stops the recorder and hides the overlay without sending anything.
						long millas = mRecoder.endRecord();
						send_voice.setImageResource(R.drawable.voice_rcd_btn_nor);
						System.out.println("取消录音.... 持续时间：" + millas);
						closeVoiceStatus();
						break;
					default:
						break;
				}
			}
			return blnRtn;
		}
	};

	/**
	 * Names the file after the current time in milliseconds plus the suffix inside
	 * Constants.voicePath and creates it empty; it returns null if creation throws IOException.
	 */
	private File getFile(String suffix) {
		File file = new File(Constants.voicePath, System.currentTimeMillis() + "." + suffix);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}


	private void loadIMRecordFromDataBase(String subjectId) {
		// The list is cleared and refilled in place, then scrolled to its last entry.
		imRecordList.clear();
		imRecordList.addAll(DbUtils.getIMRecord(subjectId));
		adapter.notifyDataSetChanged();
		slideToBottom();
	}

	private void loadIMRecordFromNetWork(final String subjectId) {
		// Both outcomes end the pull-to-refresh spinner; the list is reloaded from the database
		// only when the callback reports true.
		DbUtils.getIMRecordId(subjectId, new DbUtils.SaveIMRecordListener() {
			@Override
			public void success(boolean flag) {
				dialogue_listview.stopRefresh();
				if (flag) {
					loadIMRecordFromDataBase(subjectId);
				}
			}

			@Override
			public void failed() {
				dialogue_listview.stopRefresh();
				ToastUtils.showToast(IMActivity.this, "加载失败");
			}
		});
	}

	private void slideToBottom() {
		// Scrolls to the last item; with an empty list this passes -1.
		dialogue_listview.setSelection(adapter.getCount() - 1);
	}

	private void recoverState() {
		// Closes both panels and resets the mode icon, but only if one of them is open.
		if (image_layout.getVisibility() == View.VISIBLE || voice_layout.getVisibility() == View.VISIBLE) {
			image_layout.setVisibility(View.GONE);
			voice_layout.setVisibility(View.GONE);
			switch_label_image.setImageResource(R.drawable.chatting_setmode_voice_btn);
		}
	}

	/**
	 * switch_label toggles the voice panel and closes the image panel; others toggles the image
	 * panel and closes the voice panel; select_image opens the picker limited to one picture;
	 * clock_layout expands or collapses the countdown.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
			case R.id.switch_label:
				if (image_layout.getVisibility() == View.VISIBLE) {
					image_layout.setVisibility(View.GONE);
				}
				if (voice_layout.getVisibility() == View.GONE) {
					voice_layout.setVisibility(View.VISIBLE);
					switch_label_image.setImageResource(R.drawable.chatting_setmode_msg_btn_normal);
				} else {
					voice_layout.setVisibility(View.GONE);
					switch_label_image.setImageResource(R.drawable.chatting_setmode_voice_btn);
				}
				break;
			case R.id.others:
				if (voice_layout.getVisibility() == View.VISIBLE) {
					voice_layout.setVisibility(View.GONE);
					switch_label_image.setImageResource(R.drawable.chatting_setmode_voice_btn);
				}
				image_layout.setVisibility(image_layout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				break;
			case R.id.select_image:
				//选择图片
				Intent intent = new Intent(this, SelectPictureActivity.class);
				//最多选择一张图片
				intent.putExtra("intent_max_num", 1);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
				break;
			case R.id.clock_layout:
				if (clock_content.getVisibility() == View.GONE) {
					clock_image.setImageResource(R.drawable.clock_expand);
					clock_content.setVisibility(View.VISIBLE);
				} else if (clock_content.getVisibility() == View.VISIBLE) {
					clock_image.setImageResource(R.drawable.clock);
					clock_content.setVisibility(View.GONE);
				}
				break;
		}
	}

	private void handleCountdown() {
		// Removing the pending task first keeps repeated calls from onNewIntent from stacking
		// several minute timers.
		mHandler.removeCallbacks(timeCountDownTask);
		// The clock appears only when seckillTime is non-zero; the text is set now and first
		// refreshed 60 s later. The shown target is seckillTime plus 259200000 ms (72 hours).
		if (subjectIndex != null && subjectIndex.getSeckillTime() != 0l) {
			clock_layout.setVisibility(View.VISIBLE);
			mHandler.postDelayed(timeCountDownTask, 1000 * 60);
			time_count_time.setText(Utils.getTimeCountDown(subjectIndex.getSeckillTime() + 259200000l));
		}
	}

	/**
	 * Only the status reply is handled here; any other type falls through after the base class
	 * call.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t,int type) {
		super.onSuccessResponseNoProcessBar(t,type);
		switch (type){
			case URL_IMSTATUS:
				setIMStatus(t);
				break;

		}
	}

	/**
	 * Clears the draft, builds a sent-by-me record with a new UUID and the current time, appends
	 * it, then posts it; msgType is 1 for typed text and 6 for the prescription card from
	 * onNewIntent.
	 */
	private void afterTxtSend(String str, int msgType) {
		recoverState();
		inputStr = "";
		et_sendmessage.setText("");
		IMRecord iMRecord = new IMRecord();
		iMRecord.setId(Utils.getUUID());
		iMRecord.setTime(System.currentTimeMillis());
		iMRecord.setMsg(str);
		iMRecord.setSendByMe(true);
		iMRecord.setMsgType(msgType + "");
		iMRecord.setSubjectId(subjectIndex.getSubjectId());
		imRecordList.add(iMRecord);
		attemptToSendTxt(iMRecord, msgType);
	}

	/**
	 * Sets the just flag and refreshes the list before posting, then fills params from this record
	 * and the current subject.
	 */
	public void attemptToSendTxt(final IMRecord iMRecord, final int msgType) {
		iMRecord.setJust(true);
		adapter.notifyDataSetChanged();
		params.msg = iMRecord.getMsg();
		params.subjectType = subjectIndex.getServiceId();
		params.sessionId = subjectIndex.getSubjectId();
		params.msgType = msgType;
		HttpUtils.plainPost(Utils.packageUrl(Common.SEND), params.TransToMap(), new HttpUtils.HttpCallBack() {
			@Override
			public void httpFinished(Object... params) {
				recoverState();
				System.out.println("文本消息提交成功" + iMRecord.getMsg());
				try {
					JSONObject dataObj = new JSONObject(params[1].toString());
					// The server id is read from d.obj.msgId; only a record that gets past this
					// parsing is marked sent and saved locally, and a JSONException is only
					// printed.
					JSONObject objectObj = dataObj.getJSONObject("d").getJSONObject("obj");
					iMRecord.setSendSuccess(true);
					iMRecord.setJust(false);
					iMRecord.setRecordId(objectObj.getString("msgId"));
					adapter.notifyDataSetChanged();
					slideToBottom();
					DbUtils.saveIMRecord(iMRecord);
					System.out.println("缓存了一条文本消息" + iMRecord.getMsg());
					objectObj.getInt("number");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void abNormal(Object... params) {
				// A status of -18 in params[2] takes the reachTheLimit path, which removes the
				// rejected record and shows the limit dialog. Any other status marks the record as
				// failed and keeps it in the list.
				if (((Integer) params[2]) == -18) {
					reachTheLimit(iMRecord);
				} else {
					iMRecord.setSendSuccess(false);
					iMRecord.setJust(false);
					adapter.notifyDataSetChanged();
				}
			}
		}, iMRecord);
	}


	/**
	 * Each run posts itself again 60 s later, so the countdown refreshes once a minute until it is
	 * removed from mHandler.
	 */
	private class TimeCountDownTask implements Runnable {
		@Override
		public void run() {
			time_count_time.setText(Utils.getTimeCountDown(subjectIndex.getSeckillTime() + 259200000l));
			mHandler.postDelayed(this, 1000 * 60);
		}
	}

	private void afterImgSend(String imgUrl) {
		recoverState();
		final IMRecord iMRecord = new IMRecord();
		iMRecord.setMsg("file://" + imgUrl);
		iMRecord.setId(Utils.getUUID());
		iMRecord.setJust(true);
		iMRecord.setMsgType("2");
		iMRecord.setSendByMe(true);
		iMRecord.setSubjectId(subjectIndex.getSubjectId());
		iMRecord.setTime(System.currentTimeMillis());
		iMRecord.setVoiceLength(0);
		imRecordList.add(iMRecord);
		adapter.notifyDataSetChanged();
		attemptToSendImg(iMRecord);
	}

	public void attemptToSendImg(final IMRecord iMRecord) {
		// A message without the prefix is treated as already uploaded and goes straight to
		// commitImg.
		if (iMRecord.getMsg().startsWith("file://")) {
			String path = iMRecord.getMsg().replaceFirst("file://", "");
			List<String> paths = new ArrayList<String>();
			paths.add(path);
			Utils.uploadImage(path, new Utils.UploadCallBack() {
				@Override
				public void onSuccess(String url) {
					// An empty url from an upload marked successful counts as a failure; otherwise
					// the remote url replaces the local path before the commit.
					if (!Utils.isEmpty(url)) {
						iMRecord.setMsg(url);
						commitImg(iMRecord);
					} else {
						iMRecord.setSendSuccess(false);
						iMRecord.setJust(false);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onStart() {
					iMRecord.setJust(true);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure() {
					iMRecord.setSendSuccess(false);
					iMRecord.setJust(false);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			commitImg(iMRecord);
		}
	}

	/**
	 * Posts the image url as msgType 2 and handles the reply the same way the text path does.
	 */
	private void commitImg(final IMRecord iMRecord) {
		iMRecord.setJust(true);
		adapter.notifyDataSetChanged();
		params.msg = iMRecord.getMsg();
		params.subjectType = subjectIndex.getServiceId();
		params.sessionId = subjectIndex.getSubjectId();
		params.msgType = 2;
		HttpUtils.plainPost(Utils.packageUrl(Common.SEND), params.TransToMap(), new HttpUtils.HttpCallBack() {
			@Override
			public void httpFinished(Object... params) {
				System.out.println("图片提交成功" + iMRecord.getMsg());
				try {
					JSONObject dataObj = new JSONObject(params[1].toString());
					JSONObject objectObj = dataObj.getJSONObject("d").getJSONObject("obj");
					iMRecord.setSendSuccess(true);
					iMRecord.setJust(false);
					iMRecord.setRecordId(objectObj.getString("msgId"));
					adapter.notifyDataSetChanged();
					slideToBottom();
					DbUtils.saveIMRecord(iMRecord);

					System.out.println("缓存了一条图片消息" + iMRecord.getMsg());
					objectObj.getInt("number");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void abNormal(Object... params) {
				if (((Integer) params[2]) == -18) {
					reachTheLimit(iMRecord);
				} else {
					iMRecord.setSendSuccess(false);
					iMRecord.setJust(false);
					adapter.notifyDataSetChanged();
				}
			}

		}, iMRecord);
	}

	/**
	 * msg holds the local mp3 path and voiceLength holds whole seconds; msgType "3" is voice.
	 */
	private void afterVoiceSend(String voiceUrl, long voiceLength) {
		recoverState();
		final IMRecord iMRecord = new IMRecord();
		iMRecord.setTime(System.currentTimeMillis());
		iMRecord.setId(Utils.getUUID());
		iMRecord.setVoiceLength((int) voiceLength);
		iMRecord.setMsg(voiceUrl);
		iMRecord.setMsgType("3");
		iMRecord.setSendByMe(true);
		iMRecord.setSubjectId(subjectIndex.getSubjectId());
		iMRecord.setJust(true);
		imRecordList.add(iMRecord);
		adapter.notifyDataSetChanged();
		attemptToSendVoice(iMRecord);
	}

	public void attemptToSendVoice(final IMRecord iMRecord) {
		if (!iMRecord.getMsg().startsWith("http://")) {
			Utils.uploadVoiceFile(iMRecord.getMsg(), new Utils.UploadCallBack() {
				@Override
				public void onSuccess(String url) {
					try {
						if (!Utils.isEmpty(url)) {
							//上传成功后把语音文件改名为远程url对应的本地路径
							File old = new File(iMRecord.getMsg());
							// After upload, the local file is renamed to the path
							// Utils.transformVoiceUrlToLocal gives for the remote url, and msg
							// switches to that url.
							File nnew = new File(Utils.transformVoiceUrlToLocal(url));
							old.renameTo(nnew);
							iMRecord.setMsg(url);
							commitVoice(iMRecord);
						} else {
							iMRecord.setSendSuccess(false);
							iMRecord.setJust(false);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {
					iMRecord.setJust(true);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure() {
					iMRecord.setSendSuccess(false);
					iMRecord.setJust(false);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			commitVoice(iMRecord);
		}
	}

	private void commitVoice(final IMRecord iMRecord) {
		iMRecord.setJust(true);
		adapter.notifyDataSetChanged();
		params.msg = iMRecord.getMsg();
		params.subjectType = subjectIndex.getServiceId();
		params.sessionId = subjectIndex.getSubjectId();
		params.msgType = 3;
		// Only the voice path sets msgLen, in seconds as a string.
		params.msgLen = String.valueOf(iMRecord.getVoiceLength());
		HttpUtils.plainPost(Utils.packageUrl(Common.SEND), params.TransToMap(), new HttpUtils.HttpCallBack() {
			@Override
			public void httpFinished(Object... params) {
				System.out.println("语音提交成功" + iMRecord.getMsg());
				try {
					JSONObject dataObj = new JSONObject(params[1].toString());
					JSONObject objectObj = dataObj.getJSONObject("d").getJSONObject("obj");
					iMRecord.setSendSuccess(true);
					iMRecord.setJust(false);
					iMRecord.setRecordId(objectObj.getString("msgId"));
					adapter.notifyDataSetChanged();
					slideToBottom();
					DbUtils.saveIMRecord(iMRecord);

					System.out.println("缓存了一条语音消息" + iMRecord.getMsg());
					objectObj.getInt("number");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void abNormal(Object... params) {
				if (((Integer) params[2]) == -18) {
					reachTheLimit(iMRecord);
				} else {
					iMRecord.setSendSuccess(false);
					iMRecord.setJust(false);
					adapter.notifyDataSetChanged();
				}
			}

		}, iMRecord);
		// the voice length is for this message only: a later text or picture sends none
		params.msgLen = null;
	}

	/**
	 * Drops the rejected record from the list, then shows a prompt whose confirm button reveals
	 * end_layout.
	 */
	private void reachTheLimit(IMRecord rejected) {
		imRecordList.remove(rejected);
		adapter.notifyDataSetChanged();
		alertDialog = new AlertDialog.Builder(IMActivity.this).create();
		View v = View.inflate(IMActivity.this, R.layout.view_prompt_dialog, null);
		((TextView) v.findViewById(R.id.dialog_prompt_title)).setText("提示");
		((TextView) v.findViewById(R.id.dialog_prompt_message)).setText("已达到问答次数上限，不能继续回复了");
		Button sure = (Button) v.findViewById(R.id.confirm);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				end_layout.setVisibility(View.VISIBLE);
			}
		});
		alertDialog.setView(v);
		alertDialog.show();
	}

	private void setIMStatus(JSONBaseEntity t) {
		// The cast holds because only the URL_IMSTATUS reply is routed here.
		IMStatusInfo bean = ((IMStatusInfoEntity) t).getObj();
		ContentValues contentValues = new ContentValues();

		contentValues.put("commentStatus", bean.getCommentStatus());        //更新im评论状态
		contentValues.put("imStatus", bean.getImStatus());                //更新im阶段 0为结束咨询
		// Writes commentStatus and imStatus into the local SubjectIndex row that matches this
		// subjectId.
		subjectIndexDB.update(SubjectIndex.class, contentValues, "subjectId", subjectIndex.getSubjectId());
		imStatus=bean.getImStatus();
		// Status "0" swaps the prescribe action for one that only shows a toast, and shows
		// end_layout; any other status hides end_layout.
		if(imStatus.equals("0")){
			builder.setRightTxetView("开处方", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showToast(IMActivity.this,"服务已结束，无法开处方！");
				}
			});
			end_layout.setVisibility(View.VISIBLE);
		}else{
			end_layout.setVisibility(View.GONE);
		}

	}


	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Listens for the "new_im_comming" action through lbm; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_im_comming");
		lbm.registerReceiver(imReceiver, intentFilter);
	}

	/**
	 * Only records whose subjectId matches the open subject are appended; others are ignored.
	 */
	private BroadcastReceiver imReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IMRecord iMRecord = (IMRecord) intent.getSerializableExtra("imRecord");
			if (subjectIndex.getSubjectId().equals(iMRecord.getSubjectId())) {
				imRecordList.add(iMRecord);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					slideToBottom();
				}
			}

		}
	};

	/**
	 * The subject switches only for a non-empty id that differs from the current one. setIntent
	 * must come first because handleData reads getIntent(), and clearConditions runs before
	 * handleData so the old subject's unread count is reset.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String subjectId = intent.getStringExtra("sessionId");
		if (!Utils.isEmpty(subjectId) && !subjectIndex.getSubjectId().equals(subjectId)) {
			setIntent(intent);
			clearConditions();
			handleData();
		}

		// If both rxOrderId and conclusion are present, a prescription card is serialized with
		// Gson, using messageBusinessType "1", and sent as a text record of msgType 6.
		String orderId = intent.getStringExtra("rxOrderId");
		if(!Utils.isEmpty(orderId)){
			String conclusion = intent.getStringExtra("conclusion");
			if(!Utils.isEmpty(orderId) && !Utils.isEmpty(conclusion)){
				//处方表格
				ImJsonEntity entiey = new ImJsonEntity();
				ImJsonInfo info = new ImJsonInfo();
				info.setPrescriptionContentId(orderId);
				info.setDiagnose(conclusion);
				entiey.setMessageBusinessType("1");
				entiey.setDataBody(info);
				Gson gson = new Gson();
				String ss = gson.toJson(entiey,new TypeToken<ImJsonEntity>(){}.getType());
				afterTxtSend(ss,6);
			}
		}

		// Replaced on every new intent, so an intent without the extra clears the earlier value.
		newRxTempSaveData = (NewRxTempSaveData) intent.getSerializableExtra("tempSaveData");
	}

	/**
	 * Stops the minute timer and unregisters the receiver so neither runs after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(timeCountDownTask);
		lbm.unregisterReceiver(imReceiver);
	}

	/**
	 * Acts only on RESULT_OK with data; the picker is limited to one picture, so only the first
	 * path is sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case REQUEST_CODE_SELECT_PICTURE:
					List<String> selectedPictures = (ArrayList<String>) data.getSerializableExtra
							("intent_selected_picture");
					afterImgSend(selectedPictures.get(0));
					break;
			}
		}
	}

	/**
	 * Holds the fields of an outgoing message between the send methods and TransToMap.
	 */
	class ParamsKeeper {
		public String token;
		private String subjectType;
		public String formUserType = "1";
		/**
		 * 业务标识
		 */
		private String funId = "6";
		/**
		 * 咨询内容
		 */
		private String msg;
		/**
		 * 1.文本2.图片3.音频
		 */
		public int msgType = 1;
		/**
		 * 针对语音(单位:秒)
		 */
		public String msgLen;
		public String toUserId;
		/**
		 * 会话ID
		 */
		public String sessionId;

		/**
		 * Only msg, msgType, msgLen and funId come from these fields; the token comes from
		 * FileStorage, and subjectType, toUserId and sessionId come from subjectIndex at the time
		 * of the call.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("funId", funId);
			map.put("subjectType", subjectIndex.getType());
			map.put("msg", msg);
			map.put("msgType", msgType + "");
			map.put("msgLen", msgLen);
			map.put("toUserId", subjectIndex.getUid());
			map.put("sessionId", subjectIndex.getSubjectId());
			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * Runs clearConditions after the base back handling, as the top bar's back icon does.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		clearConditions();
	}

	/**
	 * 返回时清除状态
	 */
	private void clearConditions() {
		// Stops the adapter if one exists, sets numCount to 0 for this subject in the database,
		// and broadcasts the subjectId on "com.ralroren.doctor.nonewmessage_action".
		if (null != adapter) {
			adapter.stop();
		}
		ContentValues values = new ContentValues();
		values.put("numCount", 0);
		subjectIndexDB.update(SubjectIndex.class, values, "subjectId", subjectIndex.getSubjectId());
		Intent intent = new Intent();
		intent.setAction("com.ralroren.doctor.nonewmessage_action");
		intent.putExtra("subjectId", subjectIndex.getSubjectId());
		lbm.sendBroadcast(intent);
	}
}
