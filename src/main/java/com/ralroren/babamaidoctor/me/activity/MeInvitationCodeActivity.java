/*
 * Shows the doctor's invitation-code layout as it is: the back arrow and the hardware back key
 * both finish the activity, and tapping the invitation record text opens InvitationRecordActivity.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.babamaidoctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @title 我 —— 我的邀请码（医生）Activity
 *
 */
public class MeInvitationCodeActivity extends BaseActivity {
	private LinearLayout back;
	private TextView invitationRecord;
	private Intent intent;
	private Map<String, String> map;
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_myinvitation_code);
		map = new HashMap<String, String>();
		back = (LinearLayout) findViewById(R.id.myinvitationcode_return);
		invitationRecord = (TextView) findViewById(R.id.myinvitation_record_txt);
		back.setOnClickListener(this);
		invitationRecord.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.myinvitationcode_return:// 返回
			back();
			break;
		case R.id.myinvitation_record_txt:// 邀请记录
			Intent intent = new Intent(MeInvitationCodeActivity.this,InvitationRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; it goes through back() like the on-screen arrow.
		case 4:// 返回键
			back();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returns true for the back key; other keys go to the default Activity handling.
		return true;
	}

	/**
	 * Shared exit for both back paths; it only finishes this activity and, unlike the other Me
	 * screens, writes no fragmentID value.
	 */
	private void back() {
		MeInvitationCodeActivity.this.finish();
	}

}
