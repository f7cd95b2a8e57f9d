/*
 * Tests the order detail screens for an inquiry and a return visit, and the return-visit list;
 * each test ends with the order taken. open stores the order, fetched from the stub server and
 * converted to the screen's bean type, under the key the screen reads, then starts it. assertTaken
 * checks the shared outcome. That is the chat intent for the order, d1001 as taker on the server,
 * one row in the matching local table and the case text as the first message record.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.myhospital.activity.OrdersInquiryActivity;
import com.ralroren.babamaidoctor.myhospital.activity.OrdersSubsequentActivity;
import com.ralroren.babamaidoctor.myhospital.fragment.SubsequentInQuiryFragment;
import com.ralroren.babamaidoctor.ui.home.fragment.AskInQuiryFragment;
import com.ralroren.ralroren.storage.FileStorage;

import launcher.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Orders;
import stubserver.Patients;

/** The other version's order screens (inquiry, return visit) and return-visit list. */
public class OrderScreensTest extends HomeTest {

    /** The caller keeps the order it opens (a list row) under key, as that type. */
    private static Activity open(Class<? extends Activity> screen, String key, String subjectId, Class<?> type) {
        Gson gson = new Gson();
        // Round-tripping through JSON turns the stub's map into the bean class given, e.g.
        // InquiryInfo under current_inquiry.
        FileStorage.getInstance().saveObjectValue(key, gson.fromJson(gson.toJson(Orders.order(subjectId)), type));
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "1"));
    }

    /** The chat the taken order opens, the order kept in its table, the case seeded as the first message. */
    private static <T> void assertTaken(String subjectId, String subjectType, String symptom, Class<T> kept) {
        // The chat is only asked for here, so its class is compared by name under the app's
        // package.
        Intent chat = startedIntent();
        assertEquals(R.class.getPackage().getName() + ".myhospital.activity.OnlineInquiryActivity",
                chat.getComponent().getClassName());
        assertEquals(subjectId, chat.getStringExtra("sessionId"));
        assertEquals(subjectType, chat.getStringExtra("subjectType"));
        assertEquals("d1001", Orders.order(subjectId).get("seckillDid"));
        assertEquals(1, new DbHelper<T>().queryForEq(kept, "subjectId", subjectId).size());
        // The case is seeded as one text, e.g. symptom 失眠复诊 gives 症状描述:失眠复诊, then 过敏史:无 and 疾病史:无,
        // each line ending in a newline.
        assertEquals("症状描述:" + symptom + "\n过敏史:无\n疾病史:无\n", records(subjectId).get(0).getMsg());
    }

    @Test
    public void anInquiryShowsItsCaseAndIsTakenOffTheHomeList() {
        String knee = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        // The home inquiry page must list the paid order as its only row before the order is
        // opened.
        ListView home = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        assertTrue(runUntil(() -> rows(home) == 1, 10000));
        Activity detail = open(OrdersInquiryActivity.class, "current_inquiry", knee, InquiryInfo.class);
        assertEquals("王小满 女 34岁 30 元", text(detail, R.id.orders_inquiry_info_name) + " "
                + text(detail, R.id.orders_inquiry_info_sex) + " " + text(detail, R.id.orders_inquiry_info_age) + " "
                + text(detail, R.id.orders_inquiry_info_money));
        // The symptom text arrives after the screen opens, so it is waited for.
        assertTrue(runUntil(() -> "右膝关节肿痛一周".equals(text(detail, R.id.orders_inquiry_symptoms_des_txt)), 10000));
        click(detail, R.id.agree);
        assertTaken(knee, "2", "右膝关节肿痛一周", SubjectInquiry.class);
        // Once taken, the order leaves the home list, which drops to no rows.
        assertEquals(0, rows(home));
    }

    @Test
    public void aReturnVisitShowsTheLastVisitAndIsTaken() {
        // An earlier order for the same patient gives the return visit a last visit to show.
        Patients.payOrder("u2001", "d1001", "2", "失眠多梦");
        String again = Patients.payOrder("u2001", "d1001", "5", "失眠复诊");
        logIn(launch(), "13800000001", "pass1001");
        Activity detail = open(OrdersSubsequentActivity.class, "current_subsequent", again, SubsequentInfo.class);
        // The last-visit layout becomes enabled once that earlier record has loaded.
        assertTrue(runUntil(() -> detail.findViewById(R.id.last_out_disease_layout).isEnabled(), 10000));
        assertTrue(text(detail, R.id.disease_last_desc_history_data_title_txt).endsWith(" 王小满"));
        assertTrue(runUntil(() -> "失眠复诊".equals(text(detail, R.id.orders_inquiry_symptoms_des_txt)), 10000));
        click(detail, R.id.agree);
        assertTaken(again, "5", "失眠复诊", SubjectRevisit.class);
    }

    @Test
    public void theReturnVisitListTakesOne() {
        String again = Patients.payOrder("u2002", "d1001", "5", "胃胀复诊");
        logIn(launch(), "13800000001", "pass1001");
        // A bare FragmentActivity hosts the list page. isOpen is set before the page is added, and
        // commitNow attaches it at once so the list can be read.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubsequentInQuiryFragment page = new SubsequentInQuiryFragment();
        page.isOpen = true;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = list(page, R.id.fragment_sub_inquiry_Listview);
        // Waits until row 0 is a real item with a name view rather than a placeholder.
        assertTrue(runUntil(() -> row(list, 0).findViewById(R.id.inquiry_listview_item_name) != null, 10000));
        assertEquals("李安和", text(row(list, 0), R.id.inquiry_listview_item_name));
        // The row's confirm button takes the order straight from the list, with no detail screen.
        row(list, 0).findViewById(R.id.inquiry_listview_item_sure_btn).performClick();
        assertTaken(again, "5", "胃胀复诊", SubjectRevisit.class);
        assertEquals("the empty list's placeholder", 1,
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
