/*
 * Supplies the shared plumbing for plain activities: lifecycle bookkeeping, a loading dialog, a
 * Handler bridge, request helpers and handling of server replies. Requests go out through
 * HttpUtils.post, which holds only a weak reference to the activity. Replies come back into
 * dispatchCallBack or dispatchFailureError, and these pass them on to the onSuccessResponse hooks
 * or to onMInvalidate. initLoadProgressDialog must run before showLoading or hideLoading can do
 * anything, and initHandler must run before mHandler is used. Loading placeholders inside a
 * container are handed to a single ILoadingImpl that is created on first use.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.exceptions.NetworkAbnomalException;
import com.ralroren.ralroren.util.AlertDialogUtils;
import com.ralroren.ralroren.util.GuideUtils;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for plain activities. It registers with RalroRenApplication for the activity's lifetime,
 * locks portrait, and posts through HttpUtils. It turns the server result code into a success
 * callback, a login prompt, a forced update or an error dialog. Subclasses override initView,
 * handleMessage, pressEvent and the guide hooks.
 */
public class BaseActivity<T extends JSONBaseEntity> extends Activity implements BaseInterface, ILoading, BaseNetworkInterface<T>, View.OnClickListener ,GuideInterface{
    /**
     * Null until initHandler runs; messages sent to it are passed on to this activity's
     * handleMessage(Message).
     */
    public Handler mHandler;
    /**
     * Built once by initLoadProgressDialog; showLoading, hideLoading and onDestroy each skip it
     * while it is still null.
     */
    private Dialog loadingDialog;
    /**
     * Created by whichever of loading, failed or success runs first, then reused by all three.
     */
    private ILoadingImpl ili;
    protected LocalBroadcastManager lbm;
    /**
     * Set in onCreate before initView, so a subclass can use it from initView onward.
     */
    protected PushAgent mPushAgent;

    /**
     * ----* 需要继承BaseActivity，那么、子类可以实现方法有：
     * ----* generateGuide()  -> 放置透明指引图
     * ----* afterGuide()     -> 指引图触摸事件
     * ----* initView()       -> activity启动即加载
     * ----*handleMessage()   -> 消息机制
     */

