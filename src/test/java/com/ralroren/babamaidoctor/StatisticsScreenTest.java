/*
 * Checks that the income dot and the statistics screen follow what the stub server counts. After
 * login the socket service comes online, three paid orders from two patients and a settlement push
 * make the dot show and set incomeUnRead to "1". Opening statistics shows today's earnings, the
 * patient counts and three rating rows, and resets the flag to "0". Restarting the tab activity
 * then keeps the dot hidden.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.babamaidoctor.ui.me.activity.StatisticsActivity;
import com.ralroren.babamaidoctor.view.RectByPercent;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;

import launcher.Host;

import org.junit.Test;

import stubserver.Patients;
import stubserver.Pushes;

/** Ratings, patients of today and this week, balance; the income dot clears. */
public class StatisticsScreenTest extends MeTabTest {

    @Test
    public void statisticsShowWhatTheServerCountsAndClearTheIncomeDot() {
        View me = meTab("13800000001", "pass1001");
        assertEquals(View.INVISIBLE, me.findViewById(R.id.money_unread_img).getVisibility());
        // The pushes are sent only once the stub sees d1001 online, within 30 s, so none of them
        // is lost.
        runService(SocketService.class);
        assertTrue(runUntil(() -> Pushes.isOnline("d1001"), 30000));
        // Patient u2001 pays twice and u2002 once, so today and this week each count 2 patients.
        Patients.payOrder("u2001", "d1001", "2", "失眠多梦");
        Patients.payOrder("u2002", "d1001", "3", "颈肩酸痛");
        Patients.payOrder("u2001", "d1001", "3", "失眠复诊");
        Pushes.settle("d1001", "w5001", "20", false);
        assertTrue(runUntil(() -> me.findViewById(R.id.money_unread_img).getVisibility() == View.VISIBLE, 10000));

        assertEquals("1", FileStorage.getInstance().getValue("incomeUnRead"));
        Activity stats = tap(R.id.money_lin);
        assertTrue(String.valueOf(stats), stats instanceof StatisticsActivity);
        View root = stats.getWindow().getDecorView();
        assertTrue(runUntil(() -> "￥1300.50".equals(ProfileTest.text(root, R.id.earn_today)), 10000));
        assertTrue(runUntil(() -> "2".equals(ProfileTest.text(root, R.id.patient_count_current_day)), 10000));
        assertEquals("2", ProfileTest.text(root, R.id.patient_count_current_week));
        ViewGroup rows = (ViewGroup) stats.findViewById(R.id.s_ll);
        String[] counts = new String[3];
        // In each rating row the seventh child holds the count and the sixth the bar; the counts
        // 6, 3 and 1 add up to 10, and the first bar's 0.6 is 6 of those 10.
        for (int i = 0; i < 3; i++) {
            counts[i] = ((android.widget.TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(6)).getText().toString();
        }
        assertEquals(Arrays.asList("6", "3", "1"), Arrays.asList(counts));
        assertEquals(0.6, ((RectByPercent) ((ViewGroup) rows.getChildAt(0)).getChildAt(5)).getPercent(), 1e-9);
        assertEquals("0", FileStorage.getInstance().getValue("incomeUnRead"));

        // Finishing statistics and then leaving, restarting, starting and resuming the tab
        // activity runs the tab screen's return path; after 500 ms the dot stays hidden.
        stats.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        leave(tabs);
        instrumentation.callActivityOnRestart(tabs);
        instrumentation.callActivityOnStart(tabs);
        instrumentation.callActivityOnResume(tabs);
        Host.run(500);
        assertEquals(View.INVISIBLE, me.findViewById(R.id.money_unread_img).getVisibility());
        assertFalse(tabs.findViewById(R.id.tab_me_more).isShown());
    }
}
