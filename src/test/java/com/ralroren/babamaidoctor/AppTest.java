package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ralroren.ralroren.storage.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import launcher.Host;
import launcher.HostRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Base of the tests that run the app's jobs against the backend stand-in, which starts once per JVM. */
@RunWith(HostRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    private final Map<Class<?>, ServiceController<? extends Service>> services =
            new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
    private final Map<Class<?>, Integer> lastStartIds = new LinkedHashMap<Class<?>, Integer>();

    /**
     * Runs, as the system does, the starts of that service the app has asked for since the last
     * call (the starts of other services are dropped): one instance, created at its first start,
     * destroyed once it has stopped itself at its latest start. What still runs is destroyed after
     * the test.
     */
    protected void runService(Class<? extends Service> type) {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (!intent.getComponent().getClassName().equals(type.getName())) {
                continue;
            }
            destroyIfStopped(type);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
                lastStartIds.put(type, 0);
            }
            int startId = lastStartIds.get(type) + 1;
            lastStartIds.put(type, startId);
            service.withIntent(intent).startCommand(0, startId);
        }
        destroyIfStopped(type);
    }

    /** stopSelf(startId) stops a service only at its latest start, as on a device. */
    private void destroyIfStopped(Class<? extends Service> type) {
        ServiceController<? extends Service> service = services.get(type);
        if (service == null || !shadowOf(service.get()).isStoppedBySelf()) {
            return;
        }
        int stopId = shadowOf(service.get()).getStopSelfId();
        if (stopId <= 0 || stopId == lastStartIds.get(type)) {
            services.remove(type).destroy();
        }
    }

    /** Whether that service runs (it was started through runService and has not stopped). */
    protected boolean running(Class<? extends Service> type) {
        return services.containsKey(type);
    }

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Runs the main looper until the condition holds or the app time is up; whether it held. */
    protected static boolean runUntil(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            Host.run(100);
        }
        return condition.getAsBoolean();
    }

    /** The user leaves the app from that screen (the Home key): it is paused and stopped. */
    protected static void leave(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        Host.run(100);
    }

    /** Starts the app as the launcher does and runs it through the splash; returns the next screen. */
    protected static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextActivity();
    }

    /**
     * On the login screen: types the phone and password, presses login, and returns the next
     * screen once the login's requests are done (the push mapping is the last), or null when the
     * login ends in a dialog.
     */
    protected static Activity logIn(Activity login, String phone, String password) {
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        runUntil(() -> startedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
                20000);
        Activity next = Host.next();
        if (next != null) {
            runUntil(() -> StubServer.deviceIdOf(token()) != null, 10000);
        }
        return next;
    }

    /** Runs the app until it asks for a screen (20 s of app time at most), and starts that screen. */
    protected static Activity nextActivity() {
        runUntil(() -> startedActivity() != null, 20000);
        return Host.next();
    }

    private static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The token the app holds. */
    protected static String token() {
        return FileStorage.getInstance().getValue("token");
    }

    /** The class names of the services the app has started since the last call, in order. */
    protected static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The page of a tab screen's ViewPager that is on show (the one its adapter made visible). */
    protected static Fragment shownTab(FragmentActivity tabs) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().isShown()) {
                return fragment;
            }
        }
        return null;
    }

    /** Starts that screen with a plain intent, as its callers that put no extras do. */
    protected static Activity startScreen(Class<? extends Activity> screen) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.run(100);
    }

    /** Taps send with the picked picture gone: the failed upload is told, its loading hidden, the screen stays. */
    protected static void sendWithoutPicture(Activity screen, View send, File picture) {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(picture.delete());
        send.performClick();
        assertTrue(runUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNotSame("the loading was shown", before, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
