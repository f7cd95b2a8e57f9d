// Stand-in for the push SDK's registration id lookup (the real SDK cannot be had).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's push registration id, kept in the app's preferences by PushAgent.enable.
 */
public class UmengRegistrar {

	static final String PREFS = "push_agent";
	static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The registration id, or "" before the device has been registered.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
