package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.GetTokenOut;
import com.ralroren.ralroren.entity.GetUserInFoOut;
import com.ralroren.ralroren.entity.PayInfoIn;
import com.ralroren.ralroren.entity.ShareInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * webview 基础activity 抽象基础公用部分 具体操作用户切实现， 个性化请重写父类方法即可
 * 
 */
public abstract class BaseWebViewActivity extends Activity implements
		OnClickListener {
	protected WebView webView;
	/**
	 * Every command constant is this prefix plus a name, and is compared with the part of the
	 * decoded URL before the first '?'.
	 */
	protected static String BBMPROTOCOL = "bbm://";
	protected static String BBMPROTOCOL_PAY = BBMPROTOCOL + "pay";
	protected static String BBMPROTOCOL_GETTOKEN = BBMPROTOCOL + "gettoken";
	protected static String BBMPROTOCOL_GETUSERINFO = BBMPROTOCOL
			+ "getuserinfo";
	protected static String FORWARDLOGIN = BBMPROTOCOL + "forwardlogin";
	protected static String CLOSEWEBVIEW = BBMPROTOCOL + "closewebview";
	protected static String FORWARDORDERDETAIL = BBMPROTOCOL
			+ "forwardorderdetail";
	protected static String FORWARDINDEX = BBMPROTOCOL + "forwardindex";
	protected static String FORWARDCASE = BBMPROTOCOL + "forwardcase";
	protected static String FORWARDRECHARGEENTRY = BBMPROTOCOL
			+ "forwardrechargeentry";
	protected static String FORWARDRECHARGEPANEL = BBMPROTOCOL
			+ "forwardrechargepanel";
	protected static String SHOWSHARE = BBMPROTOCOL + "showshare";
	private LinearLayout backBtn;
	protected ImageView shareBtn;
	private TextView webViewTitle;
	protected PayInfoIn payInfoIn;
	protected GetTokenOut getTokenOut;
	protected GetUserInFoOut getUserInFoOut;
	protected ShareInfo shareInfo;
	protected Dialog shareDialog;
	private ProgressBar progressBar;
	/**
	 * Built at field initialisation from the application instance, so it does not depend on this
	 * activity's context being ready.
	 */
	protected LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		RalroRenApplication.getInstance().addActivity(this);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Runs last because it ends by loading the page, which needs the progress bar and the push
		// agent already in place.
		customWebView();
	}

	private void customWebView() {
		webViewTitle = (TextView) findViewById(R.id.textView1);
		webViewTitle.requestFocus();
		webView = (WebView) findViewById(R.id.webview);
		backBtn = (LinearLayout) findViewById(R.id.login_return);
		shareBtn = (ImageView) findViewById(R.id.share);
		backBtn.setOnClickListener(this);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);

		String userAgentStr = webView.getSettings().getUserAgentString();
		// Appends a role token to the default user agent: a stored "type" of "1" adds
		// ralroren_doctor, and any other value adds ralroren_user.
		userAgentStr += " "
				+ (FileStorage.getInstance().getValue("type").equals("1") ? "ralroren_doctor"
						: "ralroren_user");
		webView.getSettings().setUserAgentString(userAgentStr);

		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap for the application cache kept in the
		// app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webViewTitle.setText(title);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and the finishLoading hook runs; any smaller value
				// shows the bar again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					finishLoading();
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		webView.setWebChromeClient(wvcc);
		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bln = true;

				ULog.e("   ~~~~~~~~~~~~~~~~~~~~~~~~~~WebViewClient TIME : ",
						"" + System.currentTimeMillis());
				ULog.e("   ~~~~~~~~~~~~~~~~~~~~~~~~~~WebViewClient url : ", url);
				if (url.startsWith(BBMPROTOCOL)) {
					String temp;
					try {
						temp = URLDecoder.decode(url, "UTF-8");

						String protocol = getPROTOCOL(temp);

						// These are separate ifs, not else-ifs, so after finish() the remaining
						// checks and parseBBMprotocol still run for the same URL.
						if (CLOSEWEBVIEW.equals(protocol)) {
							finish();
						}
						if (BBMPROTOCOL_GETTOKEN.equals(protocol)) {
							String callback = getCallBack(temp);
							// The callback is the second query value. The token is injected only
							// when the current page has the same host and scheme as the start URL,
							// and the name looks like a dotted JavaScript identifier:
							// "app.onToken" passes, "f(1)" does not. A pass loads
							// "javascript:app.onToken({...})" with the token as JSON.
							if (isTrustedPage(view) && callback.matches("[A-Za-z_$][\\w$.]*")) {
								Gson gson = new Gson();
								getTokenOut = new GetTokenOut();
								getTokenOut.setToken(FileStorage.getInstance()
										.getValue("token"));
								webView.loadUrl("javascript:"
										+ callback
										+ "("
										+ gson.toJson(getTokenOut) + ")");
							}
						}

						if (FORWARDLOGIN.equals(protocol)) {

							Intent intent = new Intent(
									BaseWebViewActivity.this,
									CommonAlertActivity.class);
							intent.putExtra("relogin", true);
							intent.putExtra("title", "需要登录");
							intent.putExtra("msg", "请登录");
							startActivity(intent);
						}
						if (SHOWSHARE.equals(protocol)) {

							Gson gson = new Gson();
							try {
								// 解析分享信息
								shareInfo = gson.fromJson(
										URLDecoder.decode(getP(url), "UTF-8"),
										ShareInfo.class);
								shareBtn.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
								shareBtn.setVisibility(View.GONE);

							}
							shareBtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									shareDialog();

								}
							});
						}
						bln = parseBBMprotocol(protocol, temp);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// Share info belongs to the page that sent showshare, so any ordinary
					// navigation hides the button.
					shareBtn.setVisibility(View.GONE);
					bln = onShouldOverrideUrlLoading();
				}

				return bln;
			}
		};

		webView.setWebViewClient(wvc);
		// Called after both clients are set, so the first load already goes through them.
		parseUrl();
	}

	protected void finishLoading() {

	}

	protected void shareDialog() {

	}

	/**
	 * Default load step; subclasses override it to change what is loaded first.
	 */
	protected void parseUrl() {
		String url = getIntent().getStringExtra("url");
		ULog.e("BaseWebViewActivity loading url:", url);
		webView.loadUrl(url);

	}

	protected abstract boolean onShouldOverrideUrlLoading();

	/**
	 * Receives the command part before '?' and the fully decoded URL; its return value is what
	 * shouldOverrideUrlLoading returns.
	 */
	protected abstract boolean parseBBMprotocol(String protocol, String temp)
			throws UnsupportedEncodingException;

	@Override
	public void onClick(View v) {
		// In the shown code only the back button uses this listener, since the share button gets
		// its own anonymous listener.
		if (!webView.canGoBack()) {
			finish();
		} else {
			webView.goBack();
		}
	}

	@Override
	public void onBackPressed() {
		if (!webView.canGoBack()) {
			finish();

		} else {
			webView.goBack();
			// Unlike the title-bar back button, a history step from system back also hides the
			// share button.
			shareBtn.setVisibility(View.GONE);
		}
	}

	public static String getPROTOCOL(String url) {
		// Returns the text before the first '?', or the whole URL if it has none.
		String[] paras = url.split("\\?");
		return paras[0];

	}

	// 返回第一个查询参数的值
	public static String getP(String url) {
		// Needs a '?' and a '=' in the first parameter, or an ArrayIndexOutOfBoundsException is
		// thrown. "x?data=a=b&y=1" returns only "a", because the value is split on every '='.
		String[] paras = url.split("\\?");
		String[] p = paras[1].split("\\&");
		String[] content = (p[0].split("\\="));
		return content[1];

	}

	// 返回第二个查询参数的值（回调函数名）
	public static String getCallBack(String url) {
		String[] paras = url.split("\\?");
		String[] p = paras[1].split("\\&");
		String[] content = p[1].split("\\=");
		return content[1];

	}

	private boolean isTrustedPage(WebView view) {
		String startUrl = getIntent().getStringExtra("url");
		String pageUrl = view.getUrl();
		// A missing start extra or current page URL returns false.
		if (startUrl == null || pageUrl == null) {
			return false;
		}
		Uri start = Uri.parse(startUrl);
		Uri page = Uri.parse(pageUrl);
		return start.getHost() != null && start.getHost().equalsIgnoreCase(page.getHost())
				&& start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme());
	}

	/**
	 * Obtained and started in onCreate.
	 */
	protected PushAgent mPushAgent;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RalroRenApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The page reloads only when the activity is brought back with
		// FLAG_ACTIVITY_REORDER_TO_FRONT. setIntent is not called, so getIntent and its "url"
		// extra stay as they were at launch.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			webView.reload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
