/*
 * Tests the patient tab against the stub server: the follower list, each follower's info screen,
 * the remark name edited in a dialog, and the note screen with its pictures. Each test checks both
 * what the screens show and what Follows recorded. Other tests share its static helpers.
 * patientList and patientInfo log in and open screens in turn. open and tapRow tap a laid-out row
 * by its text and return the next activity. shown and text read the visible texts. picture,
 * pickPicture and pick write an image file, open the picker, tick the file and hand the picker's
 * result back to the caller.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.PatientConditionNoteActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.PatientInfoActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.PatientListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Follows;
import stubserver.Patients;

/** The patient tab's followers, their remark names and notes. */
public class PatientTabTest extends AppTest {

    @Test
    public void myPatientsListsTheFollowersAndARowOpensThePatient() {
        Activity list = patientList(logIn(launch(), "13800000001", "pass1001"));
        assertTrue(shown(list, "李伯") && shown(list, "赵一诺"));
        Activity info = open(list, R.id.listview, "王小满");
        assertTrue(info instanceof PatientInfoActivity);
        assertTrue(runUntil(() -> shown(info, "联系方式:  13900000001"), 10000));
        // A follower with no remark has an empty remark name and a hidden note.
        assertEquals("", text(info, R.id.remarkname));
        assertEquals(View.GONE, info.findViewById(R.id.remarkdesc).getVisibility());

        Activity li = open(list, R.id.listview, "李伯");
        assertTrue(runUntil(() -> shown(li, "高血压十年，服药控制中"), 10000));
        assertEquals("李安和", text(li, R.id.name));
        // This follower's info screen shows exactly one picture.
        assertEquals(1, ((AdapterView<?>) li.findViewById(R.id.pics)).getAdapter().getCount());
    }

