package com.ralroren.ralroren.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;

/**
 * Registered for Constants.UNREAD ("com.ralroren.unread") on the local broadcast manager. The
 * intent names a screen's class in the extra "class"; the receiver sends that screen's own unread
 * action (Utils.getActionsByClass) with the same extras, and the screen then reads its counts.
 */
public class UnReadCountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> clazz = (Class<?>) intent.getSerializableExtra("class");
        if (clazz == null) {
            return;
        }
        String action = Utils.getActionsByClass(clazz.getName());
        if (action == null) {
            ULog.e("UnReadCountReceiver", clazz.getName() + "没有未读数广播");
            return;
        }
        Intent unRead = new Intent(action);
        unRead.putExtras(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(unRead);
    }
}
