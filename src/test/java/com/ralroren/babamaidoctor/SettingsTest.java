/*
 * Checks the settings screen, opened from the me tab's top-bar button: its rows open the profile
 * editor, the about screen with its web page, and the feedback form, which refuses blank text and
 * posts the content, contact and doctor id. It also checks the service line: when CALL_PHONE is
 * not held, a tap asks for it through the system's permission request, a denial shows a
 * PermissionDialog and no call, and a grant dials. Once the app holds the permission, a tap dials
 * at once. started pops the next started intent, so each intent is checked once.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.ralroren.babamaidoctor.ui.me.activity.AboutActivity;
import com.ralroren.babamaidoctor.ui.me.activity.FeedBackActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeSettingActivity;
import com.ralroren.babamaidoctor.ui.me.activity.UpdateInfoActivity;
import com.ralroren.babamaidoctor.webview.DoctorWebViewActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.view.PermissionDialog;

import java.util.Map;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Center;

/** The settings' profile, about and feedback rows, and calling the service line. */
public class SettingsTest extends MeTabTest {

    @Test
    public void theSettingsOpenTheProfileAboutAndFeedback() {
        meTab("13800000001", "pass1001");
        Activity settings = tap(R.id.topbar_share);
        assertTrue(String.valueOf(settings), settings instanceof MeSettingActivity);
        click(settings, R.id.rl1);
        // The profile row only starts an intent, checked by class name, so no profile screen is
        // driven here.
        assertEquals(UpdateInfoActivity.class.getName(), started().getComponent().getClassName());

        click(settings, R.id.setting_about);
        Activity about = Host.next();
        assertTrue(String.valueOf(about), about instanceof AboutActivity);
        click(about, R.id.about_about);
        Intent page = started();
        assertEquals(DoctorWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web page's address is built from Constants.URL_HEAD_2 and the about-us path and is
        // passed in the "url" extra.
        assertEquals(Constants.URL_HEAD_2 + "/mobile/aboutus.html", page.getStringExtra("url"));
        // Back on the about screen finishes it and starts nothing, because the settings screen
        // below it is still open.
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
        assertNull("back returns to the settings already open", started());

        click(settings, R.id.setting_feedback);
        Activity feedback = Host.next();
        assertTrue(String.valueOf(feedback), feedback instanceof FeedBackActivity);
        // Content made only of spaces counts as empty: after a second, a toast asks for content
        // and the server has no opinion.
        type(feedback, R.id.feedback_content_et, "   ");
        click(feedback, R.id.feedback_bt_sure);
        Host.run(1000);
        assertEquals("请您添写意见反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Center.opinions().isEmpty());
        type(feedback, R.id.feedback_content_et, "希望能按日期筛选订单");
        type(feedback, R.id.feedback_contact_way_et, "13800000001");
        click(feedback, R.id.feedback_bt_sure);
        assertTrue(runUntil(feedback::isFinishing, 10000));
        assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
        // The stored opinion holds the typed content, the contact field as telNum and the
        // logged-in doctor's id.
        Map<String, String> opinion = Center.opinions().get(0);
        assertEquals("希望能按日期筛选订单", opinion.get("content"));
        assertEquals("13800000001", opinion.get("telNum"));
        assertEquals("d1001", opinion.get("did"));
    }

    @Test
    public void theServiceLineAsksForThePermissionThenDials() {
        // The permission is denied before login, so the first taps must go through the request
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        meTab("13800000001", "pass1001");
        answer(PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof PermissionDialog && dialog.isShowing());
        // After a denial the dialog shows and no call intent follows.
        assertNull(started());

        // On a granted result the call intent comes right after the request.
        answer(PackageManager.PERMISSION_GRANTED);
        assertCall(started());
        // Once the app holds the permission, a tap dials with no request screen between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        meView().findViewById(R.id.tel_service).performClick();
        assertCall(started());
    }

    /** Taps the service line, which asks for CALL_PHONE, and answers on the system's permission screen. */
    private void answer(int grant) {
        meView().findViewById(R.id.tel_service).performClick();
        // The request arrives as an ACTION_REQUEST_PERMISSIONS intent; receiveResult passes back
        // the names and results under the platform's extra keys, as the system screen would, and
        // the 100 ms run lets the tab activity handle them.
        Intent ask = started();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(tabs).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        Host.run(100);
    }

    private static void assertCall(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the fixed service number as a tel: URI.
        assertEquals("tel:4000000000", call.getDataString());
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts, and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
