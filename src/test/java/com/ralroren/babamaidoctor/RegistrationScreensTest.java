/*
 * Drives the registration screens under Robolectric against the stub server. The flows covered are
 * a new account made from a role pick and an SMS code, an invitation code that leads to the tab
 * screen, and doctor and assistant detail forms whose picks and pictures end up in the server's
 * record. Screens are started directly and their controls clicked, and runUntil polls wherever the
 * app waits on a server answer. The helpers open a picker dialog and pick a row, feed a generated
 * picture back to the pager as an activity result, and find views inside pager pages. The detail
 * tests store a token and a role before the pager and form start, and the pager must exist before
 * picture() hands it the album result.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.CommitInfoActivity;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginSelectActivity;
import com.ralroren.babamaidoctor.activity.RegDoctorDetailActivity;
import com.ralroren.babamaidoctor.activity.RegInvitationPagerActivity;
import com.ralroren.babamaidoctor.activity.RegSelectRoleActivity;
import com.ralroren.babamaidoctor.activity.RegStudenDetailActivity;
import com.ralroren.babamaidoctor.activity.RegistActivity;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Registration;
import stubserver.StubServer;

/** The other version's registration screens. */
@Config(shadows = RegistrationScreensTest.NoSdkSandbox.class)
public class RegistrationScreensTest extends AppTest {

    /** The host has no SDK sandbox, which LocalActivityManager asks about each screen it embeds. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Robolectric replaces only this static method on the class named in className. Answering
         * false for every context and intent makes each embedded screen start as an ordinary
         * activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** The login/register screen opens the registration pager; from it a role and a phone with its SMS code make the account. */
    @Test
    public void aRoleAndAPhoneWithItsCodeMakeTheAccount() {
        // Tapping the register button starts the pager. nextActivity hands it back so the test can
        // watch the ViewPager's current page.
        click(startScreen(LoginSelectActivity.class), R.id.login_select_reg_btn);
        RegisterPagerActivity pager = (RegisterPagerActivity) nextActivity();
        ViewPager steps = pager.findViewById(R.id.viewpager);
        // The role screen is started on its own, yet the check reads the pager's ViewPager.
        // Tapping the doctor head must therefore move that shared pager to index 1.
        click(startScreen(RegSelectRoleActivity.class), R.id.reg_selectrole_doctor_head);
        assertEquals(1, steps.getCurrentItem());
        Activity reg = startScreen(RegistActivity.class);
        type(reg, R.id.reg_phonenum, "13900000031");
        // The code request is answered asynchronously, so the test polls the stub until it holds a
        // code for this phone, within the 10000 limit.
        click(reg, R.id.reg_icode_btn);
        assertTrue(runUntil(() -> Registration.smsCode("13900000031") != null, 10000));
        type(reg, R.id.reg_identifying_code, Registration.smsCode("13900000031"));
        type(reg, R.id.reg_password, "secret31");
        // Confirming registers asynchronously, and the pager moves to index 2 once that is done.
        // The last check then ties the stored token to the account id made for this phone.
        click(reg, R.id.reg_sure_btn);
        assertTrue(runUntil(() -> steps.getCurrentItem() == 2, 10000));
        assertEquals(StubServer.didOfPassport("13900000031"), StubServer.didOfToken(token()));
    }

