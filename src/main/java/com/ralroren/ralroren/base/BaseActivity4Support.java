/*
 * Gives FragmentActivity hosts the same groundwork as the plain-activity base: orientation lock,
 * application registration, request helpers that post through HttpUtils with a weak reference, and
 * handling of replies through the onSuccessResponse hooks or onMInvalidate. Unlike the plain base,
 * it sets up no push agent, no ILoading placeholders and no guide lookup in onResume. A -40 result
 * code goes straight to ParamsUtils.needLogin without checking the request key. A forced-update
 * code is acted on only while the activity is not finishing. initLoadProgressDialog must run
 * before the loading methods have any effect, and initHandler must run before mHandler is used.
 */
package com.ralroren.ralroren.base;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.AlertDialogUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity4Support<T extends JSONBaseEntity> extends FragmentActivity implements BaseInterface,BaseNetworkInterface<T>,View.OnClickListener,GuideInterface{
    public Handler mHandler;
    private Dialog loadingDialog;
    /**
     * Loaded in onCreate from R.drawable.zdh; the cast throws ClassCastException unless that
     * drawable is an AnimationDrawable.
     */
    private AnimationDrawable anim;
    protected LocalBroadcastManager lbm;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Matched by removeActivity in onDestroy.
        RalroRenApplication.getInstance().addActivity(this);
        lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
        // getResources here goes through the override below, so the default configuration is
        // applied before the drawable is read.
        anim = (AnimationDrawable)BaseActivity4Support.this.getResources().getDrawable(R.drawable.zdh);
        // Runs last, after lbm and anim are set, so subclasses can use both.
        initView();
    }

    @Override
	public void onClick(View v){
		int id = v.getId();
		pressEvent(id);
	}

    @Override
    public void request(String serialNo,Map p,int key){
        // The serial number is converted by Utils.packageUrl and posted with the loading-bar flag
        // true and no response class, so success arrives as a string.
        this.request(Utils.packageUrl(serialNo), p, true, key);
    }

    @Override
    public void requestNoProcessBar(String serialNo,Map p,int key){
        this.requestNoProcessBar(Utils.packageUrl(serialNo), p, true, key);
    }


    /**
     * The first argument also passes through Utils.packageUrl; Gson parses the reply's "d" payload
     * into clazz.
     */
    public void request(String url,Map p,Class<? extends T> clazz,int key){
    	this.request(Utils.packageUrl(url), p, true, clazz,key);
    }

	public void requestNoProcessBar(String url,Map p,Class<? extends T> clazz,int key){
    	this.requestNoProcessBar(Utils.packageUrl(url),p,true, clazz, key);
    }

    public void requestNoProcessBar(String url,Map p,boolean errorEnable,int key){
        // Passes false as the flag, which is its only difference from the matching request;
        // HttpUtils receives only a weak reference to the activity.
        HttpUtils.post(url, p, new WeakReference<>(this), false, key,null);
    }

    public void request(String url,Map p,boolean errorEnable,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), true, key,null);
    }

    public void request(String url,Map p,boolean errorEnable,Class<? extends T> clazz,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), true, key, clazz);
    }

    public void requestNoProcessBar(String url,Map p,boolean errorEnable,Class<? extends T> clazz,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), false, key, clazz);
    }

    @Override
    public void onSuccessResponse(String data,int key){};

    @Override
    public void onSuccessResponse(T t,int key){};

    @Override
    public void onSuccessResponseNoProcessBar(T t, int key) {

    }

    @Override
	public void onMInvalidate(int m,int key){
    	// Hides the dialog first, then shows Utils.getErrorMsg(m) unless the activity is
    	// finishing.
    	hideLoading();
    	if(!isFinishing()){
    		AlertDialogUtils.showDialog(this, Utils.getErrorMsg(m));	
    	}
	}


    @Override
    public void initLoadProgressDialog() {
        // The null check means repeated calls keep one non-cancelable dialog.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(BaseActivity4Support.this,R.style.load_dialog);
            loadingDialog.setContentView(R.layout.progressbar_layout);
            loadingDialog.setCancelable(false);
        }
    }
    @Override
    public void showLoading() {
        if (loadingDialog != null && !isFinishing()){
            loadingDialog.show();
        }
    }
    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
            loadingDialog.dismiss();
        }
    }

	@Override
	public void initView() {  }

    @Override
	public void initView(View contentView,LayoutInflater inflater) {  }
	
	public void initHandler(){
		if(mHandler == null){
			// The no-argument Handler binds to the calling thread's Looper, so create it on the
			// main thread; later calls keep the first instance.
			mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					BaseActivity4Support.this.handleMessage(msg);
				}
				
			};
		}
	}
	
	public void handleMessage(Message msg){
    }

	public void pressEvent(int id){
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
        // Dismissed in onDestroy so the dialog window does not outlive the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        RalroRenApplication.getInstance().removeActivity(this);
	}

    public void sign(Map<String, String> p){

    }


    @Override
    public void socketRequest(String serialNo){

    }

    @Override
    public void dispatchCallBack(String data,Class<? extends T> clazz,int key,boolean needProgressBar){
        // Positive codes are success and -40 prompts login. A forced-update code starts the update
        // only while the activity is not finishing. A forced-update code while finishing, and
        // every other code, reaches onMInvalidate.
        int m = Utils.getM(data);
        if(m > 0){
            String d = null;
            try {
                // If "d" is missing or data is not JSON, the exception is printed and d stays
                // null, which the success hooks then receive.
                d = new JSONObject(data).getString("d");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null clazz always ends in onSuccessResponse(String). With a class, needProgressBar
            // picks onSuccessResponse(T) after hiding the dialog, or
            // onSuccessResponseNoProcessBar(T) without touching it.
            if (needProgressBar){
                hideLoading();
                if(clazz == null){
                    onSuccessResponse(d,key);
                }else{
                    Gson gson = new Gson();
                    T t = (T)gson.fromJson(d, clazz);
                    onSuccessResponse(t, key);
                }
            }else{
                if(clazz == null){
                    onSuccessResponse(d,key);
                }else{
                    Gson gson = new Gson();
                    T t = (T)gson.fromJson(d, clazz);
                    onSuccessResponseNoProcessBar(t, key);
                }
            }
        }else if(m == -40){
            // Calls needLogin for every request key, then logs the token message through ULog.
            ParamsUtils.needLogin(this);
            ULog.e("dispatchCallBack", "token不可用");
        }else if (m == Constants.FORCEUPDATE && !isFinishing()) {
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        }else{
            onMInvalidate(m,key);
        }
    }

    /**
     * Only UnknownHostException has its own code. Every other failure reports UNKNOWERROR.
     */
    @Override
    public void dispatchFailureError(Exception e,int key){
        if (e instanceof UnknownHostException) {
            onMInvalidate(Constants.NOCONNECTIONERROR,key);
        }else {
            onMInvalidate(Constants.UNKNOWERROR,key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //保存访问页面的开始时间
        MobclickAgent.onResume(this);
        // Paired with activityPaused in onPause.
        RalroRenApplication.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存访问页面的结束时间
        MobclickAgent.onPause(this);
        RalroRenApplication.getInstance().activityPaused();
    }

    @Override
    public void generateGuide() {

    }

    @Override
    public void afterGuide() {

    }

    @Override
    public Resources getResources() {
        // Applied on every call, including the drawable lookup in onCreate.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
