/*
 * Signs a doctor in and chains the follow-up requests a session needs. A login tap posts the
 * trimmed phone and password. The LOGIN reply's "obj" token is stored, the socket service is
 * started and the doctor profile is requested (INFO). The INFO reply stores the profile, starts
 * the department sync service, requests the doctor's function record with its teacher list
 * (SELTEACHERLIST) and registers the push device id (REGMAPPING). Only the SELTEACHERLIST reply,
 * once its records are written to the local database, opens the main tab screen, stores the
 * credentials and closes this screen.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.application.RalrorenDoctorApplication;
import com.ralroren.babamaidoctor.bean.DoctorFunEntity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfoWapper;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;
import com.google.gson.Gson;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity<JSONBaseEntity> {

	private TextView login, register, forget;
	/**
	 * Reused for every navigation from this screen; each use sets its target class first.
	 */
	private Intent intent;
	private EditText phone, pwd;
	private String phoneStr, pwdStr;
	/**
	 * Request codes that route each server reply to its case in the response callbacks; LOGIN,
	 * INFO and REGMAPPING arrive as raw strings, SELTEACHERLIST as a parsed entity.
	 */
	private static final int REGMAPPING = 10;
	private static final int LOGIN = 1, INFO = 2;
	/**
	 * REQUEST_CODE_FINDPWD is an activity-result code, so it shares the value 1 with LOGIN but is
	 * matched in onActivityResult, not in the network callbacks.
	 */
	private static final int REQUEST_CODE_FINDPWD = 1, SELTEACHERLIST = 3;
	/**
	 * When true, back just closes this screen; otherwise the double-press exit in onBackPressed
	 * applies.
	 */
	public static boolean canBack = false;
	/**
	 * Time of the previous back press in milliseconds; 0 means there has been none yet.
	 */
	private long preTime;
	/**
	 * Local table of DoctorFunInfo rows, matched here by did and written when the SELTEACHERLIST
	 * reply arrives.
	 */
	private DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<>();

	@Override
	public void initView() {
		super.initView();
		intent = new Intent();
		initLoadProgressDialog();
		setContentView(R.layout.activity_login);
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.password);

		// 上次登陆成功输入过的用户名
		String userName = FileStorage.getInstance().getValue("username");
		// Pre-fills the fields with the credentials handleLogin stored after the last successful
		// sign-in.
		if (Utils.isEmpty(userName) == false) {
			phone.setText(userName);
			phone.requestFocus();

		}
		// 上次登陆成功输入过的密码
		String passWord = FileStorage.getInstance().getValue("password");
		if (Utils.isEmpty(passWord) == false) {
			pwd.setText(passWord);
			pwd.requestFocus();

		}
		forget = (TextView) findViewById(R.id.forget);
		login = (TextView) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		forget.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		switch (id) {
		case R.id.forget:
			intent.setClass(LoginActivity.this, FindPwdActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FINDPWD);
			break;

		case R.id.login:
			phoneStr = phone.getText().toString().trim();
			pwdStr = pwd.getText().toString().trim();

			// The trimmed values are what get sent; an empty field is cleared, takes focus and
			// nothing is sent.
			if (Utils.isEmpty(phoneStr) == true) {
				phone.setText("");
				phone.requestFocus();
				break;
			}
			if (Utils.isEmpty(pwdStr) == true) {
				pwd.setText("");
				pwd.requestFocus();
				break;
			}
			// 请求服务器登陆
			Map<String, String> map1 = new HashMap<>();
			// The server expects the phone number under "passport"; the reply is handled under
			// LOGIN.
			map1.put("passport", phoneStr);
			map1.put("password", pwdStr);
			request(Common.LOGINURL,
					PUtils.requestMapParamHttp(map1), LOGIN);
			break;
		case R.id.register:
			intent.setClass(LoginActivity.this, RegisterPagerActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		if (canBack) {
			finish();
		} else {
			long currentTimeStamp = System.currentTimeMillis();
			// A second press within 2000 ms of the previous one exits the whole app. Presses at
			// 5000 and 6500 differ by 1500 and exit, while the first press never exits because
			// preTime is still 0.
			if (preTime != 0 && (currentTimeStamp - preTime) < 2000) {
				RalrorenDoctorApplication.getInstance().exit();

			}
			// Every press restarts the two-second window and shows the hint again.
			preTime = currentTimeStamp;
			Toast.makeText(LoginActivity.this, "再按一次退出把把脉",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccessResponse(String result, int m) {
		super.onSuccessResponse(result, m);
		// Any parse or missing-field error in these steps lands in the catch, which hides the
		// progress dialog and reports a failed sign-in.
		try {
			switch (m) {
			case LOGIN:
				JSONObject object = new JSONObject(result);
				// The token is stored before the socket service starts and before every later
				// request reads it back from storage.
				String token = object.getString("obj");
				FileStorage.getInstance().saveValue("token", token);
				// 尝试连接socket
				tryToConnectSocket();
				Map<String, String> map2 = new HashMap<>();
				map2.put("token", token);
				requestNoProcessBar(
						Common.GETDOCTORINFOBYTOKEN,
						PUtils.requestMapParam4Http(map2), INFO);
				break;
			case INFO:
				Gson gson = new Gson();
				DoctorUserInfoWapper info = gson.fromJson(result,
						DoctorUserInfoWapper.class);
				FileStorage.getInstance().saveObjectValue("doctorInfo",
						info.getObj());
				// The printed time covers only the call that starts the sync service.
				long start = System.currentTimeMillis();
				//同步问诊科室
				syncSubjectIndex();
				System.out.println("syncSubjectIndex ----------------------- "+(System.currentTimeMillis() - start));
				
				
				Map<String, String> map = new HashMap<>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				// Passing DoctorFunEntity.class makes this reply arrive already parsed in
				// onSuccessResponseNoProcessBar rather than here.
				requestNoProcessBar(Common.SELTEACHERLIST,
						PUtils.requestMapParam4Http(map), DoctorFunEntity.class,
						SELTEACHERLIST);
				//向服务器推送注册的信息
				Map<String, String> map3 = new HashMap<>();
				map3.put("token", FileStorage.getInstance().getValue("token"));
				// The push device id is taken from UmengRegistrar for the application context.
				map3.put("deviceId", UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance()));
				requestNoProcessBar(Constants.REGMAPPING, PUtils.requestMapParam4Http(map3), REGMAPPING);
				break;
			case REGMAPPING:
				// Nothing else waits on this reply; only a log line is written.
				ULog.e("LoginActivity", "推送注册到server成功");
				break;
			}
		} catch (Exception e) {
			ULog.e("LoginActivity", "登录数据解析失败: " + e.getMessage());
			hideLoading();
			Toast.makeText(LoginActivity.this, "登录失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity entity, int m) {
		super.onSuccessResponseNoProcessBar(entity, m);
		switch (m) {
		case SELTEACHERLIST:
			// The reply carries the signed-in doctor in obj and the related doctors in list.
			DoctorFunInfo doctorFunInfo = ((DoctorFunEntity) entity).getObj();
			// Collects each listed did joined by commas: dids 7 and 9 give "7,9", and a null or
			// empty list gives an empty string.
			StringBuilder sb = new StringBuilder();
			if (((DoctorFunEntity) entity).getList() != null) {
				for (int i = 0; i < ((DoctorFunEntity) entity).getList().size(); i++) {
					DoctorFunInfo doctorFunInfo2 = ((DoctorFunEntity) entity)
							.getList().get(i);
					sb.append(doctorFunInfo2.getDid());
					if (i != ((DoctorFunEntity) entity).getList().size() - 1) {
						sb.append(",");
					}
					// Each listed record is upserted, updated if a row with its did exists and
					// created otherwise.
					Map<String, Object> w = new HashMap<>();
					w.put("did", doctorFunInfo2.getDid());
					if (doctorFunInfoDB.exists(DoctorFunInfo.class, w)) {
						ULog.e("loginActivity", "did = " + doctorFunInfo2.getDid() + "的医生已经存在，更新");
						doctorFunInfoDB.update(doctorFunInfo2);
					} else {
						ULog.e("loginActivity", "did = " + doctorFunInfo2.getDid() + "的医生不存在，创建");
						doctorFunInfoDB.create(doctorFunInfo2);
					}
				}
			}

			// The joined ids are stored on the doctor's own record, which is then upserted the
			// same way.
			doctorFunInfo.setTeachers(sb.toString());
			Map<String, Object> w = new HashMap<>();
			w.put("did", doctorFunInfo.getDid());
			if (doctorFunInfoDB.exists(DoctorFunInfo.class, w)) {
				ULog.e("loginActivity", "did = " + w + "的医生已经存在");
				doctorFunInfoDB.update(doctorFunInfo);
			} else {
				ULog.e("loginActivity", "did = " + doctorFunInfo.getDid() + "的医生不存在，创建");
				doctorFunInfoDB.create(doctorFunInfo);
			}
			ULog.e("loginActivity", "医生信息入库成功");

			// Navigation comes after the database writes, so the rows are written before the main
			// screen opens.
			handleLogin();
			break;

		}
	}

	@Override
	public void onMInvalidate(int m, int a) {
		switch (m) {
		// -60 and -61 are the account and password errors: both hide the progress dialog, focus
		// the matching field and show a dialog that cannot be cancelled by back. Any other code
		// goes to the base handling.
		case -60:
		case -61:

			hideLoading();
			String msg = "";
			switch (m) {
			case -60:
				msg = "账号错误，请重新输入";
				phone.requestFocus();
				break;
			case -61:
				msg = "密码错误，请重新输入";
				pwd.requestFocus();
				break;
			}

			new AlertDialog.Builder(this).setTitle("登录错误").setMessage(msg)
					.setCancelable(false).setPositiveButton("确定", null).show();
			break;
		default:
			super.onMInvalidate(m, a);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 尝试登陆socket
	 */
	private void tryToConnectSocket() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, SocketService.class);
		startService(intent);
	}

	/*
	 * 登陆成功后的处理
	 */
	private void handleLogin() {
		// Saves the raw field text, not the trimmed values that were sent, so initView can
		// pre-fill it next time, then finishes so back from the main screen does not return here.
		intent.setClass(this, FragmentTabActivity.class);
		startActivity(intent);
		FileStorage.getInstance().saveValue("username",
				phone.getText().toString());
		FileStorage.getInstance().saveValue("password",
				pwd.getText().toString());
		finish();
	}
	/*
	 * 启动问诊科室同步服务
	 */
	private void syncSubjectIndex() {
		Intent intent = new Intent();
		intent.setClass(this, ServiceSyncService.class);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Re-reads the stored password, since NewPwdActivity saves a reset password under the
			// same key.
			case REQUEST_CODE_FINDPWD:
				Toast.makeText(this, "REQUEST_CODE_FINDPWD", Toast.LENGTH_SHORT).show();
				// 上次登陆成功输入过的密码
				String passWord = FileStorage.getInstance().getValue("password");
				if (Utils.isEmpty(passWord) == false) {
					pwd.setText(passWord);
					pwd.requestFocus();
				}
				break;
			}
		}
	}
}
