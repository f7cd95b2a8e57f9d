/*
 * Tests the new-inquiries page of the home tab: its list, its detail screen and taking an order.
 * Each test first pays orders to the stub server with Patients.payOrder, then logs in and finds
 * the list through HomeTest's helpers. Besides the screens, the tests check the server's order
 * fields through Orders and the local records through DbUtils and records. Accepting an order,
 * from the row or from the detail screen, opens a chat seeded with the case; an order another
 * doctor took first is removed instead.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.CaseNurseActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.home.fragment.AskInQuiryFragment;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.List;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Orders;
import stubserver.Patients;

/** The new inquiries on the home tab, their detail, taking them. */
public class InquiryTest extends HomeTest {

    @Test
    public void theWaitingInquiriesListPageByPageAndRefresh() {
        // payOrder returns the order's subject id, and both orders go to d1001 with type "2".
        String first = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView list = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        // the first request asks for one row, the server's page size is then kept
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        assertEquals("右膝关节肿痛一周", text(row(list, 0), R.id.nurse_type));
        // The pattern allows any number of spaces between the name, sex and age.
        assertTrue(text(row(list, 0), R.id.patient_info).matches("王小满 +女 +34岁"));
        assertEquals("30", text(row(list, 0), R.id.price));

        // The second order comes as the next page, added below the first.
        loadMore(list);
        assertTrue(runUntil(() -> rows(list) == 2, 10000));
        assertEquals("反复胃胀，饭后加重", text(row(list, 1), R.id.nurse_type));

        // Once another doctor holds the first order on the server, a refresh reloads the list, and
        // the second order moves to row 0.
        Orders.takeElsewhere("d1002", first);
        pullToRefresh(list);
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        assertEquals("反复胃胀，饭后加重", text(row(list, 0), R.id.nurse_type));
    }

    @Test
    public void aClosedServiceShowsNotOpenWhoseImageOpensTheServiceOptions() {
        // This account's service is closed, so the page shows its not-open panel and lists no
        // rows.
        Activity tabs = logIn(launch(), "13800000003", "pass1003");
        AskInQuiryFragment page = page(tabs, AskInQuiryFragment.class);
        View notOpen = page.getView().findViewById(R.id.function_not_open);
        assertTrue(notOpen.isShown());
        notOpen.findViewById(R.id.img_label).performClick();
        // startedIntent only reads the requested screen, so ServiceOptionActivity is never
        // created.
        assertOpens(ServiceOptionActivity.class, startedIntent());
        assertEquals(0, rows(list(page, R.id.fragment_inquiry_Listview)));
    }

    @Test
    public void anAssistantIsKeptFromOpeningTheService() {
        Activity tabs = logIn(launch(), "13800000004", "pass1004");
        View notOpen = page(tabs, AskInQuiryFragment.class).getView().findViewById(R.id.function_not_open);
        assertTrue(notOpen.isShown());
        notOpen.findViewById(R.id.img_label).performClick();
        assertEquals("医学生不可开启该服务", ShadowToast.getTextOfLatestToast());
        // A null intent here means no screen was requested at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRowOpensTheInquiryWithItsCase() {
        String subjectId = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView list = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        tapRow(list, 0);
        // Tapping the row opens the detail screen, where the list row shows the price without a
        // unit.
        Activity detail = Host.next();
        assertTrue(String.valueOf(detail), detail instanceof CaseNurseActivity);
        assertEquals("王小满", text(detail, R.id.name));
        assertEquals("30元", text(detail, R.id.price));
        // The description arrives after the name and price, so it is waited for.
        assertTrue(runUntil(() -> "右膝关节肿痛一周".equals(text(detail, R.id.description)), 10000));
        // Opening the detail stores the case locally under the order's medicalId.
        CaseInfo kept = DbUtils.getCaseInfo(Orders.order(subjectId).get("medicalId"));
        assertEquals("右膝关节肿痛一周", kept.getSymptom());
        assertTrue(DbUtils.isCaseExists(kept.getMedicalId()));
    }

    @Test
    public void acceptingAnInquiryOpensItsChatSeededWithTheCase() {
        String knee = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        // Two pictures are added to the knee order, so its chat is seeded with more than the
        // symptom.
        Patients.addCasePictures(knee, "case-tongue", "case-knee");
        String stomach = Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView list = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        assertTrue(runUntil(() -> rows(list) == 1, 10000));

        // the row's button
        accept(list, 0);
        Intent chat = startedIntent();
        assertOpens(IMActivity.class, chat);
        assertEquals(knee, chat.getStringExtra("sessionId"));
        assertEquals("2", chat.getStringExtra("subjectType"));
        // The accepted order leaves the list at once, and on the server seckillDid now names
        // d1001.
        assertEquals(0, rows(list));
        assertEquals("d1001", Orders.order(knee).get("seckillDid"));
        // The chat's local index keeps the order's type and symptom.
        SubjectIndex index = DbUtils.getSubjectIndex(knee);
        assertEquals("2", index.getType());
        assertEquals("右膝关节肿痛一周", index.getSymptom());
        List<IMRecord> records = records(knee);
        // The three seeded records put the symptom first and the knee picture's link last, as
        // message type "2".
        assertEquals(3, records.size());
        assertEquals("症状描述:右膝关节肿痛一周", records.get(0).getMsg());
        assertEquals("http://pic.service.example/pic/case-knee_s", records.get(2).getMsg());
        assertEquals("2", records.get(2).getMsgType());

        // the detail's agree
        pullToRefresh(list);
        // Reloading the list brings the stomach order in as its only row.
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        tapRow(list, 0);
        Activity detail = Host.next();
        assertTrue(runUntil(() -> text(detail, R.id.description).startsWith("反复胃胀"), 10000));
        click(detail, R.id.agree);
        chat = startedIntent();
        assertOpens(IMActivity.class, chat);
        assertEquals(stomach, chat.getStringExtra("sessionId"));
        // Agreeing also closes the detail screen once the chat is requested.
        assertTrue(detail.isFinishing());
        assertEquals(0, rows(list));
        assertEquals("d1001", Orders.order(stomach).get("seckillDid"));
        assertEquals("2", DbUtils.getSubjectIndex(stomach).getType());
        // A chat seeded from the detail screen ends its symptom message with a newline, unlike one
        // seeded from the row.
        assertEquals("症状描述:反复胃胀，饭后加重\n", records(stomach).get(0).getMsg());
    }

    @Test
    public void anInquiryAnotherDoctorTookFirstShowsItsDialogAndGoes() {
        String subjectId = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView list = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        // The order is taken on the server after the list has loaded, so the row shown is already
        // stale.
        Orders.takeElsewhere("d1002", subjectId);
        accept(list, 0);
        // confirmDialog waits for a dialog with that title and taps its positive button.
        confirmDialog("抢单失败");
        assertEquals(0, rows(list));
        assertEquals("d1002", Orders.order(subjectId).get("seckillDid"));
        // A lost order leaves no local chat index and requests no screen.
        assertFalse(DbUtils.isSubjectIndexExists(subjectId));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
