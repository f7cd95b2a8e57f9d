package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;

import java.lang.reflect.Method;
import java.util.List;

import launcher.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the tests of the home tab's two order lists and the screens they open. */
public abstract class HomeTest extends AppTest {

    /** The home tab's page of that type (AskInQuiryFragment or AddNoFragment), once its view is built. */
    protected static <T extends Fragment> T page(Activity tabs, Class<T> type) {
        HomeFragment home = (HomeFragment) shownTab((FragmentTabActivity) tabs);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the home tab");
    }

    /** The list a page shows its orders in. */
    protected static ListView list(Fragment page, int id) {
        return (ListView) page.getView().findViewById(id);
    }

    /** The number of order rows of the list (without the placeholder its adapter shows when empty). */
    protected static int rows(ListView list) {
        return ((CustomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCustomCount();
    }

    /** The view of order row i (from 0) as the list draws it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps order row i: the list's item click, as a touch on the row gives. */
    protected static void tapRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
        Host.run(100);
    }

    /** Taps the row's accept button. */
    protected static void accept(ListView list, int i) {
        row(list, i).findViewById(R.id.sure).performClick();
        Host.run(100);
    }

    /**
     * Pulls the list down and lets go: the list starts its refresh (the private step its touch
     * handling takes; Robolectric's layout leaves the empty header off the top, so the gesture
     * itself never finds the list at its top).
     */
    protected static void pullToRefresh(ListView list) {
        try {
            Method startRefresh = XListView.class.getDeclaredMethod("startRefresh");
            startRefresh.setAccessible(true);
            startRefresh.invoke(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Host.run(100);
    }

    /** Taps the list's footer ("load more"). */
    protected static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Host.run(100);
    }

    /** The next screen the app asks for (within 10 s), not started (IMActivity cannot be created here yet). */
    protected static Intent startedIntent() {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the latest dialog, checks its title and taps its positive button. */
    protected static void confirmDialog(String title) {
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
    }

    protected static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The IM records of a conversation, each with an id of its own. */
    protected static List<IMRecord> records(String subjectId) {
        List<IMRecord> records = new DbHelper<IMRecord>().queryForEq(IMRecord.class, "subjectId", subjectId);
        for (IMRecord record : records) {
            assertTrue("a record without id", record.getId() != null && !record.getId().isEmpty());
        }
        return records;
    }
}
