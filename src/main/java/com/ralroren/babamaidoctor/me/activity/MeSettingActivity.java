/*
 * Settings screen of the Me section: its rows open the update-info, feedback and about screens,
 * the version row asks the server about a newer build, and the quit button logs out. Server
 * replies return through onSuccessResponse and onMInvalidate, tagged VERSION, LOGOUT or
 * CANCELMAPPING. Both a successful and a failed logout reply call logOut. logOut then sends a push
 * unregister request, closes the tab activity and socket service, wipes stored credentials and
 * opens LoginActivity.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @title 我 —— 设置Activity
 */
public class MeSettingActivity extends BaseActivity {
	private LinearLayout backBtn;
	private RelativeLayout feedback;
	private RelativeLayout about;
	private RelativeLayout version;
	private Button quit;
	private Intent intent;
	/**
	 * Shared request map; the quit branch adds the token to it, so a later version check from the
	 * same screen also carries that token.
	 */
	private Map<String, String> map;
	private TextView version_code;
	private RelativeLayout rl;

	private static final int VERSION = 2;// 版本更新
	/**
	 * Appended to Constants.URL_HEAD_1 and sent through requestMapParamHttp, a different helper
	 * from the requestMapParam4Http used for the other requests.
	 */
	private String quitUrl = "/doctor/reglogin/loginout";
	// 推送注销
	private static final int CANCELMAPPING = 0xFFFFFC;
	// 退出登录
	private static final int LOGOUT = 0xFFFFFD;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_me_settings);
		map = new HashMap<String, String>();
		initLoadProgressDialog();
		initQueue(this);
		backBtn = (LinearLayout) findViewById(R.id.me_setting_return);
		feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
		about = (RelativeLayout) findViewById(R.id.setting_about);
		version = (RelativeLayout) findViewById(R.id.setting_version);
		quit = (Button) findViewById(R.id.setting_quit);
		version_code = (TextView) findViewById(R.id.version_code);
		version_code.setText("当前版本：" + PUtils.getVersion());
		backBtn.setOnClickListener(this);
		rl = (RelativeLayout) findViewById(R.id.rl1);
		rl.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		version.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.rl1:// 版本更新信息
			intent = new Intent(MeSettingActivity.this,
					UpdateInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.me_setting_return:// 返回键
			FileStorage.getInstance().saveValue("fragmentID", "2");
			finish();
			break;
		case R.id.setting_feedback:// 意见反馈
			intent = new Intent(MeSettingActivity.this,
					FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_about:// 关于
			intent = new Intent(MeSettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_version:// 版本更新
			// A successful reply only shows the up-to-date toast; the update check itself is
			// started from the failure callback.
			volleyRequest(Common.VERSION, PUtils.requestMapParam4Http(map), VERSION);
			break;
		case R.id.setting_quit:// 退出登录
			map.put("token", FileStorage.getInstance().getValue("token"));
			volleyRequest(Constants.URL_HEAD_1 + quitUrl,
					PUtils.requestMapParamHttp(map), LOGOUT);
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求成功响应回调
	 */
	@Override
	public boolean onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case VERSION:
			Toast.makeText(MeSettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		case CANCELMAPPING:
			ULog.e("MeSettingActiviy", "推送注销成功！");
			break;
		case LOGOUT:
			logOut();
			break;
		}
		return true;
	}

	/**
	 * 网络请求失败响应回调
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		// Overrides the failure path without calling super; it only hides the loading dialog
		// before switching on the tag.
		hideLoading();
		switch (type) {
		case VERSION:
			// Only this failure code starts the Umeng update flow; other version-check failures
			// are dropped silently.
			if(m==-9997){
			  UmengUpdateAgent.update(RalroRenApplication.getInstance());// 友盟更新
			}
			break;
		case CANCELMAPPING:
			ULog.e("MeSettingActiviy", "推送注销失败！m = " + m);
			break;
		case LOGOUT:
			// A failed server logout still signs the user out on the device.
			logOut();
			break;
		}
	}

	private void logOut() {
		// 推送注销
		Map<String, String> map = new HashMap<String, String>();
		// Pairs the doctor id (getDid) with the Umeng registration id for the unregister request;
		// its reply is only logged.
		map.put("userId", FileStorage.getInstance()
				.getObjectValue("doctorInfo", DoctorUserInfo.class).getDid());
		map.put("deviceId", UmengRegistrar.getRegistrationId(RalroRenApplication
				.getInstance()));
		volleyRequest(Constants.CANCELMAPPING, PUtils.requestMapParam4Http(map), CANCELMAPPING);
		//销毁FragmentTabActivity
		if (FragmentTabActivity.getInstance() != null
				&& !FragmentTabActivity.getInstance().isFinishing()) {
			FragmentTabActivity.getInstance().finish();
		}
		FileStorage.getInstance().saveValue("incomeUnRead", "0");
		// 销毁socketservice,断开连接
		intent = new Intent();
		intent.setClass(MeSettingActivity.this, SocketService.class);
		intent.putExtra("isReg", false);
		startService(intent);
		// Token and password are blanked rather than removed, and the cached unread entity is set
		// to null.
		FileStorage.getInstance().saveValue("token", "");
		FileStorage.getInstance().saveValue("password", "");
		FileStorage.getInstance().saveObjectValue(
				FragmentTabActivity.FragmentTabActivityUnReadBaseEntity.class.getName(), null);
		intent = new Intent(MeSettingActivity.this, LoginActivity.class);
		startActivity(intent);
		MeSettingActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
