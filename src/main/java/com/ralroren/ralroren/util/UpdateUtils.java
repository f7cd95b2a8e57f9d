package com.ralroren.ralroren.util;

/**
 * Shared static flag: set by a -9999 reply just before it asks for the update check; the check's
 * listener (RalroRenApplication) reads it and clears it.
 */
public class UpdateUtils {
	
	/**强制更新标志*/
	public static boolean isForceUpdate;
}
