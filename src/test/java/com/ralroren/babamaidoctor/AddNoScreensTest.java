package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.myhospital.activity.AddNoActivity;
import com.ralroren.babamaidoctor.myhospital.activity.AddNoListActivity;
import com.ralroren.babamaidoctor.ui.home.activity.RefuseActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.Arrays;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Orders;
import stubserver.Patients;

/** The add-number screens of another version, a half-day's appointments and one appointment. */
public class AddNoScreensTest extends HomeTest {

    @Test
    public void aHalfDayListsItsAppointmentsAndAgreeingTakesOne() {
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        Patients.payOrder("u2002", "d1001", "3", "颈肩酸痛");
        Patients.payOrder("u2003", "d1001", "2", "咳嗽两周");
        logIn(launch(), "13800000001", "pass1001");
        Activity half = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddNoListActivity.class)
                .putExtra("cycleId", Orders.order(shoulder).get("cycleId")));
        ListView list = (ListView) half.findViewById(R.id.add_no_listview);
        assertTrue(runUntil(() -> count(list) == 2, 10000));
        assertEquals("王小满", text(row(list, 0), R.id.patient_name));
        assertEquals("￥50.0", text(row(list, 0), R.id.price));

        tapRow(list, 0);
        Activity detail = Host.next();
        assertTrue(String.valueOf(detail), detail instanceof AddNoActivity);
        assertEquals("50元 ", text(detail, R.id.add_order_money));
        assertTrue(runUntil(() -> "右肩疼痛三周".equals(text(detail, R.id.orders_inquiry_symptoms_des_txt)), 10000));
        click(detail, R.id.agree);
        assertTrue(runUntil(() -> detail.findViewById(R.id.alreadyagree).isShown(), 10000));
        assertEquals("d1001", Orders.order(shoulder).get("seckillDid"));
        SubjectIndex index = DbUtils.getSubjectIndexList().get(0);
        assertEquals(Arrays.asList(shoulder, "3", "u2001"), Arrays.asList(index.getSubjectId(), index.getType(), index.getUid()));
        assertEquals(1, count(list));
    }

    @Test
    public void anAppointmentOpenedByItsIdLoadsAndIsRefused() {
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        Patients.addCasePictures(shoulder, "case-knee");
        logIn(launch(), "13800000001", "pass1001");
        Activity detail = Host.start(new Intent(RuntimeEnvironment.getApplication(), AddNoActivity.class)
                .putExtra("jiahaoId", shoulder));
        assertTrue(runUntil(() -> "右肩疼痛三周".equals(text(detail, R.id.orders_inquiry_symptoms_des_txt)), 10000));
        assertEquals("王小满", text(detail, R.id.add_order_name));
        // the case picture opens the viewer on its original
        ViewGroup pics = (ViewGroup) detail.findViewById(R.id.orders_inquiry_pics);
        ((ViewGroup) pics.getChildAt(0)).findViewById(R.id.img).performClick();
        assertEquals(Arrays.asList("http://pic.service.example/pic/case-knee_o"),
                startedIntent().getStringArrayListExtra("urls"));

        click(detail, R.id.reject);
        Intent intent = startedIntent();
        assertOpens(RefuseActivity.class, intent);
        assertTrue(detail.isFinishing());
        Activity refuse = Host.start(intent);
        click(refuse, R.id.refuse_commit);
        assertTrue(runUntil(refuse::isFinishing, 10000));
        assertEquals(text(refuse, R.id.refuse_et), Orders.order(shoulder).get("refuseRemark"));
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
