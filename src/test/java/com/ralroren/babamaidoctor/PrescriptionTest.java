package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import launcher.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the prescription jobs' tests. */
public abstract class PrescriptionTest extends AppTest {

    /** Logs in, opens the Me tab and taps one of its rows; returns the screen it opens. */
    protected static Activity fromMeTab(String phone, String password, int row) {
        Activity tabs = logIn(launch(), phone, password);
        click(tabs, R.id.tab_me);
        shownTab((FragmentActivity) tabs).getView().findViewById(row).performClick();
        return nextActivity();
    }

    /** Whether the screen shows that text (in a visible view of its window) within 10 s. */
    protected static boolean shows(Activity screen, String text) {
        return runUntil(() -> Host.texts(screen.getWindow().getDecorView()).contains(text), 10000);
    }

    protected static boolean shows(Dialog dialog, String text) {
        return runUntil(() -> Host.texts(dialog.getWindow().getDecorView()).contains(text), 10000);
    }

    /** The visible texts of the list row that shows the adapter's item index. */
    protected static List<String> row(Activity screen, int listId, int index) {
        ListView list = (ListView) screen.findViewById(listId);
        int position = index + list.getHeaderViewsCount();
        assertTrue("row " + index + " shows", runUntil(() -> showsRow(list, position), 10000));
        return Host.texts(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Whether the list has laid out that position as a data row (the footer, before the data, is none). */
    private static boolean showsRow(ListView list, int position) {
        return position < list.getCount() - list.getFooterViewsCount()
                && list.getChildAt(position - list.getFirstVisiblePosition()) != null;
    }

    /** Taps the list row that shows the adapter's item index (the header rows come before it). */
    protected static void tapRow(Activity screen, int listId, int index) {
        ListView list = (ListView) screen.findViewById(listId);
        int position = index + list.getHeaderViewsCount();
        assertTrue("row " + index + " shows", runUntil(() -> showsRow(list, position), 10000));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        Host.run(100);
    }

    /** Taps the view of that id inside the list row that shows the adapter's item index. */
    protected static void tapInRow(Activity screen, int listId, int index, int id) {
        ListView list = (ListView) screen.findViewById(listId);
        int position = index + list.getHeaderViewsCount();
        assertTrue("row " + index + " shows", runUntil(() -> showsRow(list, position), 10000));
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
        Host.run(100);
    }

    /** The screen started for a result has finished: the system hands its result to the caller. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished + " has finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Host.run(100);
    }

    /** The user comes back to that screen (the one above it has closed): it resumes. */
    protected static void backTo(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        Host.run(100);
    }

    /** The screen the app asks for is singleTask and already open: it gets the Intent in onNewIntent. */
    protected static void newIntentTo(Activity open) {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(open.getClass().getName(), intent.getComponent().getClassName());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, intent);
        Host.run(100);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** In the search screen: types the key and presses Enter, then taps the first drug found. */
    protected static void searchAndPick(Activity search, String key, String drug) {
        View field = search.findViewById(R.id.search);
        field.requestFocus();
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        type(search, R.id.search, key);
        search.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(runUntil(() -> Host.texts(search.findViewById(R.id.preLoadListView)).contains(drug), 10000));
        ListView found = (ListView) search.findViewById(R.id.preLoadListView);
        found.performItemClick(found.getChildAt(0), 0, 0);
        Host.run(100);
    }

    /** The dialog on show: turns its wheel of that id to the item index, then taps the button. */
    protected static void turnWheel(int wheelId, int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ScrollView wheel = (ScrollView) dialog.findViewById(wheelId);
        ViewGroup items = (ViewGroup) wheel.getChildAt(0);
        runUntil(() -> items.getHeight() > 0, 5000);
        wheel.scrollTo(0, index * items.getChildAt(0).getLayoutParams().height);
        Host.run(100);
    }

    protected static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        Host.run(100);
        assertFalse(dialog.isShowing());
    }

    protected static void tap(View view) {
        view.performClick();
        Host.run(100);
    }

    protected static void add(Activity model, int id, int taps) {
        for (int i = 0; i < taps; i++) {
            click(model, id);
        }
    }

    /** Taps the dose of the drug row and types it in the dose screen. */
    protected static void dose(Activity model, int index, String dose) {
        tapInRow(model, R.id.listView, index, R.id.dose);
        Activity screen = nextActivity();
        assertTrue(screen instanceof com.ralroren.babamaidoctor.ui.me.activity.rx.ModifyDoseActivity);
        type(screen, R.id.editText, dose);
        click(screen, R.id.ok);
        returnTo(model, screen);
    }
}
