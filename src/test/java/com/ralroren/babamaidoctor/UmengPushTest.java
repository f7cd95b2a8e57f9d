/*
 * Checks notices sent by the push service. A notice posted on the stub server is taken from the
 * queue for this device's registration id and handed to PushAgent.deliverMessage; the notice is
 * stored as a DoctorNotice row, its recorder keeps the raw message and one notification shows its
 * title. Delivering the same message again shows nothing. In the second test, tapping the
 * notification marks the recorder read and opens DoctorNoticeActivity. When the socket comes up
 * later, a newer notice leaves the server's unconfirmed list while the tapped notice's key stays
 * on it.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.msg.activity.DoctorNoticeActivity;
import com.ralroren.ralroren.service.SocketService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Collections;
import java.util.List;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Pushes;

/** The push service's messages reach the app through services.MyPushIntentService. */
public class UmengPushTest extends PushTest {

    @Test
    public void aPushedNoticeIsKeptAndShownOnce() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        leave(tabs);
        String key = Pushes.postNotice("五一停诊安排", "5月1日至3日门诊暂停，线上问诊照常。").get("d1001");
        // Exactly one message is queued for this device, so messages.get(0) is the posted notice.
        List<String> messages = Pushes.takeMessages(UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
        assertEquals(1, messages.size());
        assertTrue(PushAgent.deliverMessage(RuntimeEnvironment.getApplication(), messages.get(0)));
        Host.run(200);

        DoctorNotice notice = new DbHelper<DoctorNotice>().queryForEq(DoctorNotice.class, "notifyId", key).get(0);
        assertEquals("5月1日至3日门诊暂停，线上问诊照常。", notice.getJsonValue("content"));
        // The recorder keyed by the notice id keeps the message text exactly as delivered.
        assertEquals(messages.get(0), recorder(key).getNotifyBody());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("五一停诊安排", shadowOf(shown).getContentTitle().toString());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancelAll();
        // After all notifications are cleared, the same message is accepted again but shows no
        // notification.
        assertTrue(PushAgent.deliverMessage(RuntimeEnvironment.getApplication(), messages.get(0)));
        Host.run(200);
        assertEquals("the same push again shows nothing", 0, notifications().size());
    }

    @Test
    public void aTappedPushIsReadSoTheSocketDropsItsCopy() throws Exception {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        leave(tabs);
        String key = Pushes.postNotice("五一停诊安排", "5月1日至3日门诊暂停，线上问诊照常。").get("d1001");
        // deliverPushes reports one delivered message, so the first notification belongs to this
        // notice.
        assertEquals(1, deliverPushes());
        tap(notifications().getAllNotifications().get(0));
        assertTrue(recorder(key).isRead());
        assertTrue(Host.next() instanceof DoctorNoticeActivity);

        // the socket comes up later: the server sends it what it has not had confirmed, in order
        runService(SocketService.class);
        // The newer notice is posted only after the socket service starts, and it must leave the
        // unconfirmed list within 30 s.
        String next = Pushes.postNotice("端午出诊安排", "6月2日上午门诊照常。").get("d1001");
        assertTrue(runUntil(() -> !Pushes.unconfirmed("d1001").contains(next), 30000));
        assertEquals(Collections.singletonList(key), Pushes.unconfirmed("d1001"));
    }
}
