/*
 * Static helpers for an Android app: time and money formatting, input checks, device identifiers,
 * soft-keyboard control, image and voice upload, file deletion, and lookups from result codes to
 * messages. The list-based uploadImage runs its requests on a new thread with a SyncHttpClient.
 * Off wifi it first shrinks each image with compressImgsInJustDecodeBounds, and it posts its
 * callbacks back through a Handler. getCustomUUID joins several identifier getters, hashes the
 * result with MD5 and caches it in FileStorage. Two static maps filled at class load and a lazily
 * cached version string form the shared state. Most helpers reach the app through
 * RalroRenApplication.getInstance(), so that instance must exist first.
 */
package com.ralroren.ralroren.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Maps a fully qualified activity or fragment class name to an action string, which is the
	 * class name plus ".unread". Only getActionsByClass reads it, and any class not listed here
	 * gets null.
	 */
	protected static Map<String, String> UnReadCountActions = new HashMap<String, String>();
	static{
		// ------------------------doctor-------------------------------------------------------------------------------------------
		UnReadCountActions.put("com.ralroren.babamaidoctor.activity.FragmentTabActivity", "com.ralroren.babamaidoctor.activity.FragmentTabActivity.unread");
		//订单
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.order.fragment.ShouZhenFragment", "com.ralroren.babamaidoctor.ui.order.fragment.ShouZhenFragment.unread");
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.order.fragment.FuZhenFragment", "com.ralroren.babamaidoctor.ui.order.fragment.FuZhenFragment.unread");
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.order.fragment.NurseFragment", "com.ralroren.babamaidoctor.ui.order.fragment.NurseFragment.unread");
		//首页
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment", "com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment.unread");
		//我的
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.me.fragment.MeFragment", "com.ralroren.babamaidoctor.ui.me.fragment.MeFragment.unread");
		//患者
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.patient.fragment.PatientFragment", "com.ralroren.babamaidoctor.ui.patient.fragment.PatientFragment.unread");
		//消息
		UnReadCountActions.put("com.ralroren.babamaidoctor.ui.msg.fragment.MsgFragment", "com.ralroren.babamaidoctor.ui.msg.fragment.MsgFragment.unread");
		// ------------------------user-------------------------------------------------------------------------------------------
		UnReadCountActions.put("com.ralroren.babamaipatient.home.activity.WendaNoticeActivity", "com.ralroren.babamaipatient.home.activity.WendaNoticeActivity.unread");
		UnReadCountActions.put("com.ralroren.babamaipatient.home.fragment.HomeFragment", "com.ralroren.babamaipatient.home.fragment.HomeFragment.unread");
		UnReadCountActions.put("com.ralroren.babamaipatient.find.fragment.FoundFragment", "com.ralroren.babamaipatient.find.fragment.FoundFragment.unread");
		UnReadCountActions.put("com.ralroren.babamaipatient.me.fragment.MeFragment", "com.ralroren.babamaipatient.me.fragment.MeFragment.unread");
		UnReadCountActions.put("com.ralroren.babamaipatient.activity.FragmentTabActivity", "com.ralroren.babamaipatient.activity.FragmentTabActivity.unread");
		UnReadCountActions.put("com.ralroren.babamaipatient.home.activity.MsgActivity", "com.ralroren.babamaipatient.home.activity.MsgActivity.unread");	
	}
	
	/**
	 * Millisecond spans used only by getEstimateTime to pick its bucket; ONE_WEEK works out to 7 ×
	 * 24 × 60 × 60,000 = 604,800,000 ms.
	 */
	private static final long ONE_MINUTE = 1 * 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = 7 * ONE_DAY;
	/**
	 * Suffixes that getEstimateTime appends to a count, e.g. 3 + ONE_MINUTE_AGO gives "3分钟前".
	 */
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";
	/**
	 * Filled by getVersion on first use and then returned as is for the life of the process.
	 */
	private static String version;
	
	/**
	 * Result codes mapped to user-facing messages. Some codes share the same message, so a message
	 * cannot be turned back into a single code.
	 */
	private static Map<Integer, String> ResponseCode = new HashMap<Integer, String>();
	static {
		ResponseCode.put(1, "成功");
		ResponseCode.put(-1, "额额...服务器开小差");
		ResponseCode.put(-2, "数据重复");
		ResponseCode.put(-3, "没数据");
		ResponseCode.put(-4, "token超时");
		ResponseCode.put(-5, "验证码错误");
		ResponseCode.put(-6, "权限错误");
		ResponseCode.put(-7, "查询条件缺失");
		ResponseCode.put(-8, "图片文件错误");
		ResponseCode.put(-9, "参数错误");
		ResponseCode.put(-10, "库存不足");
		ResponseCode.put(-11, "订单不存在");
		ResponseCode.put(-12, "商品不存在");
		ResponseCode.put(-13, "师徒关系不存在");
		ResponseCode.put(-14, "抢单失败");
		ResponseCode.put(-141, "订单已经被抢");
		ResponseCode.put(-142, "订单已经取消");
		ResponseCode.put(-143, "9订单无法取消");
		ResponseCode.put(-15, "用户余额不足");
		ResponseCode.put(-16, "优惠券信息错误");
		ResponseCode.put(-17, "IM达到上限次数");
		ResponseCode.put(-18, "调理关闭");
		ResponseCode.put(-19, "数据异常");
		ResponseCode.put(-40, "token不存在");
		ResponseCode.put(-62, "帐号已存在");
		ResponseCode.put(-63, "账号不可用");
		ResponseCode.put(-65, "资料通过审核后,才能回答问题");
		ResponseCode.put(-99, "加解密失败");
		ResponseCode.put(-100, "订单已经支付过");
		ResponseCode.put(502, "请重试");
		ResponseCode.put(-1010, "已达到该商品的限购上限");
		ResponseCode.put(-1210, "商品已经下架");

		// These hex keys sit far above the small signed codes listed above, so the two groups
		// cannot collide.
		ResponseCode.put(0x00FFFFFF, "额额...网络连接貌似断开了");
		ResponseCode.put(0x00FFFFFE, "额额...服务器开小差");
		ResponseCode.put(0x00FFFFFC, "连接服务器超时");
		ResponseCode.put(0x00FFFFFD, "请重试");
		ResponseCode.put(-9998, "版本错误");
		ResponseCode.put(-9997, "检测到新版本，建议升级");
		ResponseCode.put(404, "请重试");
	}

	/**
	 * @Description: 根据错误码获取错误信息
	 */
	public static String getErrorMsg(int key) {
		// Returns null for any code not in the map, e.g. getErrorMsg(7), so callers must handle a
		// null message.
		return ResponseCode.get(key);
	}

	public static boolean isEmpty(String content) {
		// Trims first, so null, "" and "   " all count as empty.
		if (content == null || content.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a JSON string with "mac" and "device_id". Any exception, such as a SecurityException
	 * from getDeviceId when the phone-state permission is missing, is caught, and the method then
	 * returns null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// The device id falls back in order: telephony id, then the wifi MAC, then ANDROID_ID.
			// The "mac" key still holds the raw MAC, even when that is null.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 把输入流转换成字符串 */
	public static String inputStream2String(InputStream is) throws IOException {
		// Reads one byte at a time until -1 and decodes with the platform default charset. The
		// stream is not closed here; the caller owns it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	/**
	 * @Description: 验证手机号
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Only two rules are checked: exactly 11 characters, and no ASCII letter anywhere. Digits,
		// spaces and symbols all pass, so any 11-character string without letters is accepted.
		Pattern p = null;
		Matcher m = null;
		boolean isValid = false;
		if (Utils.isEmpty(phoneNumber)) {
			return false;
		}
		if (phoneNumber.length() != 11) {
			return false;
		}
		// (?i) makes the class case-insensitive, and find() looks anywhere in the string, so a
		// single letter in any position makes the number invalid.
		String expression = "(?i)[a-z]";
		p = Pattern.compile(expression);
		m = p.matcher(phoneNumber);
		isValid = !m.find();
		return isValid;
	}

	/**
	 * 判断当前网络状态是否为wifi
	 * 
	 * @param context
	 * @return 当前无网络或网络为2G/3G，返回false，否则返回true
	 */
	public static boolean isWifiNetWork(Context context) {
		// True only when an active network exists and its type is TYPE_WIFI. With no active
		// network it returns false.
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		boolean res = false;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * @Description:判断软键盘是否显示
	 * @param view
	 * @return
	 */
	public static boolean softKeyBoardIsShow(Activity activity, View view) {
		// Returns InputMethodManager.isActive(view), i.e. whether the input method currently
		// targets this view.
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean active = imm.isActive(view);
		return active;
	}

	/**
	 * @Description:隐藏软键盘
	 */
	public static void hideSoftKeyBoard(Activity activity) {
		// peekDecorView returns null before the window has a decor, and the token check skips
		// views not yet attached. A null current focus throws inside the try and is only printed.
		View v = activity.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			try {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	public static void showSoftkeyboard(View view) {
		showSoftkeyboard(view, null);
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 * @param resultReceiver
	 */
	public static void showSoftkeyboard(View view, ResultReceiver resultReceiver) {
		// The soft keyboard is requested only when the hardware keyboard is hidden. With a
		// physical keyboard open, nothing happens and the receiver is never called.
		Configuration conf = view.getContext().getResources()
				.getConfiguration();
		if (conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (resultReceiver != null)
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT,
						resultReceiver);
			else
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * @Description:震动处理
	 * @param context
	 * @param milliseconds
	 */
	public static void Vibrate(Context context, long milliseconds) {
		// Needs the VIBRATE permission. The length is in milliseconds.
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// 震动制定时间-毫秒
		vib.vibrate(milliseconds);
	}

	/* 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
		// 1.5, 3dp gives 4.5 + 0.5 = 5.0, so 5 px. Negative values truncate toward zero instead:
		// -3dp gives -4.5 + 0.5 = -4.0, so -4.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/* 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which casts to 3
		// dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 判断是否有SD存储卡
	 * 
	 * @return
	 */
	public static boolean isSdcardExisting() {
		// Only MEDIA_MOUNTED counts, so read-only mounted storage reports false.
		final String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 取得Uri
	 * 
	 * @param path
	 * @return
	 */
	public static Uri getImageUri(String path) {
		// Wraps the path as a file Uri; the file does not have to exist.
		return Uri.fromFile(new File(path));
	}

	/**
	 * 获取SD卡上面所有的照片的文件名称
	 * 
	 * @return 照片列表
	 */
	public static List<String> getSDImageList() {
		// Returns bare file names, not paths. A missing or unreadable directory makes listFiles
		// return null, and the list is then empty.
		List<String> imageList = new ArrayList<String>();
		File file = new File(Constants.SD_PATH);
		File[] files = file.listFiles();
		if (files == null) {
			return imageList;
		}
		for (File f : files) {
			String name = f.getName();
			// The match is case-sensitive and can fall anywhere in the name, so "a.jpg.tmp" is
			// listed while "A.JPG" is not.
			if (name.contains(".jpg")) {
				imageList.add(f.getName());
			}
		}
		return imageList;
	}

	/**
	 * @Description:下载语音文件，并且返回语音文件在本地的路径
	 * @param urlStr
	 * @return
	 */
	public static String downLoadVoiceFile(String urlStr) {
		/** voice文件不存在,先download下来 **/
		String localUrlStr = transformVoiceUrlToLocal(urlStr);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myFileUrl = new URL(urlStr);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();

			// getInputStream throws IOException for HTTP error statuses, so an error page is never
			// written to disk.
			fos = new FileOutputStream(new File(localUrlStr));
			byte[] buffer = new byte[4096];
			int temp = 0;
			while ((temp = is.read(buffer)) != -1) {
				fos.write(buffer, 0, temp);
			}
			// These closes run on the success path. The finally block repeats them so the stream
			// and the connection are also released when an exception skips these lines.
			is.close();
			fos.flush();
			fos.close();
			conn.disconnect();
			System.out.println("音频下载成功url:" + urlStr + "---->"
					+ localUrlStr);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			localUrlStr = null;
		} catch (IOException e) {
			e.printStackTrace();
			localUrlStr = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// A failure after the output file was opened can leave a partial file, so it is
			// deleted. The path is recomputed because localUrlStr is already null at this point.
			if (localUrlStr == null && fos != null) {
				new File(transformVoiceUrlToLocal(urlStr)).delete();
			}
		}
		return localUrlStr;
	}

	/**
	 * 上传图片
	 * 
	 * @param url
	 *            图片发送到的地址
	 * @param filepath
	 *            图片的绝对路径
	 * @param callback
	 */
	public static void uploadImage(final String url,
			final List<String> filepath, final UploadCallBack callback) {
		// new Handler() binds to the calling thread's Looper, so this overload must be called from
		// a thread that has one, usually the main thread. onStart and the final onSuccess or
		// onFailure are posted back to that thread.
		final Handler handler = new Handler();
		// SyncHttpClient runs each request on the calling thread and invokes the handler before
		// post returns. On the upload thread, files are therefore sent strictly one after another.
		// The 0 sets no retries.
		final SyncHttpClient client = new SyncHttpClient();// 单线程启动.
		client.setMaxRetriesAndTimeout(0, 40000);
		final StringBuilder result = new StringBuilder();// 用来存放上传结果
		// originalPath and path are reused for every file, so the response handlers read the
		// values of the file currently being sent. failed is sticky: one failure turns the whole
		// batch into onFailure.
		Runnable runnable = new Runnable() {
			String originalPath = "";// 原路径
			String path = "";// 压缩路径
			boolean failed = false;// 有图片上传失败

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				for (int i = 0; i < filepath.size(); i++) {
					originalPath = filepath.get(i);
					ULog.e("uploadImage", "originalPath : " + originalPath);
					// isWifi uses the application context, so this thread needs no Context. When
					// no downsampling is needed or writing fails, compressImgsInJustDecodeBounds
					// returns the original path.
					if (!isWifi()) {// 如果不是wifi就压缩
						path = compressImgsInJustDecodeBounds(originalPath);
					} else {
						path = originalPath;
						ULog.e("uploadImage", "当前环境为wifi，不需要压缩");
					}
					ULog.e("uploadImage", "path : " + path);
					final File myFile = new File(path);
					RequestParams params = new RequestParams();
					try {
						// Throws FileNotFoundException when the file is missing; the catch below
						// then marks the batch failed and no request is sent.
						params.put("imgfile", myFile);
						client.post(url, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										ULog.e("uploadImage", "图片上传失败"
												+ path);
										failed = true;
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											byte[] responseBody) {
										// The body is decoded with the default charset and
										// expected to be a JSON object whose "d" field holds the
										// uploaded file's reference.
										String singleResult = new String(
												responseBody);
										try {
											JSONObject json = new JSONObject(
													singleResult);
											singleResult = json.getString("d");
											ULog.e("uploadImage", "图片上传成功"
													+ path + "返回结果:"
													+ singleResult);
											// Only the temporary compressed copy is deleted; the
											// caller's original image is kept. The two paths are
											// equal when no compression happened.
											if (!originalPath.equals(path)) {
												myFile.delete();
												ULog.e("uploadImage", "删除:  "+myFile.getAbsolutePath());
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ULog.e("uploadImage", "图片上传失败"
													+ path);
											// A response that is not valid JSON, or has no "d"
											// field, contributes an empty value, so every later
											// entry keeps its position in the list.
											singleResult = "";
											failed = true;
										}
										result.append(singleResult);
									}
								});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						failed = true;
					}
					// Each file adds "value," to the builder, its value empty when its upload
					// failed, so the URLs keep the files' positions ("a,,c,"); the trailing commas
					// are cut off before onSuccess. When any upload failed, onFailure is called
					// instead, so "" reaches onSuccess only for an empty list.
					result.append(",");
				}
				// Both posts use the same Handler queue and are posted in order, so onStart is
				// always delivered before the final callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ULog.e("uploadImage--当前线程",
								Thread.currentThread().getName()); 
						String resultStr = result.toString();
						// Worked case: two files whose responses carry "u1" and "u2" leave
						// "u1,u2," in the builder, and onSuccess receives "u1,u2".
						if (failed)
						callback.onFailure();
						else if (!Utils.isEmpty(resultStr)) 
						callback.onSuccess(resultStr.replaceAll(",+$", ""));
						else
						callback.onSuccess(resultStr);
					}
				});
			}
		};
		// Each call starts its own unpooled thread, and the SyncHttpClient is used only on that
		// thread.
		Thread uploadThread = new Thread(runnable);
		uploadThread.start();
	}

	/**
	 * jpg文件压缩
	 * 
	 */
	public static String compressImgs(String urlPath) {
		// Encodes the bitmap once at quality 100 to measure its size, picks a quality from
		// getScaleSize, encodes again into a new JPEG under Constants.SD_PATH and returns that
		// path. If writing fails, the original path comes back. Example: a 2,500 KB first pass
		// gives getScaleSize(2500) = 50.
		if (!Utils.isEmpty(urlPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(urlPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			ULog.e("compressImgs---before--size",
					(baos.toByteArray().length / 1024) + "");
			long sizeByKB = 0;
			// An image under 1 KB would measure 0, so it is treated as 1 KB; getScaleSize still
			// returns 100 for it.
			if (baos.toByteArray().length / 1024 == 0) {
				sizeByKB = 1;
			} else {
				sizeByKB = baos.toByteArray().length / 1024;
			}
			// Clears the measuring pass so the buffer holds only the final encoding.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, getScaleSize(sizeByKB),
					baos);
			// The pixels are no longer needed once both encodings are in the buffer, so the bitmap
			// is recycled now.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			ULog.e("compressImgs---after--size",
					(baos.toByteArray().length / 1024) + "");
			/** 写进文件 **/
			try {
				// The random 32-hex-digit name from getUUID gives a new file on each call. The
				// caller owns deleting it, as uploadImage does after a successful upload.
				String tempPath = Constants.SD_PATH + File.separator
						+ getUUID() + ".jpg";
				File file = new File(tempPath);
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				baos.close();
				urlPath = tempPath;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return urlPath;
	}

	/**
	 * The first decode with inJustDecodeBounds reads only the image size, without allocating
	 * pixels. When the sample size is 1, the original path is returned and no file is written.
	 * Otherwise the image is decoded downsampled and written at quality 100 as a new JPEG under
	 * Constants.SD_PATH. Example: 4000×3000 gives a sample size of 2, so the image is decoded at
	 * 2000×1500.
	 */
	public static String compressImgsInJustDecodeBounds(String urlPath) {
		if (!Utils.isEmpty(urlPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(urlPath, options);
			options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
			if (options.inSampleSize == 1) {
				System.out
						.println("compressImgsInJustDecodeBounds---没有压缩");
			} else {
				options.inScaled = true;
				// Must be reset before the second decode, or decodeFile would again return only
				// the bounds and no bitmap.
				options.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(urlPath, options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				/** 写进文件 **/
				try {
					String tempPath = Constants.SD_PATH + File.separator
							+ getUUID() + ".jpg";
					File file = new File(tempPath);
					if (!file.exists()) {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					baos.close();
					urlPath = tempPath;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return urlPath;
	}

	/**
	 * Doubles the factor while both sampled dimensions still exceed their targets, so the result
	 * is always a power of two. Examples with 2000/2000: 4000×3000 stops at 2, because 4000/2 =
	 * 2000 is no longer greater than 2000. 5000×1500 returns 1, because its height never exceeds
	 * the target. Zero or negative sizes, as left by a failed bounds decode, also return 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// 计算出实际宽高和目标宽高的比率
		while (height / inSampleSize > reqHeight && width / inSampleSize > reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;

	}

	/**
	 * Maps a size in KB to a JPEG quality: over 5000 gives 30, over 3000 gives 40, over 1000 gives
	 * 50, over 500 gives 70, over 200 gives 80, and anything else gives 100. Example: 800 KB gives
	 * 70.
	 */
	private static int getScaleSize(long sizeByKb) {
		if (sizeByKb > 5000) {
			return 30;
		} else if (sizeByKb > 3000) {
			return 40;
		} else if (sizeByKb > 1000) {
			return 50;
		} else if (sizeByKb > 500) {
			return 70;
		} else if (sizeByKb > 200) {
			return 80;
		}
		return 100;
	}

	/**
	 * With the list-based uploadImage, onStart comes first and then exactly one of onSuccess or
	 * onFailure. With uploadVoiceFile, a missing file reports onFailure alone, without onStart.
	 */
	public static interface UploadCallBack {
		public void onSuccess(String imgUrl);

		public void onFailure();

		public void onStart();
	}
	
	public static void uploadImage(List<String> filepath,final UploadCallBack callback) {
		// Uses the fixed default picture upload endpoint.
		uploadImage("http://pic.service.example/pic/upload", filepath, callback);
	}

	/**
	 * Wraps a single path in a list so all uploads share the batch code; onSuccess then gets that
	 * one file's value.
	 */
	public static void uploadImage(String url, String filepath,final UploadCallBack callback) {
		List<String> imgPaths = new ArrayList<String>();
		imgPaths.add(filepath);
		uploadImage(url, imgPaths, callback);
	}

	public static void uploadImage(String filepath,final UploadCallBack callback) {
		List<String> imgPaths = new ArrayList<String>();
		imgPaths.add(filepath);
		uploadImage("http://pic.service.example/pic/upload", imgPaths, callback);
	}

	/**
	 * 同步上传一张图片，在后台线程调用
	 * 
	 * @return 服务器的应答，上传失败时为null
	 */
	public static String uploadImage(String url, String filepath) {
		// Synchronous: it blocks until the request finishes and returns the raw response body, not
		// the extracted "d" value.
		return uploadFile(url, "imgfile", filepath, new RequestParams());
	}

	/**
	 * 同步上传一段语音，在后台线程调用；time为时长（秒）
	 * 
	 * @return 服务器的应答，上传失败时为null
	 */
	public static String uploadVoiceFile(String url, String filepath, String time) {
		RequestParams params = new RequestParams();
		// The duration goes as the text field "time" next to the "voicefile" part.
		params.put("time", time);
		return uploadFile(url, "voicefile", filepath, params);
	}

	/** 以SyncHttpClient把文件作为field同params一起上传，返回服务器的应答，失败时为null */
	private static String uploadFile(String url, String field, final String filepath, RequestParams params) {
		// A one-element array lets the anonymous handler hand back the body. Because
		// SyncHttpClient calls the handler before post returns, result[0] is set, or left null on
		// failure, by the time it is read. A missing file returns null before any request is sent.
		final String[] result = new String[1];
		SyncHttpClient client = new SyncHttpClient();
		client.setMaxRetriesAndTimeout(0, 40000);
		try {
			params.put(field, new File(filepath));
		} catch (FileNotFoundException e) {
			return null;
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ULog.e("uploadFile", "文件上传失败" + filepath);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				result[0] = new String(responseBody);
			}
		});
		return result[0];
	}

	public static void uploadVoiceFile(String filepath,
			final UploadCallBack callback) {
		// AsyncHttpClient sends the request off the calling thread and reports through the
		// handler. A missing file is only logged here; params.put then throws
		// FileNotFoundException, and onFailure is called directly on the calling thread.
		final String uploadUrl = "http://voice.service.example/voice/upload";
		final File file = new File(filepath);
		if (!file.exists()) {
			ULog.e("uploadVoiceFile", filepath + " not exists");
		}
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setMaxRetriesAndTimeout(0, 20000);
			RequestParams params = new RequestParams();
			params.put("voicefile", file);
			client.post(uploadUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					callback.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ULog.e("uploadImage", "声频文件上传失败" + filepath);
					callback.onFailure();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String singleResult = new String(responseBody);
					try {
						JSONObject json = new JSONObject(singleResult);
						// The uploaded file's reference is read from "d". A body without it, or
						// one that is not JSON, turns into onFailure.
						singleResult = json.getString("d");
						ULog.e("uploadImage", "声频文件上传成功" + filepath + "返回结果:" + singleResult);
						callback.onSuccess(singleResult);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailure();
					}
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			callback.onFailure();
		}
	}
	
	/**
	 * @Description:上传txt日志信息
	 * @param serviceUrl
	 * @param filePath
	 */
	public static boolean upLoadTxt(final String serviceUrl,final String filePath) {
		// Returns true only if the synchronous request reached onSuccess. A missing file returns
		// false without a request, and the file is sent as the "logfile" part.
		final boolean[] uploaded = new boolean[1];
		File file = new File(filePath);
		if (!file.exists()) {
			ULog.e("upLoadTxt", filePath + " not exists");
			return false;
		}
		try {
			SyncHttpClient client = new SyncHttpClient();
			client.setMaxRetriesAndTimeout(0, 20000);
			RequestParams params = new RequestParams();
			params.put("logfile", file);
			client.post(serviceUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					ULog.e("upLoadTxt", filePath + "上传成功");
					uploaded[0] = true;
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return uploaded[0];
	}

	public static Map<String, String> requestMapParam(String d, String c,
			String t, String rp, String url) {
		// Packs the arguments under keys "c", "d", "t", "rp" and "url", and always adds "v" = "1".
		// A HashMap accepts null values, so null arguments are stored as is.
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("c", c);
			map.put("d", d);
			map.put("t", t);
			map.put("rp", rp);
			map.put("url", url);
			map.put("v", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Non-lenient parsing rejects out-of-range fields, e.g. "2013-02-30" with "yyyy-MM-dd".
	 * parse(String) may stop before the end of the text, so trailing characters can still pass. A
	 * null input returns false; an invalid pattern throws from the constructor, outside the try.
	 */
	public static boolean isDate(String str_input, String rDateFormat) {
		if (!isNull(str_input)) {
			SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
			formatter.setLenient(false);
			try {
				formatter.format(formatter.parse(str_input));
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Unlike isEmpty, only null counts, so "" and "  " return false.
	 */
	public static boolean isNull(String str) {
		if (str == null)
			return true;
		else
			return false;
	}

	/**
	 * @Description:根据时间，返回样式： 2013-12-12
	 * @param time
	 * @return
	 */
	public static String getYTDTime(long time) {
		// Formats in the default time zone and locale; format(Object) accepts the boxed long as
		// epoch milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return dateFormat.format(time);
	}

	/**
	 * @Description:根据时间，返回指定格式的样式
	 * @param time
	 * @param formatStr
	 * @return
	 */
	public static String getYTDTime(long time, String formatStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);

		return dateFormat.format(time);
	}

	/**
	 * @Description:根据时间，返回样式： 2013-12-12 12:10:12
	 * @param time
	 * @return
	 */
	public static String getYTDHrsTime(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return dateFormat.format(time);
	}

	/**
	 * @Description:根据时间，返回样式： 12:10:12
	 * @param time
	 * @return
	 */
	public static String getHrsTime(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		return dateFormat.format(time);
	}
	/**
	 * Compares calendar days as yyyyMMdd strings. "Yesterday" comes from Calendar.add, which
	 * crosses month and year ends correctly. Today gives HH:mm, yesterday gives "昨天" plus HH:mm,
	 * and any other day, future days included, gives yyyy-MM-dd.
	 */
	public static String getShowTime(long time){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		 Date today = new Date(System.currentTimeMillis());
		 Date otherDay = new Date(time);
		 Calendar yesterday = Calendar.getInstance();
		 yesterday.setTime(today);
		 yesterday.add(Calendar.DAY_OF_MONTH, -1);
		 String otherDate = sdf.format(otherDay);
         int temp = otherDate.equals(sdf.format(today)) ? 0
                 : otherDate.equals(sdf.format(yesterday.getTime())) ? 1 : 2;
		 String result;
		 switch (temp) {
		case 0:
			result = getYTDTime(time,"HH:mm");
			break;
		case 1:
			result = "昨天"+getYTDTime(time,"HH:mm");
			break;
		default:
			result = getYTDTime(time,"yyyy-MM-dd");
			break;
		}
		return result;
	}
	/**
	 * @Description:返回个性化的时间样式
	 */
	public static String getYMDTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		SimpleDateFormat smf = new SimpleDateFormat("yyyyMM");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(time);
		int temp = 8;
		// The day difference is computed only when year and month both match; otherwise temp stays
		// 8 and the default branch shows the full date. So when today is the 1st, a time on the
		// last day of the previous month shows a full date, not "昨天".
		if (Integer.parseInt(smf.format(today))
				- Integer.parseInt(smf.format(otherDay)) == 0) {
			temp = Integer.parseInt(sdf.format(today))
					- Integer.parseInt(sdf.format(otherDay));
		}

		String result;
		Calendar c = Calendar.getInstance();
		// Example: today the 15th and a time on the 12th gives temp 3, so the weekday name plus
		// HH:mm. A future day in this month gives a negative temp and falls to the default.
		switch (temp) {
		case 0:
			result = getYTDTime(time, "HH:mm");
			break;
		case 1:
			result = "昨天  " + getYTDTime(time, "HH:mm");
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			c.setTime(otherDay);
			result = getWeek(c.get(Calendar.DAY_OF_WEEK)) + " "
					+ getYTDTime(time, "HH:mm");
			break;
		default:
			result = getYTDTime(time, "yyyy-MM-dd") + " "
					+ getYTDTime(time, "HH:mm");
			break;
		}
		return result;
	}
	
	
	/**
	 * Same buckets as getYMDTime, but the fallbacks are shorter. Another month of this year, a
	 * same-month gap of 7 or more days, or a future day in this month all show MM-dd; another year
	 * shows yyyy-MM-dd.
	 */
	public static String getMsgShow(long time) {
		String result = "";
		SimpleDateFormat day = new SimpleDateFormat("dd");
		SimpleDateFormat month = new SimpleDateFormat("MM");
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		Date now = new Date(System.currentTimeMillis());
		Date old = new Date(time);
		if (Integer.parseInt(year.format(now))
				- Integer.parseInt(year.format(old)) == 0) {
			if (Integer.parseInt(month.format(now))
					- Integer.parseInt(month.format(old)) == 0) {

				int temp = Integer.parseInt(day.format(now))
						- Integer.parseInt(day.format(old));
				Calendar c = Calendar.getInstance();
				switch (temp) {
				case 0:
					result = getYTDTime(time, "HH:mm");
					break;
				case 1:
					result = "昨天  " + getYTDTime(time, "HH:mm");
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					c.setTime(old);
					result = getWeek(c.get(Calendar.DAY_OF_WEEK)) + " "
							+ getYTDTime(time, "HH:mm");
					break;
				default:
					result = getYTDTime(time, "MM-dd");
					break;
				}
			} else {
				result = getYTDTime(time, "MM-dd");
			}
		} else {
			result = getYTDTime(time, "yyyy-MM-dd");
		}
		return result;
	}

	/**
	 * Takes Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, and returns "星期"
	 * plus the matching character. Any other value gives bare "星期".
	 */
	private static String getWeek(int i) {
		String result = "";
		switch (i) {
		case 1:
			result = "日";
			break;
		case 2:
			result = "一";
			break;
		case 3:
			result = "二";
			break;
		case 4:
			result = "三";
			break;
		case 5:
			result = "四";
			break;
		case 6:
			result = "五";
			break;
		case 7:
			result = "六";
			break;
		default:
			break;
		}
		return "星期" + result;
	}
	
	/**
	 * @Description:计算是多久之前
	 * @param time
	 * @return
	 */
	public static String getEstimateTime(final long time) {
		// Buckets: under 1 minute shows seconds, under 45 minutes minutes, under 2 days hours (up
		// to "47小时前"), under 30 days days, and under 336 days (12 × 4 weeks) 30-day months.
		// Anything older shows years. A zero count is raised to 1, so a future time or 0 ms gives
		// "1秒前". Example: 50 minutes is in the hour bucket, toHours gives 0, which is raised to 1,
		// so "1小时前".
		long delta = new Date().getTime() - time;
		String result = "";
		if (delta < 1 * ONE_MINUTE) {
			long seconds = toSeconds(delta);
			result = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
		} else if (delta < 45 * ONE_MINUTE) {
			long minutes = toMinutes(delta);
			result = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		} else if (delta < 2 * ONE_DAY) {
			long hours = toHours(delta);
			result = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		} else if (delta < 30 * ONE_DAY) {
			long days = toDays(delta);
			result = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
		} else if (delta < 12 * 4 * ONE_WEEK) {
			long months = toMonths(delta);
			result = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
		} else {
			// Example: 336 days gives 336 / 30 = 11 months, and 11 / 12 = 0 years, which is raised
			// to 1, so "1年前".
			long years = toYears(delta);
			result = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
		}
		return result;
	}

	/**
	 * Each unit divides the previous one with integer truncation; months are 30 days, so a year
	 * here is 360 days.
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	public static long toYears(long date) {
		return toMonths(date) / 12L;
	}

	/**
	 * Reads "m" as a string and converts it to an int. Invalid JSON or a missing key returns -1; a
	 * non-numeric "m" throws NumberFormatException, which this method does not catch.
	 */
	public static int getM(String jsonStr) {
		int m = -1;
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			m = Integer.valueOf(json.getString("m"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	public static String getUUID() { 
		String s = UUID.randomUUID().toString();
		// Cuts out the hyphens at indexes 8, 13, 18 and 23 of the 36-character canonical form,
		// leaving 32 lowercase hex digits.
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)  
                + s.substring(19, 23) + s.substring(24);
	}

	/**
	 * @Description: 删除文件/文件夹
	 * @param fileName
	 * @return
	 */
	public static boolean delete(String fileName) {
		// Sends files to deleteFile and directories to deleteDirectory; a missing path returns
		// false.
		File file = new File(fileName);
		if (!file.exists()) {
			System.out.println("删除文件失败:" + fileName + "不存在！");
			return false;
		} else {
			if (file.isFile()) {
				return deleteFile(fileName);
			} else {
				return deleteDirectory(fileName);
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param fileName
	 *            要删除的文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				System.out.println("删除单个文件" + fileName + "成功！");
				return true;
			} else {
				System.out.println("删除单个文件" + fileName + "失败！");
				return false;
			}
		} else {
			System.out.println("删除单个文件失败：" + fileName + "不存在！");
			return false;
		}
	}

	/**
	 * 删除目录及目录下的文件
	 * 
	 * @param filePath
	 *            要删除的目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String filePath) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			// The trailing separator keeps the log text uniform; File treats both forms as the
			// same directory.
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("删除目录失败：" + filePath + "不存在！");
			return false;
		}
		boolean flag = true;
		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		// Deletion stops at the first failing child. Entries removed before that stay removed, so
		// a failure can leave the directory partly emptied.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
			// 删除子目录
			else if (files[i].isDirectory()) {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag) {
			System.out.println("删除目录失败！");
			return false;
		}
		// 删除当前目录
		if (dirFile.delete()) {
			System.out.println("删除目录" + filePath + "成功！");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first call builds a fingerprint from several identifiers, strips colons from the MAC
	 * addresses, hashes it with MD5 and stores it as "customUUID". Later calls return the stored
	 * value, so the id keeps whatever parts were readable on that first call. StringBuilder
	 * appends a null part as "null".
	 */
	public static String getCustomUUID() {
		String customUUid = FileStorage.getInstance().getValue("customUUID");
		if (isEmpty(customUUid)) {
			StringBuilder sb = new StringBuilder();
			sb.append(getImieStatus()).append(getAndroidId())
					.append(getBlueToothMac()).append(getBuildInfo())
					.append(getWLANMac()).append(getClientType());
			customUUid = Utils.MD5(sb.toString().replaceAll(":", ""));
			FileStorage.getInstance().saveValue("customUUID", customUUid);
		}
		ULog.e("getCustomUUID", customUUid);
		return customUUid;
	}

	public static String getImieStatus() {
		String DEVICE_ID = "";
		// Without READ_PHONE_STATE it returns "" and never calls TelephonyManager. With the
		// permission it can still return null, which the builder in getCustomUUID appends as
		// "null".
		if (ContextCompat.checkSelfPermission(RalroRenApplication.getInstance(),
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) RalroRenApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		DEVICE_ID = tm.getDeviceId();
		ULog.e("DEVICE_ID ", DEVICE_ID + " ");
		return DEVICE_ID;
	}

	public static String getBuildInfo() {
		// For each declared field of Build, appends the last decimal digit of the length of its
		// value's string, e.g. length 3 gives "3" and length 12 gives "2". Instance fields and
		// null values throw inside get or toString and are skipped. The result depends on the
		// order that reflection returns.
		Field[] fields = Build.class.getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		for (Field field : fields)
			try {
				field.setAccessible(true);
				sb.append(field.get(null).toString().length() % 10);
			} catch (Exception exception) {
			}

		return sb.toString();
	}

	public static String getAndroidId() {
		String ANDROID_ID = Settings.Secure.getString(RalroRenApplication
				.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID becomes "" so concatenation in getCustomUUID adds nothing.
		if (ANDROID_ID == null)
			ANDROID_ID = "";
		return ANDROID_ID;
	}

	public static String getWLANMac() {
		String m_szWLANMAC = "";
		WifiManager wm = (WifiManager) RalroRenApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		// A null MAC becomes "". On devices that hide the MAC, the value is whatever the platform
		// reports.
		m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
		if (m_szWLANMAC == null)
			m_szWLANMAC = "";
		return m_szWLANMAC;
	}

	public static String getBlueToothMac() {
		String m_szBTMAC = "";
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A device without Bluetooth has no default adapter, and the method then returns "".
		if (m_BluetoothAdapter != null) {
			m_szBTMAC = m_BluetoothAdapter.getAddress();
			if (m_szBTMAC == null)
				m_szBTMAC = "";
		}
		return m_szBTMAC;
	}

	/**
	 * MD5加密字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {
		// Hashes the default-charset bytes and writes each byte as two lowercase hex digits: byte
		// -1 becomes 255, then "ff"; byte 10 becomes "0a". The result is 32 characters, or "" if
		// MD5 is unavailable.
		MessageDigest md5 = null;
		String tmp = "";
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());

			byte[] b = md5.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			tmp = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		return tmp;
	}

	public static String packageUrl(String url) {
		// Appends a fresh query string with the version, platform and client type, so the input is
		// expected to have no query yet. A null client type is written as "c=null".
		return url + "?v=" + getVersion() + "&p=android&c=" + getClientType();
	}

	/**
	 * @param money
	 * @return
	 */
	public static String getMoney(Double money) {
		// Starts from Double's own text. A whole value drops its fraction, e.g. 12.0 gives "12",
		// and 1.0E7 gives "10000000" because intValue is exact there. A null argument yields
		// "null", since it contains no dot.
		String moneyStr = money + "";
		if (moneyStr.indexOf(".") != -1) {
			if (money - money.intValue() != 0) {
				while (moneyStr.endsWith("0")) {
					moneyStr = moneyStr.substring(0, moneyStr.length() - 1);
				}
			} else {
				moneyStr = money.intValue() + "";
			}
		}
		return moneyStr;
	}

	/**
	 * @param moneyStr
	 * @return
	 */
	public static String getMoney(String moneyStr) {
		// Text that is not a number comes back unchanged. "12.50" loses its trailing zeros and
		// gives "12.5"; "12.00" has no fraction and gives "12".
		Double money = 0d;
		try {
			money = Double.valueOf(moneyStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return moneyStr;
		}
		if (moneyStr.indexOf(".") != -1) {
			if (money - money.intValue() > 0) {
				while (moneyStr.endsWith("0")) {
					moneyStr = moneyStr.substring(0, moneyStr.length() - 1);
				}
			} else {
				moneyStr = money.intValue() + "";
			}
		}
		return moneyStr;
	}

	// 整数（正负），小数(正负),常用方法
	public static boolean isNumber(String str) {
		// Allows an optional sign with digits, an optional fraction, or a bare fraction: "-.5" and
		// "+3.25" match, while "5.", "1e3" and "" do not.
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
		return pattern.matcher(str).matches();
	}

	public static double percentToDouble(String percent) {
		// Removes every "%" and divides by 100, e.g. "12.5%" gives 0.125. Text that is not numeric
		// throws NumberFormatException.
		return Double.parseDouble(percent.replaceAll("%", "")) / 100d;
	}

	/**
	 * @Description:检查请求链接是否合法
	 * @param url
	 * @return
	 */
	public static boolean isHttpUrlValidate(String url) {
		// Checks only the "http" prefix after trimming, so both http and https URLs pass, as does
		// any word starting with those letters.
		if (url.trim().startsWith("http")) {
			return true;
		}
		return false;
	}

	/**
	 * @Description:根据时间戳 返回年龄
	 * @param birthimeStamp
	 * @return
	 */
	public static int getAge(long birthimeStamp) {
		// Counts calendar years only, without checking whether the birthday has passed this year.
		// Someone born late in one year is 1 early the next year. A future timestamp gives 0.
		Calendar cStart = Calendar.getInstance();
		cStart.setTimeInMillis(birthimeStamp);
		Calendar cEnd = Calendar.getInstance();
		cEnd.setTimeInMillis(System.currentTimeMillis());
		int temp = cEnd.get(Calendar.YEAR) - cStart.get(Calendar.YEAR);
		if (temp <= 0)
			temp = 0;
		return temp;

	}

	/**
	 * @Description:读取自定义meta数据
	 * @param name
	 * @return
	 */
	public static String getMetaDataValue(String name) {
		// Reads a manifest meta-data entry. A missing key gives "", and numbers or booleans come
		// back through toString. Failing to find our own package is turned into a
		// RuntimeException.
		Object value = null;
		PackageManager packageManager = RalroRenApplication.getInstance()
				.getPackageManager();
		ApplicationInfo applicationInfo;
		String packageName = RalroRenApplication.getInstance().getPackageName();
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					value = applicationInfo.metaData.get(name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		return value == null ? "" : value.toString();
	}

	/**
	 * @Description:返回客户端类型
	 */
	public static String getClientType() {
		// Returns "u" for the patient package, "d" for the doctor package, and null for any other
		// package name.
		String packageName = RalroRenApplication.getInstance().getPackageName();
		if ("com.ralroren.babamaipatient".equals(packageName)) {
			// 患者端
			return "u";
		} else if ("com.ralroren.babamaidoctor".equals(packageName)) {
			// 医生端
			return "d";
		}
		return null;
	}
	
	
	public static String getActionsByClass(String clazz){
		// Cuts at the first "$", so inner or anonymous classes share their outer class's action:
		// "…HomeFragment$1" looks up "…HomeFragment".
		String[] clazzs = clazz.split("\\$");
		return UnReadCountActions.get(clazzs[0]);
	}

	/**
	 * @Description:检查服务是否在运行
	 * @param serviceClass
	 * @return
	 */
	public static boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) RalroRenApplication
				.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// A service matches only when its class name matches and it runs in this process's pid.
		// The same service hosted in a separate process therefore reports false.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())
					&& android.os.Process.myPid() == service.pid) {
				ULog.e("isMyServiceRunning", serviceClass.getName() + "正在运行");
				return true;
			}
		}
		ULog.e("isMyServiceRunning", serviceClass.getName() + "不在运行");
		return false;
	}

	/**
	 * @Description:打开系统GPS 设置界面
	 */
	public static void openGPSSettings(Activity currentActivity) {
		LocationManager locationManager = (LocationManager) currentActivity
				.getSystemService(Context.LOCATION_SERVICE);
		// Acts only when the GPS provider is off: shows a toast and opens the location settings
		// with request code 0, which comes back to the activity's onActivityResult.
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(currentActivity, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			currentActivity.startActivityForResult(intent, 0);
		}
	}

	/**
	 * @Description:获取程序当前版本号
	 * @return
	 */
	public static String getVersion() {
		// Looks up versionName once and caches it in version; later calls skip the PackageManager.
		if (isEmpty(version)) {
			PackageManager manager = RalroRenApplication.getInstance()
					.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(RalroRenApplication.getInstance()
						.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			version = info.versionName;
		}
		return version;
	}

	/**
	 * @Description:确认消息
	 * @param messageId
	 * @param funId
	 */
	public static void messageConfirm(final String messageId,final String funId) {
		// Sends the confirmation on a fresh thread, and the caller gets no result; success and
		// failure are only logged. setTimeout sets a 5 s timeout, and the next line allows one
		// retry. The token is read from FileStorage at send time.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SyncHttpClient httpClient = new SyncHttpClient();
				httpClient.setTimeout(5 * 1000);
				httpClient.setMaxRetriesAndTimeout(1, 1 * 1000 * 5);
				Map<String, String> map = new HashMap<String, String>();
				map.put("messageId", messageId);
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("funId", funId);
				RequestParams params = new RequestParams(
						ParamsUtils.requestMapParam4Http(map));
				httpClient.post(packageUrl(Constants.CONFIRM), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								ULog.e("messageConfirm", "messageId："+messageId+"确认完成");
							}
							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								ULog.e("messageConfirm", "messageId："+messageId+"确认失败");
							}

						});

			}
		});
		t.start();
	}

	/**
	 * @Description:根据key从url中取value
	 * @param url
	 *            http://localhost:8080/index.jsp?uid=456&key2=value2
	 * @param key
	 *            "uid"
	 * @return
	 */
	public static String getParamsFromUrl(String url, String key) {
		// Parses the query as UTF-8 and returns the last value for key, so "a=1&a=2" gives "2" for
		// "a". A missing key or an invalid URI gives null.
		URI uri = null;
		String result = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return result;
		}
		List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
		Iterator<NameValuePair> it = list.iterator();
		while (it.hasNext()) {
			NameValuePair nameValuePair = it.next();
			if (nameValuePair.getName().equals(key)) {
				result = nameValuePair.getValue();
			}
		}
		return result;
	}

	/**
	 * @Description:简化通知id
	 * @param notifyId
	 * @return
	 */
	public static String simplifyNotifyId(String notifyId) {
		// Keeps the part before the first "_": "123_abc_x" gives "123". Null or blank input gives
		// "".
		if (isEmpty(notifyId)) {
			notifyId = "";
		}else{
			 int index = notifyId.indexOf("_");
			 if (index != -1) {
				 notifyId =  notifyId.substring(0, index);
			}
		}
		return notifyId;
	}

	/**
	 * @Description:将view转化为bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw. RGB_565 has no alpha, so transparent areas come out black.
		Bitmap screenshot;
		if (view == null) {
			screenshot = null;
		} else {
			// Define a bitmap with the same size as the view
			screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.RGB_565);
			// Bind a canvas to it
			Canvas c = new Canvas(screenshot);
			// We render the view's content on the canvas
			c.translate(-view.getScrollX(), -view.getScrollY());
			// The canvas was shifted by the negative scroll offsets first, so the drawing shows
			// the scrolled-to content.
			view.draw(c);
		}
		return screenshot;
	}
	
	public static String getSex(String sex) {
		// "1" gives "男", "0" gives "女", and any other value, null included, gives "".
		return "1".equals(sex) ? "男" : "0".equals(sex) ? "女" : "";
	}

	
	public static int getHeapGrowthLimit() {
	    ActivityManager mActivityManager = (ActivityManager) RalroRenApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);  
		// Returns ActivityManager's large memory class in megabytes.
		return mActivityManager.getLargeMemoryClass();
	}
	
	/**
	 * 判断当前网络状态是否为wifi
	 * @return 当前无网络或网络为2G/3G，返回false，否则返回true
	 */
	private static boolean isWifi() {
		// Same test as isWifiNetWork but through the application context, so the upload thread can
		// call it without a Context.
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		boolean res = false;
		connectivityManager = (ConnectivityManager) RalroRenApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				res = true;
			}
		}
		return res;
	}
	
	public static int getHeapSize() {
	    ActivityManager mActivityManager = (ActivityManager) RalroRenApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);  
		// Returns ActivityManager's standard memory class in megabytes.
		return mActivityManager.getMemoryClass();
	}
	
	public static String getInfoUrl4Pic(String url) {
		// Inserts an "/info" path segment after the picture host prefix, only at its first
		// occurrence. URLs without that prefix come back unchanged.
		return url.replaceFirst("http://pic.service.example", "http://pic.service.example/info");
	}
	
    /**
     * Uses 1024-based units and the default locale for formatting. Examples: 500 gives "500 B",
     * 1536 gives "1.5 KB", and 200 × 1024 gives "200 KB", because values over 100 in a unit drop
     * their decimal.
     */
    public static String convertFileSize(long size) {
    	  long kb = 1024;
    	  long mb = (kb * 1024);
    	  long gb = (mb * 1024);
    	  if (size >= gb) {
    	   return String.format("%.1f GB", (float) size / gb);
    	  } else if (size >= mb) {
    	   float f = (float) size / mb;
    	   return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
    	  } else if (size >= kb) {
    	   float f = (float) size / kb;
    	   return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
    	  } else
    	   return String.format("%d B", size);
    }
    
    /**
     * Finds this process's entry by pid in the running-process list and returns its name, or null
     * when no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    public static void tel(Context mContext,String number) {
		// ACTION_CALL places the call directly, without the dialer confirming, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+number));
		mContext.startActivity(intent);
	}

    /** 拨打客服热线 **/
    public static void telService(Context mContext) {
    	// Dials the app's fixed service hotline through tel.
    	tel(mContext, "4000000000");
    }

	public static String transformVoiceUrlToLocal(String urlStr) {
		// An http URL always maps to the same file, Constants.voicePath plus "/" plus MD5(url)
		// plus ".mp3". downLoadVoiceFile and isLocalVoiceExists both use that file as the cache
		// key. Other strings, such as local paths, pass through unchanged.
		if (urlStr.startsWith("http://")) {
			urlStr = Constants.voicePath+"/"+MD5(urlStr)+".mp3";
		}
		return urlStr;
	}
	public static boolean isLocalVoiceExists(String url_str) {
		// Checks the mapped path, so a local path argument is tested as given.
		String localUrlStr =transformVoiceUrlToLocal(url_str);
		File voice = new File(localUrlStr);
		boolean isExist =  voice.exists();
		if(isExist){
			System.out.println("url = "+url_str+"的音频在本地存在");
		}else{
			System.out.println("url = "+url_str+"的音频在本地不存在");
		}
		return isExist;
	}
	
	public static String transfromListToStrs(List<String> ids) {
		// Joins with commas and no trailing comma: [a, b] gives "a,b". An empty list gives "", and
		// null elements appear as "null".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if(i == ids.size()-1){
				sb.append(ids.get(i));
			}else{
				sb.append(ids.get(i)+",");
			}
		}
		return sb.toString();
	}
	
	public static float getTextViewLength(TextView textView, String text) {  
		  
	       // Returns the width in pixels of text drawn with this TextView's paint (its size and
	       // typeface), not the width of the view.
	       TextPaint paint = textView.getPaint();  
	       // 得到使用该paint写上text的时候,像素为多少  
	       float textLength = paint.measureText(text);  
	       return textLength;  
	}  
		
	public static String getTimeCountDown(long serverTime) {
		// Counts down to a future server timestamp against the local clock. Hours are not capped
		// at 24, and leftover seconds are dropped: 3725 s gives "1小时2分钟". A past time, or one
		// under 60 s away, gives "0小时0分钟".
		long localTime = System.currentTimeMillis();
		long distanceTimeBySec = 0;
		if (serverTime - localTime > 0) {
			distanceTimeBySec = (serverTime - localTime) / 1000;
		}
		if (distanceTimeBySec > 0) {
			long leftHours = distanceTimeBySec / 3600;
			long leftMinutes = ((distanceTimeBySec % 3600) / 60);
			return leftHours + "小时" + leftMinutes+"分钟";
		} else {
			return "0小时0分钟";
		}
	}
	public static String getAge(String ageStr){
		// Removes every "岁", so "25岁" gives "25". Text without it comes back unchanged.
		String temp = ageStr;
		if (temp.contains("岁")) {
			temp = temp.replace("岁", "");
		} 
		return temp;
	}
	
}
