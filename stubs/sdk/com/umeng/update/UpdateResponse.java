// Stand-in for the update SDK's answer (the real SDK cannot be had).
package com.umeng.update;

import java.io.Serializable;

/**
 * What an update check found: the new version, its change log and where its package downloads.
 */
public class UpdateResponse implements Serializable {

	public String version;
	public String updateLog;
	public String path;
}
