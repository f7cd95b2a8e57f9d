/*
 * Tests the chat screen of an inquiry the doctor has taken. One test shows a patient's message and
 * sends a typed reply to the stub chat. The other records a synthetic voice and checks it is
 * uploaded as MP3 and shown. open seeds what the chat is started with: a login, the inquiry row in
 * the local database and the saved imStatus. It then runs for 1000 ms before returning the screen.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;
import com.ralroren.ralroren.storage.FileStorage;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.Chat;
import stubserver.Patients;

/** The other version's chat of a taken inquiry (myhospital OnlineInquiryActivity). */
public class OnlineInquiryScreenTest extends AppTest {

    /** Logs in as d1001 and opens the chat as the order screen does once the inquiry is taken. */
    static Activity open(String subjectId) {
        logIn(launch(), "13800000001", "pass1001");
        // The chat's title is expected to match the patient name stored in this row.
        new DbHelper<SubjectInquiry>().create(new SubjectInquiry(subjectId, "1", "", "", "u2002", "", "李安和",
                "1", "45", "0", "0", "0", 0, 0));
        FileStorage.getInstance().saveValue("imStatus", "1");
        Activity chat = Host.start(new Intent(RuntimeEnvironment.getApplication(), OnlineInquiryActivity.class)
                .putExtra("sessionId", subjectId).putExtra("subjectType", "2"));
        Host.run(1000);
        return chat;
    }

    @Test
    public void thePatientsMessageShowsAndTheDoctorsTextIsSent() {
        // takenOrder supplies the subject id of an order already taken, which open then uses as
        // the session id.
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Patients.sendMessage(subjectId, "医生您好，饭后胀得厉害");
        Activity chat = open(subjectId);
        assertEquals("李安和", ((TextView) chat.findViewById(R.id.dialogure_title)).getText().toString());
        assertTrue(ChatTest.shows(chat, List.of("医生您好，饭后胀得厉害")));
        // Row 0 holds the patient's message, so its from view is visible.
        assertEquals(View.VISIBLE, ChatTest.row(chat, 0).findViewById(R.id.from).getVisibility());

        type(chat, R.id.et_sendmessage, "少吃生冷");
        click(chat, R.id.view_dialogure_btn_send);
        // The reply lands as the conversation's second entry with a "1:" prefix.
        assertTrue(ChatTest.until(() -> Chat.conversation(subjectId).size() == 2));
        assertEquals("1:少吃生冷", Chat.conversation(subjectId).get(1));
        assertTrue(ChatTest.shows(chat, List.of("医生您好，饭后胀得厉害", "少吃生冷")));
    }

    @Test
    public void aVoiceIsRecordedAsMp3UploadedAndSent() throws Exception {
        String subjectId = OrderTabTest.takenOrder("u2002", "2", "反复胃胀，饭后加重");
        Activity chat = open(subjectId);
        // The fake microphone returns a sine wave of amplitude 8000 and parks 62,500 ns per
        // sample. Reads therefore arrive at 16,000 samples a second, as from a real device.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(i / 6.0));
                }
                LockSupport.parkNanos(size * 62500L);
                return size;
            }
        });
        // imgSwitch turns on voice input. The touch down starts recording, it is held for 1.5 s of
        // real time, and the touch up stops it.
        click(chat, R.id.imgSwitch);
        chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9999, 9999, 0));
        long start = System.nanoTime();
        runUntil(() -> System.nanoTime() - start > 1_500_000_000L, 30000);
        chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9999, 9999, 0));

        assertTrue(ChatTest.until(() -> Chat.conversation(subjectId).size() == 1));
        String sent = Chat.conversation(subjectId).get(0);
        // Cutting the two-character "3:" prefix leaves the upload URL, whose bytes must parse as
        // MP3.
        assertTrue(sent, sent.startsWith("3:http://voice.example/voice/"));
        assertTrue(ChatTest.isMp3(new URL(sent.substring(2)).openStream().readAllBytes()));
        // The shown label is built from the fourth colon-separated field of the message pushed to
        // the patient.
        assertTrue(ChatTest.shows(chat, List.of("[语音" + Chat.pushedToPatient(subjectId).get(0).split(":")[3] + "']")));
    }
}
