package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.ui.order.fragment.NurseFragment;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import launcher.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Chat;
import stubserver.Patients;

/** Issue 9, jobs 2-3 and 7: the chat with the patient of an inquiry (IMActivity). */
public class ChatTest extends PushTest {

    /** Logs in as d1001 and runs the order sync the login starts. */
    FragmentActivity logInSynced(String subjectId) {
        FragmentActivity tabs = (FragmentActivity) logIn(launch(), "13800000001", "pass1001");
        runService(ServiceSyncService.class);
        assertTrue(runUntil(() -> DbUtils.getSubjectIndex(subjectId) != null, 10000));
        return tabs;
    }

    /** Opens the first inquiry of the order tab, as the user taps it, once its first loads are done. */
    static Activity openChat(FragmentActivity tabs) {
        ListView inquiries = OrderTabTest.pull(OrderTabTest.page(tabs, NurseFragment.class, R.id.nurse));
        inquiries.performItemClick(null, 1, 0);
        Activity chat = Host.next();
        Host.run(1500);
        return chat;
    }

    /** The user goes back from the chat; it is gone. */
    static void close(Activity chat) {
        chat.onBackPressed();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(chat);
        instrumentation.callActivityOnStop(chat);
        instrumentation.callActivityOnDestroy(chat);
        Host.run(300);
    }

    /** The chat's row of the message at that index, as the list draws it. */
    static View row(Activity chat, int index) {
        ListView list = (ListView) chat.findViewById(R.id.dialogue_listview);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** What each message of the chat shows: its text, [图片], [语音N'] or its prescription's text. */
    static List<String> shown(Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.dialogue_listview);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            View row = row(chat, i);
            boolean self = row.findViewById(R.id.self).getVisibility() == View.VISIBLE;
            View img = row.findViewById(self ? R.id.self_img : R.id.from_img);
            TextView length = (TextView) row.findViewById(self ? R.id.self_voice_length : R.id.from_voice_length);
            TextView txt = (TextView) row.findViewById(self ? R.id.self_txt : R.id.from_txt);
            if (img.getVisibility() == View.VISIBLE) {
                shown.add("[图片]");
            } else if (length.getVisibility() == View.VISIBLE) {
                shown.add("[语音" + length.getText() + "]");
            } else if (self && row.findViewById(R.id.self_rx).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(R.id.self_rx_info)).getText().toString());
            } else {
                shown.add(txt.getText().toString());
            }
        }
        return shown;
    }

    static boolean shows(Activity chat, List<String> messages) {
        return runUntil(() -> shown(chat).equals(messages), 10000);
    }

    /** The user types into the chat's input and sends it with the keyboard's action key. */
    static void send(Activity chat, String text) {
        View input = chat.findViewById(R.id.et_sendmessage);
        input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.input_edt);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.run(300);
    }

    static boolean until(BooleanSupplier condition) {
        return runUntil(condition, 10000);
    }

    @Test
    public void theChatShowsWhatTheDeviceHoldsThenWhatItLacksWhileOpen() {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Patients.sendMessage(subjectId, "医生您好，饭后胀得厉害");
        FragmentActivity tabs = logInSynced(subjectId);

        Activity chat = openChat(tabs);
        assertTrue(shows(chat, List.of("医生您好，饭后胀得厉害")));
        assertEquals(View.GONE, chat.findViewById(R.id.end_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.clock_layout).getVisibility());
        assertTrue(((TextView) chat.findViewById(R.id.time_count_time)).getText().toString().startsWith("71小时"));
        close(chat);

        Patients.sendMessage(subjectId, "昨晚吃了粥，好一些");
        Patients.endConsultation(subjectId);
        Activity again = openChat(tabs);
        assertTrue(shows(again, List.of("医生您好，饭后胀得厉害", "昨晚吃了粥，好一些")));
        assertTrue(until(() -> again.findViewById(R.id.end_layout).getVisibility() == View.VISIBLE));
        again.findViewById(R.id.topbar_hint).performClick();
        assertEquals("服务已结束，无法开处方！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextIsSentKeptAndShownAndRefusedOnceTheChatIsClosed() {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        FragmentActivity tabs = logInSynced(subjectId);
        Activity chat = openChat(tabs);
        Patients.sendMessage(subjectId, "医生，要忌口吗？");
        send(chat, "少吃生冷，饭后散步一刻钟");
        assertTrue(until(() -> Chat.conversation(subjectId).size() == 2));
        assertEquals("1:少吃生冷，饭后散步一刻钟", Chat.conversation(subjectId).get(1));
        assertEquals("1:少吃生冷，饭后散步一刻钟:", Chat.pushedToPatient(subjectId).get(0));
        assertTrue(until(() -> DbUtils.isIMRecordExist(Chat.msgIds(subjectId).get(1))));
        View sent = row(chat, 0);
        assertEquals(View.GONE, sent.findViewById(R.id.self_loading).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.self_fail).getVisibility());
        close(chat);

        // the patient's message came while the chat was open and unseen: it is fetched on return
        Activity again = openChat(tabs);
        assertTrue(shows(again, List.of("医生，要忌口吗？", "少吃生冷，饭后散步一刻钟")));

        Patients.endConsultation(subjectId);
        send(again, "还在吗？");
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Dialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已达到问答次数上限，不能继续回复了",
                ((TextView) limit.findViewById(R.id.dialog_prompt_message)).getText().toString());
        assertTrue(shows(again, List.of("医生，要忌口吗？", "少吃生冷，饭后散步一刻钟")));
        limit.findViewById(R.id.confirm).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.end_layout).getVisibility());
        assertEquals(2, Chat.conversation(subjectId).size());
    }
}
