/*
 * Tests that the push socket connects, registers, reconnects and closes as the doctor's login
 * state changes. Each test reaches the tabs screen first, either by logging in or from a saved
 * login, and then runs SocketService itself. Because the socket works asynchronously, each test
 * polls the stub push server with runUntil until the doctor's id shows online or offline. It then
 * checks the device id, the token renewal and the online and offline broadcasts.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.ui.me.activity.MeSettingActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Pushes;
import stubserver.StubServer;

/** The app keeps its push socket registered while a doctor is logged in. */
public class ConnectTest extends AppTest {

    @Test
    public void logInConnectsTheSocketAndRegistersTheDoctor() {
        // logIn returns the screen it ends on, so landing on the tabs screen means the credentials
        // were accepted.
        assertTrue(logIn(launch(), "13800000001", "pass1001") instanceof FragmentTabActivity);
        runService(SocketService.class);
        // runUntil keeps the app running until the condition holds or 30 s pass, because the
        // connect and register steps happen in the background.
        assertTrue(runUntil(() -> Pushes.isOnline("d1001"), 30000));
        // The push server must record the same device id that the app computes with
        // Utils.getCustomUUID.
        assertEquals(Utils.getCustomUUID(), Pushes.socketDeviceId("d1001"));
        assertTrue(broadcastSent(Constants.SOCKET_ONLINE_ACTION));
    }

    @Test
    public void aSavedLoginConnectsAtStartWithItsRenewedToken() {
        // A token taken straight from the stub server stands for a login kept from an earlier run,
        // with no login screen involved.
        String saved = StubServer.login("13800000002", "pass1002");
        FileStorage.getInstance().saveValue("token", saved);
        // The stub's doctor info goes through JSON to become the app's DoctorUserInfo type before
        // it is stored.
        FileStorage.getInstance().saveObjectValue("doctorInfo",
                new Gson().fromJson(new Gson().toJson(StubServer.doctorInfo("d1002")), DoctorUserInfo.class));
        // With a token and doctor info saved, launching skips the login screen.
        assertTrue(launch() instanceof FragmentTabActivity);
        runService(SocketService.class);
        assertTrue(runUntil(() -> Pushes.isOnline("d1002"), 30000));
        // The saved token no longer passes, so the app swapped it at start for a renewed one; the
        // token it now holds still belongs to d1002.
        assertFalse(StubServer.isTokenValid(saved));
        assertEquals("d1002", StubServer.didOfToken(token()));
    }

    @Test
    public void aDroppedConnectionIsMadeAgain() {
        logIn(launch(), "13800000001", "pass1001");
        runService(SocketService.class);
        assertTrue(runUntil(() -> Pushes.isOnline("d1001"), 30000));

        // The stub cuts the socket from the server side; the app has to notice this by itself and
        // broadcast that it is offline.
        Pushes.dropConnection("d1001");
        assertTrue(runUntil(() -> broadcastSent(Constants.SOCKET_OFFLINE_ACTION), 10000));
        assertFalse(Pushes.isOnline("d1001"));
        // the first retry comes Constants.SOCKETRETRYBASE (4 s) after the drop
        assertTrue(runUntil(() -> Pushes.isOnline("d1001"), 60000));
    }

    @Test
    public void logOutClosesTheSocketAndStopsTheService() {
        logIn(launch(), "13800000001", "pass1001");
        runService(SocketService.class);
        assertTrue(runUntil(() -> Pushes.isOnline("d1001"), 30000));

        // The logout button sits on the settings screen, opened here directly rather than through
        // the tabs.
        Activity settings = startScreen(MeSettingActivity.class);
        click(settings, R.id.setting_quit);
        // Logging out asks for a new screen; the wait ends once one is queued, before Host.next
        // takes it.
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        assertTrue(Host.next() instanceof LoginActivity);
        // Running the service again after logout must not leave it running.
        runService(SocketService.class);
        assertFalse(running(SocketService.class));
        assertTrue(runUntil(() -> !Pushes.isOnline("d1001"), 10000));
    }

    /** Whether the app has sent a (global) broadcast of that action since it started. */
    private static boolean broadcastSent(String action) {
        // getBroadcastIntents holds every broadcast sent through the application, so a match on
        // the action alone passes however often it was sent; with none sent, the result is false.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
