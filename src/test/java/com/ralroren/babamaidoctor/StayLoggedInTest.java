/*
 * Checks what a relaunch does with a saved login. With a valid token, the launch intent shows the
 * splash for more than 2.5 s and then opens the tab screen; the old token no longer passes the
 * server's check and the new one maps to d1001. If the server revoked the token, the launch lands
 * on the login screen and the saved token becomes "".
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class StayLoggedInTest extends AppTest {

    @Test
    public void aSavedLoginOpensTheTabScreenAfterTheSplash() {
        logIn(launch(), "13800000001", "pass1001");
        String token = token();

        Application app = RuntimeEnvironment.getApplication();
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Host.run(2500);
        // At 2500 ms nothing has been started yet, so the splash is still waiting; nextActivity
        // then moves on to the tab screen.
        assertNull("the splash waits 3 s", shadowOf(app).peekNextStartedActivity());
        Activity next = nextActivity();
        assertTrue(String.valueOf(next), next instanceof FragmentTabActivity);
        assertFalse("updtoken replaced the token", StubServer.isTokenValid(token));
        assertEquals("d1001", StubServer.didOfToken(token()));
    }

    @Test
    public void aTokenTheServerForgotLeadsToTheLoginScreen() {
        logIn(launch(), "13800000001", "pass1001");
        StubServer.revokeToken(token());

        Activity next = launch();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        assertEquals("", token());
    }
}
