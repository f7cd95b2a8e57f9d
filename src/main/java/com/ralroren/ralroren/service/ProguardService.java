/*
 * Android service that nothing can bind to, since onBind returns null; show only prints "show" to
 * standard output.
 */
package com.ralroren.ralroren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ProguardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void show(){
        System.out.println("show");
    }
}
