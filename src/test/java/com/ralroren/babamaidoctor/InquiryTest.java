package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ralroren.babamaidoctor.ui.home.fragment.AskInQuiryFragment;

import org.junit.Test;

import stubserver.Orders;
import stubserver.Patients;

/** Jobs 1 to 3 of issue 8: the new inquiries on the home tab, their detail, taking them. */
public class InquiryTest extends HomeTest {

    @Test
    public void theWaitingInquiriesListPageByPageAndRefresh() {
        String first = Patients.payOrder("u2001", "d1001", "2", "右膝关节肿痛一周");
        Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView list = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        // the first request asks for one row, the server's page size is then kept
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        assertEquals("右膝关节肿痛一周", text(row(list, 0), R.id.nurse_type));
        assertTrue(text(row(list, 0), R.id.patient_info).matches("王小满 .* 34岁"));
        assertEquals("30", text(row(list, 0), R.id.price));

        loadMore(list);
        assertTrue(runUntil(() -> rows(list) == 2, 10000));
        assertEquals("反复胃胀，饭后加重", text(row(list, 1), R.id.nurse_type));

        Orders.takeElsewhere("d1002", first);
        pullToRefresh(list);
        assertTrue(runUntil(() -> rows(list) == 1, 10000));
        assertEquals("反复胃胀，饭后加重", text(row(list, 0), R.id.nurse_type));
    }
}
