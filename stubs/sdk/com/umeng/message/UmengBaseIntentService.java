// Stand-in for the push SDK's base service that receives pushes (the real SDK cannot be had).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An IntentService whose onMessage gets each push; the intent carries the message JSON in the
 * extra "body" (see PushAgent.deliverMessage).
 */
public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/**
	 * Receives one push; subclasses read the extra "body".
	 */
	protected void onMessage(Context context, Intent intent) {
	}

	/**
	 * Hands one push to this service on the caller's thread, with the caller's context as base.
	 */
	void deliver(Context context, Intent intent) {
		attachBaseContext(context);
		onHandleIntent(intent);
	}
}
