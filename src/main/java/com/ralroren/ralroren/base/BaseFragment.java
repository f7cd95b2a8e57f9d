/*
 * Gives fragments the same request-and-reply plumbing as the activity bases, but builds and shows
 * its dialogs through getActivity(). Requests post through HttpUtils with a weak reference to the
 * fragment. Replies enter dispatchCallBack or dispatchFailureError and go on to the
 * onSuccessResponse hooks, ParamsUtils.needLogin, the Umeng update check or onMInvalidate. The
 * fragment must be attached when initLoadProgressDialog first runs, and the dialog is dismissed in
 * onDestroyView. Unlike the activity bases, this class does not register with RalroRenApplication.
 */
package com.ralroren.ralroren.base;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Handler;
import android.os.Message;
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
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment<T extends JSONBaseEntity> extends Fragment implements BaseInterface,BaseNetworkInterface<T>,View.OnClickListener,GuideInterface{
    /**
     * Null until initHandler runs; messages go to this fragment's handleMessage(Message).
     */
    public Handler mfHandler;
    private Dialog loadingDialog;
    /**
     * The field initializer runs at construction, so RalroRenApplication.getInstance() must already
     * be available when any fragment is created.
     */
    protected LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());


    @Override
    public void initView() {}

    @Override
	public void initView(View contentView,LayoutInflater inflater) {}
	
	public void pressEvent(int id){}
	
	@Override
	public void onClick(View v) {
		// Only the view id reaches pressEvent, so subclasses tell clicked views apart by id.
		int id = v.getId();
		pressEvent(id);
	}

    public void sign(Map<String, String> p){
    }

    @Override
    public void socketRequest(String serialNo){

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

    @Override
    public void request(String url,Map p,Class<? extends T> clazz,int key){
        // The first argument also passes through Utils.packageUrl; the "d" payload is parsed into
        // clazz.
        this.request(Utils.packageUrl(url), p, true,clazz,key);
    }

    @Override
    public void requestNoProcessBar(String url,Map p,Class<? extends T> clazz,int key){
        this.requestNoProcessBar(Utils.packageUrl(url), p, true,clazz,key);
    }

    public void requestNoProcessBar(String url,Map p,boolean errorEnable,int key){
        // Passes false as the flag. Only a weak reference to the fragment reaches HttpUtils.
        HttpUtils.post(url, p, new WeakReference<>(this), false, key,null);
    }

    public void request(String url,Map p,boolean errorEnable,int key){
        HttpUtils.post(url, p, new WeakReference<>(this), true,key,null);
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
    public void onSuccessResponseNoProcessBar(T t,int key){};

    @Override
    public void onMInvalidate(int m,int key){
    	hideLoading();
    	// Checks getActivity() first because a detached fragment has no activity to host the
    	// dialog.
    	if(getActivity()!=null&&!getActivity().isFinishing()){
    		AlertDialogUtils.showDialog(getActivity(),Utils.getErrorMsg(m));
    	}
    }

    @Override
    public void initLoadProgressDialog() {
        if (loadingDialog == null) {
            // Uses getActivity() as the context, so the fragment must be attached when this first
            // runs; later calls reuse the dialog already built.
            loadingDialog = new Dialog(getActivity(),R.style.load_dialog);
            loadingDialog.setContentView(R.layout.progressbar_layout);
            loadingDialog.setCancelable(false);
        }
    }
    @Override
    public void showLoading() {
        // Unlike the activity bases, this checks isShowing and does not check whether the activity
        // is finishing.
        if (loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }
    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // The dialog is tied to the host activity's window, so it is dismissed with the view; the
        // field keeps the same Dialog, and a later view reuses it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

	public void initHandler() {
		if(mfHandler == null){
			// The no-argument Handler binds to the calling thread's Looper, so call this on the
			// main thread; later calls keep the first instance.
			mfHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					BaseFragment.this.handleMessage(msg);
				}
				
			};
		}
	}
	@Override
	public void generateGuide() {}

	@Override
	public void afterGuide() {}

    public void dispatchCallBack(String data,Class<? extends T> clazz,int key,boolean needProgressBar){
        // Positive codes are success, -40 prompts login, Constants.FORCEUPDATE starts the update,
        // and every other code reaches onMInvalidate.
        int m = Utils.getM(data);
        if(m > 0){
            String d = null;
            try {
                // If "d" is missing or data is not JSON, the exception is printed, d stays null,
                // and the hooks receive null.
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
            // needLogin receives the fragment itself rather than its activity, and the token
            // message is logged through ULog.
            ParamsUtils.needLogin(this);
            ULog.e("dispatchCallBack", "token不可用");
        }else if (m == Constants.FORCEUPDATE) {//版本更新
            // Hides the dialog only when this request asked for the bar, then sets the
            // forced-update flag and starts the Umeng check.
            if (needProgressBar){
                hideLoading();
            }
            UpdateUtils.isForceUpdate = true;
            UmengUpdateAgent.update(RalroRenApplication.getInstance());
        }else{
            onMInvalidate(m,key);
        }
    }

    public void handleMessage(Message msg) {}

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
}
