/*
 * Tests the lost-password flow from the login screen through the code screen and the new-password
 * screen. The stub server's Registration gives the SMS code the app asked for. Activity results
 * are passed back by hand with receiveResult, from the new-password screen to the code screen and
 * then to the login screen. The second test covers an unknown phone, a wrong code and passwords
 * that do not match, and shows each of them changes nothing.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FindPwdActivity;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.NewPwdActivity;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Registration;
import stubserver.StubServer;

/** Find a lost password through an SMS code. */
public class FindPwdTest extends AppTest {

    @Test
    public void aNewPasswordSetThroughAnSmsCodeLogsInAndTheOldOneNoLonger() {
        Activity login = launch();
        click(login, R.id.forget);
        // The intent that opened the code screen is kept so that its result can be handed to the
        // login screen later.
        Intent toFind = started();
        Activity find = nextActivity();
        assertTrue(find instanceof FindPwdActivity);
        String code = askCode(find, "13800000003");
        type(find, R.id.code, code);
        click(find, R.id.next);
        // The code is checked by the server, so the next screen is requested only after a reply.
        assertTrue(runUntil(() -> started() != null, 10000));
        Intent toNew = started();
        Activity newPwd = nextActivity();
        assertTrue(newPwd instanceof NewPwdActivity);
        type(newPwd, R.id.newPwd, "fresh1003");
        type(newPwd, R.id.newPwd1, "fresh1003");
        click(newPwd, R.id.confirm);
        // The screen finishes only after the server accepts the new password, so waiting for
        // isFinishing also waits for that request.
        assertTrue(runUntil(newPwd::isFinishing, 10000));
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        // The new-password screen's result, handed back to the code screen, makes that screen
        // finish as well.
        shadowOf(find).receiveResult(toNew, shadowOf(newPwd).getResultCode(), null);
        assertTrue(find.isFinishing());
        // The code screen's result then reaches the login screen, which fills its password field
        // with the new password.
        shadowOf(login).receiveResult(toFind, shadowOf(find).getResultCode(), null);
        assertEquals("fresh1003", ((TextView) login.findViewById(R.id.password)).getText().toString());
        // smsCode gives null once the code has been used, so the same code cannot set a password
        // twice.
        assertNull("the code is used up", Registration.smsCode("13800000003"));

        // A failed login returns null and leaves an error dialog open, which must be dismissed
        // before logIn is tried again.
        assertNull(logIn(login, "13800000003", "pass1003"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(logIn(login, "13800000003", "fresh1003") instanceof FragmentTabActivity);
    }

    @Test
    public void anUnknownPhoneAWrongCodeAndAMismatchAreRefused() {
        Activity login = launch();
        click(login, R.id.forget);
        Activity find = nextActivity();
        type(find, R.id.phone, "13800000009");
        click(find, R.id.getCode);
        // An unknown phone gets a toast, and the server holds no code for it.
        assertTrue(runUntil(() -> "帐号不存在，请去注册!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(Registration.smsCode("13800000009"));

        String code = askCode(find, "13800000003");
        // The wrong code always differs from the real one: "000000", or "111111" if the real code
        // happens to be "000000".
        type(find, R.id.code, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.next);
        assertTrue(runUntil(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A wrong code must not request the next screen.
        assertNull(started());

        // The right code still works after a wrong try, so a failed check does not use the code
        // up.
        type(find, R.id.code, code);
        click(find, R.id.next);
        assertTrue(runUntil(() -> started() != null, 10000));
        Activity newPwd = nextActivity();
        type(newPwd, R.id.newPwd, "fresh1003");
        type(newPwd, R.id.newPwd1, "fresh1004");
        click(newPwd, R.id.confirm);
        // The mismatch is caught on the screen at once, with no wait, and the first field is
        // cleared.
        assertEquals("两次密码输入不一致，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) newPwd.findViewById(R.id.newPwd)).getText().toString());
        // One second of running lets any request that was sent take effect; the screen stays open
        // and the old password still logs in.
        Host.run(1000);
        assertFalse(newPwd.isFinishing());
        assertTrue("the password stays", StubServer.isTokenValid(StubServer.login("13800000003", "pass1003")));
    }

    /** Types the phone, taps "get code" and reads the SMS the server sent. */
    private static String askCode(Activity find, String phone) {
        type(find, R.id.phone, phone);
        click(find, R.id.getCode);
        // The code appears at the stub server only after the app's request, so askCode polls for
        // it.
        assertTrue(runUntil(() -> Registration.smsCode(phone) != null, 10000));
        return Registration.smsCode(phone);
    }

    private static Intent started() {
        // peek leaves the intent queued, so started returns the same intent again until it is
        // taken.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
