// Stand-in for the map SDK's initialiser (the real SDK cannot be had).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Set-up before map use; the stand-in map SDK needs none.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
