package com.ralroren.ralroren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralroren.ralroren.base.RalroRenApplication;

/**
 * Posts and clears the app's status bar notifications.
 */
public class NotificationsUtils {

    /**
     * Posts one notification. A later one with the same notifyId replaces it.
     *
     * @param ongoing    true keeps it in the bar until the app cancels it
     * @param autoCancel true removes it when the user taps it
     * @param pendingIntent what a tap sends
     */
    public static void makeNotification(String title, String content, String ticker, int icon,
            boolean ongoing, boolean autoCancel, Context context, int notifyId, PendingIntent pendingIntent) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();
        getManager(context).notify(notifyId, notification);
    }

    /**
     * Clears every notification the app has posted.
     */
    public static void cancelAll() {
        getManager(RalroRenApplication.getInstance()).cancelAll();
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
