/*
 * Collects feedback text and a contact entry, and posts them to the feedback path under
 * Constants.URL_HEAD_3. A successful reply shows a toast, opens FeedBackCommitActivity, and closes
 * this screen. The hardware back key opens MeSettingActivity instead of simply returning.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	private LinearLayout back;
	private EditText content, contactWay;
	private Button sure;
	private String contentStr, wayStr; 
	private Intent intent;
	/**
	 * Relative path, joined to Constants.URL_HEAD_3 when the request is sent.
	 */
	private String url="/bbmuseropinion/addbbmuseropinion.shtml";
	/**
	 * Reused across submits. Each submit rewrites the same three keys, so nothing stale is left
	 * behind.
	 */
	private Map<String, String> map;
	@Override
	public void initView() {
		super.initView();
		map=new HashMap<String, String>();
		initLoadProgressDialog();
		initQueue(this);
		
		setContentView(R.layout.activity_feedback);
		
		back = (LinearLayout) findViewById(R.id.feedback_return);
		
		content = (EditText) findViewById(R.id.feedback_content_et);
		contactWay = (EditText) findViewById(R.id.feedback_contact_way_et);
		
		sure = (Button) findViewById(R.id.feedback_bt_sure);
		
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.feedback_return:
			finish();
			break;
		case R.id.feedback_bt_sure:
			contentStr = content.getText().toString().trim();
			wayStr = contactWay.getText().toString().trim();
			// Content that is empty after trimming only shows a toast and sends nothing. The
			// contact field may be empty and is then sent as an empty telNum.
			if(Utils.isEmpty(contentStr)) {
				Toast.makeText(this, "请您添写意见反馈内容", Toast.LENGTH_SHORT).show();
			}else {
				map.put("dataUserType", "2");
				map.put("telNum", wayStr);
				map.put("content", contentStr);
				volleyRequest(Constants.URL_HEAD_3+url, PUtils.requestMapParam4Http(map), 0);
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onSuccessResponse(String t, int type) {
		super.onSuccessResponse(t, type);
		Toast.makeText(this, "信息提交成功", Toast.LENGTH_SHORT).show();
		intent = new Intent(this, FeedBackCommitActivity.class);
		startActivity(intent);
		finish();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the settings screen and finishes this one, and the key event still goes on to
		// the superclass.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			Intent intent=new Intent(this,MeSettingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
