// Stand-in for the update SDK's agent (the real SDK cannot be had).
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Update checks. The stand-in has no update source: every check answers "no update" (status 1)
 * through the listener set with setUpdateListener, so nothing is ever offered for download.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// No update is ever found, so there is no prompt to pop up.
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// The check makes no network request, so the network kind does not matter.
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		// No download ever runs (see startDownload), so the listener is never told anything.
	}

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	private static void answer() {
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		Toast.makeText(context, updateInfo.version + "\n" + updateInfo.updateLog, Toast.LENGTH_LONG).show();
	}

	/**
	 * The downloaded package of that update, or null: the stand-in never downloads one.
	 */
	public static File downloadedFile(Context context, UpdateResponse updateInfo) {
		return null;
	}

	/**
	 * There is no update source, so no download starts.
	 */
	public static void startDownload(Context context, UpdateResponse updateInfo) {
		Log.e(TAG, "no update package to download for version " + updateInfo.version);
	}

	/**
	 * Opens the system installer on the package file.
	 */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
