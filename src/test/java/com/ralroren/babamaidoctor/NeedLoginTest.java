package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralroren.babamaidoctor.activity.LoginActivity;


import org.junit.Test;

import stubserver.StubServer;

public class NeedLoginTest extends AppTest {

    @Test
    public void aMinus40ReplyOnALoggedInScreenOpensTheLoginScreen() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        StubServer.revokeToken(token());

        // the home tab's list, refreshed by a pull: its request gets -40
        pullDown(tabs.findViewById(R.id.fragment_inquiry_Listview));

        Activity login = nextActivity();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertEquals("com.ralroren.babamaidoctor.login", login.getIntent().getAction());
        assertEquals("", token());
    }

    /** Pulls a list down by 300 px in small moves and lets go, as a finger does to refresh it. */
    private static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int y = 80; y <= 350; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 350, 0));
    }
}
