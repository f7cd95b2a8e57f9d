// Stand-in for the push SDK's log helper (the real SDK cannot be had).
package com.umeng.common.message;

/**
 * Writes to the Android log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
