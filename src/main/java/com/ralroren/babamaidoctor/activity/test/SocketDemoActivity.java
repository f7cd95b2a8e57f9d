/*
 * Demo screen on the SocketActivity base, typed to JSONBaseEntity, that sets its layout and prints
 * connection state changes to standard output.
 */
package com.ralroren.babamaidoctor.activity.test;

import com.ralroren.ralroren.base.SocketActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

public class SocketDemoActivity extends SocketActivity<JSONBaseEntity>{

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_socket_demo);
    }

    @Override
    public void onLine() {
        super.onLine();
        System.out.println("onLine");
    }

    @Override
    public void offLine() {
        super.offLine();
        System.out.println("offLine");
    }

    @Override
    public void onReceiveMessage() {
        // Adds nothing to the base handling of received messages.
        super.onReceiveMessage();
    }
}
