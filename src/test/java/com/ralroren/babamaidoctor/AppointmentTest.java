package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.ViewCaseActivity;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.CaseFuZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseNurseActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.RefuseActivity;
import com.ralroren.babamaidoctor.ui.home.fragment.AddNoFragment;
import com.ralroren.babamaidoctor.ui.home.fragment.AskInQuiryFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.FuZhenFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ServiceFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ShouZhenFragment;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.ralroren.util.Utils;

import java.util.ArrayList;
import java.util.List;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Orders;
import stubserver.Patients;

/** The add-number appointments on the home tab; refusing an order. */
public class AppointmentTest extends HomeTest {

    @Test
    public void appointmentsOpenTheirDetailAndAcceptedOnesMoveToTheOrderTab() {
        String cough = Patients.payOrder("u2003", "d1001", "2", "咳嗽两周，夜间加重");
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        String again = Patients.payOrder("u2003", "d1001", "9", "咳嗽好转，复查");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        click(tabs, R.id.add_no);
        ListView list = list(page(tabs, AddNoFragment.class), R.id.add_no_Listview);
        assertTrue(runUntil(() -> rows(list) == 2, 10000));
        long startTime = Long.parseLong(Orders.order(shoulder).get("startTime"));
        assertEquals(Utils.getYTDTime(startTime, "yyyy-MM-dd") + "  上午", text(row(list, 0), R.id.see_doctor_time));
        assertEquals("50", text(row(list, 0), R.id.price));

        // a first visit: its detail, accepted there
        tapRow(list, 0);
        Activity first = Host.next();
        assertTrue(String.valueOf(first), first instanceof CaseShouZhenActivity);
        assertEquals("王小满", text(first, R.id.name));
        assertEquals("50元", text(first, R.id.price));
        assertEquals("青石市中医院", text(first, R.id.where));
        assertTrue(runUntil(() -> "右肩疼痛三周".equals(text(first, R.id.description)), 10000));
        click(first, R.id.agree);
        assertTrue(runUntil(() -> first.findViewById(R.id.agreed).isShown(), 10000));
        assertEquals("d1001", Orders.order(shoulder).get("seckillDid"));
        SubjectIndex index = DbUtils.getSubjectIndex(shoulder);
        assertEquals("3", index.getType());
        assertEquals("上午", index.getAddAp());
        assertEquals(1, rows(list));

        // a return visit: its detail and last case, accepted from the list
        tapRow(list, 0);
        Activity second = Host.next();
        assertTrue(String.valueOf(second), second instanceof CaseFuZhenActivity);
        assertTrue(runUntil(() -> "咳嗽好转，复查".equals(text(second, R.id.description)), 10000));
        assertEquals("上次病历", text(second, R.id.topbar_hint));
        runUntil(() -> DbUtils.isCaseExists(Orders.order(cough).get("medicalId")), 10000);
        click(second, R.id.topbar_hint);
        Intent last = startedIntent();
        assertOpens(ViewCaseActivity.class, last);
        assertEquals(Orders.order(again).get("lastMedicalId"), last.getStringExtra("medicalId"));
        assertEquals(Orders.order(cough).get("medicalId"), last.getStringExtra("medicalId"));
        // the device holds that case: it shows at once
        Activity lastCase = Host.start(last);
        assertEquals("咳嗽两周，夜间加重", text(lastCase, R.id.description));
        accept(list, 0);
        assertTrue(runUntil(() -> rows(list) == 0, 10000));
        assertEquals("d1001", Orders.order(again).get("seckillDid"));
        assertEquals("9", DbUtils.getSubjectIndex(again).getType());

        // the order tab lists each under its kind
        click(tabs, R.id.tab_order);
        click(tabs, R.id.fuZhen);
        ListView fuZhen = list(orderPage(tabs, FuZhenFragment.class), R.id.listView);
        ListView shouZhen = list(orderPage(tabs, ShouZhenFragment.class), R.id.listView);
        assertTrue(runUntil(() -> rows(fuZhen) == 1, 10000));
        assertEquals(1, rows(shouZhen));
    }

