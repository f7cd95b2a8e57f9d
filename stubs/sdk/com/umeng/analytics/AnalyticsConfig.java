// Stand-in for the analytics SDK's settings (the real SDK cannot be had); it records nothing.
package com.umeng.analytics;

/**
 * Analytics settings; the stand-in sends nothing, so there is nothing to encrypt.
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
