// Stand-in for the update SDK's agent (the real SDK cannot be had).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Update checks against the update service (the stub server at update.sdk.example, which holds
 * the released versions): a check sends the app's versionName and answers on the main thread
 * through the listener set with setUpdateListener: 0 with the newer version, its log and package
 * address; 1 no update; 3 the service did not answer. A download fetches the package into the
 * app's cache (updates/VERSION.apk) and tells the download listener; the SDK's own prompt is a
 * plain dialog with the version and its log.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static final String CHECK_URL = "http://update.sdk.example/update/check";
	private static final int STATUS_HAS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_TIMEOUT = 3;

	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// The app's listener always answers, so the stand-in never pops up on its own.
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// Every network counts as one.
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	/** A check the user asked for: the same as update (the stand-in ignores no version). */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static void check(Context context) {
		final String version = versionName(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse info = null;
				try {
					JSONObject d = new JSONObject(new String(get(CHECK_URL + "?version="
							+ URLEncoder.encode(version, "UTF-8")), "UTF-8")).getJSONObject("d");
					if ("Yes".equals(d.optString("update"))) {
						info = new UpdateResponse();
						info.version = d.optString("version");
						info.updateLog = d.optString("updateLog");
						info.path = d.optString("path");
						status = STATUS_HAS_UPDATE;
					} else {
						status = STATUS_NO_UPDATE;
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "update check failed", e);
					status = STATUS_TIMEOUT;
				}
				final int result = status;
				final UpdateResponse response = info;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(result, response);
						}
					}
				});
			}
		}, "update-check").start();
	}

	/** The SDK's own prompt: the version and its log; "立即更新" downloads (or installs) it. */
	public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = downloadedFile(context, updateInfo);
						if (file == null) {
							startDownload(context, updateInfo);
						} else {
							startInstall(context, file);
						}
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * The downloaded package of that update, or null when it has not been downloaded.
	 */
	public static File downloadedFile(Context context, UpdateResponse updateInfo) {
		File file = packageFile(context, updateInfo);
		return file.isFile() ? file : null;
	}

	/**
	 * Downloads the update's package; the download listener hears the start, the progress and the
	 * file it ended in (nothing ends when the download fails).
	 */
	public static void startDownload(final Context context, final UpdateResponse updateInfo) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.OnDownloadStart();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = packageFile(context, updateInfo);
				try {
					byte[] bytes = get(updateInfo.path);
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file)) {
						out.write(bytes);
					}
				} catch (IOException e) {
					Log.e(TAG, "download of version " + updateInfo.version + " failed", e);
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (downloadListener != null) {
							downloadListener.OnDownloadUpdate(100);
							downloadListener.OnDownloadEnd(UpdateStatus.DOWNLOAD_COMPLETE_SUCCESS, file.getAbsolutePath());
						}
					}
				});
			}
		}, "update-download").start();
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

	private static File packageFile(Context context, UpdateResponse updateInfo) {
		return new File(new File(context.getCacheDir(), "updates"), updateInfo.version + ".apk");
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static byte[] get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(address + ": HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			connection.disconnect();
		}
	}
}
