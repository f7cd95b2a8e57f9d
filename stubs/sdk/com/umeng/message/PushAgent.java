// Stand-in for the push SDK's agent (the real SDK cannot be had).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

/**
 * Registers the device for pushes and hands push messages to the app's push service.
 * Registration makes one stable id (kept in the app's preferences, see UmengRegistrar) and tells
 * the callback. deliverMessage is the way in for pushes: it gives a message body to the service
 * class set with setPushIntentServiceClass.
 */
public class PushAgent {

	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	private final Context context;
	private IUmengRegisterCallback registerCallback;
	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		// The stand-in logs nothing more in debug mode.
	}

	public void setMergeNotificaiton(boolean merge) {
		// The stand-in posts no notifications of its own, so there is nothing to merge.
	}

	public void onAppStart() {
		Log.d(TAG, "app start");
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		this.registerCallback = callback;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		this.pushIntentServiceClass = serviceClass;
	}

	/**
	 * Registers the device: the id kept in the preferences, or a new one saved there, is told to
	 * the given callback (or the one set with setRegisterCallback).
	 */
	public void enable(IUmengRegisterCallback callback) {
		String registrationId = UmengRegistrar.getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
			UmengRegistrar.prefs(context).edit()
					.putString(UmengRegistrar.KEY_REGISTRATION_ID, registrationId).commit();
		}
		IUmengRegisterCallback cb = callback != null ? callback : registerCallback;
		if (cb != null) {
			cb.onRegistered(registrationId);
		}
	}

	/**
	 * Delivers one push message to the service class set with setPushIntentServiceClass, on the
	 * caller's thread. body is the message JSON that UMessage reads:
	 * {"title": "...", "text": "...", "ticker": "...", "custom": "...",
	 *  "extra": {"notifyId": "...", "funId": "3301", "d": "{...SocketInfo JSON...}"}}.
	 * Returns false when no service class is set or it cannot be made.
	 */
	public static boolean deliverMessage(Context context, String body) {
		Class<? extends UmengBaseIntentService> serviceClass = instance == null ? null
				: instance.pushIntentServiceClass;
		if (serviceClass == null) {
			Log.e(TAG, "no push service class set");
			return false;
		}
		UmengBaseIntentService service;
		try {
			service = serviceClass.newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot make " + serviceClass.getName(), e);
			return false;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra("body", body);
		service.deliver(context, intent);
		return true;
	}
}
