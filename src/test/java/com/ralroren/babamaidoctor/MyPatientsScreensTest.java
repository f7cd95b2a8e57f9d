/*
 * Drives the fans screen and the my-patients screen after a login, checking them against the stub
 * server's seeded people. The fans test long-presses one row and confirms the dialog. It then
 * expects that row and the server's follow record to be gone while the other fans stay. The
 * patients test waits for the list to load, taps a row and checks the personal screen it opens.
 */
package com.ralroren.babamaidoctor;

import static com.ralroren.babamaidoctor.PatientTabTest.open;
import static com.ralroren.babamaidoctor.PatientTabTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.ralroren.babamaidoctor.me.activity.MyFansActivity;
import com.ralroren.babamaidoctor.me.activity.MyPatientActivity;
import com.ralroren.babamaidoctor.me.activity.MyPatientPersonalActivity;

import launcher.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Follows;

/** The other version's fans and patients screens. */
public class MyPatientsScreensTest extends AppTest {

    @Test
    public void aLongPressedFanIsDroppedAfterConfirming() {
        // start logs in before opening the screen, so the list is requested by a logged-in doctor.
        Activity fans = start(MyFansActivity.class);
        // Two known fans appearing marks the list as loaded; runUntil gives it up to 10 s.
        assertTrue(runUntil(() -> shown(fans, "李安和") && shown(fans, "赵一诺"), 10000));
        AdapterView<?> list = (AdapterView<?>) fans.findViewById(R.id.myfans_listView);
        // Only rows currently laid out are children of the list, so the fan to drop must be among
        // the rendered rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains("王小满")) {
                // The long-click listener is called directly with the matching row's view and
                // position, as a long press would.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
            }
        }
        // The long press raises a confirmation dialog, and its positive button confirms the drop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !shown(fans, "王小满"), 10000));
        // The stub server must no longer hold a follow between u2001 and d1001.
        assertNull(Follows.followOf("u2001", "d1001"));
        assertTrue(shown(fans, "李安和"));
    }

    @Test
    public void myPatientsListsTheContactsAndARowOpensThePatientWithoutTheAddButton() {
        Activity patients = start(MyPatientActivity.class);
        // A contact's phone number appearing marks the list as loaded before names and sex are
        // checked.
        assertTrue(runUntil(() -> shown(patients, "13900000002"), 10000));
        assertTrue(shown(patients, "王小满") && shown(patients, "李安和") && shown(patients, "男"));
        Activity personal = open(patients, R.id.mypatient_listView, "赵一诺");
        assertTrue(personal instanceof MyPatientPersonalActivity);
        // Opened from this list, the personal screen keeps its button layout gone.
        assertEquals(View.GONE, personal.findViewById(R.id.personal_btn_layout).getVisibility());
    }

    private static Activity start(Class<? extends Activity> screen) {
        logIn(launch(), "13800000001", "pass1001");
        return startScreen(screen);
    }
}
