package com.ralroren.babamaidoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.babamaidoctor.utils.NotificationUtils;
import com.google.gson.Gson;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String socketEntityStr = intent.getStringExtra("socketEntity");
        Gson gson = new Gson();
        SocketEntity socketEntity = gson.fromJson(socketEntityStr, SocketEntity.class);
        NotificationUtils.whenNotificationClick(socketEntity);
    }
    
}
