/*
 * Drives the follow-up message feature from end to end against the stub server: sending a message
 * to one patient, to picked followers or to all of them, reading and replying in a thread, and the
 * background sync that pulls threads into the local database. Each test logs in, clicks and types
 * through the screens, takes each newly started screen from Host.next, and then checks what the
 * server recorded (Follows.threads, Follows.posts) and what DbUtils stored. Uploads and syncs
 * finish asynchronously, so checks wait with runUntil, whose last argument is a limit in
 * milliseconds and which yields false on timeout. The private helpers at the end read list rows
 * through the adapter, find the patient tab's thread list, and walk from the tab through the
 * patient picker to the compose screen.
 */
package com.ralroren.babamaidoctor;

import static com.ralroren.babamaidoctor.PatientTabTest.open;
import static com.ralroren.babamaidoctor.PatientTabTest.patientList;
import static com.ralroren.babamaidoctor.PatientTabTest.pick;
import static com.ralroren.babamaidoctor.PatientTabTest.picture;
import static com.ralroren.babamaidoctor.PatientTabTest.shown;
import static com.ralroren.babamaidoctor.PatientTabTest.tapRow;
import static com.ralroren.babamaidoctor.PatientTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.services.InterviewSyncService;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.SelectPatientListActivity;
import com.ralroren.babamaidoctor.ui.patient.activity.SendInterviewActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.Host;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Follows;
import stubserver.Patients;

/** Follow-up messages, their threads, and their sync. */
public class InterviewTest extends PushTest {

    @Test
    public void aMessageToOnePatientIsPublishedListedAndAnsweredInItsThread() throws IOException {
        // The returned File is handed to sendWithoutPicture below, and the picture is placed again
        // before the real send.
        File tongue = picture("DCIM/tongue.png");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        Activity info = open(patientList(tabs), R.id.listview, "王小满");
        // Waits up to 10 s for the patient screen to show the contact line before its send button
        // is used.
        assertTrue(runUntil(() -> shown(info, "联系方式:  13900000001"), 10000));
        click(info, R.id.send_message);
        Activity send = Host.next();
        assertTrue(send instanceof SendInterviewActivity);
        // Opened from one patient, the compose screen counts one recipient and fills the title
        // with that patient's name, which cannot be edited.
        assertEquals("您将分别发消息给1 位患者", text(send, R.id.text_label));
        assertEquals("王小满", text(send, R.id.title_et));
        assertFalse(send.findViewById(R.id.title_et).isEnabled());
        type(send, R.id.content, "按时服药，一周后复诊");
        click(send, R.id.disease_desc_img);
        pick(send, "tongue.png");
        // After one pick the picture container holds two child views.
        assertEquals(2, ((ViewGroup) send.findViewById(R.id.container)).getChildCount());
        // A send whose picture file is gone must leave no thread on the server; the file is
        // recreated right after so the next send can upload it.
        sendWithoutPicture(send, send.findViewById(R.id.send), tongue);
        assertTrue(Follows.threads("d1001").isEmpty());
        picture("DCIM/tongue.png");
        click(send, R.id.send);
        // The compose screen finishes only once the send has gone through, hence the longer 20 s
        // wait.
        assertTrue(runUntil(send::isFinishing, 20000));
        Map<String, String> thread = Follows.threads("d1001").get(0);
        // A single recipient gives one id and isGroup "0"; pics must be exactly one uploaded URL
        // (no comma) ending in a hex name plus "_s".
        assertEquals("u2001", thread.get("patientIds"));
        assertEquals("0", thread.get("isGroup"));
        assertEquals("按时服药，一周后复诊", thread.get("content"));
        assertTrue(thread.get("pics"), thread.get("pics").matches("http://[^,]+/pic/[0-9a-f]+_s"));
        String subjectId = thread.get("subjectId");
        // The subjectId the server assigned is also the key of the local thread record, whose
        // title is the patient's name.
        assertEquals("王小满", DbUtils.getPublishMessageList(subjectId).getSubjectTitle());

        click(tabs, R.id.tab_patient);
        AdapterView<?> threads = threads(tabs);
        assertTrue(runUntil(() -> Host.texts(threads).contains("按时服药，一周后复诊"), 5000));
        tapRow(threads, "按时服药，一周后复诊");
        Activity detail = Host.next();
        assertTrue(detail instanceof InterviewDetailActivity);
        // A new thread with no replies shows only the no-reply placeholder.
        assertTrue(runUntil(() -> rows(detail).contains("暂无回复"), 10000));
        // The reply bar is opened by dispatching a bare ACTION_DOWN; ShadowDialog then returns the
        // input dialog it showed.
        detail.findViewById(R.id.replay_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((TextView) input.findViewById(R.id.input_edt)).setText("记得忌口");
        input.findViewById(R.id.complete).performClick();
        assertTrue(runUntil(() -> rows(detail).contains("记得忌口"), 10000));
        // A reply to the whole thread is stored with userType "1", an empty toUid and contentType
        // "1"; the picture reply to one post in the group test gets a toUid and contentType "6"
        // instead.
        Map<String, String> post = Follows.posts(subjectId).get(0);
        assertEquals("1", post.get("userType"));
        assertEquals("", post.get("toUid"));
        assertEquals("1", post.get("contentType"));
    }

    /**
     * Checks both ways of addressing several followers: each patient picked by hand, and
     * select-all.
     */
    @Test
    public void aMessageGoesToTheFollowersPickedOrToAll() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        Activity select = selectPatients(tabs);
        tapRow(select, R.id.listview, "王小满");
        tapRow(select, R.id.listview, "李伯");
        // Each tapped row raises the count shown on the next button.
        assertEquals("下一步(已选择2人)", text(select, R.id.next_label));
        Activity send = next(select);
        assertEquals("您将分别发消息给2 位患者", text(send, R.id.text_label));
        type(send, R.id.title_et, "复诊提醒");
        type(send, R.id.content, "下周二上午门诊");
        click(send, R.id.send);
        // Sending from the picker flow closes both the compose screen and the picker.
        assertTrue(runUntil(() -> send.isFinishing() && select.isFinishing(), 20000));
        Map<String, String> thread = Follows.threads("d1001").get(0);
        // Two recipients are stored comma-joined, with isGroup "1" and the typed title.
        assertEquals("u2001,u2002", thread.get("patientIds"));
        assertEquals("1", thread.get("isGroup"));
        assertEquals("复诊提醒", thread.get("subjectTitle"));

        Activity all = selectPatients(tabs);
        click(all, R.id.select_all);
        // Select-all replaces the count with the all-selected label, and the compose screen then
        // speaks of all patients rather than a number.
        assertEquals("下一步(全选)", text(all, R.id.next_label));
        Activity toAll = next(all);
        assertEquals("您将发消息给全部 患者", text(toAll, R.id.text_label));
        type(toAll, R.id.title_et, "春季养生");
        type(toAll, R.id.content, "早睡早起，少食生冷");
        click(toAll, R.id.send);
        assertTrue(runUntil(toAll::isFinishing, 20000));
        // The second stored thread lists every seeded follower, three here, though none was
        // tapped.
        assertEquals("u2001,u2002,u2003", Follows.threads("d1001").get(1).get("patientIds"));
        assertTrue(runUntil(() -> Host.texts(threads(tabs)).containsAll(Arrays.asList("复诊提醒", "春季养生")), 5000));
    }

