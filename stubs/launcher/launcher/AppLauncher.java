package launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command: starts the backend stand-in, then the app in Robolectric from its manifest's
 * launcher activity under its real Application, runs the main looper (through the splash), and
 * prints each activity that shows with its visible texts, writing a PNG of it under target/screens/.
 * -Dlauncher.seconds sets how long it runs (default 8).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        StubServer.ensureStarted();
        Result result = new JUnitCore().run(AppLauncher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Host.start(launch);
        int shown = 0;
        show(activity, ++shown);
        for (long t = 0; t < Long.getLong("launcher.seconds", 8) * 1000; t += 250) {
            Host.run(250);
            Activity next = Host.next();
            if (next != null) {
                activity = next;
                Host.run(250);
                show(activity, ++shown);
            }
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        File png = Host.screenshot(activity, new File("target/screens", n + "-" + name + ".png"));
        System.out.println("== " + name + "  " + Host.texts(activity.getWindow().getDecorView()) + "  -> " + png);
    }
}
