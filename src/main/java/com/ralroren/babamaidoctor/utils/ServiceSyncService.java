/*
 * Pulls the signed-in doctor's conversation records from the server on a background worker thread
 * and caches them locally. onHandleIntent checks that a token and the stored doctor profile exist.
 * syncIMData then asks getDoctorOrderIdlist for the ids the server lists, minus those already
 * stored, and passes them to getDoctorOrderInfo in batches of 20. Each batch saves one
 * SubjectIndex per returned item and fetches any referenced case record not yet stored. All
 * requests use SyncHttpClient, so each call blocks until its handler has run, which is what lets
 * results be collected in local variables and returned.
 */
package com.ralroren.babamaidoctor.utils;

import android.app.IntentService;
import android.content.Intent;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.CacheSubjectEntity;
import com.ralroren.babamaidoctor.bean.CacheSubjectInfo;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.SubjectIdCacheEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSyncService extends IntentService {

    /**
     * The string names the worker thread IntentService creates, and intents are handled one at a
     * time on that thread.
     */
    public ServiceSyncService() {
        super("IMSyncService--thread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DoctorUserInfo currentUserInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        String token = FileStorage.getInstance().getValue("token");
        // Both are needed: the token goes into every request and the profile's did is written into
        // each saved record, so a missing one ends the sync before any request.
        if (Utils.isEmpty(token) || currentUserInfo == null) {
            System.out.println("IMSyncService token为空，或者没有查询到登录用户信息，取消同步");
            return;
        }

        syncIMData(currentUserInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ServiceSyncService-----onDestroy()");
    }

    private void syncIMData(DoctorUserInfo currentUserInfo) {
        long start = System.currentTimeMillis();

        // An empty list comes back when the request fails or the response is rejected, and then
        // the loop below runs zero times.
        List<String> type_ids = getDoctorOrderIdlist();

        // Batches hold at most 20 ids; with 45 ids the sublists are [0,20), [20,40) and [40,45),
        // the end index clamped to the list size.
        for (int i = 0; i < type_ids.size(); i += 20) {
            //返回的结果集是 左闭右开的[i, i+20)
            getDoctorOrderInfo(Utils.transfromListToStrs(type_ids.subList(i, (i + 20) > type_ids.size() ? type_ids.size() : i + 20)));
        }

        System.out.println("同步服务共耗时 : " + (System.currentTimeMillis() - start));
    }


    private List<String> getDoctorOrderIdlist() {
        final List<String> idList = new ArrayList<>();
        SyncHttpClient client = new SyncHttpClient();
        // No retries and a 20000 ms timeout, so a slow or failed request leaves the list empty
        // rather than being repeated.
        client.setMaxRetriesAndTimeout(0, 20000);
        Map<String, String> param = new HashMap<>();
        param.put("token", FileStorage.getInstance().getValue("token"));
        RequestParams requestParams = new RequestParams(PUtils.requestMapParam4Http(param));
        client.get(Utils.packageUrl(Common.DOCTORORDERIDLIST), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("getDoctorOrderIdlist--result: " + result);
                int m = Utils.getM(result);
                // A negative code from Utils.getM is treated as a server-side error, and idList
                // stays empty.
                if (m < 0) {
                    System.out.println("getDoctorOrderIdlist 同步接口发生错误 m = " + m);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String d = jsonObject.getString("d");

                    Gson gson = new Gson();
                    SubjectIdCacheEntity subjectIdCacheEntity = gson.fromJson(d, SubjectIdCacheEntity.class);

                    List<String> localIds = DbUtils.getMsgIdList();

                    // Ids returned by DbUtils.getMsgIdList are dropped so only the rest are
                    // fetched; for example, server [a,b,c] with local [b] leaves [a,c].
                    subjectIdCacheEntity.getList().removeAll(localIds);

                    idList.addAll(subjectIdCacheEntity.getList());
                    System.out.println("需要同步的orderids+" + String.valueOf(idList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        // The list is filled by the time this returns because SyncHttpClient runs the handler on
        // this thread before get returns.
        return idList;
    }

    private void getDoctorOrderInfo(String type_id) {
        SyncHttpClient client = new SyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 20000);
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", FileStorage.getInstance().getValue("token"));
        // type_id is the joined string of one batch of ids built by syncIMData.
        param.put("threadIds", type_id);
        RequestParams requestParams = new RequestParams(PUtils.requestMapParam4Http(param));
        client.get(Utils.packageUrl(Common.DOCTORORDERINFO), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DoctorUserInfo doctorUserInfo = XMLUtils.getCurrentDoctorUserInfo();

                String result = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Gson gson = new Gson();
                    CacheSubjectEntity cacheSubjectEntity = gson.fromJson(jsonObject.getString("d"), CacheSubjectEntity.class);
                    for (CacheSubjectInfo cacheSubjectInfo : cacheSubjectEntity.getList()) {

                        SubjectIndex subjectIndex = new SubjectIndex(cacheSubjectInfo);
                        // Each record is tagged with the current doctor's did before it is saved.
                        subjectIndex.setDid(doctorUserInfo.getDid());
                        DbUtils.saveSubjectIndex(subjectIndex);
                        System.out.println("getDoctorReplyInfo--缓存了一个subjectIndex" + cacheSubjectInfo.getSubjectId());

                        // A case is fetched only when the index names one and none is stored under
                        // that id. The same client is passed, so the fetch also runs synchronously
                        // inside this callback. Its own try keeps one failed case from stopping
                        // the loop over the remaining items.
                        if (!Utils.isEmpty(subjectIndex.getMedicalId()) && !DbUtils.isCaseExists(subjectIndex.getMedicalId())) {
                            try {
                                CaseInfo caseInfo = DbUtils.saveCaseInfo(client, subjectIndex.getMedicalId());
                                if (caseInfo != null) {
                                    subjectIndex.setSymptom(caseInfo.getSymptom());
                                    DbUtils.updateSubjectIndex(subjectIndex);
                                    System.out.println("病历获取成功，medicalId = " + subjectIndex.getMedicalId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("病历获取失败，medicalId = " + subjectIndex.getMedicalId());
                            }
                        }

                        // The previous case is fetched and stored the same way, but nothing from
                        // it is copied into the index, so no update follows.
                        if (!Utils.isEmpty(subjectIndex.getLastMedicalId()) && !DbUtils.isCaseExists(subjectIndex.getLastMedicalId())) {
                            try {
                                DbUtils.saveCaseInfo(client, subjectIndex.getLastMedicalId());
                                System.out.println("上次病历病历获取成功，medicalId = " + subjectIndex.getLastMedicalId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("上次病历获取失败，medicalId = " + subjectIndex.getLastMedicalId());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
