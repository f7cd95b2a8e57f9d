/*
 * Shows a splash screen that decides, after at least three seconds, whether to open the main tabs
 * or the login page. It refreshes a stored token, then fetches the doctor list and upserts it into
 * the local database, recording the outcome in isUpdateTokenType; a delayed runnable sets
 * isCountdown when three seconds pass. Whichever of the two finishes last calls isTokenValidate,
 * so navigation waits for both. Alongside this it registers the push device id, enables push, and
 * takes one location fix to save the city and district.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.os.Handler;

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
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class SlashTapActivity extends BaseActivity<JSONBaseEntity> {

	/*
	 * 业务常量
	 */
	private static final int SELTEACHERLIST = 1;// 查询所有医生列表
	/**
	 * Request codes only need to differ from each other and from SELTEACHERLIST so each callback
	 * can be routed; 0xFFFFFF is 16777215 and REGMAPPING is 16777212.
	 */
	private static final int UPDTOKEN = 0xFFFFFF;// 更新token
	private static final int REGMAPPING = 0xFFFFFF - 3;// 启动推送注册

	private boolean isCountdown = false;// 三秒倒数是否计时结束
	/**
	 * Besides -1, 0 and 1, initView sets 3 when no stored token or doctor info exists;
	 * isTokenValidate sends 3 to the login page without clearing the token.
	 */
	private int isUpdateTokenType = -1;// 1：更新token失败，需要登录（去登录页） 0：更新token成功，更新医生列表成功（去主页） -1：更新token和医生列表尚未完成
		
	private Handler handler;
	

	@Override
	public void initView() {
		super.initView();
		
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		
		// The device mapping is sent only when the push registration id is non-empty, and it
		// carries the stored token; its outcome is only logged and never affects navigation.
		if (!Utils.isEmpty(UmengRegistrar
				.getRegistrationId(RalroRenApplication.getInstance()))) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("deviceId", UmengRegistrar
					.getRegistrationId(RalroRenApplication.getInstance()));
			requestNoProcessBar(Constants.REGMAPPING,
					PUtils.requestMapParam4Http(map), REGMAPPING);
		}

		mPushAgent.enable(RalrorenDoctorApplication.mRegisterCallback);

		// 设置当前的展示的界面
		setContentView(R.layout.activity_slashtap);
		
		// 启动定位	
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		// The listener stops the client on its first fix, so the 5-second span only matters until
		// that fix arrives; onStop also stops the client.
		option.setScanSpan(5000); // 每5秒获取一次位置
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		// 读取本地保存的登陆数据，延迟3秒自动检测是否过期
		handler = new Handler();
		// Example: the token and the doctor list both succeed by 1s, so isUpdateTokenType is 0
		// while isCountdown is still false and nothing navigates; at 3s this runnable sees 0 and
		// opens the main page. If the list instead arrives at 5s, this runnable only sets the flag
		// and the list handler navigates.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置三秒延时已结束
				isCountdown = true;
				// 判断是否已经通过换token请求获取了isUpdateTokenType的结果，若成功获取isUpdateTokenType，则通过postDelay跳转
				if(isUpdateTokenType > -1) {
					ULog.e("SlashTapActivity", "处理token更新完成，通过postDelay跳转");
					isTokenValidate(isUpdateTokenType);
				}
				
			}
		}, 3000);

		// A refresh is tried only when both a token and a saved DoctorUserInfo exist; otherwise
		// the result is known at once and the countdown alone triggers the login page.
		if (!Utils.isEmpty(FileStorage.getInstance().getValue("token"))
				&& FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class) != null) {
			ULog.e("isUpdateTokenType",
					"~~~~~~~~~~~~~~~~~~~~~~~~准备换token~~~~~~~~~~~~~~~~~~~~~~~~~~~~~time: "
							+ System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			requestNoProcessBar(Common.UPDTOKEN,
					PUtils.requestMapParam4Http(map), UPDTOKEN);
		} else {
			// 走到这，说明token是空的，直接去登录页
			isUpdateTokenType = 3;
		}

	}

	/**
	 * 启动定位
	 */
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;

	/**
	 * 实现定位回调监听
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping here means the listener handles one fix per start of the client.
			mLocationClient.stop();// 停止定位服务，避免重复定位
			// A null or empty city or district leaves any previously saved value in place.
			if (location.getCity() != null
					&& !location.getCity().equals("")) {
				FileStorage.getInstance().saveValue("locationCity",
						location.getCity());
			}
			if (location.getDistrict() != null
					&& !location.getDistrict().equals("")) {
				FileStorage.getInstance().saveValue("locationDistrict",
						location.getDistrict());
			}
			ULog.d("SlashTapActivity",
					" provider:" + location.getProvince() + " city:"
							+ location.getCity() + "   district:"
							+ location.getDistrict() + "  citycode:"
							+ location.getCityCode());
		}
	}

	@Override
	protected void onStop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removing pending callbacks keeps the delayed runnable from starting another activity
			// after this one is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	
	@Override
	public void onMInvalidate(int status, int requestCode) {
		hideLoading();
		switch (requestCode) {
		case SELTEACHERLIST:// 查询所有医生列表
			// Both failures lead to type 1, which clears the token and opens login: right away if
			// the countdown has ended, otherwise when the runnable fires.
			isUpdateTokenType = 1;
			// 判断三秒倒数已结束
			if(isCountdown) {
				//通过postDelay跳转
				ULog.e("SlashTapActivity", "获取医生列表异常，postDelay延时已过，调用isTokenValidate跳转");
				isTokenValidate(isUpdateTokenType);
			}
			break;
		case UPDTOKEN:// 更新token
			isUpdateTokenType = 1;
			// 判断三秒倒数已结束
			if(isCountdown) {
				//通过postDelay跳转
				ULog.e("SlashTapActivity", "处理token异常，postDelay延时已过，调用isTokenValidate跳转");
				isTokenValidate(isUpdateTokenType);
			}
			break;
		case REGMAPPING:// 启动推送注册
			ULog.e("WelcomeActivity", "启动推送注册失败");
			break;
		}
	};

	/**
	 * 根据type跳转：0进入主页，其余进入登录页（1时先清空token）
	 */
	private void isTokenValidate(int type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		switch (type) {
			// Case 1 has no break, so after clearing the token it falls into default and opens
			// login; every type other than 0 ends at the login page.
			case 1:
			// type为1时清空token，再进入登录页
			FileStorage.getInstance().saveValue("token", "");
	
			default:
				intent.setClass(SlashTapActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case 0:
				// 如果获取医生列表成功
				intent.setClass(SlashTapActivity.this, FragmentTabActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int requestCode) {
		super.onSuccessResponse(jsonString, requestCode);
		switch (requestCode) {
		case REGMAPPING:// 启动推送注册
			ULog.e("WelcomeActivity", "启动推送注册成功");
			break;
		case UPDTOKEN:// 更新token
			try {
				ULog.e("slashTabActivity", "UPDTOKEN:" + UPDTOKEN);
				JSONObject jsonObject = new JSONObject(jsonString);
				// The refreshed token is saved before the doctor-list request is built, so that
				// request reads the new token.
				FileStorage.getInstance().saveValue("token", jsonObject.getString("obj"));
				tryToConnectToSocket();

				// 同步推荐专家
				syncSubjectIndex();

				Map<String, String> map = new HashMap<String, String>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				requestNoProcessBar(Common.SELTEACHERLIST,
						PUtils.requestMapParam4Http(map),
						DoctorFunEntity.class, SELTEACHERLIST);

			} catch (JSONException e) {
				e.printStackTrace();
				// A response without a string obj is treated as a failed refresh.
				isUpdateTokenType = 1;
				if(isCountdown) {
					isTokenValidate(isUpdateTokenType);
				}
			}
			break;
		}
	};

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int requestCode) {
		super.onSuccessResponseNoProcessBar(t, requestCode);
		switch (requestCode) {
			case SELTEACHERLIST:// 查询所有有服务的医生列表
				// 将医生信息存入本地数据库
				DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<DoctorFunInfo>();
				DoctorFunInfo currentFunInfo = ((DoctorFunEntity) t).getObj();
	
				StringBuilder sb = new StringBuilder();
				// Builds a comma-joined list of doctor ids, e.g. dids 5, 7 and 9 give "5,7,9"; an
				// empty list gives an empty string, which becomes the current doctor's teachers
				// value.
				for (int i = 0; i < ((DoctorFunEntity) t).getList().size(); i++) {
					DoctorFunInfo doctorFunInfo = ((DoctorFunEntity) t).getList()
							.get(i);
	
					sb.append(doctorFunInfo.getDid());
					if (i != ((DoctorFunEntity) t).getList().size() - 1) {
						sb.append(",");
					}
	
					// 如果db里已有该医生数据，就更新
					Map<String, Object> existMap = new HashMap<String, Object>();
					existMap.put("did", doctorFunInfo.getDid());
					// Upsert keyed on did: an existing row is updated only after keepUnRead copies
					// its kept fields into the incoming object.
					if (doctorFunInfoDB.exists(DoctorFunInfo.class,
							existMap)) {
						ULog.e("loginActivity", "did = " + doctorFunInfo.getDid()
								+ "的医生已经存在，更新");
						DoctorFunInfo oldDfi = doctorFunInfoDB
								.queryForEq(DoctorFunInfo.class, "did",
										doctorFunInfo.getDid()).get(0);
						keepUnRead(oldDfi, doctorFunInfo);
						doctorFunInfoDB.update(doctorFunInfo);
					} else {
						// 否则直接插一条记录
						ULog.e("loginActivity", "did = " + doctorFunInfo.getDid()
								+ "的医生不存在，创建");
						doctorFunInfoDB.create(doctorFunInfo);
					}
				}
	
				// The current doctor is saved after the loop, so its teachers field lists every
				// doctor just stored.
				currentFunInfo.setTeachers(sb.toString());
				Map<String, Object> existMap = new HashMap<String, Object>();
				existMap.put("did", currentFunInfo.getDid());
				if (doctorFunInfoDB.exists(DoctorFunInfo.class,
						existMap)) {
					ULog.e("loginActivity", "did = " + currentFunInfo.getDid()
							+ "的医生已经存在，更新");
					DoctorFunInfo oldDfi = doctorFunInfoDB
							.queryForEq(DoctorFunInfo.class, "did",
									currentFunInfo.getDid()).get(0);
	
					keepUnRead(oldDfi, currentFunInfo);
					doctorFunInfoDB.update(currentFunInfo);
				} else {
					// 否则直接插一条记录
					ULog.e("loginActivity", "did = " + currentFunInfo.getDid()
							+ "的医生不存在，创建");
					doctorFunInfoDB.create(currentFunInfo);
				}
	
				ULog.e("loginActivity", "医生信息入库成功");
	
				
				//取次数据后重置标记
				isUpdateTokenType = 0;
				
				//判断三秒倒数已经结束
				if(isCountdown) {
					// The flag becomes 0 only after the database writes, so the main page never
					// opens before the doctor list is stored.
					ULog.e("SlashTapActivity", "更新医生信息完成，postdelay延时已经结束，调用isTokenValidate跳转");
					isTokenValidate(isUpdateTokenType);
				}
				
				break;
			}
	};
	
	
	private void tryToConnectToSocket() {
		Intent intent = new Intent();
		intent.setClass(this, SocketService.class);
		startService(intent);
	}
	
	private void syncSubjectIndex() {
		Intent intent = new Intent();
		intent.setClass(this, ServiceSyncService.class);
		startService(intent);
	}

	/**
	 * Copies addno, askInquiry, subsequent and wenda from the stored row onto the incoming one, so
	 * the update keeps these local values instead of the server's.
	 */
	private void keepUnRead(DoctorFunInfo oldDfi, DoctorFunInfo newDfi) {
		newDfi.setAddno(oldDfi.getAddno());
		newDfi.setAskInquiry(oldDfi.getAskInquiry());
		newDfi.setSubsequent(oldDfi.getSubsequent());
		newDfi.setWenda(oldDfi.getWenda());
	}

}
