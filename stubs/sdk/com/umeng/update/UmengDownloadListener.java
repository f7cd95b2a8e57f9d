// Stand-in for the update SDK's download listener (the real SDK cannot be had).
package com.umeng.update;

/**
 * Told the progress of an update download and the file it ended in.
 */
public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
