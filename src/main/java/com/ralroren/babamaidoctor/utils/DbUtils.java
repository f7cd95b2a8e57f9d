/*
 * Static helpers that keep the app's local tables of notices, follow-up question notices,
 * conversation indexes, chat records, cases, patient lists, message threads and doctor role info,
 * and fill several of them from the server. Reads and writes go through one shared DbHelper per
 * entity type held in static fields. Some queries are written as raw SQL strings and mapped back
 * from String arrays by column position. Many reads are scoped to the logged-in doctor's did,
 * taken from XMLUtils or from the "doctorInfo" object in FileStorage. The fetch-and-store methods
 * post the stored token to an endpoint, read the reply's "d" field with Gson, write rows, then
 * report through one of the nested listener interfaces; the SyncHttpClient variants do the same
 * work on the calling thread.
 */
package com.ralroren.babamaidoctor.utils;

import android.os.AsyncTask;

import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.CacheMsgInfo;
import com.ralroren.babamaidoctor.bean.CacheMsgInfoEntity;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.bean.MessageIdCacheEntity;
import com.ralroren.babamaidoctor.bean.PublishMessageListEntity;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.WendaAskAgain;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class DbUtils {

    /**
     * One shared helper per entity type; the methods below read and write through these, except
     * saveIM, which builds its own DbHelper<IMRecord> instance.
     */
    public static DbHelper<SubjectIndex> subjectIndexDB = new DbHelper<>();
    public static DbHelper<CaseInfo> caseInfoDB = new DbHelper<>();
    public static DbHelper<PatientList> PatientListDb = new DbHelper<>();
    public static DbHelper<PublishMessageList> PublishMessageListDb = new DbHelper<>();
    public static DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<DoctorFunInfo>();
    public static DbHelper<IMRecord> iMRecordDB = new DbHelper<IMRecord>();
    public static DbHelper<DoctorNotice> doctorNoticeDB = new DbHelper<DoctorNotice>();
    public static DbHelper<WendaAskAgain> wendaAskAgainDB = new DbHelper<WendaAskAgain>();

    /**
     * 判断一条提醒记录是否存在
     *
     * @param notifyId 通知的id号
     */
    public static boolean isDoctorNoticeExists(String notifyId) {
        // Existence is matched on notifyId alone, across the rows of every did.
        Map<String, Object> where = new HashMap<>();
        where.put("notifyId", notifyId);
        return doctorNoticeDB.exists(DoctorNotice.class, where);
    }

    /**
     * 保存一条提醒记录
     */
    public static DoctorNotice saveDoctorNotice(SocketInfo socketInfo) {
        // The notice is built from the socket message; did is set only when a doctor is logged in,
        // so notices received while logged out are stored without one.
        DoctorNotice doctorNotice = new DoctorNotice(socketInfo);
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        if (userInfo != null) {
            doctorNotice.setDid(userInfo.getDid());
        }
        doctorNoticeDB.create(doctorNotice);
        return doctorNotice;
    }

    /**
     * 获取提醒记录
     *
     * @return List<DoctorNotice>
     */
    public static List<DoctorNotice> getDoctorNoticeList() {
        //先清理过期记录，再按创建时间倒序查询
        clearDoctorNotice();
        // Rows with an empty did come first, then the logged-in doctor's rows are appended; each
        // part is newest first, but the merged list is not re-sorted as a whole.
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        //获取did="" 的所有消息
        List<DoctorNotice> list1 = doctorNoticeDB.queryForAll(DoctorNotice.class, "createTime", false, "did", "");
        if (userInfo != null) {
            //获取当前登录用户did的消息
            List<DoctorNotice> list2 = doctorNoticeDB.queryForAll(DoctorNotice.class, "createTime", false, "did", userInfo.getDid());
            //合并两个list
            list1.addAll(list2);
        }
        // With no doctor logged in, only the empty-did rows are returned.
        return list1;
    }


    /**
     * 获取提醒记录(分页)
     *
     * @param pageNo   当前页码
     * @param pageSize 每页条数
     */
    public static List<DoctorNotice> getDoctorNoticeList(int pageNo, int pageSize) {
        // pageNo counts from zero because the offset is pageSize * pageNo; pageNo 2 with pageSize
        // 20 skips 40 rows and returns rows 41 to 60, newest first.
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        List<DoctorNotice> doctorNoticeList = new ArrayList<>();
        List<String[]> list;
        if (userInfo != null) {
            // Rows carrying the current did and rows with no did are selected together and sorted
            // as one list by createTime.
            list = doctorNoticeDB.originalSQL(DoctorNotice.class, "select notifyId,notifyBody,did,createTime,receiveTime,isRead from doctor_notice where did = '"
                    + userInfo.getDid() + "' or did IS NULL ORDER BY createTime DESC limit " + pageSize + " offset " + pageSize * pageNo);
        } else {
            //用户还没登录，直接查询最新的消息
            list = doctorNoticeDB.originalSQL(DoctorNotice.class, "select notifyId,notifyBody,did,createTime,receiveTime,isRead from doctor_notice where did IS NULL ORDER BY createTime DESC limit " + pageSize + " offset " + pageSize * pageNo);
        }
        // Each row arrives as strings in select order, so indices 0 to 5 are notifyId, notifyBody,
        // did, createTime, receiveTime, isRead; both times are parsed as long.
        for (String[] result : list) {
            DoctorNotice doctorNotice = new DoctorNotice();
            doctorNotice.setNotifyId(result[0]);
            doctorNotice.setNotifyBody(result[1]);
            doctorNotice.setDid(result[2]);
            doctorNotice.setCreateTime(Long.parseLong(result[3]));
            doctorNotice.setReceiveTime(Long.parseLong(result[4]));
            // Only the stored text "0" means unread; any other value, such as "1", marks the
            // notice read.
            doctorNotice.setRead(!"0".equals(result[5]));
            doctorNoticeList.add(doctorNotice);
        }
        return doctorNoticeList;
    }

    /**
     * 获取最新收到的消息
     */
    public static DoctorNotice getNewestDoctorNotice() {
        // Page 0 with size 1 becomes limit 1 offset 0, the single newest notice, or null when the
        // query returns no row.
        List<DoctorNotice> doctorNoticeList = getDoctorNoticeList(0, 1);
        return !doctorNoticeList.isEmpty() ? doctorNoticeList.get(0) : null;
    }

    /**
     * 三天之前的数据删除掉
     */
    public static void clearDoctorNotice() {
        // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days, which fits in int before being
        // widened to long.
        long clearTime = 3 * 24 * 60 * 60 * 1000;
        // Rows created before now minus three days are deleted; at now = 1,000,000,000,000 the
        // cutoff is 999,740,800,000.
        long time = System.currentTimeMillis() - clearTime;

        // The delete goes through originalSQL, the same entry point as the raw selects; its
        // returned list is ignored.
        doctorNoticeDB.originalSQL(DoctorNotice.class, "delete from doctor_notice where createTime < " + time);
    }

    /**
     * 判断一条追问加提醒记录是否存在
     *
     * @param notifyId 通知的id号
     */
    public static boolean isWendaAskAgainExists(String notifyId) {
        // Matched on notifyId alone, regardless of did.
        Map<String, Object> where = new HashMap<>();
        where.put("notifyId", notifyId);
        return wendaAskAgainDB.exists(WendaAskAgain.class, where);
    }

    /**
     * 存储接收到的问答追问的通知消息
     *
     * @return 刚存储的WendaAskAgain对象
     */
    public static WendaAskAgain saveWendaAskAgain(SocketInfo socketInfo) {
        // did is filled only when a doctor is logged in, and is set before create so the stored
        // row carries it.
        WendaAskAgain wendaAskAgain = new WendaAskAgain(socketInfo);
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        if (userInfo != null) {
            wendaAskAgain.setDid(userInfo.getDid());
        }
        wendaAskAgainDB.create(wendaAskAgain);
        return wendaAskAgain;
    }

    /**
     * 获取所有的问答追问通知列表
     *
     * @return 追问通知列表
     */
    public static List<WendaAskAgain> getWendaAskAgainList() {
        //先清理过期记录，再按创建时间倒序查询
        clearWendaAskAgain();
        // Returns null rather than an empty list when nobody is logged in;
        // getWendaAskAgainUnReadCount treats that as a count of 0.
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        if (userInfo == null) {
            return null;
        } else {
            // Only the current doctor's rows, newest first; rows saved without a did are not part
            // of this list.
            List<WendaAskAgain> list = wendaAskAgainDB.queryForAll(WendaAskAgain.class, "createTime", false, "did", userInfo.getDid());
            return list;
        }
    }

    /**
     * 获取所有的问答追问记录(分页)
     *
     * @param pageNo   当前页码
     * @param pageSize 每页条数
     */
    public static List<WendaAskAgain> getWendaAskAgainList(int pageNo, int pageSize) {
        // Same zero-based paging, did filter and column order as the paged notice query, on the
        // wenda_askagain table.
        DoctorUserInfo userInfo = XMLUtils.getCurrentDoctorUserInfo();
        List<WendaAskAgain> wendaAskAgainList = new ArrayList<>();
        List<String[]> list;
        if (userInfo != null) {
            list = wendaAskAgainDB.originalSQL(WendaAskAgain.class, "select notifyId,notifyBody,did,createTime,receiveTime,isRead from wenda_askagain where did = '"
                    + userInfo.getDid() + "' or did IS NULL ORDER BY createTime DESC limit " + pageSize + " offset " + pageSize * pageNo);
        } else {
            list = wendaAskAgainDB.originalSQL(WendaAskAgain.class, "select notifyId,notifyBody,did,createTime,receiveTime,isRead from wenda_askagain where did IS NULL ORDER BY createTime DESC limit " + pageSize + " offset " + pageSize * pageNo);
        }
        for (String[] result : list) {
            WendaAskAgain wendaAskAgain = new WendaAskAgain();
            wendaAskAgain.setNotifyId(result[0]);
            wendaAskAgain.setNotifyBody(result[1]);
            wendaAskAgain.setDid(result[2]);
            wendaAskAgain.setCreateTime(Long.parseLong(result[3]));
            wendaAskAgain.setReceiveTime(Long.parseLong(result[4]));
            // The text "0" is the only unread value.
            wendaAskAgain.setRead(!"0".equals(result[5]));
            wendaAskAgainList.add(wendaAskAgain);
        }
        return wendaAskAgainList;
    }

    /**
     * 删除数据库中的对象
     */
    public static int deleteWendaAskAgain(WendaAskAgain wendaAskAgain) {

        // The helper matches the row from the passed object; its int result is handed straight
        // back.
        return wendaAskAgainDB.remove(wendaAskAgain);
    }

    /**
     * 删除三天之前的数据（问答追问）
     */
    public static void clearWendaAskAgain() {
        // Same three-day cutoff, 259,200,000 ms, as the notice cleanup.
        long clearTime = 3 * 24 * 60 * 60 * 1000;
        long time = System.currentTimeMillis() - clearTime;

        wendaAskAgainDB.originalSQL(WendaAskAgain.class, "delete from wenda_askagain where createTime < " + time);
    }

    /**
     * 将该通知设置为已读
     *
     * @param notifyId 通知id
     */
    public static void setWendaAskAgainRead(String notifyId) {
        // The update runs only when a row for notifyId exists; if several rows share that
        // notifyId, only the first one returned is marked.
        if (isWendaAskAgainExists(notifyId)) {
            List<WendaAskAgain> list = wendaAskAgainDB.queryForEq(WendaAskAgain.class, "notifyId", notifyId);
            if (!list.isEmpty()) {
                WendaAskAgain wendaAskAgain = list.get(0);
                wendaAskAgain.setRead(true);
                // The fetched object is written back whole with isRead now true.
                wendaAskAgainDB.update(wendaAskAgain);
            }
        }
    }

    /**
     * 获取该追问通知是否已读
     *
     * @param notifyId 通知id
     * @return boolean
     */
    public static boolean getWendaAskAgainIsRead(String notifyId) {
        // Defaults to false, so an unknown notifyId reads as unread.
        boolean isRead = false;
        if (isWendaAskAgainExists(notifyId)) {
            List<WendaAskAgain> list = wendaAskAgainDB.queryForEq(WendaAskAgain.class, "notifyId", notifyId);
            if (!list.isEmpty()) {
                isRead = list.get(0).isRead();
            }
        }
        return isRead;
    }

    /**
     * 获取问答追问通知的未读数量
     */
    public static int getWendaAskAgainUnReadCount() {
        int unCount = 0;
        // Counting goes through getWendaAskAgainList, so each call also deletes rows older than
        // three days and sees only the logged-in doctor's rows; three rows with isRead false,
        // true, false give 2.
        List<WendaAskAgain> unreadcountList = getWendaAskAgainList();
        if (unreadcountList != null && unreadcountList.size() > 0) {
            for (int i = 0; i < unreadcountList.size(); i++) {
                if (!unreadcountList.get(i).isRead()) {
                    ++unCount;
                }
            }
        }
        return unCount;
    }

    /**
     * Matched on subjectId alone.
     */
    public static boolean isSubjectIndexExists(String subjectId) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("subjectId", subjectId);
        return subjectIndexDB.exists(SubjectIndex.class, where);
    }

    /**
     * First matching row, or null when none is stored.
     */
    public static SubjectIndex getSubjectIndex(String subjectId) {
        List<SubjectIndex> subjectIndexList = subjectIndexDB.queryForEq(SubjectIndex.class, "subjectId", subjectId);
        return !subjectIndexList.isEmpty() ? subjectIndexList.get(0) : null;
    }

    public static List<SubjectIndex> getSubjectIndexList() {
        // Doctor identity here comes from the "doctorInfo" object in FileStorage, and an empty
        // list is returned without it; false is the same ordering flag the notice queries pass for
        // newest first.
        DoctorUserInfo userInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        return userInfo != null ? subjectIndexDB.queryForEq(SubjectIndex.class, "did", userInfo.getDid(), "activityTime", false) : new ArrayList<SubjectIndex>();
    }

    /**
     * 获取SubjectIndex列表(分页)
     *
     * @param pageNo   当前页码
     * @param pageSize 每页条数
     */
    public static List<SubjectIndex> getSubjectIndexList(int pageNo, int pageSize) {
        DoctorUserInfo userInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        // The offset pageNo * pageSize is passed before the limit, so pageNo 1 with pageSize 10
        // starts at row 10.
        return userInfo != null ? subjectIndexDB.queryForEq(SubjectIndex.class, "did", userInfo.getDid(), "activityTime", pageNo * pageSize, pageSize, false) : new ArrayList<SubjectIndex>();
    }

    /**
     * Refreshes the preview for an incoming message and returns the updated index, or null with
     * nothing written when subjectId has no stored index.
     */
    public static SubjectIndex updateSubjectIndex(String subjectId, String msgType, String msg) {
        SubjectIndex subjectIndex = getSubjectIndex(subjectId);
        if (subjectIndex != null) {
            // Types "3" (the voice type that saveIM downloads) and "2" get fixed placeholder text;
            // any other type shows msg itself.
            if ("3".equals(msgType)) {
                subjectIndex.setActivityText("[语音]");
            } else if ("2".equals(msgType)) {
                subjectIndex.setActivityText("[图片]");
            } else {
                subjectIndex.setActivityText(msg);
            }
            subjectIndex.setActivityTime(System.currentTimeMillis());
            // numCount grows by one per call, so three calls for the same subject take it from 0
            // to 3.
            subjectIndex.setNumCount(subjectIndex.getNumCount() + 1);
            int result = subjectIndexDB.update(subjectIndex);
            // The update result is only logged; the returned object carries the new values either
            // way.
            ULog.e("updateSubjectIndex", result + "");
        }
        return subjectIndex;
    }

    public static int updateSubjectIndex(SubjectIndex subjectIndex) {
        // Passes the helper's update result straight back.
        return subjectIndexDB.update(subjectIndex);
    }

    public static void saveSubjectIndex(SubjectIndex subjectIndex) {
        // Plain insert with no existence check.
        subjectIndexDB.create(subjectIndex);
    }

    /**
     * Only subjectType "2" (inquiry) and "5" (follow-up) issue a request. Any other type returns
     * without calling the listener. failed() is called when the token is empty, no doctor info is
     * stored, or the response cannot be read.
     */
    public static void saveSubjectIndex(String subjectId, String subjectType, final SaveSubjectIndexListener listener) {
        String token = FileStorage.getInstance().getValue("token");
        // userInfo is final so both callbacks can stamp its did on the index built from the reply.
        final DoctorUserInfo userInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        if (!Utils.isEmpty(token) && userInfo != null) {
            if ("2".equals(subjectType)) {
                // 获取调理信息
                Map<String, String> map = new HashMap<>();
                // The request carries token, subjectId and did; the two branches differ only in
                // endpoint and in the bean the reply is read into.
                map.put("token", token);
                map.put("subjectId", subjectId);
                map.put("did", userInfo.getDid());
                HttpUtils.plainPost(Common.GETINQUIRINFOURL, PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {
                    @Override
                    public void httpFinished(Object... mParams) {
                        // 解析调理信息
                        Gson gson = new Gson();
                        // The second callback argument is taken as the reply text; the bean comes
                        // from d.obj, a string inside "d" that Gson parses.
                        String json = mParams[1].toString();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.failed();
                            return;
                        }
                        // A missing d or obj, or a malformed obj, is only printed here and leaves
                        // inquiryInfo null, which the check below turns into failed().
                        InquiryInfo inquiryInfo = null;
                        try {
                            inquiryInfo = gson.fromJson(jsonObject.getJSONObject("d").getString("obj"), InquiryInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (inquiryInfo == null) {
                            listener.failed();
                            return;
                        }
                        // 保存到数据库索引
                        SubjectIndex subjectIndex = new SubjectIndex(inquiryInfo);
                        // The did captured before the request is used, not one re-read when the
                        // reply arrives.
                        subjectIndex.setDid(userInfo.getDid());
                        // No existence check precedes this create; isSubjectIndexExists is the
                        // lookup for that.
                        DbUtils.subjectIndexDB.create(subjectIndex);

                        listener.success(subjectIndex);
                    }

                    @Override
                    public void abNormal(Object... mParams) {
                        // A transport failure is only logged; neither success nor failed reaches
                        // the listener on this path.
                        ULog.e("BroadcastReceiver", "获取调理信息失败");
                    }
                }, null);

            } else if ("5".equals(subjectType)) {
                // 获取复诊信息
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("subjectId", subjectId);
                map.put("did", userInfo.getDid());
                // Same flow as the inquiry branch, with the follow-up endpoint and SubsequentInfo.
                HttpUtils.plainPost(Common.GETSUBINFOURL, PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {
                    @Override
                    public void httpFinished(Object... mParams) {
                        //解析复诊信息
                        Gson gson = new Gson();
                        String json = mParams[1].toString();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.failed();
                            return;
                        }
                        SubsequentInfo subsequentInfo = null;
                        try {
                            subsequentInfo = gson.fromJson(jsonObject.getJSONObject("d").getString("obj"), SubsequentInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (subsequentInfo == null) {
                            listener.failed();
                            return;
                        }
                        // 保存复诊索引到数据库
                        SubjectIndex subjectIndex = new SubjectIndex(subsequentInfo);
                        subjectIndex.setDid(userInfo.getDid());
                        DbUtils.subjectIndexDB.create(subjectIndex);

                        listener.success(subjectIndex);
                    }

                    @Override
                    public void abNormal(Object... mParams) {
                        // As in the inquiry branch, the listener gets no call here.
                        ULog.e("BroadcastReceiver", "获取复诊信息失败");
                    }
                }, null);
            }
        } else {
            listener.failed();
        }
    }

    /**
     * Stores a received message (sendByMe false) under a fresh UUID, de-duplicated by messageId as
     * recordId, and passes subjectIndex back through the listener unchanged.
     */
    public static void saveIM(String subjectId, String msg, String messageId, String msgType, String msgLen, SubjectIndex subjectIndex,
                              final SaveIMIndexListener listener) {
        // This local helper shadows the static iMRecordDB for the rest of the method and its
        // AsyncTask.
        DbHelper<IMRecord> iMRecordDB = new DbHelper<IMRecord>();
        final IMRecord imRecord = new IMRecord();
        imRecord.setId(Utils.getUUID());
        imRecord.setSendByMe(false);
        imRecord.setTime(System.currentTimeMillis());
        imRecord.setRecordId(messageId);
        imRecord.setSubjectId(subjectId);
        imRecord.setMsgType(msgType);
        // A non-empty msgLen is parsed as int, so non-numeric text throws NumberFormatException;
        // empty stores 0.
        if (!Utils.isEmpty(msgLen)) {
            imRecord.setVoiceLength(Integer.parseInt(msgLen));
        } else {
            imRecord.setVoiceLength(0);
        }

        // 语音消息先下载音频文件再保存记录
        if ("3".equals(msgType)) {
            imRecord.setMsg(msg);
            final String finalMessageId = messageId;
            // The download runs in doInBackground off the main thread; storing and the listener
            // call happen in onPostExecute on the main thread.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... msg) {
                    // The returned file name only decides whether to store; an empty result stores
                    // nothing and calls no listener method.
                    String filename = Utils.downLoadVoiceFile(msg[0]);
                    return filename;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (!Utils.isEmpty(result)) {
                        Map<String, Object> wmap = new HashMap<String, Object>();
                        wmap.put("recordId", finalMessageId);
                        // createIfNotExists is matched on recordId, and success is reported only
                        // when it does not return -1.
                        if (iMRecordDB.createIfNotExists(imRecord, wmap) != -1) {
                            listener.success(imRecord, subjectIndex);
                            ULog.e("BroadcastReceiverCenter", "音频下载完毕，IM记录完成，recordId = " + finalMessageId);
                        }
                    }
                }
            }.execute(msg);

        } else {
            // Non-voice messages are stored at once on the calling thread with the same recordId
            // match.
            imRecord.setMsg(msg);
            Map<String, Object> wmap = new HashMap<String, Object>();
            wmap.put("recordId", messageId);
            if (iMRecordDB.createIfNotExists(imRecord, wmap) != -1) {
                listener.success(imRecord, subjectIndex);
                ULog.e("BroadcastReceiverCenter", "IM记录完成，recordId = " + messageId);
            }
        }
    }

    public static List<IMRecord> getIMRecord(String subjectId) {
        // One conversation's records by time, with true passed where the newest-first queries pass
        // false.
        return iMRecordDB.queryForAll(IMRecord.class, "time", true, "subjectId", subjectId);
    }

    /**
     * Two chained requests: first the ids of server-cached messages for the thread, then the
     * bodies of those missing locally. failed() comes only from JSON errors, and a transport
     * failure in either request calls nothing.
     */
    public static void getIMRecordId(final String subjectId, final SaveIMRecordListener listener) {

        //先get一波缓存消息id
        HashMap<String, String> map = new HashMap<>();
        map.put("threadId", subjectId);
        map.put("token", FileStorage.getInstance().getValue("token"));
        // Only page 1 of the cached id list is requested.
        map.put("currPage", "1");
        HttpUtils.plainPost(Utils.packageUrl(Common.CACHEMSGLISTURL), PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {

            @Override
            public void httpFinished(Object... mParams) {
                try {
                    Gson gson = new Gson();
                    // The "d" field is read as a string and parsed by Gson into the id list.
                    MessageIdCacheEntity messageIdCaseEntity = gson.fromJson(new JSONObject(mParams[1].toString()).getString("d"), MessageIdCacheEntity.class);
                    StringBuilder cacheMsgId = new StringBuilder();
                    for (int i = 0; i < messageIdCaseEntity.getList().size(); i++) {
                        String msgId = messageIdCaseEntity.getList().get(i);
                        // Each id is checked against the local records by recordId before it is
                        // taken.
                        if (!DbUtils.isIMRecordExist(msgId)) {
                            // Ids that are already stored locally are skipped. A comma goes
                            // before every id but the first taken, so [a, b, c] with c stored
                            // becomes "a,b".
                            if (cacheMsgId.length() > 0){
                                cacheMsgId.append(",");
                            }
                            cacheMsgId.append(msgId);

                        }
                    }
                    // An empty builder means no id was taken, which also covers an empty server
                    // list.
                    if (Utils.isEmpty(cacheMsgId.toString())){
                        listener.success(false);
                    }else{
                        //get消息内容api
                        Map<String, String> map = new HashMap<>();
                        map.put("token", FileStorage.getInstance().getValue("token"));
                        map.put("postIds", cacheMsgId.toString());
                        HttpUtils.plainPost(Utils.packageUrl(Common.CACHEMSGINFOTURL), PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {
                            @Override
                            public void httpFinished(Object... mParams) {
                                try {
                                    // The current doctor is read once and used in the background
                                    // loop to tell which messages the doctor sent.
                                    final DoctorUserInfo doctorUserInfo = XMLUtils.getCurrentDoctorUserInfo();
                                    Gson gson = new Gson();
                                    final CacheMsgInfoEntity cacheMsgInfoEntity = gson.fromJson(new JSONObject(mParams[1].toString()).getString("d"), CacheMsgInfoEntity.class);
                                    // Inserts run in doInBackground; success(true) comes from
                                    // onPostExecute after the whole list is processed, even if
                                    // every insert was skipped.
                                    new AsyncTask<List<CacheMsgInfo>, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(List<CacheMsgInfo>... params) {
                                            for (CacheMsgInfo cacheMsgInfo : params[0]) {
                                                HashMap<String, Object> where = new HashMap<>();
                                                where.put("recordId", cacheMsgInfo.getMsgId());
                                                // sendByMe is true when the sender id equals the
                                                // current did; messages from any other id are stored
                                                // as received.
                                                boolean sendByMe = cacheMsgInfo.getFromUserId().equals(doctorUserInfo.getDid());
                                                final IMRecord iMRecorde = new IMRecord(cacheMsgInfo, subjectId, sendByMe);
                                                // Matching on recordId keeps an id that is already
                                                // stored from being inserted again, even one saved
                                                // after the filter above ran.
                                                if (iMRecordDB.createIfNotExists(iMRecorde, where) != -1) {
                                                    ULog.e("InquiryActivity", "缓存了一个IM消息: " + iMRecorde.getRecordId());

                                                }
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);
                                            listener.success(true);
                                        }
                                    }.execute(cacheMsgInfoEntity.getList());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.failed();
                                }
                            }

                            @Override
                            public void abNormal(Object... mParams) {

                            }
                        }, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.failed();
                }
            }

            @Override
            public void abNormal(Object... mParams) {

            }
        }, null);
    }

    public static void saveIMRecord(IMRecord imRecord) {
        // Plain insert with no recordId check, unlike saveIM.
        iMRecordDB.create(imRecord);
    }

    public static boolean isIMRecordExist(String recordId) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("recordId", recordId);
        // Matched on recordId alone.
        return iMRecordDB.exists(IMRecord.class, where);
    }

    public static boolean isCaseExists(String medicalId) {
        HashMap<String, Object> where = new HashMap<>();
        where.put("tongue_medical_id", medicalId);
        return caseInfoDB.exists(CaseInfo.class, where);
    }

    public static CaseInfo getCaseInfo(String medicalId) {
        // First matching case, or null.
        List<CaseInfo> list = caseInfoDB.queryForEq(CaseInfo.class, "tongue_medical_id", medicalId);
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Fetches one case by medicalId and caches it; listener may be null, in which case the case is
     * only stored.
     */
    public static void saveCaseInfo(String medicalId, final SaveCaseInfoListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("medicalId", medicalId);
        HttpUtils.plainPost(PUtils.packageUrl(Common.MEDICAL), PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {
            @Override
            public void httpFinished(Object... mParams) {
                // 解析病历信息
                Gson gson = new Gson();
                String json = mParams[1].toString();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.failed();
                    }
                    return;
                }
                CaseInfo caseInfo = null;
                try {
                    // A missing or malformed d.obj is only printed and leaves caseInfo null, which
                    // the next check reports as failed().
                    caseInfo = gson.fromJson(jsonObject.getJSONObject("d").getString("obj"), CaseInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 存入本地数据库
                if (caseInfo == null) {
                    if (listener != null) {
                        listener.failed();
                    }
                    return;
                }
                // Only a case whose isValid is "1" is written, but success still receives any
                // parsed case, valid or not.
                if ("1".equals(caseInfo.getIsValid())){
                    DbUtils.caseInfoDB.create(caseInfo);
                }

                if (listener != null) {
                    listener.success(caseInfo);
                }
                ULog.e("saveCaseInfo", "保存病历信息caseId = " + medicalId);
            }

            @Override
            public void abNormal(Object... mParams) {

            }
        }, null);
    }

    /**
     * SyncHttpClient runs the request and its handler on the calling thread before get returns,
     * and the one-element array carries the handler's result out of the anonymous class. The
     * return is null on HTTP failure, on a negative Utils.getM result, or on a JSON error.
     */
    public static CaseInfo saveCaseInfo(SyncHttpClient client, String medicalId) throws Exception {

        final CaseInfo[] caseInfos = new CaseInfo[1];
        HashMap<String, String> map = new HashMap<>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("medicalId", medicalId);
        RequestParams requestParams = new RequestParams(PUtils.requestMapParam4Http(map));
        client.get(Utils.packageUrl(Common.MEDICAL), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                String result = new String(arg2);
                int m = Utils.getM(result);
                if (m < 0) {
                    System.out.println("同步病历接口发生错误 m = " + m);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        CaseInfo caseInfo = gson.fromJson(jsonObject.getJSONObject("d").getString("obj"), CaseInfo.class);
                        // This variant stores the case without looking at isValid.
                        DbUtils.caseInfoDB.create(caseInfo);
                        caseInfos[0] = caseInfo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return caseInfos[0];
    }

    public static void savePatientList(PatientList patientList) {
        // Plain insert with no uid check.
        PatientListDb.create(patientList);
    }

    public static boolean isPatientListExists(PatientList patientList) {
        Map<String, Object> wmap = new HashMap<String, Object>();
        // Existence is checked by uid only, not by did, so a uid stored under another doctor also
        // counts as present.
        wmap.put("uid", patientList.getUid());
        return PatientListDb.exists(PatientList.class, wmap);
    }

    public static List<PatientList> getPatientList() {
        // Identity comes from FileStorage's "doctorInfo"; without it an empty list is returned.
        DoctorUserInfo userInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        return userInfo != null ? PatientListDb.queryForEq(PatientList.class, "did", userInfo.getDid()) : new ArrayList<PatientList>();
    }

    public static boolean isPublishMessageListExists(String subjectId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Matched on subjectId alone.
        map.put("subjectId", subjectId);
        return PublishMessageListDb.exists(PublishMessageList.class, map);
    }

    /**
     * Expects a stored thread for subjectId (see isPublishMessageListExists); it moves activeTime
     * to now and adds one unread, so 2 becomes 3.
     */
    public static PublishMessageList updatePublishMessageList(String subjectId) {
        PublishMessageList piList = getPublishMessageList(subjectId);
        piList.setActiveTime(System.currentTimeMillis());
        piList.setUnReadCount(piList.getUnReadCount() + 1);
        PublishMessageListDb.update(piList);
        return piList;
    }

    public static int updatePublishMessageList(PublishMessageList publishMessageList) {
        return PublishMessageListDb.update(publishMessageList);
    }

    /**
     * threadIds is sent with the subjectId. Every returned thread is stored with activeTime set to
     * its createTime, and the last one stored goes to success.
     */
    public static void savePublishMessageList(String subjectId, final SavePublishMessageListener listener) {
        // 获取会话信息
        HashMap<String, String> map = new HashMap<>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("threadIds", subjectId);
        HttpUtils.plainPost(Utils.packageUrl(Common.INTERVIEWTHREADINFO), PUtils.requestMapParam4Http(map), new HttpUtils.HttpCallBack() {
            @Override
            public void httpFinished(Object... mParams) {
                PublishMessageList result = null;
                Gson gson = new Gson();
                try {
                    PublishMessageListEntity publishMessageListEntity = gson.fromJson(new JSONObject(mParams[1].toString()).getString("d"), PublishMessageListEntity.class);
                    for (PublishMessageList publishMessageList : publishMessageListEntity.getList()) {
                        publishMessageList.setActiveTime(publishMessageList.getCreateTime());
                        DbUtils.PublishMessageListDb.create(publishMessageList);
                        result = publishMessageList;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // success is always called, with null when the reply held no thread or could not
                // be read; failed() is not used here, and a transport failure calls nothing.
                listener.success(result);
            }

            @Override
            public void abNormal(Object... mParams) {

            }
        }, null);
    }

    public static void savePublishMessageList(PublishMessageList publishMessageList) {
        // Plain insert with no subjectId check.
        PublishMessageListDb.create(publishMessageList);
    }

    public static List<PublishMessageList> getPublishMessageLists(String did) {
        // The doctor's threads ordered by activeTime with the newest-first flag.
        return PublishMessageListDb.queryForEq(PublishMessageList.class, "did", did, "activeTime", false);
    }

    public static List<PublishMessageList> getPublishMessageLists(String did, int pageNo, int pageSize) {
        // Offset pageNo * pageSize, so pageNo 0 starts at the first thread.
        return PublishMessageListDb.queryForEq(PublishMessageList.class, "did", did, "activeTime", pageNo * pageSize, pageSize, false);
    }

    public static int getPublishMessageListsUnReadCount(String did) {
        long start = System.currentTimeMillis();
        // 转义单引号，防止SQL注入
        String safeDid = String.valueOf(did).replace("'", "''");
        List<String[]> result = PublishMessageListDb.originalSQL(PublishMessageList.class, "select sum(unReadCount) from publish_message_list where did = '" + safeDid + "'");
        int count = 0;
        // count stays 0 when no row comes back or the first cell of the sum is empty.
        if (!result.isEmpty() && !Utils.isEmpty(result.get(0)[0])) {
            ULog.e("DbUtils", "getPublishMessageListsUnReadCount --lasts " + (System.currentTimeMillis() - start));
            count = Integer.parseInt(result.get(0)[0]);
        }
        return count;
    }

    public static PublishMessageList getPublishMessageList(String subjectId) {
        List<PublishMessageList> list = PublishMessageListDb.queryForEq(PublishMessageList.class, "subjectId", subjectId);
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Synchronous thread fetch: runs on the calling thread, stores every returned thread with
     * activeTime equal to createTime, and returns nothing; errors are only printed.
     */
    public static void savePublishMessageList(SyncHttpClient client, String threadIds) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("threadIds", threadIds);
        RequestParams requestParams = new RequestParams(PUtils.requestMapParam4Http(map));
        client.get(Utils.packageUrl(Common.INTERVIEWTHREADINFO), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                String result = new String(arg2);
                int m = Utils.getM(result);
                // A negative Utils.getM result skips parsing and storing.
                if (m < 0) {
                    System.out.println("同步接口发生错误 m = " + m);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        PublishMessageListEntity publishMessageListEntity = gson.fromJson(jsonObject.getString("d"), PublishMessageListEntity.class);
                        for (PublishMessageList publishMessageList : publishMessageListEntity.getList()) {
                            publishMessageList.setActiveTime(publishMessageList.getCreateTime());
                            DbUtils.PublishMessageListDb.create(publishMessageList);
                            System.out.println("缓存了一个PublishMessageList " + publishMessageList.getSubjectId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取当前登录用户的DoctorFunInfo
     */
    public static DoctorFunInfo getCurrentLoginFunInfo() {
        // First DoctorFunInfo row whose did matches the logged-in doctor, or null when nobody is
        // logged in or no row matches.
        DoctorFunInfo result = null;
        // 获取当前登录医生的did
        DoctorUserInfo currentDoctorUserInfo = XMLUtils.getCurrentDoctorUserInfo();
        if (currentDoctorUserInfo == null) {
            ULog.e("getCurrentLoginFunInfo", "没有查询到当前登录的DoctorUserInfo");
            return null;
        }

        String currentLoginDid = currentDoctorUserInfo.getDid();

        List<DoctorFunInfo> list = doctorFunInfoDB.queryForEq(DoctorFunInfo.class, "did", currentLoginDid);
        if (list.size() == 0) {
            ULog.e("MyhospitalFragment", "没有查询到登录医生信息DoctorFunInfo");
        } else {
            result = list.get(0);
        }
        return result;
    }

    /**
     * 获取老师列表
     */
    public static List<DoctorFunInfo> getTeacherList() {
        // Self comes first when role is "1", then one entry per non-empty did in the
        // comma-separated teachers field, in field order; "d1,,d2" yields d1 then d2.
        List<DoctorFunInfo> result = new ArrayList<>();

        // 获取当前登录的DoctorFunInfo
        DoctorFunInfo currentDoctorFunInfo = getCurrentLoginFunInfo();
        if (currentDoctorFunInfo != null) {
            // 角色为1时，把自己也加入列表
            if ("1".equals(currentDoctorFunInfo.getRole())) {
                result.add(currentDoctorFunInfo);
            }
            // 分割老师的did
            String teacherDids = currentDoctorFunInfo.getTeachers();
            // The escaped comma is the same regex as a plain comma; split drops trailing empty
            // parts and the loop skips inner ones.
            String[] teachers = teacherDids.split("\\,");

            // 逐个查询并加入列表
            for (String did : teachers) {
                // 如果为空就跳过
                if (Utils.isEmpty(did)) {
                    continue;
                }

                // Each teacher did must have a stored DoctorFunInfo row, since the first lookup
                // result is taken directly.
                DoctorFunInfo teacher = doctorFunInfoDB.queryForEq(DoctorFunInfo.class, "did", did).get(0);
                result.add(teacher);
            }

            // 返回数据
            return result;
        }

        return result;
    }

    /**
     * 获取老师列表，不包含自己
     */
    public static List<DoctorFunInfo> getTeacherListExcludeSelf() {
        // Same walk over the teachers field as getTeacherList, without adding the current doctor.
        List<DoctorFunInfo> result = new ArrayList<>();

        // 获取当前登录的DoctorFunInfo
        DoctorFunInfo currentDoctorFunInfo = getCurrentLoginFunInfo();
        if (currentDoctorFunInfo != null) {

            // 分割老师的did
            String teacherDids = currentDoctorFunInfo.getTeachers();
            String[] teachers = teacherDids.split("\\,");

            // 逐个查询并加入列表
            for (String did : teachers) {
                // 如果为空就跳过
                if (Utils.isEmpty(did)) {
                    continue;
                }

                // As above, each listed did needs a stored row.
                DoctorFunInfo teacher = doctorFunInfoDB.queryForEq(DoctorFunInfo.class, "did", did).get(0);
                result.add(teacher);
            }
            // 返回数据
            return result;
        }

        return result;
    }

    /**
     * 获取当前医生所有SubjectIndex的orderId列表
     */
    public static List<String> getMsgIdList() {
        // Needs a logged-in doctor, since its did is read without a null check.
        DoctorUserInfo doctorUserInfo = XMLUtils.getCurrentDoctorUserInfo();
        List<String> result = new ArrayList<>();
        // The single selected column is aliased result and read back as ss[0].
        List<String[]> list = subjectIndexDB.originalSQL(SubjectIndex.class, "select orderId as result from subject_index where did = '" + doctorUserInfo.getDid() + "'");
        for (String[] ss : list) {
            result.add(ss[0]);
        }
        return result;
    }

    /**
     * failed() is reached when no token or doctor info is stored, or the response cannot be read.
     */
    public interface SaveSubjectIndexListener {
        public void success(SubjectIndex subjectIndex);

        public void failed();
    }

    /**
     * saveIM reports only through success; no path there calls failed().
     */
    public interface SaveIMIndexListener {
        public void success(IMRecord imRecord, SubjectIndex subjectIndex);

        public void failed();
    }

    /**
     * success also receives cases that saveCaseInfo did not store because isValid was not "1".
     */
    public interface SaveCaseInfoListener {
        public void success(CaseInfo caseInfo);

        public void failed();
    }

    /**
     * savePublishMessageList(String, ...) calls only success, possibly with null.
     */
    public interface SavePublishMessageListener {
        public void success(PublishMessageList publishMessageList);

        public void failed();
    }

    /**
     * hasNewRecords is false when every cached id was already stored, true after the missing ones
     * were fetched and processed.
     */
    public interface SaveIMRecordListener {
        public void success(boolean hasNewRecords);

        public void failed();
    }
}