    /**什么都可以不管，监督activity的存储情况是权限交由application来解决的 -> 在执行周期方法里面做getInstance**/

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the application's list holds this activity
        // only between the two calls.
        RalroRenApplication.getInstance().addActivity(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());


        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // Runs last, after lbm and mPushAgent are set, so a subclass's initView can rely on both.
        initView();

    }

    @Override
	public void onClick(View v){
		// Every click routed here reaches pressEvent with only the view id, so subclasses tell
		// views apart by id.
		int id = v.getId();
		pressEvent(id);
	}

    @Override
    public void request(String serialNo,Map p,int key){
        // The serial number is turned into a URL by Utils.packageUrl and posted by the loading-bar
        // variant with no response class, so a successful reply arrives as a raw string.
        this.request(Utils.packageUrl(serialNo), p, true, key);
    }

    @Override
    public void requestNoProcessBar(String serialNo,Map p,int key){
        this.requestNoProcessBar(Utils.packageUrl(serialNo), p, true, key);
    }

	/**
	 * The first argument also passes through Utils.packageUrl, just as the serial number does
	 * above; the reply's payload is parsed into clazz.
	 */
	public void request(String url,Map p,Class<? extends T> clazz,int key){
    	this.request(Utils.packageUrl(url), p, true, clazz,key);
    }

	public void requestNoProcessBar(String url,Map p,Class<? extends T> clazz,int key){
    	this.requestNoProcessBar(Utils.packageUrl(url), p, true, clazz,key);
    }

    public void requestNoProcessBar(String url,Map p,boolean errorEnable,int key){
        // This post is the same as in request except that it passes false as the flag. HttpUtils
        // receives only a weak reference, so the pending call does not by itself keep the activity
        // reachable.
        HttpUtils.post(url, p, new WeakReference<>(this), false, key,null);
    }

    public void request(String url,Map p,boolean errorEnable,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), true, key,null);
    }

    public void request(String url,Map p,boolean errorEnable,Class<? extends T> clazz,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), true, key,clazz);
    }

    public void requestNoProcessBar(String url,Map p,boolean errorEnable,Class<? extends T> clazz,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), false, key,clazz);
    }

    @Override
    public void onSuccessResponse(String data,int key){};

    @Override
    public void onSuccessResponse(T t,int key){};

    @Override
    public void onSuccessResponseNoProcessBar(T t, int key) {

    }

    /**
     * Default failure hook for both dispatch methods. It hides the loading dialog first and takes
     * the message from Utils.getErrorMsg(m). No dialog is shown once the activity is finishing,
     * because its window is going away.
     */
    @Override
	public void onMInvalidate(int m,int key){
    	hideLoading();
    	if(!isFinishing()){
    		AlertDialogUtils.showDialog(this, Utils.getErrorMsg(m));	
    	}
	}


    @Override
    public void initLoadProgressDialog() {
        // The null check makes repeated calls reuse one dialog. The dialog is not cancelable, so
        // only hideLoading or onDestroy close it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(BaseActivity.this,R.style.load_dialog);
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
        // The isShowing check makes extra hideLoading calls harmless, since several reply paths
        // call it.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
            loadingDialog.dismiss();
        }
    }

	@Override
	public void initView() {  }

    @Override
	public void initView(View contentView,LayoutInflater inflater) {  }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so call this on the main
     * thread before posting to mHandler; later calls keep the first Handler.
     */
    public void initHandler(){
		if(mHandler == null){
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					BaseActivity.this.handleMessage(msg);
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
        if (loadingDialog != null) {
            // Dismissed without checking isFinishing, so the dialog window does not outlive the
            // activity.
            loadingDialog.dismiss();
        }
        RalroRenApplication.getInstance().removeActivity(this);
	}

    public void sign(Map<String, String> p){

    }


    @Override
    public void dispatchCallBack(String data,Class<? extends T> clazz,int key,boolean needProgressBar){
        // Branches on the result code: any positive m is success, -40 takes the login path,
        // Constants.FORCEUPDATE starts the update check, and every other value, zero included,
        // reaches onMInvalidate.
        int m = Utils.getM(data);
        if(m > 0){
            String d = null;
            try {
                // The payload sits under the key "d". If that key is missing or data is not a JSON
                // object, the exception is printed, d stays null, and the success hooks receive
                // that null.
                d = new JSONObject(data).getString("d");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With needProgressBar set, the dialog is hidden before any hook runs. A null clazz
            // yields onSuccessResponse(String) in both cases. Only the parsed case differs:
            // needProgressBar false with clazz set calls onSuccessResponseNoProcessBar(t, key).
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
            if (needProgressBar){
                hideLoading();
            }
        	// For either client type, ParamsUtils.needLogin is called unless the key is one of the
        	// three listed values or the activity is finishing; those cases get the error dialog
        	// through onMInvalidate instead.
        	if (Utils.getClientType().equals("u")) {
                if(key != 16777215 && key != 16777213 && key != 16777212 && !isFinishing()){
                    ParamsUtils.needLogin(this);
                }else{
                    onMInvalidate(m,key);
                }
			} else {
                if(key != 16777215 && key != 16777213 && key != 16777212 && !isFinishing()){
                    ParamsUtils.needLogin(this);
                }else{
                    onMInvalidate(m,key);
                }
			}
        }else if (m == Constants.FORCEUPDATE) {//版本更新
            if (needProgressBar){
                hideLoading();
            }
            // Sets the static UpdateUtils.isForceUpdate flag, then starts the Umeng update check
            // with the application context rather than this activity.
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        }else{
            onMInvalidate(m,key);
        }
    }

    @Override
    public void socketRequest(String serialNo){

    }



    /**
     * UnknownHostException reports NOCONNECTIONERROR, and NetworkAbnomalException reports its own
     * code. Anything else reports UNKNOWERROR. All of them end in onMInvalidate.
     */
    @Override
    public void dispatchFailureError(Exception e,int key){
        if (e instanceof UnknownHostException) {
            onMInvalidate(Constants.NOCONNECTIONERROR,key);
        }else if (e instanceof NetworkAbnomalException) {
            NetworkAbnomalException ne = (NetworkAbnomalException)e;
            onMInvalidate(ne.getCode(),key);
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

        Map map = GuideUtils.getMap();
        // The lookup key is the class name up to its first '$', so an inner or anonymous subclass
        // such as MainActivity$1 looks up MainActivity. A missing entry parses as false, and then
        // no guide is drawn.
        boolean needGuide = Boolean.parseBoolean((String) map.get(this.getClass().getName().split("\\$")[0]));
        if (needGuide){
            generateGuide();
        }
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

    //重置为默认配置，使字体大小不随系统设置变化
    @Override
    public Resources getResources() {
        // This runs on every getResources call, so each resource lookup first reapplies the
        // default configuration with the current display metrics.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /*
        在做应用的时候，总会遇到网络异常导致获取数据失败，本方法是为给出各种情况的交互效果
        提供一个方便的方法，直接调用就能处理相关数据异常情况的Ui表现
         */
    @Override
    public void loading(ViewGroup container , int loading , int recovery) {
        if(ili==null){
            ili = new ILoadingImpl(this);
        }
        // The same ILoadingImpl instance serves loading, failed and success, so all three act on
        // state it already holds.
        ili.loading(container, loading, recovery);
    }

    //调用loading失败后的part
    @Override
    public void failed(ViewGroup container , int loading , int recovery){
        if(ili==null){
            ili = new ILoadingImpl(this);
        }
        ili.failed(container, loading, recovery);
    }

    //调用loading成功后的part
    @Override
    public void success(ViewGroup container , int loading , int recovery){
        if(ili==null){
            ili = new ILoadingImpl(this);
        }
        ili.success(container, loading, recovery);
    }

    //loading操作点击部分
    @Override
    public void retry() {

    }
}
