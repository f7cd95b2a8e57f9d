/*
 * Two-step password recovery. First it requests an SMS code for the phone number; then it verifies
 * the phone and code together and opens NewPwdActivity with both as extras. The countdown on
 * getCode starts only after the code request succeeds. Server error codes are handled per request
 * type in onMInvalidate. When NewPwdActivity returns RESULT_OK, this screen passes RESULT_OK on
 * and closes.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.EncodeDecode;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TimeCount;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity<JSONBaseEntity> {
	private EditText phone, code;

	private TextView getCode;

	private Button next;

	private TimeCount tc;

	/**
	 * This request type shares the value 1 with REQUEST_CODE_TO_NEWPWDACTIVITY. One is a network
	 * request tag and the other an activity request code, so they never meet in the same switch.
	 */
	private static final int verifyPhoneNumAndCode = 1;

	private static final int verifyPhoneNum = 2;

	/**
	 * Captured when next is tapped and reused in the success handler, so the extras carry exactly
	 * the values that were verified.
	 */
	private String phonenum;// 手机号
	private String checkcode;// 验证码
	private static final int REQUEST_CODE_TO_NEWPWDACTIVITY = 1;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_pwd_find);
		new TopbarBuilder.Builder(this, "修改密码").addBackFunction();

		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.getCode);
		next = (Button) findViewById(R.id.next);
		// Prefilled with the stored "username" value.
		phone.setText(FileStorage.getInstance().getValue("username"));

		getCode.setOnClickListener(this);
		next.setOnClickListener(this);

		// Counts down 40000 ms in 1000 ms ticks, 40 ticks in all, driving the getCode view.
		tc = new TimeCount(40000, 1000, getCode, this);

	}

	public void pressEvent(int id) {

		super.pressEvent(id);

		switch (id) {
		case R.id.getCode:
			if (Utils.isEmpty(phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				try {
					// The phone is encoded for the code request. If encoding throws, the trace is
					// printed and no request is sent.
					map.put("phone", EncodeDecode.getInstance().encode(phone.getText().toString().trim()));
					request(Common.VERIFPHONEURL, PUtils.requestMapParam4Http(map), verifyPhoneNum);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;

		case R.id.next:
			phonenum = phone.getText().toString().trim();
			checkcode = code.getText().toString().trim();
			if (Utils.isEmpty(phonenum)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(checkcode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phonenum);
				map.put("code", checkcode);
				// This step sends the trimmed phone and code as typed, without encoding.
				request(Common.VERIFYURL, PUtils.requestMapParam4Http(map), verifyPhoneNumAndCode);
			}

			break;

		}

	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case verifyPhoneNumAndCode:
			Intent intent = new Intent(this, NewPwdActivity.class);
			intent.putExtra("extra_phone_number", phonenum);
			intent.putExtra("extra_sms_code", checkcode);
			// Started for a result so that onActivityResult can close this screen once the new
			// password is set.
			startActivityForResult(intent, REQUEST_CODE_TO_NEWPWDACTIVITY);
			break;
		case verifyPhoneNum:
			tc.start();
			break;

		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		// Loading is hidden here, without the base handler, for the verify step. There every error
		// is logged with m and type, and -5 shows a wrong-code message.
		hideLoading();
		switch (type) {
		case verifyPhoneNumAndCode:
			Log.d("FindPwdActivity", m + "---type" + type);
			if (m == -5) {
				Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
			}
			break;
		// For the code request, -60 shows an account-missing message and focuses the phone field.
		// Every other code goes to the base handler.
		case verifyPhoneNum:
			if (m == -60) {
				Toast.makeText(this, "帐号不存在，请去注册!", Toast.LENGTH_SHORT).show();
				phone.requestFocus();
			}else{
				super.onMInvalidate(m, type);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_NEWPWDACTIVITY:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

}
