// Stand-in for the analytics SDK's agent (the real SDK cannot be had); it records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page and session analytics; the stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
