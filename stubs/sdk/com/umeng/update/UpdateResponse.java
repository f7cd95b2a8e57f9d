// Stand-in for the update SDK's answer (the real SDK cannot be had).
package com.umeng.update;

import java.io.Serializable;

/**
 * What an update check found: the new version and its change log.
 */
public class UpdateResponse implements Serializable {

	public String version;
	public String updateLog;
}
