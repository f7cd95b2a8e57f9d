/*
 * Handles Umeng push messages. The JSON body is parsed into a UMessage, and the simplified
 * notifyId is looked up in the NotificationRecorder table so that a push already recorded is
 * dropped. New pushes are recorded first. Then a SocketEntity is built from the "d", "funId" and
 * "notifyId" extras and the message text, title and ticker. Doctor notices are stored locally, and
 * the entity is handed to SocketUtils to show the notification. Any exception along the way is
 * logged and the push is abandoned.
 */
package com.ralroren.babamaidoctor.services;

import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.enums.SocketDisplayBarId;
import com.ralroren.ralroren.util.SocketUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.google.gson.Gson;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    protected void onMessage(final Context context, final Intent messageIntent) {
        // The base class runs its own handling first; the custom processing below comes after it.
        super.onMessage(context, messageIntent);
        try {
            // 取得消息体
            String message = messageIntent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));

            ULog.e(TAG, "message=" + message);    //消息体
            ULog.e(TAG, "custom=" + msg.custom);    //自定义消息的内容
            // The app-specific data comes from the extras map: "notifyId" for deduplication,
            // "funId" as a number and "d" as a JSON SocketInfo.
            String notifyId = msg.extra.get("notifyId");
            String funId = msg.extra.get("funId");

            boolean isNotificationSended = isNotificationSended(Utils.simplifyNotifyId(notifyId));
            if (isNotificationSended) {
                ULog.e(TAG, "onMessage--此通知已经发过了");
                return;
            }

            // The record is written before the payload is parsed, so a push that fails later, for
            // example with a non-numeric funId, still counts as sent and is skipped if it arrives
            // again. It is kept under the simplified notifyId, as the socket path and
            // NotificationUtils use it.
            saveNotification(Utils.simplifyNotifyId(notifyId), message);

            Gson gson = new Gson();
            // Text, title and ticker from the push overwrite whatever the "d" payload set for
            // those fields.
            SocketInfo socketInfo = gson.fromJson(msg.extra.get("d"), SocketInfo.class);
            socketInfo.setContent(msg.text);
            socketInfo.setTitle(msg.title);
            socketInfo.setTicker(msg.ticker);

            SocketEntity socketEntity = new SocketEntity();
            // A missing or non-numeric funId throws here and is caught below, after the record has
            // already been saved.
            socketEntity.setFunId(Integer.parseInt(funId));
            socketEntity.setNotifyId(notifyId);
            socketEntity.setD(socketInfo);

            //缓存所有信息
            cacheInfo(socketEntity);

            // Reached only after the push has been recorded and the cache step has completed
            // without throwing.
            SocketUtils.generateNotifications(socketEntity, false);

        } catch (Exception e) {
            // Every failure ends here, so a bad payload produces one log line and no notification.
            ULog.e(TAG, e.getMessage());
        }


    }

    /**
     * Only the notice display bar is stored locally; every other display bar id falls through to
     * default and is left alone.
     */
    private void cacheInfo(SocketEntity socketEntity) {
        SocketInfo socketInfo = socketEntity.getD();

        int displayBarId = socketInfo.getDisplayBarId();

        // If the enum lookup returned null, the switch would throw a NullPointerException, which
        // onMessage's catch logs.
        switch (SocketDisplayBarId.getSocketDisplayBarId(displayBarId)) {

            case DOCTOR_DISPLAYBAR_NOTICE:
                Log.e("PUSH",
                        "Title:" + socketInfo.getTitle()
                                + "\nContent"
                                + socketInfo.getContent()
                                + "\nNotifyId"
                                + socketInfo.getNotifyId());

                // Deduplicates on the notifyId inside the "d" payload after simplification, not on
                // the push extra, so one notice is stored at most once.
                if (!DbUtils.isDoctorNoticeExists(Utils.simplifyNotifyId(socketInfo.getNotifyId()))) {
                    DbUtils.saveDoctorNotice(socketInfo);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when at least one NotificationRecorder row has an exactly equal "notifyId"
     * column.
     */
    public boolean isNotificationSended(String notifyId) {
        DbHelper<NotificationRecorder> db = new DbHelper<>();
        List<NotificationRecorder> list = db.queryForEq(NotificationRecorder.class, "notifyId", notifyId);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the raw message body with the current time in milliseconds; callers pass the
     * simplified id so isNotificationSended finds it later.
     */
    public void saveNotification(String notifyId, String notifyBody) {
        DbHelper<NotificationRecorder> db = new DbHelper<>();
        NotificationRecorder notificationRecorder = new NotificationRecorder();
        notificationRecorder.setNotifyId(notifyId);
        notificationRecorder.setNotifyBody(notifyBody);
        notificationRecorder.setCreateTime(System.currentTimeMillis());
        db.create(notificationRecorder);
        ULog.e("patientApplication--saveNotification", "notifyId ： " + notifyId + "保存通知完成");

    }

}
