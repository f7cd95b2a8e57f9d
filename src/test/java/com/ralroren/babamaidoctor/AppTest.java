package com.ralroren.babamaidoctor;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import launcher.Host;
import launcher.HostRunner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Base of the tests that run the app's jobs against the backend stand-in, which starts once per JVM. */
@RunWith(HostRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    /** Starts the app as the launcher does and runs it through the splash. */
    protected static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Host.run(3500);
        return Host.next();
    }

    /** On the login screen: types the phone and password, presses login, and returns the next screen. */
    protected static Activity logIn(Activity login, String phone, String password) {
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        Host.run(1500);
        return Host.next();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.run(100);
    }
}