    @Test
    public void aGroupThreadShowsItsPatientsTakesARepliedPictureAndIsReadOnLeaving() throws IOException, JSONException {
        File tongue = picture("DCIM/tongue.png");
        String subjectId = Patients.openInterview("d1001", "术后康复随访", "u2001", "u2002");
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        Patients.replyInterview(subjectId, "u2001", "伤口不疼了");
        // && short-circuits, so the unread count is read only once the record exists.
        assertTrue(runUntil(() -> DbUtils.isPublishMessageListExists(subjectId)
                && DbUtils.getPublishMessageList(subjectId).getUnReadCount() == 1, 10000));
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_patient_num)), 5000));
        click(tabs, R.id.tab_patient);
        AdapterView<?> threads = threads(tabs);
        assertTrue(runUntil(() -> Host.texts(threads).contains("术后康复随访"), 5000));
        tapRow(threads, "术后康复随访");
        Activity detail = Host.next();
        assertTrue(runUntil(() -> shown(detail, "伤口不疼了"), 10000));
        assertTrue(shown(detail, "群发患者： 王小满,李伯"));
        // In a group thread the bottom reply bar is hidden; replies go to single posts through
        // replyTo.
        assertFalse(detail.findViewById(R.id.replay_input).isShown());

        Dialog input = replyTo(detail, "伤口不疼了");
        // Replying to a post sets the hint to the poster's name.
        assertEquals("回复王小满", ((TextView) input.findViewById(R.id.input_edt)).getHint().toString());
        input.findViewById(R.id.add_img).performClick();
        pick(detail, "tongue.png");
        assertEquals(1, ((ViewGroup) input.findViewById(R.id.add_imglayout)).getChildCount());
        ((TextView) input.findViewById(R.id.input_edt)).setText("继续换药");
        // The post count before the failed send, to show that nothing was added.
        int kept = Follows.posts(subjectId).size();
        sendWithoutPicture(detail, input.findViewById(R.id.complete), tongue);
        assertEquals(kept, Follows.posts(subjectId).size());
        picture("DCIM/tongue.png");
        // Reopening the reply on the same post brings back the text typed before the failed send.
        assertEquals("the draft is offered again", "继续换药",
                ((TextView) replyTo(detail, "伤口不疼了").findViewById(R.id.input_edt)).getText().toString());
        input.findViewById(R.id.complete).performClick();
        assertTrue(runUntil(() -> rows(detail).contains("回复王小满 :继续换药"), 20000));
        List<Map<String, String>> saved = Follows.posts(subjectId);
        Map<String, String> reply = saved.get(saved.size() - 1);
        assertEquals("u2001", reply.get("toUid"));
        // A reply with a picture is stored as contentType "6", and its content is JSON holding the
        // uploaded picUrl.
        assertEquals("6", reply.get("contentType"));
        assertTrue(new JSONObject(reply.get("content")).getString("picUrl").matches("http://[^,]+/pic/[0-9a-f]+_s"));

        click(detail, R.id.topbar_back);
        assertTrue(detail.isFinishing());
        // Leaving through the back button zeroes the thread's unread count, and the tab badge then
        // turns empty.
        assertEquals(0, DbUtils.getPublishMessageList(subjectId).getUnReadCount());
        assertTrue(runUntil(() -> "".equals(badge(tabs, R.id.tab_patient_num)), 5000));
    }

    /** Taps reply on the post that shows the text; returns the input dialog. */
    private static Dialog replyTo(Activity detail, String text) {
        // Only attached children are searched, so the post must be laid out. Each matching row's
        // reply button is tapped, and the latest dialog is returned whichever view opened it.
        AdapterView<?> posts = (AdapterView<?>) detail.findViewById(R.id.listview);
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (Host.texts(posts.getChildAt(i)).contains(text)) {
                posts.getChildAt(i).findViewById(R.id.sub_reply).performClick();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The sync goes through every doctor of didList, past an empty id, and then tells the tab. */
    @Test
    public void theSyncFetchesTheThreadsOfEachManagedDoctor() {
        // d1001 is recorded as the teacher of d1002 (see LoginTest), so logging in as d1002 should
        // fetch this thread but not the one of d1003.
        String teachers = Patients.openInterview("d1001", "师父的随访", "u2001");
        Patients.openInterview("d1003", "别人的随访");
        Activity tabs = logIn(launch(), "13800000002", "pass1002");
        runService(InterviewSyncService.class);
        assertTrue(runUntil(() -> DbUtils.isPublishMessageListExists(teachers), 10000));
        // Given that the d1001 thread exists, a total of 1 means it is stored once and nothing was
        // stored for d1003.
        assertEquals(1, DbUtils.getPublishMessageLists("d1001").size() + DbUtils.getPublishMessageLists("d1003").size());
        click(tabs, R.id.tab_patient);
        assertTrue(runUntil(() -> Host.texts(threads(tabs)).contains("师父的随访"), 5000));
        assertEquals("师父的随访", DbUtils.getPublishMessageList(teachers).getSubjectTitle());

        // A one-element array lets the anonymous receiver raise a counter that the lambda below
        // reads, since captured locals must be effectively final.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("interview_update"));
        String later = Patients.openInterview("d1001", "新的随访");
        // didList starts with an empty id so the run must get past it to d1001; runService then
        // runs the queued start.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                InterviewSyncService.class).putStringArrayListExtra("didList", new ArrayList<String>(Arrays.asList("", "d1001"))));
        runService(InterviewSyncService.class);
        // The new thread must be stored and at least one "interview_update" broadcast must have
        // arrived.
        assertTrue(runUntil(() -> DbUtils.isPublishMessageListExists(later) && updates[0] >= 1, 10000));
    }

    /** The texts of each row of the thread screen's list, as its adapter makes them. */
    private static List<String> rows(Activity detail) {
        // getView(i, null, list) builds a fresh row for each adapter position, so rows outside the
        // visible area are included too.
        AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.listview);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The patient tab's list of threads. */
    private static AdapterView<?> threads(Activity tabs) {
        // Reads the list of whichever tab fragment is shown, so the patient tab must be showing
        // first.
        return (AdapterView<?>) shownTab((FragmentActivity) tabs).getView().findViewById(R.id.listview);
    }

    /**
     * Patient tab, then the multi-send button, then the picker, which is returned once a seeded
     * patient's name shows that its list has loaded.
     */
    private static Activity selectPatients(Activity tabs) {
        click(tabs, R.id.tab_patient);
        click(tabs, R.id.sendmutimessage);
        Activity select = Host.next();
        assertTrue(select instanceof SelectPatientListActivity);
        assertTrue(runUntil(() -> shown(select, "赵一诺"), 10000));
        return select;
    }

    /**
     * Taps next on the picker and requires the compose screen to start.
     */
    private static Activity next(Activity select) {
        click(select, R.id.next);
        Activity send = Host.next();
        assertTrue(send instanceof SendInterviewActivity);
        return send;
    }
}
