package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.NewRxActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderStatusActivity;
import com.ralroren.babamaidoctor.ui.order.fragment.NurseFragment;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;
import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.mp3encode.mp3Encode;
import com.ralroren.ralroren.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.Chat;
import stubserver.Patients;

/** The chat with the patient of an inquiry (IMActivity). */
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
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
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

    /** In the start command's NATIVE graphics mode, where decodeFile reads the file for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureIsPickedUploadedSentAndOpensInTheViewer() throws Exception {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Activity chat = openChat(logInSynced(subjectId));
        File picture = new File(chat.getCacheDir(), "tongue.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(chat, R.id.others);
        click(chat, R.id.select_image);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("intent_selected_picture", new ArrayList<String>(List.of(picture.getPath()))));

        assertTrue(until(() -> Chat.conversation(subjectId).size() == 1));
        String url = Chat.conversation(subjectId).get(0).substring(2);
        assertTrue(url, Chat.conversation(subjectId).get(0).startsWith("2:http://pic.service.example/pic/"));
        assertTrue(shows(chat, List.of("[图片]")));
        assertTrue(until(() -> DbUtils.isIMRecordExist(Chat.msgIds(subjectId).get(0))));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker, already answered
        }
        row(chat, 0).findViewById(R.id.self_content).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(List.of(url), viewer.getStringArrayListExtra("urls"));
    }

    /** One second of a 440 Hz tone as MyRecoder writes it, encoded by the app's encoder. */
    static byte[] mp3() throws Exception {
        File raw = File.createTempFile("tone", ".raw");
        File mp3 = File.createTempFile("tone", ".mp3");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
            for (int i = 0; i < 16000; i++) {
                out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
            }
        }
        String[] done = new String[1];
        new mp3Encode().encodeFile(raw.getPath(), mp3.getPath(), new mp3Encode.encodeListener() {
            @Override
            public void onSuccess(String path) {
                done[0] = path;
            }

            @Override
            public void onFail() {
            }
        });
        assertTrue(until(() -> done[0] != null));
        return Files.readAllBytes(mp3.toPath());
    }

    static boolean isMp3(byte[] bytes) {
        return bytes.length > 400 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0;
    }

    /** Whether the voice message's row animates its speaker once tapped (the player started). */
    static boolean playsWhenTapped(View row, int content, int text, int side) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(content).performClick();
        return runUntil(() -> ((TextView) row.findViewById(text)).getCompoundDrawables()[side] instanceof AnimationDrawable, 5000);
    }

    @Test
    public void aVoiceIsRecordedEncodedSentWithItsLengthAndPlaysBack() throws Exception {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Activity chat = openChat(logInSynced(subjectId));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long[] sample = new long[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / 16000.0));
                }
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        click(chat, R.id.switch_label);
        View hold = chat.findViewById(R.id.send_voice);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long start = System.nanoTime();
        runUntil(() -> System.nanoTime() - start > 1_700_000_000L, 30000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue(until(() -> Chat.pushedToPatient(subjectId).size() == 1));
        String sent = Chat.pushedToPatient(subjectId).get(0);
        assertTrue(sent, sent.startsWith("3:http://voice.service.example/voice/") && sent.endsWith(".mp3:1"));
        String url = sent.substring(2, sent.length() - 2);
        assertTrue(isMp3(Files.readAllBytes(new File(Utils.transformVoiceUrlToLocal(url)).toPath())));
        assertTrue(shows(chat, List.of("[语音1']")));
        assertTrue(until(() -> DbUtils.isIMRecordExist(Chat.msgIds(subjectId).get(0))));
        assertTrue(playsWhenTapped(row(chat, 0), R.id.self_content, R.id.self_txt, 2));

        send(chat, "刚才的语音听得到吗");
        assertTrue(until(() -> Chat.pushedToPatient(subjectId).size() == 2));
        assertEquals("the voice's length stays with it", "1:刚才的语音听得到吗:", Chat.pushedToPatient(subjectId).get(1));
    }

    @Test
    public void aPatientsMessagesShowAtOnceInTheOpenChatAndCountWhileItIsClosed() throws Exception {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        FragmentActivity tabs = (FragmentActivity) logInOnline("13800000001", "pass1001", "d1001");
        Patients.sendMessage(subjectId, "医生，我到了");
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_order_num)), 10000));
        ListView inquiries = (ListView) OrderTabTest.page(tabs, NurseFragment.class, R.id.nurse).getView()
                .findViewById(R.id.listView);
        assertTrue(runUntil(() -> OrderTabTest.names(inquiries).equals(List.of("李安和")), 5000));
        assertEquals("1", ((TextView) inquiries.getAdapter().getView(1, null, inquiries)
                .findViewById(R.id.service_message_num)).getText().toString());
        inquiries.performItemClick(null, 1, 0);
        Activity chat = Host.next();
        assertTrue(shows(chat, List.of("医生，我到了")));
        ImageView head = (ImageView) row(chat, 0).findViewById(R.id.from_head);
        assertEquals("a man's placeholder", R.drawable.boy120, shadowOf(head.getDrawable()).getCreatedFromResId());
        Patients.sendMessage(subjectId, "在三楼候诊");
        assertTrue(shows(chat, List.of("医生，我到了", "在三楼候诊")));
        close(chat);
        assertTrue(runUntil(() -> "".equals(badge(tabs, R.id.tab_order_num)), 5000));

        byte[] voice = mp3();
        Patients.sendVoiceMessage(subjectId, voice, 3);
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_order_num)), 10000));
        inquiries.performItemClick(null, 1, 0);
        Activity again = Host.next();
        assertTrue(shows(again, List.of("医生，我到了", "在三楼候诊", "[语音3']")));
        String url = DbUtils.getIMRecord(subjectId).get(2).getMsg();
        assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(Utils.transformVoiceUrlToLocal(url)).toPath())));
        assertTrue(playsWhenTapped(row(again, 2), R.id.from_content, R.id.from_txt, 0));
    }

    @Test
    public void aPrescriptionMadeFromTheChatIsSentAsItsCardThatOpensItsStatus() {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Activity chat = openChat(logInSynced(subjectId));
        chat.findViewById(R.id.topbar_hint).performClick();
        Intent newRx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewRxActivity.class.getName(), newRx.getComponent().getClassName());
        assertEquals(subjectId, ((SubjectIndex) newRx.getSerializableExtra("subjectIndex")).getSubjectId());

        // what the prescription's screens hand back once it is sent (RxOrderStatusActivity)
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("rxOrderId", "rx7001");
        instrumentation.callActivityOnNewIntent(chat, new Intent(sent));
        Host.run(1000);
        assertEquals("no diagnosis, no card", List.of(), Chat.conversation(subjectId));
        instrumentation.callActivityOnNewIntent(chat, sent.putExtra("conclusion", "脾胃虚寒"));
        assertTrue(until(() -> Chat.conversation(subjectId).size() == 1));
        assertEquals("6:{\"dataBody\":{\"prescriptionContentId\":\"rx7001\",\"diagnose\":\"脾胃虚寒\"},"
                + "\"messageBusinessType\":\"1\"}", Chat.conversation(subjectId).get(0));
        assertTrue(shows(chat, List.of("临床诊断：脾胃虚寒")));
        row(chat, 0).findViewById(R.id.self_content).performClick();
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RxOrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(3, status.getIntExtra("from", 0));
        assertEquals("rx7001", status.getStringExtra("order_id"));
    }
}
