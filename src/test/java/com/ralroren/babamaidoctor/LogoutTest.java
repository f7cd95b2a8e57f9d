/*
 * Logs in, opens settings from the me tab's top-bar button and quits, then checks the logout on
 * both sides. The login screen starts and the tab and settings screens finish. The local token is
 * blanked, the server invalidates it and drops the doctor's device mapping, and the socket service
 * is started again with isReg false.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeSettingActivity;
import com.ralroren.ralroren.service.SocketService;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class LogoutTest extends AppTest {

    @Test
    public void logOutFromTheSettingsShowsTheLoginScreen() {
        FragmentTabActivity tabs = (FragmentTabActivity) logIn(launch(), "13800000001", "pass1001");
        String token = token();
        assertFalse(StubServer.deviceIdsOf("d1001").isEmpty());

        click(tabs, R.id.tab_me);
        shownTab(tabs).getView().findViewById(R.id.topbar_share).performClick();
        Activity settings = Host.next();
        assertTrue(String.valueOf(settings), settings instanceof MeSettingActivity);
        // Without this call, getNextStartedService below would return a start queued at login
        // instead of the one made by logging out.
        startedServices(); // drops the starts of the login
        click(settings, R.id.setting_quit);

        assertTrue(nextActivity() instanceof LoginActivity);
        assertTrue(tabs.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals("", token());
        assertFalse("loginout", StubServer.isTokenValid(token));
        assertTrue("cancelmapping", StubServer.deviceIdsOf("d1001").isEmpty());
        Intent socket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), socket.getComponent().getClassName());
        // The default is true, so a missing extra fails the check too.
        assertFalse(socket.getBooleanExtra("isReg", true));
    }
}
