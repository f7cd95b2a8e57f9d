package com.ralroren.ralroren.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registers a screen for its unread counts. The counts themselves are kept in FileStorage by
 * whoever receives the news (e.g. "incomeUnRead"); a screen is told to re-read them through its
 * own unread action, Utils.getActionsByClass(its class name), that is the class name plus
 * ".unread".
 */
public class UnReadCountUtils {

    /**
     * Registers receiver for the given actions and for clazz's own unread action, then sends
     * intent (action Constants.UNREAD, "com.ralroren.unread", with the screen's class in the
     * extra "class"). UnReadCountReceiver answers it with the screen's unread action, so the
     * screen reads its stored counts at once and again whenever that action is sent.
     */
    public static void onResume(LocalBroadcastManager lbm, Intent intent, BroadcastReceiver receiver,
            String[] actions, Class<?> clazz) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        String unReadAction = Utils.getActionsByClass(clazz.getName());
        // Classes missing from Utils.UnReadCountActions have no unread action.
        if (unReadAction != null) {
            filter.addAction(unReadAction);
        }
        lbm.registerReceiver(receiver, filter);
        lbm.sendBroadcast(intent);
    }

    /**
     * Unregisters the receiver registered by onResume; broadcasts sent after this are missed.
     */
    public static void onPaused(LocalBroadcastManager lbm, BroadcastReceiver receiver, Class<?> clazz) {
        lbm.unregisterReceiver(receiver);
        ULog.e("UnReadCountUtils", clazz.getSimpleName() + "不再接收未读数广播");
    }
}
