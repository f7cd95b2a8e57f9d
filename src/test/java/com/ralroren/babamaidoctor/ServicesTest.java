/*
 * Drives the service-option screen, opened from the me tab, against the stub server. Switching the
 * inquiry or add-number service must reach the server's service record, the doctor's fun-info
 * record and the local DoctorFunInfo row, and the home tab's AddNoFragment must follow after going
 * back. It also drives the add-number schedule, a fourteen-cell grid of half-days whose count,
 * price, address and open switch are saved per day and half. The helpers find a fragment anywhere
 * in a fragment tree, pick out the showing price dialog and type into it.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.fragment.AddNoFragment;
import com.ralroren.babamaidoctor.ui.me.activity.ReservationAddNoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;

import java.util.Map;

import launcher.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Center;
import stubserver.StubServer;

/** The services' switches and prices, and the add-number schedule. */
public class ServicesTest extends MeTabTest {

    @Test
    public void switchingAServicePostsItAndTheHomeTabFollows() {
        // Logs in as the account whose server records are keyed d1001 in the checks below.
        meTab("13800000001", "pass1001");
        Activity options = tap(R.id.service_lin);
        assertTrue(String.valueOf(options), options instanceof ServiceOptionActivity);
        // The rows fill in only after the screen's request returns, so the price is read once the
        // inquiry row shows, within the 10000 ms given to runUntil.
        assertTrue(runUntil(() -> options.findViewById(R.id.service_option_inquiry_layout).isShown(), 10000));
        assertEquals("￥30", ProfileTest.text(options.getWindow().getDecorView(), R.id.service_option_inquiry_price));

        // The inquiry starts on, so this click turns it off; in this code "2" is off and "1" is
        // on, on the server's service record, the stub's fun info and the local row alike.
        click(options, R.id.service_option_inquiry_toggle_btn);
        assertTrue(runUntil(() -> "2".equals(Center.service("s4001").get("serviceOnOff")), 10000));
        assertTrue(runUntil(() -> "2".equals(funInfo().getWenzhenReg()), 5000));
        assertEquals("2", StubServer.doctorFunInfo("d1001").get("wenzhenReg"));

        // Turning the inquiry back on does not post at once: it first shows a price dialog, which
        // priceDialog finds only once it is showing.
        click(options, R.id.service_option_inquiry_toggle_btn);
        assertTrue("opening the inquiry asks for its price", runUntil(() -> priceDialog() != null, 10000));
        type(priceDialog(), "45");
        // The server stores the typed 45 as "45.0", while the screen shows it as "￥45".
        assertTrue(runUntil(() -> "45.0".equals(Center.service("s4001").get("price")), 10000));
        assertEquals("1", Center.service("s4001").get("serviceOnOff"));
        // The add-number service s4002 keeps its price of "50", so the price change reaches only
        // the inquiry record.
        assertEquals("50", Center.service("s4002").get("price"));
        assertEquals("￥45", ProfileTest.text(options.getWindow().getDecorView(), R.id.service_option_inquiry_price));

        // AddNoFragment sits inside the tab activity's fragments, so the recursive find is needed;
        // for this account it starts open.
        AddNoFragment addNo = find(tabs.getSupportFragmentManager(), AddNoFragment.class);
        assertTrue(addNo.isOpen);
        click(options, R.id.service_option_add_toggle_btn);
        assertTrue(runUntil(() -> "2".equals(Center.service("s4002").get("serviceOnOff")), 10000));
        assertEquals("2", StubServer.doctorFunInfo("d1001").get("jiahaoReg"));
        // With add-number off, its plus row is no longer clickable, so no schedule can be opened
        // from it.
        assertFalse("a closed add-number row opens nothing", options.findViewById(R.id.service_option_plus_layout).isClickable());
        // The home tab's fragment shows the change only after the options screen is left.
        options.onBackPressed();
        assertTrue("service_changed", runUntil(() -> !addNo.isOpen, 2000));
    }

    @Test
    public void turningTheAddNumberServiceOnOpensItsSchedule() {
        // This account, d1003, starts with add-number closed, so the fragment is closed and the
        // plus row is not clickable.
        meTab("13800000003", "pass1003");
        AddNoFragment addNo = find(tabs.getSupportFragmentManager(), AddNoFragment.class);
        assertFalse(addNo.isOpen);
        Activity options = tap(R.id.service_lin);
        assertTrue(runUntil(() -> options.findViewById(R.id.service_option_plus_layout).isShown(), 10000));
        assertFalse(options.findViewById(R.id.service_option_plus_layout).isClickable());
        // Turning add-number on sets s4004 to "1" and also opens the schedule screen without a
        // further tap.
        click(options, R.id.service_option_add_toggle_btn);
        assertTrue(runUntil(() -> "1".equals(Center.service("s4004").get("serviceOnOff")), 10000));
        Activity schedule = nextActivity();
        assertTrue(String.valueOf(schedule), schedule instanceof ReservationAddNoActivity);
        assertEquals("1", StubServer.doctorFunInfo("d1003").get("jiahaoReg"));
        GridView grid = (GridView) schedule.findViewById(R.id.gridView);
        // Fourteen grid cells, two weeks of days, appear once the schedule's data has loaded.
        assertTrue(runUntil(() -> grid.getAdapter().getCount() == 14, 10000));
        assertEquals("请输入出诊地点（必填）", ((TextView) schedule.findViewById(R.id.visit_address)).getHint().toString());
        // Saving with an empty address is refused with a toast, and day 0's first half stays at
        // cycleOnOff "2".
        click(schedule, R.id.add_no_save_btn);
        assertEquals("an address is needed", "请输入出诊地点", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Center.cycle("d1003", 0, "1").get("cycleOnOff"));
        options.onBackPressed();
        assertTrue("service_changed", runUntil(() -> addNo.isOpen, 2000));
    }

