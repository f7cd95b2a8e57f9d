/*
 * Logs in through the login screen against the stub server and checks what a successful login
 * leaves behind: a token bound to the doctor, the stored profile, doctor-link rows, a device id
 * registered for push, and started background services. It also checks how a wrong password, an
 * unknown phone and empty fields are handled. The failing logins make logIn return null, and
 * dialogMessage requires the latest alert dialog to be showing with the login-error title before
 * it returns the message.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment;
import com.ralroren.babamaidoctor.ui.me.fragment.MeFragment;
import com.ralroren.babamaidoctor.ui.msg.fragment.MsgFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ServiceFragment;
import com.ralroren.babamaidoctor.ui.patient.fragment.PatientFragment;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.umeng.message.UmengRegistrar;

import java.util.Arrays;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class LoginTest extends AppTest {

    @Test
    public void logInOpensTheTabScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = logIn(launch(), "13800000002", "pass1002");
        assertTrue(String.valueOf(tabs), tabs instanceof FragmentTabActivity);

        String token = token();
        // The stored token maps back to d1002 on the server.
        assertEquals("d1002", StubServer.didOfToken(token));
        assertEquals("周一禾", FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getName());
        DbHelper<DoctorFunInfo> db = new DbHelper<DoctorFunInfo>();
        // DoctorFunInfo rows exist for the doctor and for the teacher: d1002's teachers field
        // names d1001, whose own row carries its name.
        assertEquals("d1001", db.queryForEq(DoctorFunInfo.class, "did", "d1002").get(0).getTeachers());
        assertEquals("林青远", db.queryForEq(DoctorFunInfo.class, "did", "d1001").get(0).getName());
        // The server got the push registration id with the token; the non-empty check keeps the
        // equality from passing on two empty values.
        assertEquals(UmengRegistrar.getRegistrationId(app), StubServer.deviceIdOf(token));
        assertFalse(StubServer.deviceIdOf(token).isEmpty());
        assertTrue(startedServices().containsAll(
                Arrays.asList(SocketService.class.getName(), ServiceSyncService.class.getName())));

        // The tabIds and pages arrays are matched by index, so they must stay in the same order;
        // home comes last, after the others were shown.
        int[] tabIds = {R.id.tab_order, R.id.tab_patient, R.id.tab_msg, R.id.tab_me, R.id.tab_home};
        Class<?>[] pages = {ServiceFragment.class, PatientFragment.class, MsgFragment.class, MeFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabIds.length; i++) {
            click(tabs, tabIds[i]);
            assertEquals(pages[i], shownTab((FragmentTabActivity) tabs).getClass());
        }
        View label = tabs.findViewById(R.id.tab_home_tv);
        // The home tab's label must have a height and end inside the tab's own bounds.
        assertTrue("the tab's label shows under its image", label.getHeight() > 0
                && label.getBottom() <= tabs.findViewById(R.id.tab_home).getHeight());
    }

    @Test
    public void aWrongPasswordIsShownInItsDialog() {
        Activity login = launch();
        // A known phone with the wrong password gives the password message, moves focus to the
        // password field and stores no token.
        assertNull(logIn(login, "13800000001", "pass1002"));
        assertEquals("密码错误，请重新输入", dialogMessage());
        assertTrue(login.findViewById(R.id.password).isFocused());
        assertNull(token());
    }

    @Test
    public void anUnknownPhoneIsShownInItsDialog() {
        Activity login = launch();
        // An unknown phone gives the account message and moves focus to the phone field.
        assertNull(logIn(login, "13800000009", "pass1001"));
        assertEquals("账号错误，请重新输入", dialogMessage());
        assertTrue(login.findViewById(R.id.phone).isFocused());
        assertNull(token());
    }

    @Test
    public void anEmptyFieldSendsNothingAndTakesTheFocus() {
        Activity login = launch();
        // A space-only phone counts as empty: login takes the focus to that field and sends
        // nothing.
        type(login, R.id.phone, " ");
        type(login, R.id.password, "pass1001");
        click(login, R.id.login);
        assertTrue(login.findViewById(R.id.phone).isFocused());
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, " ");
        click(login, R.id.login);
        // After a second's run no screen has started, the space-only password is cleared to "",
        // and no dialog of any kind appeared.
        Host.run(1000);
        assertNull(Host.next());
        assertTrue(login.findViewById(R.id.password).isFocused());
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertNull("no request, no progress and no reply", ShadowDialog.getLatestDialog());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录错误", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }
}
