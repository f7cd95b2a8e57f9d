/*
 * Serves as a base support-library Fragment that sends HTTP POSTs through HttpUtils. The raw reply
 * comes back in dispatchCallBack, which turns it into typed or string success callbacks, or error
 * dialogs, for subclasses to override. Each request hands HttpUtils a weak reference to the
 * fragment and a type code that returns unchanged in every callback, so one fragment can tell its
 * calls apart. A blocking loading dialog, a message Handler and a lazily built ILoadingImpl are
 * shared helpers. initLoadProgressDialog must run before showLoading or hideLoading does anything,
 * and initHandler must run before mfHandler is used.
 */
package com.ralroren.ralroren.base;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class BaseFragment4Support<T extends JSONBaseEntity> extends Fragment implements BaseInterface, BaseNetworkInterface<T>, ILoading, View.OnClickListener, GuideInterface {

    /**
     * Null until initHandler runs; once built it forwards every message to handleMessage on the
     * thread whose Looper was current when initHandler was called.
     */
    public Handler mfHandler;
    public Dialog loadingDialog;

    /**
     * Resolved when the fragment is constructed, so the application instance must already exist by
     * then.
     */
    protected LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

    @Override
    public void onClick(View view) {
        // Every click on a view that has this fragment as its listener is reduced to the view id
        // and passed to pressEvent, which subclasses override to branch on ids.
        int id = view.getId();
        pressEvent(id);
    }

    public void pressEvent(int id) {
    }

    public void initView(View convertView, LayoutInflater mInflater) {

    }


    public void initView() {

    }

    public void sign(Map<String, String> params) {

    }

    public void socketRequest(String msg) {

    }

    /**
     * The short forms wrap the path with Utils.packageUrl and call the full overloads with
     * errorEnable true. With no class given, the reply arrives as the raw d string.
     */
    public void request(final String url, final Map params, final int type) {
        request(Utils.packageUrl(url), params, true, type);
    }


    public void requestNoProcessBar(final String url, final Map params, final int type) {
        requestNoProcessBar(Utils.packageUrl(url), params, true, type);
    }

    public void request(final String url, final Map params, final Class<? extends T> cl, final int type) {
        request(Utils.packageUrl(url), params, true, cl, type);
    }


    public void requestNoProcessBar(final String url, final Map params, final Class<? extends T> cl, final int type) {
        requestNoProcessBar(Utils.packageUrl(url), params, true, cl, type);
    }

    public void requestNoProcessBar(final String url, final Map params, final boolean errorEnable, final int type) {
        // The fourth argument is false here and true in request, and that is what separates the
        // two families; errorEnable is not forwarded. The weak reference lets HttpUtils reach the
        // fragment without keeping it alive.
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), false, type, null);
    }

    public void request(final String url, final Map params, final boolean errorEnable, final int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), true, type, null);
    }

    public void request(final String url, final Map params, final boolean errorEnable, final Class<? extends T> cl, final int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), true, type, cl);
    }

    public void requestNoProcessBar(final String url, final Map params, final boolean errorEnable, final Class<? extends T> cl, final int type) {
        HttpUtils.post(url, params, new WeakReference<BaseNetworkInterface>(this), false, type, cl);
    }

    @Override
    public void onSuccessResponse(String json, int type) {

    }

    @Override
    public void onSuccessResponse(T t, int type) {

    }

    /**
     * Receives the parsed object only for requestNoProcessBar calls that passed a class. Requests
     * without a class still land in onSuccessResponse(String, int).
     */
    public void onSuccessResponseNoProcessBar(T t, int type) {
    }

    @Override
    public void onMInvalidate(int m, int type) {
        // The error dialog is only shown while an activity is attached and not finishing. Errors
        // that arrive after the screen closes just hide the loading dialog.
        hideLoading();
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            AlertDialogUtils.showDialog(this.getActivity(), Utils.getErrorMsg(m));
        }
    }

    /**
     * Needs an attached activity and builds the dialog only once. Back cannot cancel it, so it
     * stays up until hideLoading, onMInvalidate or onDestroyView dismisses it.
     */
    public void initLoadProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this.getActivity(), R.style.load_dialog);
            loadingDialog.setContentView(R.layout.progressbar_layout);
            loadingDialog.setCancelable(false);
        }
    }

    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog together with the view, so it is not left showing over a fragment
        // whose view is gone.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void initHandler() {
        if (mfHandler == null) {
            mfHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    BaseFragment4Support.this.handleMessage(msg);
                }
            };
        }
    }

    public void handleMessage(final Message msg) {


    }

    @Override
    public void dispatchCallBack(final String response, final Class<? extends T> cls, final int type, final boolean processBar) {
        // m above zero counts as success; zero and any negative value go to the error branch. On
        // success only the d field is used. If the reply isn't valid JSON or has no d, then d
        // stays null and is still passed on.
        final int m = Utils.getM(response);
        if (m > 0) {
            String d = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                d = jsonObject.getString("d");
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Example: a typed request with processBar true hides the dialog, Gson maps d into
            // cls, and onSuccessResponse(T, int) runs. Without a class, both branches deliver the
            // string form.
            if (processBar) {
                hideLoading();
                if (cls == null) {
                    onSuccessResponse(d, type);
                } else {
                    Gson gson = new Gson();
                    T t = gson.fromJson(d, cls);
                    onSuccessResponse(t, type);
                }
            } else {
                if (cls == null) {
                    onSuccessResponse(d, type);
                } else {
                    Gson gson = new Gson();
                    T t = gson.fromJson(d, cls);
                    onSuccessResponseNoProcessBar(t, type);
                }
            }
        } else {
            if (processBar) {
                hideLoading();
            }

            // -40 sends the user to login through ParamsUtils.needLogin and returns early, so no
            // error dialog is shown for it.
            if (m == -40) {
                ParamsUtils.needLogin(this);
                ULog.e("dispatchCallBack", "token不可用");
                return;
            }

            // The force-update code sets a global flag and starts the update agent instead of
            // reporting an error.
            if (m == Constants.FORCEUPDATE) {
                UpdateUtils.isForceUpdate = true;
                UmengUpdateAgent.update(RalroRenApplication.getInstance());
            } else {
                onMInvalidate(m, type);
            }
        }
    }

    @Override
    public void dispatchFailureError(Exception e, int type) {
        // Only an unknown host is reported as no connection. Every other exception, timeouts
        // included, becomes UNKNOWERROR. onMInvalidate also hides the loading dialog.
        if (e instanceof UnknownHostException) {
            onMInvalidate(Constants.NOCONNECTIONERROR, type);
        } else {
            onMInvalidate(Constants.UNKNOWERROR, type);
        }
    }

    @Override
    public void generateGuide() {

    }

    @Override
    public void afterGuide() {

    }

    private ILoading ili;

    @Override
    public void loading(ViewGroup viewGroup, int contentId, int loadingViewId) {
        // The helper is created on first use with this fragment as its target, so its retry button
        // calls this fragment's retry, which subclasses override to reissue their requests.
        if (ili == null) {
            ili = new ILoadingImpl(this);
        }
        ili.loading(viewGroup, contentId, loadingViewId);
    }

    @Override
    public void failed(ViewGroup viewGroup, int contentId, int loadingViewId) {
        if (ili == null) {
            ili = new ILoadingImpl(this);
        }
        ili.failed(viewGroup, contentId, loadingViewId);
    }

    @Override
    public void success(ViewGroup viewGroup, int contentId, int loadingViewId) {
        if (ili == null) {
            ili = new ILoadingImpl(this);
        }
        ili.success(viewGroup, contentId, loadingViewId);
    }


    @Override
    public void retry() {

    }
}
