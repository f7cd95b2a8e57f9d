package com.ralroren.babamaidoctor.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.EncodeDecode;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TimeCount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入账号密码和验证码的界面
 * @Package com.ralroren.babamaidoctor.fragment
 */
public class Step2Fragment extends BaseFragment4Support<JSONBaseEntity> {
	private View view;
	private EditText reg_phonenum, reg_password, reg_identifying_code;
	private Button reg_sure_btn;
	private TextView reg_icode_btn;
	private TimeCount time;
	private static final int VERIFYPHONENUMFLAG = 1;
	private static final int REGISTER = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_register, null);
		reg_phonenum = (EditText) view.findViewById(R.id.reg_phonenum);
		reg_password = (EditText) view.findViewById(R.id.reg_password);
		reg_identifying_code = (EditText) view
				.findViewById(R.id.reg_identifying_code);
		reg_sure_btn = (Button) view.findViewById(R.id.reg_sure_btn);
		reg_sure_btn.setOnClickListener(this);
		reg_icode_btn = (TextView) view.findViewById(R.id.reg_icode_btn);
		reg_icode_btn.setOnClickListener(this);
		time = new TimeCount(40000, 1000, reg_icode_btn,
				RegisterPagerActivity.getInstance());
		return view;
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Map<String, String> map = new HashMap<String, String>();
		switch (id) {
		case R.id.reg_sure_btn:
			String phoneNum = reg_phonenum.getText().toString().trim();
			String password = reg_password.getText().toString().trim();
			String codeNum = reg_identifying_code.getText().toString().trim();
			if (Utils.isEmpty(phoneNum)) {
				reg_phonenum.requestFocus();
				Toast.makeText(RegisterPagerActivity.getInstance(), "用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				reg_password.requestFocus();
				Toast.makeText(RegisterPagerActivity.getInstance(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				reg_password.requestFocus();
				Toast.makeText(RegisterPagerActivity.getInstance(), "密码长度至少6位",
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(codeNum)) {
				reg_identifying_code.requestFocus();
				Toast.makeText(RegisterPagerActivity.getInstance(), "验证码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				map.put("passport", phoneNum);
				map.put("password", password);
				map.put("checkcode", codeNum);
				map.put("roleType", getArguments().getString("type")); // 角色类型
																		// 1代表医生
				request(Common.DOCTORREG, PUtils.requestMapParamHttp(map), REGISTER);
			}
			break;
		case R.id.reg_icode_btn:
			countDown();
			break;
		}
	}

	/**
	 * 动态计数
	 */
	private void countDown() {
		if (verifyPhoneNum()) {
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("phone", EncodeDecode.getInstance().encode(reg_phonenum.getText().toString().trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			request(Common.VERIFYPHONENUM, PUtils.requestMapParam4Http(map),
					VERIFYPHONENUMFLAG);
		}
	}

	/**
	 * 验证手机号是否正确
	 * 
	 * @return
	 */
	private boolean verifyPhoneNum() {
		String p = reg_phonenum.getText().toString();
		boolean f = false;
		if (p.length() != 11) {
			new AlertDialog.Builder(RegisterPagerActivity.getInstance())
					.setTitle("手机号输入错误").setCancelable(false)
					.setPositiveButton("确定", null).show();
		} else {
			f = true;
		}
		return f;
	}

	@Override
	public void onSuccessResponse(String json, int t) {
		super.onSuccessResponse(json, t);
		switch (t) {
		case VERIFYPHONENUMFLAG:
			time.start();
			break;
		case REGISTER:
			try {
				JSONObject jo = new JSONObject(json);
				String token = jo.getString("obj");
				if (token != null && !token.equals("")) {
					FileStorage.getInstance().saveValue("token", token);
					tryToConnectToSocket();
					FileStorage.getInstance().saveValue("username",
							reg_phonenum.getText().toString().trim());
					FileStorage.getInstance().saveValue("password",
							reg_password.getText().toString().trim());
					String type = getArguments().getString("type");
					if ("1".equals(type)) {
						RegisterPagerActivity.getInstance().selectTab(2,
								new Bundle());
					} else if ("2".equals(type)) {
						RegisterPagerActivity.getInstance().selectTab(3,
								new Bundle());
						
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		if (m == -62 || m == -63) {
			hideLoading();
			switch (type) {
			case VERIFYPHONENUMFLAG:
			case REGISTER:
				if (m == -62) {
					Toast.makeText(RegisterPagerActivity.getInstance(),
							"帐号已经注册过", Toast.LENGTH_SHORT).show();
				}
				if (m == -63) {
					Toast.makeText(RegisterPagerActivity.getInstance(),
							"帐号不可用", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			super.onMInvalidate(m, type);
		}
	}

	private void tryToConnectToSocket() {
		Intent intent = new Intent();
		intent.setClass(RegisterPagerActivity.getInstance(), SocketService.class);
		RegisterPagerActivity.getInstance().startService(intent);
	}
}
