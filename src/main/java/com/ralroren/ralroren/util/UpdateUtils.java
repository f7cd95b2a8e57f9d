package com.ralroren.ralroren.util;

/**
 * Shared static flag. It starts false and keeps its value until something assigns it.
 */
public class UpdateUtils {
	
	/**强制更新标志*/
	public static boolean isForceUpdate;
}