    /** With an invitation code, the role picked on the invitation pager leads to the tab screen. */
    @Test
    public void anInvitedDoctorPicksARoleAndReachesTheTabs() {
        // Host.run(300) lets the pager build its embedded pages first. Without it the code field
        // may not exist yet, page() returns null and the cast call fails.
        ViewPager pages = startScreen(RegInvitationPagerActivity.class).findViewById(R.id.register_invitation_viewpager);
        Host.run(300);
        ((TextView) page(pages, R.id.reg_invitation_code_codeNum)).setText("INV31");
        // The next button moves the invitation pager to index 1, the page holding the role heads.
        page(pages, R.id.reg_invitation_code_next_btn).performClick();
        assertEquals(1, pages.getCurrentItem());
        // Picking the student head stores role "2" and starts FragmentTabActivity. Robolectric
        // records that intent, and getNextStartedActivity reads it back.
        page(pages, R.id.reg_selectrole_student_head).performClick();
        assertEquals("2", FileStorage.getInstance().getValue("role"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentTabActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A new doctor's details, both pictures with them, reach the server and the commit notice opens. */
    @Test
    public void aDoctorsDetailsAndPicturesReachTheServer() throws Exception {
        // The form sends for a logged-in account of the stored role. Account 13800000003 maps to
        // server id d1003, which is read back below.
        FileStorage.getInstance().saveValue("token", StubServer.login("13800000003", "pass1003"));
        FileStorage.getInstance().saveValue("role", "1");
        // The pager is started before the form because picture() delivers the chosen file to the
        // pager's activity result.
        Activity pager = startScreen(RegisterPagerActivity.class);
        Activity form = startScreen(RegDoctorDetailActivity.class);
        // The picker lists load from the server. runUntil repeats pick until the list is long
        // enough. Hospital index 1 and department index 0 are the names expected in the joined
        // string below.
        assertTrue(runUntil(() -> pick(form, R.id.reg_doctor_detail_hosptial_rl, R.id.id_hospital, 1), 10000));
        assertTrue(runUntil(() -> pick(form, R.id.reg_doctor_detail_departments_rl, R.id.id_departments, 0), 10000));
        type(form, R.id.reg_doctor_detail_et_num, "ZY-31");
        type(form, R.id.reg_doctor_detail_et_name, "程三一");
        type(form, R.id.reg_doctor_detail_et_disease, "推拿");
        // Each call sends a different colour, one for the head picture and one for the card. The
        // "http" check on headPicUrl and idCardUrl shows both were uploaded.
        picture(pager, form, R.id.reg_doctor_detail_default_head, Color.GREEN);
        picture(pager, form, R.id.regdoctor_card, Color.BLUE);
        click(form, R.id.reg_doctor_detail_bt_commit);
        assertTrue(nextActivity() instanceof CommitInfoActivity);
        Map<String, String> info = StubServer.doctorInfo("d1003");
        // Joining the three fields with spaces lets one assertion show all of them when it fails.
        assertEquals("程三一 青石市第一人民医院 康复医学科", info.get("name") + " " + info.get("hospitalName") + " " + info.get("departmentName"));
        assertTrue(info.get("headPicUrl").startsWith("http") && info.get("idCardUrl").startsWith("http"));
    }

    /** An assistant's details, both pictures with them, reach the server and the commit notice opens. */
    @Test
    public void anAssistantsDetailsAndPicturesReachTheServer() throws Exception {
        // This mirrors the doctor test with account d1004 and role "2". The school picker reuses
        // the R.id.id_hospital list id.
        FileStorage.getInstance().saveValue("token", StubServer.login("13800000004", "pass1004"));
        FileStorage.getInstance().saveValue("role", "2");
        Activity pager = startScreen(RegisterPagerActivity.class);
        Activity form = startScreen(RegStudenDetailActivity.class);
        assertTrue(runUntil(() -> pick(form, R.id.reg_student_detail_school_rl, R.id.id_hospital, 1), 10000));
        assertTrue(runUntil(() -> pick(form, R.id.reg_student_detail_hosptial_rl, R.id.id_hospital, 0), 10000));
        type(form, R.id.reg_student_detail_et_name, "许三二");
        type(form, R.id.reg_student_detail_et_disease, "针灸");
        picture(pager, form, R.id.reg_student_detail_default_head, Color.GREEN);
        picture(pager, form, R.id.reg_stu_card, Color.BLUE);
        click(form, R.id.reg_student_detail_bt_commit);
        assertTrue(nextActivity() instanceof CommitInfoActivity);
        Map<String, String> info = StubServer.doctorInfo("d1004");
        // The assistant's record carries schoolName where the doctor's carries departmentName.
        assertEquals("许三二 青石市中医院 南岭医学院", info.get("name") + " " + info.get("hospitalName") + " " + info.get("schoolName"));
        assertTrue(info.get("headPicUrl").startsWith("http") && info.get("idCardUrl").startsWith("http"));
    }

    /** Opens a picker row's dialog and picks that row once the list has come; whether it had. */
    private static boolean pick(Activity form, int row, int list, int position) {
        // Each call taps the row again, so every retry from runUntil opens a fresh dialog. The
        // latest dialog is used only while it is showing.
        click(form, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(list);
        // The method returns false while the dialog, its list, the adapter or enough rows are
        // missing. For example, position 1 needs a count of at least 2.
        if (rows == null || rows.getAdapter() == null || rows.getAdapter().getCount() <= position) {
            return false;
        }
        // The item click uses a null view and passes the position as the id. Host.run(300) lets
        // the selection handler run before the caller goes on.
        rows.performItemClick(null, position, position);
        Host.run(300);
        return true;
    }

    /** Taps the picture, takes the album in the pager's picture dialog and picks a picture of that colour. */
    private static void picture(Activity pager, Activity form, int id, int color) throws Exception {
        // The tap opens an AlertDialog whose list item 0 is taken as the album choice.
        click(form, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The album intent is captured so the result below can be matched to that request.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An 8 by 8 PNG filled with the given colour is written to a temp file, which stands in
        // for the picked picture.
        File file = File.createTempFile("pic", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        // The path is wrapped in an ArrayList so putExtra stores it as a serializable list under
        // "intent_selected_picture".
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(file.getPath()));
        // The result goes to the pager, because the pager's dialog launched the album request.
        shadowOf(pager).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
    }

    /** The view of that id on one of the pager's pages, each an embedded screen's own window. */
    private static View page(ViewPager pages, int id) {
        // Children are scanned until getChildAt gives null. The first page whose subtree holds the
        // id wins, and null comes back if none does.
        for (int i = 0; pages.getChildAt(i) != null; i++) {
            if (pages.getChildAt(i).findViewById(id) != null) {
                return pages.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }
}
