/*
 * Application subclass that sets up the app at startup: it starts the Baidu map SDK on a
 * background thread, gives ScreenUtils the context, and sets a Umeng registration callback that
 * posts the device's push id and the stored token to the server. It also overrides the base
 * class's notification hooks, which store NotificationRecorder rows through DbHelper, look them up
 * by notifyId to answer whether a notification was sent or read, and purge rows older than 48
 * hours. On exit it unloads the broadcast receivers and closes the database connection before the
 * base class exits.
 */
package com.ralroren.babamaidoctor.application;

import android.os.Looper;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.db.util.SQLiteHelperOrm;
import com.ralroren.babamaidoctor.receiver.BroadcastReceiverCenter;
import com.ralroren.babamaidoctor.services.MyPushIntentService;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.List;

public class RalrorenDoctorApplication extends RalroRenApplication {
	/**
	 * Public and static, and reassigned each time onCreate runs; it holds the callback handed to
	 * mPushAgent below.
	 */
	public static IUmengRegisterCallback mRegisterCallback;

	@Override
	public void onCreate() {
		// mPushAgent and lbm, used below, are inherited fields that this class never assigns.
		super.onCreate();

		othersInit();
		ScreenUtils.setContext(this);

		mRegisterCallback = new IUmengRegisterCallback() {
			// Umeng推送注册成功后回调
			@Override
			public void onRegistered(String registrationId) {
				ULog.e("mPushAgent", "onRegistered success!");
				
				/**
				 * 发送设备的推送标识到服务端注册映射关系
				 */
				String deviceId = UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("deviceId", deviceId);
				// Both outcomes end at a log line, so a failed mapping request is not retried
				// here.
				HttpUtils.plainPost(Utils.packageUrl(Constants.REGMAPPING), PUtils.requestMapParam4Http(map),
						new HttpUtils.HttpCallBack() {
					
					@Override 
					public void httpFinished(Object... objs) {
						ULog.e("RalrorenDoctorApplication", "启动推送注册成功");
					}

					@Override
					public void abNormal(Object... objs) {
						ULog.e("RalrorenDoctorApplication", "启动推送注册失败");
					}
				}, null);
			}
		};

		mPushAgent.setRegisterCallback(mRegisterCallback);
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

		// The same lbm is passed to unload in exit.
		BroadcastReceiverCenter.init(this, lbm);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	@Override
	public boolean isNotificationSended(String notifyId) {
		DbHelper<NotificationRecorder> helper = new DbHelper<NotificationRecorder>();
		// A notification counts as sent when at least one row has this notifyId, whatever that row
		// holds; a saved row for "n1" makes this true whether it was read or not.
		List<NotificationRecorder> ls = helper.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		return ls.size() > 0 ? true : false;
	}

	@Override
	public boolean isNotificationRead(String notifyId) {
		DbHelper<NotificationRecorder> helper = new DbHelper<NotificationRecorder>();
		List<NotificationRecorder> ls = helper.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
		// Only the first matching row's read flag is used; with no row the id reads as unread.
		return ls.size() > 0 ? ls.get(0).isRead() : false;
	}

	@Override
	public void saveNotification(String notifyId, String notifyBody) {
		DbHelper<NotificationRecorder> helper = new DbHelper<NotificationRecorder>();
		NotificationRecorder n = new NotificationRecorder();
		n.setNotifyId(notifyId);
		n.setNotifyBody(notifyBody);
		// This epoch-millisecond time is what clearNotification compares against its 48-hour
		// bound.
		n.setCreateTime(System.currentTimeMillis());

		helper.create(n);
	}

	@Override
	public void clearNotification() {
		// Clean-up runs only when a DoctorUserInfo object is stored under "doctorInfo"; without
		// one, no row is deleted.
		DoctorUserInfo user = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
		if (user != null) {
			ULog.e("PatientApplication", "开始删除过期的通知数据");
			// Loading and deleting rows happens on a new thread, so the caller is not held up by
			// the database work.
			new Thread(new Runnable() {
				@Override
				public void run() {
					long now = System.currentTimeMillis();
					// 1000*60*60 is 3,600,000, and multiplying by 48L gives 172,800,000 ms. A row
					// 49 hours old differs by 176,400,000, so it is removed, while one exactly 48
					// hours old stays because the test is strict.
					long timeBoundary = 1000 * 60 * 60 * 48L; // 48小时
					DbHelper<NotificationRecorder> helper = new DbHelper<NotificationRecorder>();
					// Every row is loaded and filtered in memory rather than selected by a query
					// on createTime.
					List<NotificationRecorder> ls = helper.queryForAll(NotificationRecorder.class);
					for (NotificationRecorder n : ls) {
						long ct = n.getCreateTime();
						if (now - ct > timeBoundary) {
							helper.remove(n);
							ULog.e("patientApplication-clearNotification", "notifyId = " + n.getNotifyId() + "过期了，删除完毕");
						}
					}
				}
			}).start();
		}
	}
	
	private void othersInit() {
		// 初始化地图SDK
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Looper.prepare gives this worker thread a message queue before the SDK
				// initialises on it; loop is never called, so the thread ends once initialize
				// returns.
				Looper.prepare();
				// 在使用SDK各组件之前初始化context信息
				SDKInitializer.initialize(RalroRenApplication.getInstance());
			}
		}).start();
	}

	@Override
	public void exit() {
		// Receivers are unloaded and the database connection closed before super.exit, so this
		// class's resources are released first.
		BroadcastReceiverCenter.unload(this, lbm);
		SQLiteHelperOrm.closeConnection();

		super.exit();
	}
}
