package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.ralroren.service.SocketService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;

import launcher.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.Pushes;

/** Base of the tests of what the server pushes, and what the app shows and opens. */
public abstract class PushTest extends AppTest {

    /** Logs in from the launcher and runs the socket service until the server has the doctor's channel. */
    protected Activity logInOnline(String phone, String password, String did) {
        Activity tabs = logIn(launch(), phone, password);
        runService(SocketService.class);
        assertTrue(runUntil(() -> Pushes.isOnline(did), 30000));
        return tabs;
    }

    /** Hands the push service messages the server holds for this device to the app, as the SDK does. */
    protected static int deliverPushes() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> messages = Pushes.takeMessages(UmengRegistrar.getRegistrationId(app));
        for (String message : messages) {
            assertTrue(PushAgent.deliverMessage(app, message));
        }
        Host.run(200);
        return messages.size();
    }

    protected static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps a notification in the status bar: its content intent is sent. */
    protected static void tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        Host.run(1500);
    }

    /** The app's record of a notification (by its simplified notifyId, the server's key), or null. */
    protected static NotificationRecorder recorder(String key) {
        List<NotificationRecorder> rows = new DbHelper<NotificationRecorder>()
                .queryForEq(NotificationRecorder.class, "notifyId", key);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The number a tab shows, "" when its badge is hidden. */
    protected static String badge(Activity tabs, int id) {
        TextView num = (TextView) tabs.findViewById(id);
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
    }
}
