/*
 * Background HTTP POST that form-encodes one parameter map as UTF-8, sends it through the
 * application's shared HTTP client, and hands the body text to a callback on the UI thread.
 * doInBackground returns the body only for status 200, and an empty string for any other status or
 * caught I/O error. onPostExecute then calls httpFinished when Utils.getM gives 1 and abNormal
 * otherwise, passing the caller's obj first.
 */
package com.ralroren.ralroren.util;

import android.os.AsyncTask;

import com.ralroren.ralroren.base.RalroRenApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求线程类
 *
 */

class PlainNetWorkAsyncTask extends AsyncTask<Map<String,String>, Void, String>{
	private String url;
	private HttpUtils.HttpCallBack callBack;
	private Object obj;
	/**
	 * -1 selects the no-argument getMomentClient(); any other value is passed to
	 * getMomentClient(int). It is read only when isMoment is true.
	 */
	private int timeToWait;
	private boolean isMoment;


	public PlainNetWorkAsyncTask(String url,HttpUtils.HttpCallBack callBack,Object obj, boolean isMoment, int timeToWait){
		this.url = url;
		this.callBack = callBack;
		this.obj = obj;
		this.isMoment = isMoment;
		this.timeToWait = timeToWait;
	}
	
	@Override
	protected String doInBackground(Map<String,String>... params) {

		String result = "";

		HttpPost request = new HttpPost(url);
		BufferedReader reader = null;
		try {
			// Only the first map is sent; any further maps passed to execute are ignored.
			List<BasicNameValuePair> paras = HttpUtils.buildParams(params[0]);
			request.setEntity(new UrlEncodedFormEntity(paras, "UTF-8"));
			HttpResponse localHttpResponse ;
			if (!isMoment){
				localHttpResponse = RalroRenApplication.getInstance().getHttpClient().execute(request);
			}else{
				if (timeToWait == -1){
					localHttpResponse = RalroRenApplication.getInstance().getMomentClient().execute(request);
				}else{
					localHttpResponse = RalroRenApplication.getInstance().getMomentClient(timeToWait).execute(request);
				}
			}

			if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(
						localHttpResponse.getEntity().getContent(),"UTF-8"));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				// readLine drops line breaks, so a body of "ab\ncd" becomes "abcd".
				while ((line = reader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();
				ULog.e("HttpUtils", "url:" + url + "\n" + "参数:" + params[0]
						+ "\n" + "返回结果:" + result);
			} else {
				ULog.e("HttpUtils",
						"url:" + url + "\n" + "参数:" + params[0] + "\n"
								+ "返回结果:  " + "请求异常 responseCode = "
								+ localHttpResponse.getStatusLine().getStatusCode());
				if (localHttpResponse.getEntity() != null) {
					// Consuming the unread entity lets the shared client reuse the connection even
					// though the body is discarded.
					localHttpResponse.getEntity().consumeContent();
				}
			}
		} catch (UnsupportedEncodingException e) {
			ULog.e("HttpUtils", "" + e.getMessage());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			ULog.e("HttpUtils", "" + e.getMessage());
		} catch (IOException e) {
			ULog.e("HttpUtils", "" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Example: a failed request yields "" and goes straight to abNormal(obj, ""); a body for
		// which getM gives any value but 1 goes to abNormal with that body.
		if(!Utils.isEmpty(result)){
			int m = Utils.getM(result);
			if(callBack!=null){
				if(m == 1)
					callBack.httpFinished(obj,result);
				else
					callBack.abNormal(obj,result);
			}
			
		}else{
			if(callBack!=null){
				callBack.abNormal(obj,result);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
