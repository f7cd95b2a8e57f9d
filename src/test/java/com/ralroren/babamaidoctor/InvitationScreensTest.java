/*
 * Covers the invitation screens and the feedback confirmation. Each test starts its screen
 * directly with startScreen, acts on it, and checks the toast, the stub server's list of invited
 * phones, the record screen's texts, or that the screen finished.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralroren.babamaidoctor.me.activity.FeedBackCommitActivity;
import com.ralroren.babamaidoctor.me.activity.InvitationCodeActivity;
import com.ralroren.babamaidoctor.me.activity.InvitationRecordActivity;
import com.ralroren.babamaidoctor.me.activity.MeInvitationCodeActivity;

import java.util.Arrays;

import launcher.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Invitations;

/** The other version's invitation screens and feedback confirmation. */
public class InvitationScreensTest extends AppTest {

    @Test
    public void anInvitationIsSentToThePhoneTyped() {
        logIn(launch(), "13800000001", "pass1001");
        Activity invite = startScreen(InvitationCodeActivity.class);
        type(invite, R.id.invitation_code_1_edt, "13900000022");
        click(invite, R.id.invitation_code_1_send);
        assertTrue(runUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The doctor's list already holds a seeded number, and the typed one is added after it.
        assertEquals(Arrays.asList("13900000021", "13900000022"), Invitations.invitedBy("d1001"));
    }

    @Test
    public void myInvitationCodeOpensTheRecordsTheFirstAddedTheOthersToResend() {
        click(startScreen(MeInvitationCodeActivity.class), R.id.myinvitation_record_txt);
        Activity records = Host.next();
        assertTrue(String.valueOf(records), records instanceof InvitationRecordActivity);
        // Gives the record list 200 ms to load; its texts then read in layout order: the title,
        // then one status per record, "added" first and "resend" for the rest.
        Host.run(200);
        assertEquals(Arrays.asList("邀请记录", "已添加", "重新发送", "重新发送", "重新发送"),
                Host.texts(records.getWindow().getDecorView()));
    }

    @Test
    public void theFeedbackConfirmationClosesFromItsButton() {
        Activity done = startScreen(FeedBackCommitActivity.class);
        click(done, R.id.feedback_bt_back);
        assertTrue(done.isFinishing());
    }
}
