/*
 * Shows the About screen and reacts to its clickable rows. initView sets the layout, starts the
 * handler and registers this activity as click listener on six views. pressEvent then handles only
 * the return control and the about row; the grade, help, sina and weixin rows have no case here.
 * The back key is redirected to MeSettingActivity rather than simply closing this screen.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.webview.DoctorWebViewActivity;

public class AboutActivity extends BaseActivity<JSONBaseEntity> {
	private RelativeLayout grade,help,about;
	private LinearLayout sina,weixin;
	private String account = "示例公司";
	
	private Intent intent;
	private static final String TAG = "AboutActivity";

	private LinearLayout back;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_about);
		initHandler();
		grade = (RelativeLayout) findViewById(R.id.about_grade);
		help = (RelativeLayout) findViewById(R.id.about_help);
		about = (RelativeLayout) findViewById(R.id.about_about);
		sina = (LinearLayout) findViewById(R.id.about_sina);
		weixin = (LinearLayout) findViewById(R.id.about_weixin);
		back = (LinearLayout)findViewById(R.id.add_familymember_return);
		back.setOnClickListener(this);
		grade.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);
		sina.setOnClickListener(this);
		weixin.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.add_familymember_return:
			finish();
			break;
		// Opens the about-us page in DoctorWebViewActivity, passing Constants.URL_HEAD_2 plus
		// "/mobile/aboutus.html" as the url extra. Execution then runs on into default, which only
		// breaks.
		case R.id.about_about:
			Intent intent = new Intent();
			intent.putExtra("url", Constants.URL_HEAD_2+"/mobile/aboutus.html");
			intent.setClass(AboutActivity.this, DoctorWebViewActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
			// Shows the same toast for every message, whatever its what or payload.
			Toast.makeText(AboutActivity.this, "关注成功", Toast.LENGTH_SHORT)
					.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MeSettingActivity and finishes this screen. super.onKeyDown still runs
		// afterwards for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AboutActivity.this, MeSettingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
