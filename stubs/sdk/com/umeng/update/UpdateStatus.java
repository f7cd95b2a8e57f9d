// Stand-in for the update SDK's status codes (the real SDK cannot be had).
package com.umeng.update;

/**
 * The result codes the update stand-in reports to its listeners.
 */
public class UpdateStatus {

	public static final int DOWNLOAD_COMPLETE_SUCCESS = 1;
}
