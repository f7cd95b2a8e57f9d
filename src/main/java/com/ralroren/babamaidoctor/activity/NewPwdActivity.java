/*
 * Sets a new password for the phone number and SMS code passed in as extras. Confirm checks that
 * the trimmed entry has at least six characters and matches the repeated entry, then posts the
 * phone, new password and code. A successful reply stores the new password for the login screen's
 * pre-fill, returns RESULT_OK and closes.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.Map;

public class NewPwdActivity extends BaseActivity<JSONBaseEntity> {

	private EditText newPwd;
	private EditText newPwd1;
	private Button confirm;

	/**
	 * Request code for the password reset request.
	 */
	private static final int CHECK = 1;
	/**
	 * 手机号码
	 */
	public static final String EXTAR_PHONE_NUMBER = "extra_phone_number";
	/**
	 * 验证码
	 */
	public static final String EXTAR_SMS_CODE = "extra_sms_code";
	private String pwd;
	private String pwd1;
	private String phoneNumber;
	private String smsCode;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_pwd_new);
		new TopbarBuilder.Builder(this, "设置新密码").addBackFunction();
		Intent intent = getIntent();
		// Both extras come from the caller and are sent unchanged with the reset.
		phoneNumber = intent.getStringExtra(EXTAR_PHONE_NUMBER);
		smsCode = intent.getStringExtra(EXTAR_SMS_CODE);
		newPwd = (EditText) findViewById(R.id.newPwd);
		newPwd1 = (EditText) findViewById(R.id.newPwd1);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.confirm:
			pwd = newPwd.getText().toString().trim();
			pwd1 = newPwd1.getText().toString().trim();
			// Only the first entry is length-checked; the second must match it exactly. "abc12" is
			// too short, while "abc123" against "abc124" clears both fields.
			if (pwd.length() < 6) {
				Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
			} else {
				if (!pwd.equals(pwd1)) {
					Toast.makeText(this, "两次密码输入不一致，请重试！",
							Toast.LENGTH_SHORT).show();
					newPwd.setText("");
					newPwd1.setText("");
					newPwd.requestFocus();
				} else {
					Map<String, String> map = new HashMap<>();
					map.put("passport", phoneNumber);
					map.put("newpass", pwd);
					map.put("checkcode", smsCode);
					request(Common.FORGETPASSWORD,
							PUtils.requestMapParamHttp(map), CHECK);
				}
			}
			break;
		}
	}

	@Override
	public void onSuccessResponse(String result, int m) {
		super.onSuccessResponse(result, m);
		switch (m) {
		case CHECK:
			Toast.makeText(this, "密码修改成功！", Toast.LENGTH_SHORT).show();
			// 修改密码成功之后，保存新密码
			FileStorage.getInstance().saveValue("password", newPwd.getText().toString().trim());
			
			
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		// Every failure hides the dialog and is logged, but only a failure of the reset request
		// shows a message; the base handling is not called.
		hideLoading();
		Log.d("NewPwdActivity", m + "---type" + type);
		switch (type) {
		case CHECK:
			Toast.makeText(this, "修改密码失败!", Toast.LENGTH_SHORT).show();
			break;

		}
	}
}
