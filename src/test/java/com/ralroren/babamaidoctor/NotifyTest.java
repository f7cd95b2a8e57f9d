/*
 * Checks the notifications raised for pushes while the app is in the background, and what a tap on
 * each starts. Each test logs in, leaves the app and has the stub server produce a message, a new
 * order, a notice or an interview reply. It then waits for the notification and taps it.
 * Notifications are looked up by the kind numbers below, so several can be told apart.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Patients;
import stubserver.Pushes;

/** A push while the app is in the background is shown, and a tap opens its screen. */
public class NotifyTest extends PushTest {

    /** SocketUtils.generateNotifications' number for each kind. */
    private static final int IM = 65525;
    /**
     * Each kind has its own number, so an order and a notice shown together are separate
     * notifications.
     */
    private static final int ORDER = 65529;
    private static final int NOTICE = 65533;

    @Test
    public void aMessageInTheBackgroundIsShownAndOpensItsConversation() throws Exception {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        String subjectId = Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        leave(tabs);
        Patients.sendMessage(subjectId, "医生您好，这两天晚上也胀");
        // Waits up to 10 s for the message notification; its title is the patient's name and its
        // text is the message.
        assertTrue(runUntil(() -> notifications().getNotification(IM) != null, 10000));
        Notification shown = notifications().getNotification(IM);
        assertEquals("李安和", shadowOf(shown).getContentTitle().toString());
        assertEquals("医生您好，这两天晚上也胀", shadowOf(shown).getContentText().toString());

        // The push at index 1 of d1001's keys is the one the tap must mark as read.
        String key = Pushes.keys("d1001").get(1);
        // The tap waits until the order's subject index exists in the local database.
        assertTrue(runUntil(() -> DbUtils.isSubjectIndexExists(subjectId), 10000));
        tap(shown);
        assertTrue(recorder(key).isRead());
        // the conversation screen is asked for (not started here: its recorder needs a native encoder)
        Intent im = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), im.getComponent().getClassName());
        assertEquals(subjectId, im.getStringExtra("sessionId"));
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        leave(tabs);
        String subjectId = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        Pushes.postNotice("五一停诊安排", "5月1日至3日门诊暂停，线上问诊照常。");
        // The paid order and the notice each raise one notification, so two are expected.
        assertTrue(runUntil(() -> notifications().size() == 2, 10000));
        assertEquals("新订单", shadowOf(notifications().getNotification(ORDER)).getContentTitle().toString());
        assertEquals("五一停诊安排", shadowOf(notifications().getNotification(NOTICE)).getContentTitle().toString());

        tap(notifications().getNotification(ORDER));
        // Tapping the order notification opens the order screen with the order's subject id as
        // jiahaoId.
        Activity order = Host.next();
        assertTrue(String.valueOf(order), order instanceof CaseShouZhenActivity);
        assertEquals(subjectId, order.getIntent().getStringExtra("jiahaoId"));
    }

    @Test
    public void aTapAfterTheAppIsClosedOpensTheInterviewThreadItSaves() throws Exception {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        // The tab screen is finished before leaving, so the tap has to start the app again.
        tabs.finish();
        leave(tabs);
        String subjectId = Patients.openInterview("d1001", "术后康复随访");
        Patients.replyInterview(subjectId, "u2003", "孩子这周咳嗽好多了");
        // deliverPushes returns how many pushes were delivered, and exactly one reply is expected.
        assertEquals(1, deliverPushes());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("约访回复", shadowOf(shown).getContentTitle().toString());

        tap(shown);
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        // By the time a start is pending, the thread's messages are stored locally under its
        // subject id.
        assertNotNull(DbUtils.getPublishMessageList(subjectId));
        // the tab screen under the thread, so that Back leads into the app
        Activity thread = Host.next();
        assertTrue(String.valueOf(thread), thread instanceof InterviewDetailActivity);
        assertTrue(Host.next() instanceof FragmentTabActivity);
        assertEquals(subjectId, thread.getIntent().getStringExtra("subjectId"));
        // The reply box is shown, and Back finishes the thread screen.
        assertTrue(thread.findViewById(R.id.input).isShown());
        thread.onBackPressed();
        assertTrue(thread.isFinishing());
    }
}
