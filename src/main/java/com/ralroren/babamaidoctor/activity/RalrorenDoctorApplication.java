/*
 * Application object that sets up the Baidu map SDK, screen helpers, Umeng push registration and
 * the broadcast receiver center at startup, and keeps a local database of received push
 * notifications. Once push registration succeeds, the device's registration id is posted with the
 * stored token to the server. isNotificationSended and saveNotification read and write
 * NotificationRecorder rows keyed by notifyId. clearNotification deletes rows older than two days
 * on a background thread, comparing against the creation time that saveNotification stored.
 */
package com.ralroren.babamaidoctor.activity;

import android.os.Handler;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.receiver.BroadcastReceiverCenter;
import com.ralroren.babamaidoctor.utils.MyPushIntentService;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RalrorenDoctorApplication extends RalroRenApplication {

	private Handler handler;

	public static IUmengRegisterCallback mRegisterCallback;



	@Override
	public void onCreate() {
		super.onCreate();

		SDKInitializer.initialize(getApplicationContext());
		ScreenUtils.setContext(this);

		mRegisterCallback = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				ULog.e("mPushAgent","onRegistered success!");
				// 把推送设备号提交给后台
				final String deviceId = UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance());
				Map<String,String> requestMap = new HashMap<String, String>();
				requestMap.put("token", FileStorage.getInstance().getValue("token"));
				requestMap.put("deviceId", deviceId);
				HttpUtils.plainPost(Utils.packageUrl(Constants.REGMAPPING), PUtils.requestMapParam4Http(requestMap),new HttpUtils.HttpCallBack() {

					@Override
					public void httpFinished(Object... mParams) {
						ULog.e("RalrorenDoctorApplication","启动推送注册成功");
					}

					@Override
					public void abNormal(Object... mParams) {
						ULog.e("RalrorenDoctorApplication", "启动推送注册失败");
					}
				}, null);
			}
		};

		// mPushAgent and lbm are not declared in this class, so they come from
		// RalroRenApplication.
		mPushAgent.setRegisterCallback(mRegisterCallback);

		BroadcastReceiverCenter.init(this, lbm);

		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		BroadcastReceiverCenter.unload(this, lbm);

	}

	@Override
	public boolean isNotificationSended(String notifyId) {
		DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
		List<NotificationRecorder> list = dbHelper.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		// Any stored row with this notifyId counts as already sent, so duplicate rows still give
		// true.
		if (list.size() > 0){
			return true;
		}
		return false;
	}

	@Override
	public void saveNotification(String notifyId, String notifyBody) {
		DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
		NotificationRecorder notificationRecorder = new NotificationRecorder();
		notificationRecorder.setNotifyId(notifyId);
		notificationRecorder.setNotifyBody(notifyBody);
		// The creation time stored here is what clearNotification measures age against.
		notificationRecorder.setCreateTime(System.currentTimeMillis());
		dbHelper.create(notificationRecorder);
	}

	@Override
	public void clearNotification() {
		// Cleanup runs only when a DoctorUserInfo object is stored under "doctorInfo".
		if (FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class) != null){
			ULog.e("PatientApplication", "开始删除过期的通知数据");
			new Thread(new Runnable() {

				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					// 2*24*60*60*1000 is 172,800,000 ms, two days; it fits in an int, so the
					// multiplication does not overflow before widening to long.
					long durationTime = 2 * 24 * 60 * 60 * 1000;
					DbHelper<NotificationRecorder> dbHelper = new DbHelper<NotificationRecorder>();
					List<NotificationRecorder> list = dbHelper.queryForAll(NotificationRecorder.class);
					for (NotificationRecorder notificationRecorder:list){
						// Example: a row created three days ago gives 259,200,000 > 172,800,000
						// and is removed; a row exactly two days old is kept because the test is
						// strict.
						if (currentTime - notificationRecorder.getCreateTime() > durationTime){
							dbHelper.remove(notificationRecorder);
							ULog.e("patientApplication-clearNotification", "notifyId = " + notificationRecorder.getNotifyId() + "过期了，删除完毕");
						}
					}
				}
			}).start();
		}
	}
}
