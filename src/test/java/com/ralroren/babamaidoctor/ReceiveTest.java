/*
 * Checks what the app stores and shows after each kind of server event while the doctor is logged
 * in and online through the socket service. Each test brings d1001 online and has the stub server
 * act for a patient or send a notice, an income or a reply. It then waits with runUntil for the
 * local database, FileStorage or a tab badge, since the push reaches the app on the socket
 * asynchronously.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.WendaAskAgain;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.ralroren.storage.FileStorage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.Patients;
import stubserver.Pushes;

/** What the app does with each notification the push socket brings. */
public class ReceiveTest extends PushTest {

    @Test
    public void aPaidOrderRaisesTheDoctorsCounterAndTheHomeBadge() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        String subjectId = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        // An order of type "3" raises addno and leaves askInquiry at 0; the type "2" order in the
        // IM test raises askInquiry instead, so the third argument picks the counter.
        assertTrue(runUntil(() -> funInfo("d1001").getAddno() == 1, 10000));
        assertEquals(0, funInfo("d1001").getAskInquiry());
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_home_num)), 5000));

        // The first key the server pushed to d1001 belongs to this order's notification, and it is
        // also the notifyId of the app's record checked below.
        String key = Pushes.keys("d1001").get(0);
        // The app confirms each push back to the server; once none is left unconfirmed, exactly
        // one confirmation exists, keyed as pushKey_socketDeviceId.
        assertTrue(runUntil(() -> Pushes.unconfirmed("d1001").isEmpty(), 10000));
        Map<String, String> confirmations = Pushes.confirmations("d1001");
        assertEquals(Collections.singleton(key + "_" + Pushes.socketDeviceId("d1001")), confirmations.keySet());
        assertEquals("3101", confirmations.values().iterator().next());
        assertTrue(recorder(key).getNotifyBody().contains(subjectId));
        assertEquals("the app is on show: no notification", 0, notifications().size());
    }

    @Test
    public void aNoticeIsSavedAndCountedOnTheMessageTab() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        // postNotice returns each doctor's push key by did, and the saved notice row is found by
        // that key as its notifyId.
        String key = Pushes.postNotice("五一停诊安排", "5月1日至3日门诊暂停，线上问诊照常。").get("d1001");
        assertTrue(runUntil(() -> DbUtils.isDoctorNoticeExists(key), 10000));
        DoctorNotice notice = new DbHelper<DoctorNotice>().queryForEq(DoctorNotice.class, "notifyId", key).get(0);
        assertEquals("五一停诊安排", notice.getJsonValue("title"));
        assertEquals("d1001", notice.getDid());
        // The unread count is kept as a string in FileStorage, apart from the database row.
        assertEquals("1", FileStorage.getInstance().getValue("doctorNoticeUnread"));
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_msg_num)), 5000));
    }

    @Test
    public void anImMessageIsSavedInItsConversationFetchedFirst() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        // The order comes first so that the conversation exists before the patient writes in it.
        String subjectId = Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        assertTrue(runUntil(() -> funInfo("d1001").getAskInquiry() == 1, 10000));
        String msgId = Patients.sendMessage(subjectId, "医生您好，这两天晚上也胀");

        assertTrue(runUntil(() -> DbUtils.isIMRecordExist(msgId), 10000));
        List<IMRecord> records = DbUtils.getIMRecord(subjectId);
        assertEquals(1, records.size());
        assertEquals("医生您好，这两天晚上也胀", records.get(0).getMsg());
        SubjectIndex index = DbUtils.getSubjectIndex(subjectId);
        assertEquals("李安和", index.getName());
        assertEquals("d1001", index.getDid());
        // The symptom arrives later than the message row, from a case fetched by the
        // conversation's medical id, so it gets its own wait; the CaseInfo lookup then uses that
        // id.
        assertTrue(runUntil(() -> DbUtils.getSubjectIndex(subjectId).getSymptom() != null, 10000));
        CaseInfo c = new DbHelper<CaseInfo>().queryForEq(CaseInfo.class, "tongue_medical_id", index.getMedicalId()).get(0);
        assertEquals("反复胃胀，饭后加重", c.getSymptom());
        assertEquals("医生您好，这两天晚上也胀", DbUtils.getSubjectIndex(subjectId).getActivityText());
        // One message gives numCount 1 and becomes the conversation's latest text.
        assertEquals(1, DbUtils.getSubjectIndex(subjectId).getNumCount());
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_order_num)), 5000));
    }

    @Test
    public void anIncomeShowsTheDotOnTheMeTab() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        // The flag differs but both settlements count: two settlements give incomeUnRead "2".
        Pushes.settle("d1001", "w5001", "20", false);
        Pushes.settle("d1001", "w5002", "35", true);
        assertTrue(runUntil(() -> "2".equals(FileStorage.getInstance().getValue("incomeUnRead")), 10000));
        assertTrue(runUntil(() -> tabs.findViewById(R.id.tab_me_more).isShown(), 5000));
    }

    @Test
    public void anInterviewReplyCountsOnItsThread() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        String subjectId = Patients.openInterview("d1001", "术后康复随访");
        Patients.replyInterview(subjectId, "u2003", "孩子这周咳嗽好多了");
        assertTrue(runUntil(() -> DbUtils.isPublishMessageListExists(subjectId), 10000));
        PublishMessageList thread = DbUtils.getPublishMessageList(subjectId);
        assertEquals("术后康复随访", thread.getSubjectTitle());
        assertEquals(1, thread.getUnReadCount());
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_patient_num)), 5000));
    }

    @Test
    public void anAskAgainIsSavedForTheMessageTab() {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        // Only the patient id is passed, yet the row checked below also carries the patient's
        // name; it is keyed by the push key.
        Patients.askAgain("u2001", "d1001", "w6001", "那晚上睡前还要热敷吗？");
        String key = Pushes.keys("d1001").get(0);
        assertTrue(runUntil(() -> DbUtils.isWendaAskAgainExists(key), 10000));
        WendaAskAgain ask = new DbHelper<WendaAskAgain>().queryForEq(WendaAskAgain.class, "notifyId", key).get(0);
        assertEquals("w6001", ask.getJsonValue("subjectId"));
        assertEquals("王小满", ask.getJsonValue("name"));
        assertEquals(1, DbUtils.getWendaAskAgainUnReadCount());
        assertTrue(runUntil(() -> "1".equals(badge(tabs, R.id.tab_msg_num)), 5000));
    }

    /**
     * First DoctorFunInfo row for the did; get(0) expects the login to have stored one.
     */
    private static DoctorFunInfo funInfo(String did) {
        return new DbHelper<DoctorFunInfo>().queryForEq(DoctorFunInfo.class, "did", did).get(0);
    }
}
