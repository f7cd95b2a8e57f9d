// Stand-in for the update SDK's check listener (the real SDK cannot be had).
package com.umeng.update;

/**
 * Told the result of an update check: 0 update found, 1 no update, 3 timed out.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