    @Test
    public void refusingKeepsTheReasonAndShowsTheOrderRefused() {
        String inquiry = Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        ListView inquiries = list(page(tabs, AskInQuiryFragment.class), R.id.fragment_inquiry_Listview);
        assertTrue(runUntil(() -> rows(inquiries) == 1, 10000));
        click(tabs, R.id.add_no);
        ListView appointments = list(page(tabs, AddNoFragment.class), R.id.add_no_Listview);
        assertTrue(runUntil(() -> rows(appointments) == 1, 10000));

        // a first visit, with a reason of the doctor's own
        tapRow(appointments, 0);
        Activity detail = Host.next();
        Activity refuse = refuse(detail);
        assertEquals("该时间段的预约已满，建议您选择其他时间段就诊，感谢您对我的信赖。", text(refuse, R.id.refuse_et));
        type(refuse, R.id.refuse_et, " 本周门诊已满，请改约下周 ");
        click(refuse, R.id.refuse_commit);
        assertRefused(detail, refuse);
        assertEquals("本周门诊已满，请改约下周", Orders.order(shoulder).get("refuseRemark"));
        assertEquals(0, rows(appointments));

        // an inquiry, with the reason offered
        click(tabs, R.id.ask_inquiry);
        tapRow(inquiries, 0);
        Activity inquiryDetail = Host.next();
        assertTrue(String.valueOf(inquiryDetail), inquiryDetail instanceof CaseNurseActivity);
        Activity refuseInquiry = refuse(inquiryDetail);
        click(refuseInquiry, R.id.refuse_commit);
        assertRefused(inquiryDetail, refuseInquiry);
        assertEquals("您的咨询内容不符合我的要求，建议您咨询其他医生，感谢您的理解！", Orders.order(inquiry).get("refuseRemark"));
        assertEquals(0, rows(inquiries));
        assertTrue(Long.parseLong(Orders.order(inquiry).get("refuseTime")) > 0);
    }

    @Test
    public void anAppointmentOpenedByItsIdLoadsIt() {
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        String again = Patients.payOrder("u2001", "d1001", "9", "肩痛减轻，复查");
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        // as the paid-order notification opens a first visit
        Activity first = Host.start(new Intent(RuntimeEnvironment.getApplication(), CaseShouZhenActivity.class)
                .putExtra("jiahaoId", shoulder));
        assertTrue(runUntil(() -> "右肩疼痛三周".equals(text(first, R.id.description)), 10000));
        assertEquals("王小满", text(first, R.id.name));
        Activity second = Host.start(new Intent(RuntimeEnvironment.getApplication(), CaseFuZhenActivity.class)
                .putExtra("jiahaoId", again).putExtra("did", "d1001"));
        assertTrue(runUntil(() -> "肩痛减轻，复查".equals(text(second, R.id.description)), 10000));
        assertTrue(second.findViewById(R.id.topbar_hint).isShown());
        click(second, R.id.agree);
        assertTrue(runUntil(() -> second.findViewById(R.id.agreed).isShown(), 10000));
        assertEquals("d1001", Orders.order(again).get("seckillDid"));
        // a return visit, not a first one, on the order tab
        click(tabs, R.id.tab_order);
        assertEquals(0, rows(list(orderPage(tabs, ShouZhenFragment.class), R.id.listView)));
    }

    @Test
    public void aDetailWithoutAPriceShowsNoPrice() {
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        logIn(launch(), "13800000001", "pass1001");
        // an order handed over without its price (AddInfo leaves one it cannot read out)
        AddInfo order = new AddInfo();
        order.setJiahaoId(shoulder);
        order.setOrderId(Orders.order(shoulder).get("orderId"));
        order.setMedicalId(Orders.order(shoulder).get("medicalId"));
        order.setUserName("王小满");
        order.setOrderCreateTime(System.currentTimeMillis());
        Activity detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), CaseShouZhenActivity.class)
                .putExtra("addInfo", order));
        assertEquals("王小满", text(detail, R.id.name));
        assertEquals("", text(detail, R.id.price));
    }

    private Intent refuseIntent;

    /** Taps the detail's refuse: RefuseActivity opens. */
    private Activity refuse(Activity detail) {
        click(detail, R.id.refuse);
        refuseIntent = startedIntent();
        assertOpens(RefuseActivity.class, refuseIntent);
        return Host.start(refuseIntent);
    }

    /** The refusal went through: its screen closes and the detail, given its result, shows it refused. */
    private void assertRefused(Activity detail, Activity refuse) {
        assertTrue(runUntil(refuse::isFinishing, 10000));
        shadowOf(detail).receiveResult(refuseIntent, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
        assertTrue(detail.findViewById(R.id.refused).isShown());
        assertTrue(!detail.findViewById(R.id.init).isShown());
    }

    /** The order tab's page of that type, once its view is built (in the tab screen's or the tab's manager). */
    private static <T extends Fragment> T orderPage(Activity tabs, Class<T> type) {
        ServiceFragment orders = (ServiceFragment) shownTab((FragmentTabActivity) tabs);
        List<Fragment> fragments = new ArrayList<Fragment>(orders.getChildFragmentManager().getFragments());
        fragments.addAll(((FragmentTabActivity) tabs).getSupportFragmentManager().getFragments());
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the order tab");
    }
}
