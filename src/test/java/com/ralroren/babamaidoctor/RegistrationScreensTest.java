package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginSelectActivity;
import com.ralroren.babamaidoctor.activity.RegInvitationPagerActivity;
import com.ralroren.babamaidoctor.activity.RegSelectRoleActivity;
import com.ralroren.babamaidoctor.activity.RegistActivity;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;
import com.ralroren.ralroren.storage.FileStorage;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Registration;
import stubserver.StubServer;

/** Issue 16, helper 17: the other version's registration screens. */
@org.robolectric.annotation.Config(shadows = RegistrationScreensTest.NoSandbox.class)
public class RegistrationScreensTest extends AppTest {
    @org.robolectric.annotation.Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context c, Intent i) { return false; }
    }

    private static Activity open(Class<?> screen) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The login/register screen opens the registration pager; from it a role and a phone with its SMS code make the account. */
    @Test
    public void aRoleAndAPhoneWithItsCodeMakeTheAccount() {
        click(open(LoginSelectActivity.class), R.id.login_select_reg_btn);
        RegisterPagerActivity pager = (RegisterPagerActivity) nextActivity();
        ViewPager steps = pager.findViewById(R.id.viewpager);
        click(open(RegSelectRoleActivity.class), R.id.reg_selectrole_doctor_head);
        assertEquals(1, steps.getCurrentItem());
        Activity reg = open(RegistActivity.class);
        type(reg, R.id.reg_phonenum, "13900000031");
        click(reg, R.id.reg_icode_btn);
        assertTrue(runUntil(() -> Registration.smsCode("13900000031") != null, 10000));
        type(reg, R.id.reg_identifying_code, Registration.smsCode("13900000031"));
        type(reg, R.id.reg_password, "secret31");
        click(reg, R.id.reg_sure_btn);
        assertTrue(runUntil(() -> steps.getCurrentItem() == 2, 10000));
        assertEquals(StubServer.didOfPassport("13900000031"), StubServer.didOfToken(token()));
    }

    /** With an invitation code, the role picked on the invitation pager leads to the tab screen. */
    @Test
    public void anInvitedDoctorPicksARoleAndReachesTheTabs() {
        ViewPager pages = open(RegInvitationPagerActivity.class).findViewById(R.id.register_invitation_viewpager);
        Host.run(300);
        ((TextView) page(pages, R.id.reg_invitation_code_codeNum)).setText("INV31");
        page(pages, R.id.reg_invitation_code_next_btn).performClick();
        assertEquals(1, pages.getCurrentItem());
        page(pages, R.id.reg_selectrole_student_head).performClick();
        assertEquals("2", FileStorage.getInstance().getValue("role"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentTabActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The view of that id on one of the pager's pages, each an embedded screen's own window. */
    private static View page(ViewPager pages, int id) {
        for (int i = 0; pages.getChildAt(i) != null; i++) {
            if (pages.getChildAt(i).findViewById(id) != null) {
                return pages.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }
}
