/*
 * Covers two ways into a patient's past records. One is the case history opened from a patient's
 * info screen, which lists only that patient's own orders; the other is the me tab's tongue
 * records, which can be labelled, concluded, closed and paged. records() logs in as d1001 and
 * returns the loaded record list. The tests then open rows with PatientTabTest's open helper and
 * compare what the stub server's Follows store holds after each save.
 */
package com.ralroren.babamaidoctor;

import static com.ralroren.babamaidoctor.PatientTabTest.open;
import static com.ralroren.babamaidoctor.PatientTabTest.patientInfo;
import static com.ralroren.babamaidoctor.PatientTabTest.shown;
import static com.ralroren.babamaidoctor.PatientTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.ViewCaseActivity;
import com.ralroren.babamaidoctor.ui.me.activity.PatientList2Activity;
import com.ralroren.babamaidoctor.ui.me.activity.ViewCase2Activity;
import com.ralroren.babamaidoctor.ui.patient.activity.CaseHostory2Activity;
import com.ralroren.babamaidoctor.ui.patient.activity.CaseHostoryActivity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.ralroren.view.xlistview.XListViewFooter;

import java.util.Map;

import launcher.Host;

import org.junit.Test;

import stubserver.Follows;
import stubserver.Patients;

/** A patient's cases, and the tongue records (患者档案) from the me tab. */
public class PatientRecordTest extends AppTest {

    @Test
    public void caseHistoryListsThePatientsCasesAndOpensOne() {
        // Two orders from different patients: the history opened for one must show its own symptom
        // and not the other's.
        Patients.payOrder("u2001", "d1001", "2", "反复胃胀，饭后加重");
        Patients.payOrder("u2002", "d1001", "2", "腰痛");
        Activity info = patientInfo("王小满");
        // The top bar's hint opens the case history.
        click(info, R.id.topbar_hint);
        Activity cases = Host.next();
        assertTrue(cases instanceof CaseHostoryActivity);
        assertTrue(runUntil(() -> shown(cases, "反复胃胀，饭后加重"), 10000));
        assertTrue(!shown(cases, "腰痛") && shown(cases, "王小满"));
        Activity view = open(cases, R.id.patient_personal_listview, "反复胃胀，饭后加重");
        assertTrue(view instanceof ViewCaseActivity);
        assertTrue(runUntil(() -> shown(view, "反复胃胀，饭后加重"), 10000));
    }

    @Test
    public void aRecordIsLabelledAndConcludedAndAClosedOneIsNoLongerShown() {
        Activity list = records();
        Activity history = open(list, R.id.listview, "王小满");
        assertTrue(history instanceof CaseHostory2Activity);
        // The seeded record's row shows the placeholder text used for an empty description.
        assertTrue(runUntil(() -> shown(history, "暂无病情描述"), 10000));
        Activity record = open(history, R.id.patient_personal_listview, "暂无病情描述");
        assertTrue(record instanceof ViewCase2Activity);
        // The conclusion field has to appear before the pictures are counted and edited.
        assertTrue(runUntil(() -> record.findViewById(R.id.et_case_result).isShown(), 10000));
        assertEquals("保存", text(record, R.id.topbar_hint));
        ViewGroup pictures = (ViewGroup) record.findViewById(R.id.pics);
        // The pictures row has two children and only the second gets a label, which is why the
        // stored labels below begin with a comma.
        assertTrue(runUntil(() -> pictures.getChildCount() == 2, 5000));
        ((TextView) pictures.getChildAt(1).findViewById(R.id.tv_case_labe2)).setText("齿痕");
        type(record, R.id.et_case_result, "脾虚湿盛");
        type(record, R.id.tv_description, "乏力，便溏");
        click(record, R.id.topbar_hint);
        // Saving finishes the record screen; Follows.record then returns what the stub server kept
        // for t5001.
        assertTrue(runUntil(record::isFinishing, 10000));
        Map<String, String> saved = Follows.record("t5001");
        assertEquals("脾虚湿盛", saved.get("conclusion"));
        assertEquals("乏力，便溏", saved.get("symptom"));
        assertEquals(",齿痕", saved.get("labels"));

        Activity li = open(list, R.id.listview, "李伯");
        assertTrue(runUntil(() -> shown(li, "口干，夜尿多"), 10000));
        Activity closed = open(li, R.id.patient_personal_listview, "口干，夜尿多");
        assertTrue(runUntil(() -> shown(closed, "阴虚内热") && shown(closed, "舌红少苔"), 10000));
        // A record that already has a conclusion offers 不再显示 instead of 保存, and tapping it stores
        // isValid "0".
        assertEquals("不再显示", text(closed, R.id.topbar_hint));
        click(closed, R.id.topbar_hint);
        assertTrue(runUntil(closed::isFinishing, 10000));
        assertEquals("0", Follows.record("t5002").get("isValid"));
        // Robolectric does not deliver activity results, so the closed screen's result code and
        // intent are handed to the history screen by hand, together with the intent it started for
        // a result. The history then shows its no-record layout.
        shadowOf(li).receiveResult(shadowOf(li).getNextStartedActivityForResult().intent,
                shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        assertTrue(runUntil(() -> li.findViewById(R.id.patient_personal_no_layout).isShown(), 10000));
    }

    /** The first page and the later ones (load more, refresh) come from the same list. */
    @Test
    public void laterPagesOfRecordsComeFromTheSameListAsTheFirst() {
        for (int i = 0; i < 21; i++) {
            // 21 new patients each get one tongue record for d1001. Together with the two seeded
            // ones that records() waits for, that makes 23.
            Patients.recordTongue(Patients.signUp("患者" + i, "1", "40", "1390000100" + i), "d1001", "舌苔厚");
        }
        Activity list = records();
        XListView rows = (XListView) list.findViewById(R.id.listview);
        // The first page has 20 records plus 2 rows for the header and footer; the footer click
        // loads the other 3, giving 23 + 2.
        assertEquals(20 + 2, rows.getCount());
        View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
        assertTrue(footer instanceof XListViewFooter);
        footer.performClick();
        assertTrue(runUntil(() -> rows.getCount() == 23 + 2, 10000));

        Patients.payOrder("u2001", "d1001", "2", "反复胃胀，饭后加重");
        Activity history = open(list, R.id.listview, "王小满");
        assertTrue(runUntil(() -> shown(history, "暂无病情描述"), 10000));
        ((XListView.IXListViewListener) history).onRefresh();
        Host.run(2000);
        assertTrue(shown(history, "暂无病情描述"));
        assertTrue(!shown(history, "反复胃胀，饭后加重"));
    }

    /** Logs in as d1001 and opens the me tab's patient records, loaded. */
    private static Activity records() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        click(tabs, R.id.tab_me);
        // The me tab's rxtougue row opens PatientList2Activity, and both seeded patients must show
        // within 10 s.
        click(tabs, R.id.rxtougue);
        Activity list = Host.next();
        assertTrue(list instanceof PatientList2Activity);
        assertTrue(runUntil(() -> shown(list, "王小满") && shown(list, "李伯"), 10000));
        return list;
    }
}
