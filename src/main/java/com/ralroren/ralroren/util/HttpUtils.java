/*
 * Wraps AsyncHttpClient form POSTs for the app, building a fresh client with no retries for each
 * request. post reports to a screen held by weak reference and drives that screen's loading
 * indicator. plainPost and momentPlainPost report to an HttpCallBack after reading the body's
 * status with Utils.getM. buildParams turns the same kind of map into name-value pairs.
 */
package com.ralroren.ralroren.util;

import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseNetworkInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {

	private static AsyncHttpClient client;
	
	/**
	 * Each call makes a new client with a 20-second timeout and zero retries, so a request fails
	 * after one attempt.
	 */
	private static AsyncHttpClient getClient(){
		AsyncHttpClient client = new AsyncHttpClient();
		//设置连接超时
		client.setTimeout(20000);
		client.setMaxRetriesAndTimeout(0, 20000);
		return client;
	}
	
	/**
	 * Same as getClient, but the timeout in milliseconds comes from the caller.
	 */
	private static AsyncHttpClient getMomentClient(final int timeout){
		AsyncHttpClient momentClient = new AsyncHttpClient();
		momentClient.setTimeout(timeout);
		momentClient.setMaxRetriesAndTimeout(0, timeout);
		return momentClient;
	}
	
	/**
	 * The weak reference lets the screen be collected while the request runs; each callback then
	 * logs and drops the result. type and clazz are handed back to the receiver unchanged along
	 * with the result.
	 */
	public static void post(final String url, Map<String, String> mParam,final WeakReference<BaseNetworkInterface> baseNetworkInterface,
			final boolean needProgressBar,final int type,final Class clazz){
		final RequestParams params = new RequestParams(mParam);
		getClient().post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				BaseNetworkInterface network = baseNetworkInterface.get();
				if(needProgressBar){
					if(network != null){
						network.showLoading();
					}else{
						ULog.e("HttpUtils -- onStart", "请求实体已被回收");
					}
				}
			}
			@Override
			public void onFailure(int code, Header[] header, byte[] arg2,
					Throwable arg3) {
				ULog.e("HttpUtils--post", "请求失败code = " + code + "\nurl:" + url + "\n参数:" + String.valueOf(params));
				BaseNetworkInterface network = baseNetworkInterface.get();
				if (network != null) {
					// A failure is reported with a null result and the request type.
					network.dispatchFailureError(null,type);
				} else {
					ULog.e("HttpUtils -- onFailure", "请求实体已被回收");
				}
			}
			@Override
			public void onSuccess(int code, Header[] header, byte[] data) {
				// A null body becomes the empty string, which is still dispatched below.
				String result = data == null ? "" : new String(data);
				BaseNetworkInterface network = baseNetworkInterface.get();
				ULog.i("HttpUtils--post", "请求成功code = " + code + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n返回结果:" + result);
				// With an empty body the loading indicator is hidden here before dispatch;
				// otherwise needProgressBar is passed on to dispatchCallBack.
				if(Utils.isEmpty(result)){
					if(needProgressBar){
						if(network != null){
							network.hideLoading();
						}else{
							ULog.e("HttpUtils -- onSuccess", "请求实体已被回收");
						}
					}	
				}
				if (network != null) {
					network.dispatchCallBack(result, clazz, type, needProgressBar);
				} else {
					ULog.e("HttpUtils -- onSuccess", "请求实体已被回收");
				}
			}
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				Toast.makeText(RalroRenApplication.getInstance(), "重试次数+" + retryNo + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n",Toast.LENGTH_SHORT).show();
			}
		});
	}
		
	/**
	 * obj is echoed back as the first callback argument. Status 1 from Utils.getM calls
	 * httpFinished(obj, result), any other status calls abNormal(obj, result, m), and an HTTP
	 * failure calls abNormal(obj, body, code). A success with an empty body calls nothing.
	 */
	public static void plainPost(final String url, Map<String,String> mParam, final HttpCallBack callBack,final Object obj){
		final RequestParams params = new RequestParams(mParam);
		
		getClient().post(url , params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(int code, Header[] header, byte[] data,Throwable throwable) {
				ULog.e("HttpUtils--plainPost", "请求失败code = " + code + "\nThrowable:" + throwable.getMessage() + "\nurl:" + url + "\n参数:" + String.valueOf(params));
				String result = "";
				if(data != null){
					result = new String(data);
				}
				if(callBack != null){
					callBack.abNormal(obj,result,code);
				}
			}
			@Override
			public void onSuccess(int code, Header[] header, byte[] data) {
				String result = data == null ? "" : new String(data);
				ULog.i("HttpUtils--plainPost", "请求成功code = " + code + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n返回结果:" + result);
				if(!Utils.isEmpty(result)){
					int m = Utils.getM(result);
					if(callBack != null){
						if(m == 1){
							callBack.httpFinished(obj, result);
						}else{
							callBack.abNormal(obj, result,m);
						}	
					}
				}
			}
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				Toast.makeText(RalroRenApplication.getInstance(), "重试次数+" + retryNo + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n",Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Uses a 1000 ms timeout by default.
	 */
	public static void momentPlainPost(final String url, Map<String,String> mParam, final HttpCallBack callBack,final Object obj,boolean isMoment,final int type){
		momentPlainPost(url,mParam,callBack,obj,isMoment,type,1000);
	}

	/**
	 * Keeps the same callback contract as plainPost, on a client with the given timeout.
	 */
	public static void momentPlainPost(final String url, Map<String,String> mParam, final HttpCallBack callBack,final Object obj, boolean isMoment, final int type, final int timeout) {
		final RequestParams params = new RequestParams(mParam);

		getMomentClient(timeout).post(url , params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(int code, Header[] header, byte[] data,Throwable throwable) {
				ULog.e("HttpUtils--momentPlainPost", "请求失败code = " + code + "\nThrowable:" + throwable.getMessage() + "\nurl:" + url + "\n参数:" + String.valueOf(params));
				String result = "";
				if(data != null){
					result = new String(data);
				}
				if(callBack != null){
					callBack.abNormal(obj,result,code);
				}
			}
			@Override
			public void onSuccess(int code, Header[] header, byte[] data) {
				String result = new String(data);
				ULog.i("HttpUtils--momentPlainPost", "请求成功code = " + code + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n返回结果:" + result);
				if(!Utils.isEmpty(result)){
					int m = Utils.getM(result);
					if(callBack != null){
						if(m == 1){
							callBack.httpFinished(obj, result);
						}else{
							callBack.abNormal(obj, result,m);
						}
					}
				}
			}
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				Toast.makeText(RalroRenApplication.getInstance(), "重试次数+" + retryNo + "\nurl:" + url + "\n参数:" + String.valueOf(params) + "\n",Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * One form field per map entry, for PlainNetWorkAsyncTask's UrlEncodedFormEntity.
	 */
	public static List<BasicNameValuePair> buildParams(Map<String, String> mParam) {
		// An empty map gives an empty list.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : mParam.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}

	/**
	 * Arguments arrive as varargs. Index 0 is the caller's obj and index 1 the body string; on
	 * abNormal, index 2 is either the HTTP code or the getM status.
	 */
	public interface HttpCallBack{
		public void httpFinished(Object... mParams);
		public void abNormal(Object... mParams);
	}
	
}
