/*
 * Checks the me tab's all-orders screens against the stub server. For d1001 the orders are paged
 * 20 at a time, the footer loads the next page, and a row opens its case. For the assistant
 * account the same entry opens a list of teachers whose rows open that teacher's orders, and its
 * profile and service rows differ. rows() reads the list through the adapter that the header
 * wrapper holds, so the assertions see order items only.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralroren.babamaidoctor.bean.rx.OrderInfo4show;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.me.activity.OrderActivity;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.babamaidoctor.ui.me.activity.OrderManageActivity;

import java.util.ArrayList;
import java.util.List;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Patients;

/** All orders, paged, for the teacher and through a teacher's assistant. */
public class OrdersTest extends MeTabTest {

    @Test
    public void allOrdersArePagedAndOpenTheirCase() {
        List<String> subjects = new ArrayList<String>();
        // 21 orders alternate between two patients by parity, and only the last one, index 20, has
        // goodsType "3"; since 20 is even, that order belongs to u2001.
        for (int i = 0; i < 21; i++) {
            subjects.add(Patients.payOrder(i % 2 == 0 ? "u2001" : "u2002", "d1001", i == 20 ? "3" : "2", "症状" + i));
        }
        meTab("13800000001", "pass1001");
        Activity orders = tap(R.id.allOrder_text);
        assertTrue(String.valueOf(orders), orders instanceof OrderActivity);
        ListView list = (ListView) orders.findViewById(R.id.order_listView);
        // The first page holds 20 of the 21 orders.
        assertTrue(runUntil(() -> rows(list).size() == 20, 10000));
        assertEquals("newest first", subjects.get(20), rows(list).get(0).getGoodsRelId());
        assertEquals("加号订单", rows(list).get(0).getGoodsTypeLable());
        assertEquals("患者：王小满", rows(list).get(0).getLableList().get(0));

        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the footer, and clicking its view loads the next page. The
        // count then reaches 21, with the oldest order, subjects.get(0), at index 20.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertTrue("the next page", runUntil(() -> rows(list).size() == 21, 10000));
        assertEquals(subjects.get(0), rows(list).get(20).getGoodsRelId());

        // Position 1 is the first order after the header, the newest one, subjects.get(20), and
        // tapping it opens CaseShouZhenActivity with its subject as jiahaoId.
        list.performItemClick(null, 1, 0);
        Intent shouZhen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaseShouZhenActivity.class.getName(), shouZhen.getComponent().getClassName());
        assertEquals(subjects.get(20), shouZhen.getStringExtra("jiahaoId"));
        assertEquals("d1001", shouZhen.getStringExtra("did"));
    }

    @Test
    public void anAssistantSeesItsProfileAndTeachersOrdersButNotItsServices() {
        String subject = Patients.payOrder("u2003", "d1001", "2", "小儿积食");
        View me = meTab("13800000002", "pass1002");
        // With the assistant login, the service, money and QR code rows are disabled.
        assertFalse(me.findViewById(R.id.service_lin).isEnabled());
        assertFalse(me.findViewById(R.id.money_lin).isEnabled());
        assertFalse(me.findViewById(R.id.qrCode_text).isEnabled());
        Activity info = tap(R.id.info_lin);
        assertEquals("a student's profile shows the school", "青石中医药大学",
                ProfileTest.text(info.getWindow().getDecorView(), R.id.updateinfo_school_edt));
        assertEquals(View.VISIBLE, info.findViewById(R.id.school_layout).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.cer_layout).getVisibility());
        info.finish();

        Activity manage = tap(R.id.allOrder_text);
        assertTrue(String.valueOf(manage), manage instanceof OrderManageActivity);
        ListView teachers = (ListView) manage.findViewById(R.id.listView);
        // populateItems lays out the list's children so that the getView and the item click below
        // act on real rows; position 1 comes after the header.
        shadowOf(teachers).populateItems();
        assertEquals("林青远的订单", ProfileTest.text(teachers.getAdapter().getView(1, null, teachers), R.id.title));
        teachers.performItemClick(null, 1, 0);
        Activity orders = Host.next();
        assertTrue(String.valueOf(orders), orders instanceof OrderActivity);
        ListView list = (ListView) orders.findViewById(R.id.order_listView);
        // The teacher's list holds just the one order paid to d1001 in this test.
        assertTrue(runUntil(() -> rows(list).size() == 1, 10000));
        assertEquals(subject, rows(list).get(0).getGoodsRelId());
        assertEquals("问诊订单", rows(list).get(0).getGoodsTypeLable());
    }

    private static List<OrderInfo4show> rows(ListView list) {
        List<OrderInfo4show> rows = new ArrayList<OrderInfo4show>();
        // Unwraps the HeaderViewListAdapter and reads only the first getCustomCount items, so
        // header and footer rows never appear in the result; a list whose adapter is not wrapped
        // this way throws ClassCastException.
        CustomAdapter adapter = (CustomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCustomCount(); i++) {
            rows.add((OrderInfo4show) adapter.getItem(i));
        }
        return rows;
    }
}
