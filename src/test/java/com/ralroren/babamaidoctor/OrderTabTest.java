/*
 * Drives the order tab against the stub server. Patients pay orders to d1001 and those orders are
 * marked taken, the sync service fills the local subject index, and then each of the tab's three
 * pages is opened, pulled to refresh, read row by row and tapped. The helpers are called in that
 * order: takenOrder seeds the data, page switches to the tab and its child page, pull refreshes
 * that page's list, and names reads it. A second test checks that the inquiry page's broadcast
 * receiver stays registered while the tabs live and is gone once the activity is destroyed.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.ui.home.activity.CaseFuZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.CaseShouZhenActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.order.fragment.FuZhenFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.NurseFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ServiceFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ShouZhenFragment;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Chat;
import stubserver.Patients;

/** The order tab's three lists of the doctor's taken orders. */
public class OrderTabTest extends PushTest {

    /** A patient pays an order with d1001, who takes it now; its subjectId. */
    static String takenOrder(String uid, String goodsType, String symptom) {
        // The subjectId that payOrder returns is what later identifies the order in the local
        // index and in the intents that are checked; take stamps it with the current time.
        String subjectId = Patients.payOrder(uid, "d1001", goodsType, symptom);
        Chat.take(subjectId, System.currentTimeMillis());
        return subjectId;
    }

    /** The order tab's page of that type, shown by tapping the tab and then the page's title. */
    static Fragment page(FragmentActivity tabs, Class<? extends Fragment> type, int title) {
        click(tabs, R.id.tab_order);
        // The shown tab is cast to ServiceFragment, so if the tab click did not switch to it, this
        // throws ClassCastException instead of failing an assertion.
        ServiceFragment service = (ServiceFragment) shownTab(tabs);
        service.getView().findViewById(title).performClick();
        Host.run(300);
        // The page is looked up among the service fragment's child fragments by class, and the
        // first instance of the requested type is returned; if none matches, the AssertionError
        // below is thrown.
        for (Fragment page : service.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " under the order tab");
    }

    /** The user pulls the page's list down to refresh it. */
    static ListView pull(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        long t = SystemClock.uptimeMillis();
        // Simulates a drag at x=100 from y=10 down to y=900, with moves at y=100, 300, 500, 700
        // and 900 timed t+10 to t+90 ms and a release at t+100; the list's pull header has to read
        // this as a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 100; y <= 900; y += 200) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        Host.run(500);
        return list;
    }

    /** The patients' names the list's rows show (row 0 is the pull header). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Starts at 1 to skip the pull header and stops before the footers. For example, 1 header,
        // 2 data rows and 1 footer give a count of 4, so positions 1 and 2 are read; rows with no
        // name view are skipped.
        for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theOrderTabListsTheTakenOrdersByKindAndOpensEach() {
        // Creates three taken orders of goodsType "2", "3" and "9" plus one order that is paid but
        // never taken; each page must show exactly one name, so the untaken order appears on none
        // of them.
        String inquiry = takenOrder("u2002", "2", "反复胃胀，饭后加重");
        String first = takenOrder("u2001", "3", "右肩疼痛三周");
        String again = takenOrder("u2003", "9", "咳嗽复查");
        Patients.payOrder("u2001", "d1001", "2", "还没有人接的问诊");
        FragmentActivity tabs = (FragmentActivity) logIn(launch(), "13800000001", "pass1001");
        runService(ServiceSyncService.class);
        // The pages are read only after the sync service has put all three subjects into the local
        // index, waiting up to 10 s.
        assertTrue(runUntil(() -> DbUtils.getSubjectIndex(again) != null && DbUtils.getSubjectIndex(inquiry) != null
                && DbUtils.getSubjectIndex(first) != null, 10000));

        // The goodsType "2" order shows on the NurseFragment page, and tapping it opens a chat
        // whose sessionId is its subjectId.
        ListView nurses = pull(page(tabs, NurseFragment.class, R.id.nurse));
        assertEquals(List.of("李安和"), names(nurses));
        // Position 1 is the first data row, after the pull header.
        nurses.performItemClick(null, 1, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(inquiry, chat.getStringExtra("sessionId"));

        ListView firsts = pull(page(tabs, ShouZhenFragment.class, R.id.shouZhen));
        assertEquals(List.of("王小满"), names(firsts));
        firsts.performItemClick(null, 1, 0);
        Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaseShouZhenActivity.class.getName(), visit.getComponent().getClassName());
        // Both case screens receive type "2" and an AddInfo whose jiahaoId is the subjectId of the
        // tapped order.
        assertEquals("2", visit.getStringExtra("type"));
        assertEquals(first, ((AddInfo) visit.getSerializableExtra("addInfo")).getJiahaoId());

        ListView agains = pull(page(tabs, FuZhenFragment.class, R.id.fuZhen));
        assertEquals(List.of("赵一诺"), names(agains));
        agains.performItemClick(null, 1, 0);
        Intent revisit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaseFuZhenActivity.class.getName(), revisit.getComponent().getClassName());
        assertEquals("2", revisit.getStringExtra("type"));
        assertEquals(again, ((AddInfo) revisit.getSerializableExtra("addInfo")).getJiahaoId());
    }

    @Test
    public void theInquiryPageLetsGoOfItsReceiversWithTheTabs() {
        // The inquiry page is opened only so that it registers its receivers.
        FragmentActivity tabs = (FragmentActivity) logIn(launch(), "13800000001", "pass1001");
        page(tabs, NurseFragment.class, R.id.nurse);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(tabs);
        Intent read = new Intent("com.ralroren.doctor.nonewmessage_action").putExtra("subjectId", "s1");
        leave(tabs);
        // sendBroadcast returns true only when some registered receiver matches the action. True
        // here means the receiver is still registered after leave; the false result after the
        // destroy means it went away with the activity.
        assertTrue(lbm.sendBroadcast(read));
        tabs.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tabs);
        Host.run(300);
        assertFalse("nothing listens once the tabs are gone", lbm.sendBroadcast(read));
    }
}
