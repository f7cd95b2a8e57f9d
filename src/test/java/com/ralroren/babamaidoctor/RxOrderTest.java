/*
 * Walks the prescription order screens reached from the Me tab, for two stub accounts. A doctor
 * opens an order list and then one order's status screen. An assistant goes through the manage
 * screen to its teacher's orders. PrescriptionTest helpers log in, read rows as lists of texts and
 * tap rows, and nextActivity returns each screen those taps start. The second test changes an
 * order's state on the server between the list and the status screen, so the status screen must
 * show what the server holds then.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderManageActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderStatusActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.Patients;

/** The prescription orders and each order's prescription and state. */
public class RxOrderTest extends PrescriptionTest {

    /**
     * Doctor 13800000001's order in row 1 waits for shipping. The list shows its price with a
     * trailing space, and the status screen shows it without one.
     */
    @Test
    public void anOrderOpensWithItsPrescriptionPriceAndState() {
        Activity orders = fromMeTab("13800000001", "pass1001", R.id.rxOrder);
        assertTrue(orders instanceof RxOrderActivity);
        assertTrue(shows(orders, "待发货"));
        List<String> row = row(orders, R.id.order_listView, 1);
        // Using row.toString() as the message prints every text in the row when an expected text
        // is missing.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("处方订单", "43.5元 ", "当归、川芎", "待发货")));

        tapRow(orders, R.id.order_listView, 1);
        Activity status = nextActivity();
        assertTrue(status instanceof RxOrderStatusActivity);
        assertEquals("the order's price", "43.5元", text(status, R.id.orderPrice));
        // Each expected text is checked on its own and is its own failure message.
        for (String shown : Arrays.asList("姓名：李安和", "性别：男", "年龄：58", "青霉素过敏", "血虚头痛", "当归", "10.0克",
                "川芎", "(后下)", "共5付", "口服1日1付  每日2次  饭后温服", "医师：林青远", "请于三日内服用", "10")) {
            assertTrue(shown, shows(status, shown));
        }
        assertTrue(shows(status, "待发货"));
        // The sendRx view stays hidden for this order in the 待发货 state.
        assertEquals(View.GONE, status.findViewById(R.id.sendRx).getVisibility());
    }

    @Test
    public void anAssistantOpensItsTeachersOrdersAndSeesAPaymentInTheOrder() {
        // Account 13800000002 opens the manage screen instead of the order list, with one row for
        // its teacher's orders.
        Activity manage = fromMeTab("13800000002", "pass1002", R.id.rxOrder);
        assertTrue(manage instanceof RxOrderManageActivity);
        assertTrue(shows(manage, "林青远的处方订单"));
        assertEquals(Arrays.asList("林青远的处方订单"), row(manage, R.id.listView, 0));

        tapRow(manage, R.id.listView, 0);
        Activity orders = nextActivity();
        assertTrue(orders instanceof RxOrderActivity);
        assertTrue(shows(orders, "待支付"));
        assertTrue(row(orders, R.id.order_listView, 0).contains("22.5元 "));
        // Paying o7002 on the server after the list showed 待支付 makes the status screen show 待发货.
        Patients.payPrescription("o7002");
        tapRow(orders, R.id.order_listView, 0);
        Activity status = nextActivity();
        assertEquals("22.5元", text(status, R.id.orderPrice));
        assertTrue(shows(status, "姓名：王小满"));
        assertTrue(shows(status, "外用  1日1付  每日1次"));
        assertTrue("the state the server holds now", shows(status, "待发货"));
    }
}
