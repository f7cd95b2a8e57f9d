package com.ralroren.babamaidoctor.webview;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.GetTokenOut;
import com.ralroren.ralroren.entity.GetUserInFoOut;
import com.ralroren.ralroren.entity.PayInfoIn;
import com.ralroren.ralroren.entity.ShareInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.PermissionDialog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * WebView基类
 * 
 */
public abstract class BaseWebViewActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * The top bar; its right image serves as the share button and is hidden on back navigation and
	 * on ordinary links.
	 */
	private TopbarBuilder.Builder builder;
	protected GetTokenOut getTokenOut;
	protected GetUserInFoOut getUserInFoOut;
	protected PayInfoIn payInfoIn;
	protected WebView webView;
	protected ProgressBar progressBar;
	protected ShareInfo shareInfo;
	private final static int REQUEST_CODE_CALLPHONE_PERMISSIONS = 11;
	/**
	 * Holds the last tel: link so onRequestPermissionsResult can dial it after the permission is
	 * granted.
	 */
	private String telUrl;

	protected static String BBMPROTOCOL = "bbm://";
	protected static String BBMPROTOCOL_PAY = BBMPROTOCOL + "pay";
	protected static String BBMPROTOCOL_GETTOKEN = BBMPROTOCOL + "gettoken";
	protected static String BBMPROTOCOL_GETUSERINFO = BBMPROTOCOL + "getuserinfo";
	protected static String FORWARDLOGIN = BBMPROTOCOL + "forwardlogin";
	protected static String CLOSEWEBVIEW = BBMPROTOCOL + "closewebview";
	protected static String FORWARDORDERDETAIL = BBMPROTOCOL + "forwardorderdetail";
	protected static String FORWARDINDEX = BBMPROTOCOL + "forwardindex";
	protected static String FORWARDCASE = BBMPROTOCOL + "forwardcase";
	protected static String FORWARDRECHARGEENTRY = BBMPROTOCOL + "forwardrechargeentry";
	protected static String FORWARDRECHARGEPANEL = BBMPROTOCOL + "forwardrechargepanel";
	protected static String SHOWSHARE = BBMPROTOCOL + "showshare";

	protected PushAgent mPushAgent;
	/**
	 * Uses the application context; the receiver is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	protected LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		builder = new TopbarBuilder.Builder(this).addBackFunction().setTitleRequestFocus();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		RalroRenApplication.getInstance().addActivity(this);
		// umeng消息推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// customWebView assigns webView and loads the first page, and the receiver and back
		// handling both rely on webView being set.
		customWebView();
		registerReceiver();
	}

	private void customWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		String userAgentStr = webView.getSettings().getUserAgentString();
		userAgentStr += " ";
		// A marker is appended to the user agent so pages can tell which client type is hosting
		// them: "d" gives ralroren_doctor, anything else gives ralroren_user.
		userAgentStr += "d".equals(Utils.getClientType()) ? "ralroren_doctor" : "ralroren_user";
		webView.getSettings().setUserAgentString(userAgentStr);

		// 开启 DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// Application Caches 设置
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8M
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(false);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and the next load below 100 shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (View.GONE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		};
		webView.setWebChromeClient(wvcc);

		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading--------" + url);
				if (url.startsWith(BBMPROTOCOL)) {
					String oriUrl = url;
					try {
						url = URLDecoder.decode(url, "UTF-8");
						// The protocol is taken from the undecoded URL, while the decoded url goes
						// only to parseBBMprotocol. The checks below are separate ifs, so each
						// runs, and the subclass still decides the return value even after
						// finish().
						String proto = getPROTOCOL(oriUrl);
						if (CLOSEWEBVIEW.equals(proto))
							BaseWebViewActivity.this.finish();
						if (FORWARDINDEX.equals(proto))
							BaseWebViewActivity.this.finish();
						if (BBMPROTOCOL_GETTOKEN.equals(proto)) {
							String callback = getCallBack(oriUrl);
							// The token goes out only when the current page matches the start
							// URL's host and scheme and the callback, read from the second query
							// parameter, looks like a name or dotted path such as cb or
							// app.onToken; otherwise nothing is loaded.
							if (isTrustedPage(view) && callback.matches("[A-Za-z_$][\\w$.]*")) {
								Gson gson = new Gson();
								getTokenOut = new GetTokenOut();
								getTokenOut.setToken(FileStorage.getInstance().getValue("token"));

								// Calls the page's callback with the Gson-serialized GetTokenOut
								// as its argument.
								webView.loadUrl("javascript:" + callback + "(" + gson.toJson(getTokenOut) + ")");
							}
						}

						if (FORWARDLOGIN.equals(proto)) {
							ParamsUtils.needLogin(BaseWebViewActivity.this);
						}

						if (SHOWSHARE.equals(proto)) {
							Gson gson = new Gson();
							try {
								// The share JSON is the value of the first query parameter. If
								// parsing fails the right image is hidden, but the click listener
								// below is still set.
								shareInfo = gson.fromJson(getP(oriUrl), ShareInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
								builder.setRightImageVisibility(View.GONE);
							}
							builder.setRightImageOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									shareDialog();
								}
							});
						}

						return parseBBMprotocol(proto, url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return true;
					}
				} else if (url.startsWith("mqqwpa")) {
					try {
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(in);
					} catch (Exception e) {
						Toast.makeText(BaseWebViewActivity.this, "请先安装QQ", Toast.LENGTH_SHORT).show();
					}
					return true;
				} else if (url.startsWith("tel:")) {
					// 动态权限申请
					telUrl = url;
					// Without the permission, the call waits for onRequestPermissionsResult, which
					// dials telUrl; true keeps the WebView from loading the link.
					if (ContextCompat.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(BaseWebViewActivity.this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALLPHONE_PERMISSIONS);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					return true;
				} else {
					// Any other link hides the share button, and the subclass decides whether it
					// is intercepted.
					builder.setRightImageVisibility(View.GONE);
					return onShouldOverrideUrlLoading();
				}
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);

				builder.setTitle(view.getTitle());

				// After a QQ chat web page finishes loading, the WebView goes back one page 500 ms
				// later.
				if (url.startsWith("http://wpa.qq.com/msgrd")) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							view.goBack();
						}
					}, 500);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted--------" + url);
				// Loads that reach this point with a QQ chat link are stopped and handed to an
				// external app.
				if (url.startsWith("mqqwpa")) {
					view.stopLoading();
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(in);
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}

		};
		webView.setWebViewClient(wvc);
		parseUrl();
	}

	protected void parseUrl() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			// Logged only when present, but loadUrl is called in any case.
			ULog.e("BaseWebViewActivity loading url:", url);
		}
		webView.loadUrl(url);
	}

	/**
	 * 当 URL 不以 BBMPROTOCOL、mqqwpa、tel: 开头时调用，
	 * 返回值作为 WebViewClient 的 shouldOverrideUrlLoading() 的返回值。
	 * 
	 * @return 是否拦截该 URL
	 */
	protected abstract boolean onShouldOverrideUrlLoading();

	/**
	 * 当 URL 以 BBMPROTOCOL 开头时，在父类处理完通用协议后调用，
	 * 返回值作为 WebViewClient 的 shouldOverrideUrlLoading() 的返回值。
	 * 
	 * @param proto
	 *            当前 URL 对应的 PROTOCOL
	 * @param url
	 *            经过解码后的 URL
	 * @return 是否拦截该 URL
	 * @throws UnsupportedEncodingException
	 */
	protected abstract boolean parseBBMprotocol(String proto, String url) throws UnsupportedEncodingException;

	@Override
	public void onClick(View v) {
		whenReturn();
	}

	@Override
	public void onBackPressed() {
		whenReturn();
	}

	private void whenReturn() {
		// Finishes only when there is no WebView history; otherwise it steps back and hides the
		// share button.
		if (!webView.canGoBack()) {
			finish();
		} else {
			webView.goBack();
			builder.setRightImageVisibility(View.GONE);
		}
	}

	public static String getPROTOCOL(String url) {
		// Everything before the first '?', URL-decoded; a link with no query returns the whole
		// link.
		String[] ss = url.split("\\?");
		String result = ss[0];
		try {
			result = URLDecoder.decode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getP(String url) {
		String[] ss = url.split("\\?");
		String result = ss[1];
		result = result.split("\\&")[0];
		result = result.split("\\=")[1];
		try {
			result = URLDecoder.decode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getCallBack(String url) {
		String[] ss = url.split("\\?");
		ss = ss[1].split("\\&");
		String result = ss[1].split("\\=")[1];
		try {
			result = URLDecoder.decode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares only host and scheme, ignoring case; path and port are not checked, and a missing
	 * URL or host gives false.
	 */
	private boolean isTrustedPage(WebView view) {
		String startUrl = getIntent().getStringExtra("url");
		String pageUrl = view.getUrl();
		if (startUrl == null || pageUrl == null) {
			return false;
		}
		Uri start = Uri.parse(startUrl);
		Uri page = Uri.parse(pageUrl);
		return start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
				&& start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RalroRenApplication.getInstance().removeActivity(this);
		lbm.unregisterReceiver(reloginReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// FLAG_ACTIVITY_REORDER_TO_FRONT 时刷新页面
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {

			webView.reload();

		}
	}

	/**
	 * Reloads the page when the "loginagain" local broadcast arrives.
	 */
	private BroadcastReceiver reloginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			webView.reload();

		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("loginagain");
		lbm.registerReceiver(reloginReceiver, intentFilter);

	}

	/**
	 * Hook run by the share button; subclasses override it to show their dialog.
	 */
	protected void shareDialog() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request returns empty results and is ignored.
		if (grantResults.length == 0) {
			return;
		}
		switch (requestCode) {
			// 拨打电话
			case REQUEST_CODE_CALLPHONE_PERMISSIONS:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telUrl)));
				} else {
					// When the permission was denied and no rationale should be shown, the dialog
					// is shown instead of asking again.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseWebViewActivity.this, Manifest.permission.CALL_PHONE)) {
						new PermissionDialog(BaseWebViewActivity.this, "需要拨打电话权限").show();
					}
				}
				break;
		}
	}

	protected void finishLoading() {}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause for session tracking and the application's foreground count.
		MobclickAgent.onResume(this);
		RalroRenApplication.getInstance().activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		RalroRenApplication.getInstance().activityPaused();
	}

}