    @Test
    public void theScheduleShowsTwoWeeksAndKeepsWhatIsSaved() {
        meTab("13800000001", "pass1001");
        Activity options = tap(R.id.service_lin);
        assertTrue(runUntil(() -> options.findViewById(R.id.service_option_plus_layout).isShown(), 10000));
        // For an account with add-number on, the plus row is clickable and opens the schedule
        // directly.
        click(options, R.id.service_option_plus_layout);
        Activity schedule = Host.next();
        assertTrue(String.valueOf(schedule), schedule instanceof ReservationAddNoActivity);
        GridView grid = (GridView) schedule.findViewById(R.id.gridView);
        assertTrue(runUntil(() -> grid.getAdapter().getCount() == 14, 10000));
        View root = schedule.getWindow().getDecorView();
        // The first selected half-day, day 0 half "1", loads with its saved address and a count of
        // 6.
        assertEquals("青石市中医院针灸科门诊", ProfileTest.text(root, R.id.visit_address));
        assertEquals("6", ProfileTest.text(root, R.id.add_no_count));
        CompoundButton open = (CompoundButton) schedule.findViewById(R.id.togglebtn);
        assertFalse("today's closed morning shows closed", open.isChecked());
        // One tap on the add control raises the count from 6 to 7; the save posts total "7" but
        // keeps cycleOnOff "2", because the switch was not touched.
        click(schedule, R.id.add_no_count_add_layout);
        click(schedule, R.id.add_no_save_btn);
        assertTrue(runUntil(() -> "7".equals(Center.cycle("d1001", 0, "1").get("total")), 10000));
        assertEquals("saving a closed half-day keeps it closed", "2", Center.cycle("d1001", 0, "1").get("cycleOnOff"));

        // The grid's child views exist only after populateItems, so getChildAt is called after it.
        shadowOf(grid).populateItems();
        // Cell 1's fore half maps to day 1, half "1" on the server; its hint reports the users who
        // have already booked it.
        grid.getChildAt(1).findViewById(R.id.item_fore_bg).performClick();
        assertTrue(ProfileTest.text(root, R.id.add_no_hint_txt), ProfileTest.text(root, R.id.add_no_hint_txt).startsWith("已有3用户购买"));
        assertTrue(open.isChecked());
        // One tap on the price decrease, then a new address typed in the address dialog; the saved
        // record shows price "49.0", the new address and onhand "7".
        click(schedule, R.id.add_no_price_sub_layout);
        click(schedule, R.id.add_no_address_layout);
        Dialog address = ShadowDialog.getLatestDialog();
        ((TextView) address.findViewById(R.id.input_edt)).setText("青石市中医院国医堂二楼");
        address.findViewById(R.id.complete).performClick();
        click(schedule, R.id.add_no_save_btn);
        assertTrue(runUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> saved = Center.cycle("d1001", 1, "1");
        assertEquals("青石市中医院国医堂二楼", saved.get("serviceAddress"));
        assertEquals("49.0", saved.get("price"));
        assertEquals("7", saved.get("onhand"));

        // Cell 1's after half maps to day 1, half "2"; it starts open, and one click on the switch
        // closes it before saving.
        grid.getChildAt(1).findViewById(R.id.item_after_bg).performClick();
        assertTrue(open.isChecked());
        open.performClick();
        click(schedule, R.id.add_no_save_btn);
        assertTrue(runUntil(() -> "2".equals(Center.cycle("d1001", 1, "2").get("cycleOnOff")), 10000));
        // Half a second lets the grid refresh; after repopulating, the closed after half hides its
        // image while the still-open fore half keeps its image shown.
        Host.run(500);
        shadowOf(grid).populateItems();
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.gridview_item_img_after).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.gridview_item_img_fore).getVisibility());

        grid.getChildAt(1).findViewById(R.id.item_after_bg).performClick();
        ((TextView) schedule.findViewById(R.id.add_no_count)).setText("");
        // With the count cleared, the save is refused with a toast, and after 500 ms the server's
        // total for that half is still "5".
        click(schedule, R.id.add_no_save_btn);
        assertEquals("a save without a count is refused", "请输入价格和数量", ShadowToast.getTextOfLatestToast());
        Host.run(500);
        assertEquals("5", Center.cycle("d1001", 1, "2").get("total"));
        // Day 2's fore half has no saved address, so selecting it empties the address field.
        grid.getChildAt(2).findViewById(R.id.item_fore_bg).performClick();
        assertEquals("a half-day without an address shows none", "", ProfileTest.text(root, R.id.visit_address));
    }

    /**
     * Returns the latest dialog only while it shows and has an input field, and null otherwise, so
     * runUntil waits for the price dialog itself and not an older or hidden one.
     */
    private static Dialog priceDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.input) != null ? dialog : null;
    }

    /**
     * The confirm click starts the post, and the 100 ms run lets it go out before the caller polls
     * the server.
     */
    private static void type(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.input)).setText(text);
        dialog.findViewById(R.id.confirm).performClick();
        Host.run(100);
    }

    /**
     * Reads the local fun-info row of d1001; get(0) throws if the row is not there.
     */
    private static DoctorFunInfo funInfo() {
        return new DbHelper<DoctorFunInfo>().queryForEq(DoctorFunInfo.class, "did", "d1001").get(0);
    }

    /**
     * Depth-first search: each fragment is tested first, then its child fragments, and the first
     * instance of type wins; null if there is none. Child managers are searched only for fragments
     * that have a host.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