    /** A tap on the pull-to-refresh header row of the patient lists opens or ticks nothing. */
    @Test
    public void aTapOnTheHeaderRowOfAPatientListDoesNothing() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        tapHeader(patientList(tabs));
        // The multi-message select screen is opened from the tab screen, and after it the me tab's
        // records, so the header tap is checked on three different lists.
        click(tabs, R.id.sendmutimessage);
        Activity select = Host.next();
        assertTrue(runUntil(() -> shown(select, "王小满"), 10000));
        tapHeader(select);
        // The next label is unchanged after the header tap.
        assertEquals("下一步", text(select, R.id.next_label));
        click(tabs, R.id.tab_me);
        click(tabs, R.id.rxtougue);
        Activity records = Host.next();
        assertTrue(runUntil(() -> shown(records, "王小满"), 10000));
        tapHeader(records);
    }

    private static void tapHeader(Activity activity) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.listview);
        // Position 0 is the pull header. After the click, peekNextStartedActivity must still
        // return null, meaning no screen was requested.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.run(100);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theRemarkNameAndANoteWithAPictureAreKept() throws IOException {
        File tongue = picture("DCIM/tongue.png");
        Activity info = patientInfo("王小满");
        click(info, R.id.info_rl);
        // The info row opens an AlertDialog with a name field and a confirm button; the text set
        // here is what the stub server must then hold as remarkName.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("小满");
        dialog.findViewById(R.id.confirm).performClick();
        // The server's record is checked first and then the info screen, each with its own
        // timeout.
        assertTrue(runUntil(() -> "小满".equals(Follows.followOf("u2001", "d1001").get("remarkName")), 10000));
        assertTrue(runUntil(() -> "小满".equals(text(info, R.id.remarkname)), 5000));

        click(info, R.id.note);
        Activity note = Host.next();
        assertTrue(note instanceof PatientConditionNoteActivity);
        AdapterView<?> pics = (AdapterView<?>) note.findViewById(R.id.pics);
        assertEquals("drawable://" + R.drawable.u_ask_question_add_img, pics.getAdapter().getItem(0));
        type(note, R.id.content, "舌淡苔白，建议复诊");
        pickPicture(note, pics, "tongue.png");
        // After picking there are two items: the picture, and the tile, which stays last.
        assertEquals(2, pics.getAdapter().getCount());
        sendWithoutPicture(note, note.findViewById(R.id.send), tongue);
        // remarkDesc is still empty after sendWithoutPicture, so nothing of the note was stored by
        // that send.
        assertEquals("", Follows.followOf("u2001", "d1001").get("remarkDesc"));
        // Writes the picture file again at the same path before the send that must succeed.
        picture("DCIM/tongue.png");
        click(note, R.id.send);
        assertTrue(runUntil(note::isFinishing, 20000));
        Map<String, String> follow = Follows.followOf("u2001", "d1001");
        assertEquals("舌淡苔白，建议复诊", follow.get("remarkDesc"));
        // remarkPics must be a single URL with no comma, ending in /pic/, a hex id and _s.
        assertTrue(follow.get("remarkPics"), follow.get("remarkPics").matches("http://[^,]+/pic/[0-9a-f]+_s"));
        assertEquals("小满", follow.get("remarkName"));
        assertTrue(runUntil(() -> shown(info, "舌淡苔白，建议复诊"), 5000));
        // The info screen's first picture is that same stored URL.
        assertEquals(follow.get("remarkPics"), ((AdapterView<?>) info.findViewById(R.id.pics)).getAdapter().getItem(0));
    }

    /** Clearing the text clears the note; a note that fails to be kept shows each uploaded picture once. */
    @Test
    public void anEmptyTextClearsTheNoteAndAFailedNoteKeepsItsPicturesOnce() throws IOException {
        // Sending an empty text stores an empty remarkDesc and hides the note on the info screen.
        picture("DCIM/tongue.png");
        Activity info = patientInfo("李伯");
        click(info, R.id.note);
        Activity clear = Host.next();
        type(clear, R.id.content, "");
        click(clear, R.id.send);
        assertTrue(runUntil(clear::isFinishing, 20000));
        assertEquals("", Follows.followOf("u2002", "d1001").get("remarkDesc"));
        assertEquals(View.GONE, info.findViewById(R.id.remarkdesc).getVisibility());

        click(info, R.id.note);
        Activity note = Host.next();
        AdapterView<?> pics = (AdapterView<?>) note.findViewById(R.id.pics);
        pickPicture(note, pics, "tongue.png");
        // Three items: the follower's seeded picture, the picked one and the tile.
        assertEquals(3, pics.getAdapter().getCount());
        // Unfollowing on the server first makes the save fail, so the note screen stays open and
        // shows a dialog.
        Patients.unfollow("u2002", "d1001");
        click(note, R.id.send);
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        assertFalse(note.isFinishing());
        assertEquals("the seeded picture, the uploaded one, the tile", 3, pics.getAdapter().getCount());
        // The picked picture at index 1 has been replaced by its uploaded http URL rather than
        // added a second time, so the count is still 3.
        assertTrue(String.valueOf(pics.getAdapter().getItem(1)).startsWith("http://"));
    }

    // ---------------------------------------------------------------- helpers of the patient tab

    /** From the tab screen: the patient tab's 管理患者, loaded. */
    static Activity patientList(Activity tabs) {
        // Switches to the patient tab and taps its list entry; the screen that opens must be
        // PatientListActivity and must show the first follower within 10 s.
        click(tabs, R.id.tab_patient);
        click(tabs, R.id.patient_list);
        Activity list = Host.next();
        assertTrue(list instanceof PatientListActivity);
        assertTrue(runUntil(() -> shown(list, "王小满"), 10000));
        return list;
    }

    /** Logs in as d1001 and opens that follower's PatientInfoActivity, loaded. */
    static Activity patientInfo(String name) {
        Activity info = open(patientList(logIn(launch(), "13800000001", "pass1001")), R.id.listview, name);
        // Waits for any text that begins with the contact label, because the number after it
        // differs for each patient.
        assertTrue(runUntil(() -> shown(info, "联系方式:", true), 10000));
        return info;
    }

    /** Taps the row of a list that shows the text, and returns the screen it opens. */
    static Activity open(Activity activity, int listId, String text) {
        tapRow(activity, listId, text);
        return Host.next();
    }

    static void tapRow(Activity activity, int listId, String text) {
        tapRow((AdapterView<?>) activity.findViewById(listId), text);
    }

    static void tapRow(AdapterView<?> list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found; adding
        // getFirstVisiblePosition turns the child index i into the adapter position. When nothing
        // matches, the error lists every text in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                Host.run(100);
                return;
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    static boolean shown(Activity activity, String text) {
        return shown(activity, text, false);
    }

    static boolean shown(Activity activity, String text, boolean prefix) {
        for (String t : Host.texts(activity.getWindow().getDecorView())) {
            // With prefix true a leading part is enough, with false the whole text must match;
            // every text under the window's decor view is checked.
            if (prefix ? t.startsWith(text) : t.equals(text)) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A picture on the device's storage, where SelectPictureActivity looks. */
    static File picture(String path) throws IOException {
        // The file is placed under external storage, where the picker lists files. Parent folders
        // are made as needed, and an existing file is overwritten with the same fixed bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        return file;
    }

    /** Taps the last cell of the grid (the add-picture tile), ticks the named picture in the picker, confirms. */
    static void pickPicture(Activity caller, AdapterView<?> grid, String name) {
        int last = grid.getAdapter().getCount() - 1;
        // The last adapter position becomes a child index by subtracting the first visible
        // position. With 2 items and no scrolling, last is 1 and child 1 is tapped.
        grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, 0);
        pick(caller, name);
    }

    /** The caller has asked for SelectPictureActivity: ticks the named picture there and confirms. */
    static void pick(Activity caller, String name) {
        // The picker is the next started activity that Robolectric recorded, and it is started
        // here through Host.start with that same intent.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Host.start(request);
        assertTrue(picker instanceof SelectPictureActivity);
        AdapterView<?> pictures = (AdapterView<?>) picker.findViewById(R.id.gridview);
        for (int i = 0; i < pictures.getAdapter().getCount(); i++) {
            // Ticks every item whose path ends in /name, not only the first one; if nothing
            // matches, the picker is still confirmed.
            if (String.valueOf(pictures.getAdapter().getItem(i)).endsWith("/" + name)) {
                pictures.performItemClick(null, i, i);
            }
        }
        click(picker, R.id.btn_ok);
        ShadowActivity shadow = shadowOf(picker);
        // The picker's result code and intent are delivered to the caller together with the
        // original request, as the system would deliver them.
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        Host.run(100);
    }
}
