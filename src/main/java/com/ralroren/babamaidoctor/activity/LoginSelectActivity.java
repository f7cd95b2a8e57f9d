/*
 * Entry screen that sends a user with a stored "token" straight to FragmentTabActivity, and
 * otherwise shows register and login buttons whose clicks are handled in pressEvent.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.widget.Button;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.application.RalrorenDoctorApplication;

/**
 * 登录注册主页面
 *
 */
public class LoginSelectActivity extends BaseActivity {
	private Button registerBtn, loginBtn;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_login_select);
		// A non-empty stored token skips this choice screen, and finish() removes it from the back
		// stack so pressing back from the tab screen does not return here.
		if (!Utils.isEmpty(FileStorage.getInstance().getValue("token"))) {
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			startActivity(intent);
			finish();
		} else {
			registerBtn = (Button) findViewById(R.id.login_select_reg_btn);
			loginBtn = (Button) findViewById(R.id.login_select_log_btn);
			registerBtn.setOnClickListener(this);
			loginBtn.setOnClickListener(this);
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent = new Intent();
		switch (id) {
		case R.id.login_select_reg_btn:// 注册
			intent.putExtra("reg", "reg");
			intent.setClass(this, RegisterPagerActivity.class);
			break;
		case R.id.login_select_log_btn:// 登陆
			intent.putExtra("type", "1");
			intent.setClass(this, LoginActivity.class);
			break;
		}
		// Both choices finish this screen after starting the next page, so back from register or
		// login does not land here.
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		RalrorenDoctorApplication.getInstance().exit();
	}
}
