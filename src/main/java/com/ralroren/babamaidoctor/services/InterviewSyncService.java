/*
 * Runs in the background to sync interview data for a list of ids passed in the "didList" extra,
 * but only when a token and a stored doctor profile exist. For each non-empty id it makes a
 * blocking HTTP GET for a list of subject ids. It then saves through DbUtils the ids not already
 * stored locally. Because the client is synchronous, every request and its callback finish before
 * the next id is handled. The single local "interview_update" broadcast is therefore sent only
 * after all ids have been processed.
 */
package com.ralroren.babamaidoctor.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.application.RalrorenDoctorApplication;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.PublishMessageListIdsEntity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewSyncService extends IntentService {



	/**
	 * Obtained from the application context when the service is constructed, so the update
	 * broadcast only reaches receivers in this process.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalrorenDoctorApplication.getInstance());

	


	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 */
	public InterviewSyncService() {
		// The string only names the worker thread that IntentService creates.
		super("IMSyncService--thread");
	}

	/**
	 * Called on the IntentService worker thread, one queued intent at a time, so blocking network
	 * calls here do not stall the UI.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// 获取用户信息和token值——用来判断用户是否登录 
		DoctorUserInfo currentUserInfo = FileStorage.getInstance().getObjectValue(
				"doctorInfo", DoctorUserInfo.class);
		// 2 判断token是非为空
		String token = FileStorage.getInstance().getValue("token");

		ArrayList<String> didList = intent.getStringArrayListExtra("didList");
		// 空判断
		if (Utils.isEmpty(token) || currentUserInfo == null) {
			System.out.println("InterviewSyncService token为空，或者没有查询到登录用户信息，取消同步");
			return;
		}

		syncInterviewData(currentUserInfo, didList);
	}

	private void syncInterviewData(DoctorUserInfo currentUserInfo, ArrayList<String> didList) {

		// Start time for the elapsed-milliseconds log printed after the broadcast.
		long start = System.currentTimeMillis();
        for (String did : didList) {
            // An empty id is skipped; the later ids are still synced.
            if (Utils.isEmpty(did)) {
                continue;
            }
            // A fresh holder is made for each id; its token is read again from FileStorage when
            // TransToMap runs.
            ParamsKeeperWithToken params = new ParamsKeeperWithToken();
            params.did= did;
            getInterViewIndex(params,currentUserInfo);

        }
        // Sent once, after every id has been tried, whether each request succeeded, failed or
        // returned an error code.
        sendUpdateBroadcast();
        System.out.println("同步InterView共耗时 : " + (System.currentTimeMillis() - start));
	}

	/**
	 * Static holder for the per-request "did"; TransToMap adds the current token and passes the
	 * map through PUtils.requestMapParam4Http.
	 */
	static class ParamsKeeperWithToken {

        private String did;

        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<>();
            map.put("token", FileStorage.getInstance().getValue("token"));
            map.put("did", did);
            return PUtils.requestMapParam4Http(map);
        }

    }



	private void getInterViewIndex(final ParamsKeeperWithToken params, final DoctorUserInfo currentUserInfo) {
		SyncHttpClient client = new SyncHttpClient();
		// Zero retries and a 20000 ms timeout, so a failing request costs at most one timeout
		// before the loop moves to the next id.
		client.setMaxRetriesAndTimeout(0, 20000);
		RequestParams requestParams = new RequestParams(params.TransToMap());
		final String url = Utils.packageUrl(Common.INTERVIEWTHREADIDLIST);
		// SyncHttpClient blocks here, so onSuccess or onFailure runs before get returns.
		client.get(url, requestParams, new AsyncHttpResponseHandler() {

			// Failures are ignored; the loop simply continues with the next id.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String result = new String(responseBody);
				int m = Utils.getM(result);

				// A negative value from Utils.getM is only logged; nothing is saved for this id.
				if (m < 0) {
					System.out.println("同步接口发生错误 m = " + m);
				} else {
					System.out.println("result : " + result);
					try {
						JSONObject json = new JSONObject(result);
						String d = json.getString("d");
						Gson gson = new Gson();
						PublishMessageListIdsEntity publishMessageListIdsEntity = gson.fromJson(d, PublishMessageListIdsEntity.class);

						// Collects the ids that are not yet stored, each followed by a comma; for
						// new ids "a" and "b" it holds "a,b,".
						StringBuilder idNeedSync = new StringBuilder();
						for (String subjectId : publishMessageListIdsEntity.getList()) {
							if (DbUtils.isPublishMessageListExists(subjectId)) {
								System.out.println("publishMessageList 已经存在" + subjectId);
							} else {
								idNeedSync.append(subjectId + ",");
							}
						}


						if (!Utils.isEmpty(idNeedSync.toString())) {
							try {
								// The trailing comma is cut off, so "a,b," becomes "a,b". A
								// failure here is logged and does not stop the other ids.
								DbUtils.savePublishMessageList(client, idNeedSync.toString().substring(0, idNeedSync.toString().length() - 1));
							} catch (Exception e) {
								System.out.println("获取subjectId = " + idNeedSync.toString() + "PublishMessageList失败  e" + e.getMessage());
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * Receivers must register for the "interview_update" action with the same
	 * LocalBroadcastManager.
	 */
	private void sendUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("interview_update");
		lbm.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("InterviewSyncService-----onDestroy()");
	}
}
