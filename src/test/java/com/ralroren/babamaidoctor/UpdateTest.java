/*
 * Checks the update paths against versions published on the stub version server. A forced version
 * stops login and opens ForceUpdateActivity, whose OK button installs the downloaded package and
 * whose exit button ends the process with status 0. A newer version checked from the settings is
 * offered in a dialog whose positive button installs it. A forced version found by a home-list
 * refresh opens the forced screen, and once the same version is republished as not forced it is
 * only suggested. UpdateActivity, started directly, dismisses, installs or exits. exitStatus
 * catches System.exit, pullToRefresh sends a drag, and assertInstalls reads the opened package.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeSettingActivity;
import com.ralroren.ralroren.util.ForceUpdateActivity;
import com.ralroren.ralroren.util.UpdateActivity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Versions;

/** The forced and the suggested update, through the update SDK stand-in. */
public class UpdateTest extends AppTest {

    @Test
    public void aForcedVersionOpensTheForcedUpdateWhoseButtonsInstallOrExit() throws Exception {
        Versions.publish("1.1", "修复随访消息的显示问题", true);
        Activity login = launch();
        Activity update = tryLogIn(login);
        assertTrue(String.valueOf(update), update instanceof ForceUpdateActivity);
        // The screen's first text holds the version, followed by the update log.
        assertTrue(Host.texts(update.getWindow().getDecorView()).get(0).contains("1.1\n\n更新内容：\n修复随访消息的显示问题"));
        // Login did not go through: there is either no token, or one the server does not know.
        assertTrue("not logged in", token() == null || StubServer.didOfToken(token()) == null);

        // OK finishes the screen; the install intent comes only after the download, so nextIntent
        // waits for it.
        click(update, R.id.umeng_update_id_ok);
        assertTrue(update.isFinishing());
        assertInstalls("1.1", nextIntent());

        update = tryLogIn(login);
        click(update, R.id.umeng_update_id_ok);
        // On the second OK the install intent is read at once, without nextIntent's wait.
        assertInstalls("1.1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity exiting = tryLogIn(login);
        // The exit button ends the process with status 0, and both the login and the forced screen
        // are finishing.
        assertEquals(0, exitStatus(() -> exiting.findViewById(R.id.umeng_update_id_exit).performClick()));
        assertTrue(login.isFinishing());
        assertTrue(exiting.isFinishing());
    }

    @Test
    public void aNewerVersionIsSuggestedAndAForcedOneIsForcedOnlyOnce() throws Exception {
        FragmentTabActivity tabs = (FragmentTabActivity) logIn(launch(), "13800000001", "pass1001");
        Activity settings = openSettings(tabs);
        click(settings, R.id.setting_version);
        // Before anything is published, the check reports that the app is up to date.
        assertTrue(runUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));

        Versions.publish("1.1", "新增随访提醒", false);
        // With 1.1 published as not forced, the dialog shows its update log, and the positive
        // button installs 1.1.
        AlertDialog prompt = checkVersion(settings);
        assertEquals("新增随访提醒", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstalls("1.1", nextIntent());
        settings.finish();

        Versions.publish("1.2", "安全更新", true);
        click(tabs, R.id.tab_home);
        // Publishing 1.2 as forced and refreshing the home list opens the forced screen without
        // any version check.
        pullToRefresh((XListView) shownTab(tabs).getView().findViewById(R.id.fragment_inquiry_Listview));
        Activity forced = nextActivity();
        assertTrue("the home list's reply is -9999: " + forced, forced instanceof ForceUpdateActivity);
        click(forced, R.id.umeng_update_id_ok);
        assertInstalls("1.2", nextIntent());

        // With 1.2 republished as not forced, the check only suggests it: its title names 1.2 and
        // no screen is started.
        Versions.publish("1.2", "安全更新", false);
        settings = openSettings(tabs);
        prompt = checkVersion(settings);
        assertTrue(shadowOf(prompt).getTitle().toString().contains("1.2"));
        assertNull("suggested, not forced", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theUpdateScreenDismissesExitsOrInstalls() throws Exception {
        Versions.publish("1.1", "优化问诊列表加载速度", false);
        // The update info is built by hand with the package address the server serves for 1.1.
        UpdateResponse info = new UpdateResponse();
        info.version = "1.1";
        info.updateLog = "优化问诊列表加载速度";
        info.path = Versions.packageUrl("1.1");

        // Not forced: the second button reads "下次再说" and only finishes the screen; the update
        // button finishes it and installs.
        Activity later = Host.start(updateIntent(info, false));
        assertEquals("优化问诊列表加载速度", ((TextView) later.findViewById(R.id.update_content)).getText().toString());
        assertEquals("下次再说", ((TextView) later.findViewById(R.id.next_time)).getText().toString());
        click(later, R.id.next_time);
        assertTrue(later.isFinishing());

        Activity install = Host.start(updateIntent(info, false));
        click(install, R.id.update);
        assertTrue(install.isFinishing());
        assertInstalls("1.1", nextIntent());

        // Forced: the same button reads "退出" and ends the process with status 0.
        Activity forced = Host.start(updateIntent(info, true));
        assertEquals("退出", ((TextView) forced.findViewById(R.id.next_time)).getText().toString());
        assertEquals(0, exitStatus(() -> forced.findViewById(R.id.next_time).performClick()));
        assertTrue(forced.isFinishing());
    }

    private static Intent updateIntent(UpdateResponse info, boolean force) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("updateInfo", info).putExtra("isForce", force);
    }

    /** Types the seeded login and presses login; the screen that opens (the login's reply is -9999). */
    private static Activity tryLogIn(Activity login) {
        // The server's reply to this login makes the app open an update screen, which nextActivity
        // returns.
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "pass1001");
        click(login, R.id.login);
        return nextActivity();
    }

    private static Activity openSettings(FragmentTabActivity tabs) {
        click(tabs, R.id.tab_me);
        shownTab(tabs).getView().findViewById(R.id.topbar_share).performClick();
        Activity settings = Host.next();
        assertTrue(String.valueOf(settings), settings instanceof MeSettingActivity);
        return settings;
    }

    /** Taps "check version" and waits for the update SDK's own prompt. */
    private static AlertDialog checkVersion(Activity settings) {
        // The previous dialog is kept so the wait passes only when a different dialog is showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(settings, R.id.setting_version);
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next screen the app asks for once the download (or check) running in the background is done. */
    private static Intent nextIntent() {
        // peekNextStartedActivity leaves the intent in place, so the wait does not use it up;
        // getNextStartedActivity then removes it.
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The system installer opened on the package the server serves for that version. */
    private static void assertInstalls(String version, Intent intent) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The intent's data path is a file on disk, and its UTF-8 text must equal what the server
        // serves for that version.
        File apk = new File(intent.getData().getPath());
        assertEquals("placeholder package of version " + version,
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** Pulls the list down past its header and lets go. */
    private static void pullToRefresh(XListView list) {
        // The drag goes down at y 10, moves in seven steps of 100 px from 10 to 610 and goes up at
        // 610, a 600 px pull; all events share one time stamp.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 610; y += 100) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
        Host.run(100);
    }

    /** Runs an action that ends the process; the status it exits with (the exit is stopped). */
    private static int exitStatus(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Every permission check is allowed so the action runs normally, but checkExit throws,
        // which stops System.exit before the process ends.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which is not an Exit and so passes out of the catch;
            // the return after it only satisfies the compiler.
            fail("the app did not exit");
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            // The previous security manager is put back even when the action throws.
            System.setSecurityManager(before);
        }
    }

    /**
     * Extending SecurityException lets it leave System.exit as an unchecked exception; it carries
     * the exit status back to exitStatus.
     */
    private static final class Exit extends SecurityException {
        private static final long serialVersionUID = 1L;
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }
}
