/*
 * Tests drive the wallet screens as a device would: each logs in, opens the wallet directly,
 * clicks buttons, and starts whichever screen the app then asked for with Host.next(). Host.run
 * advances the main looper by app time, so delayed work such as countdowns and the keypad popup
 * can happen. One test follows adding a bank card up to the phone check; the other follows a
 * withdrawal through the password keypad to the success screen.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralroren.babamaidoctor.me.activity.AddBankActivity;
import com.ralroren.babamaidoctor.me.activity.AddBankAgreeActivity;
import com.ralroren.babamaidoctor.me.activity.MyWalletActivity;
import com.ralroren.babamaidoctor.me.activity.WithDrawSuccessActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The wallet screens, opened as the other version's statistics screen opens the wallet. */
public class WalletScreensTest extends AppTest {

    /**
     * Starts the wallet from the activity that logIn returns, using an explicit Intent, so each
     * test begins on it already logged in.
     */
    private Activity wallet() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        return Host.start(new Intent().setClass(tabs, MyWalletActivity.class));
    }

    @Test
    public void addingABankCardPassesTheAgreementToAPhoneCheckThatCountsDown() {
        Activity wallet = wallet();
        // The wallet's list must hold six rows as soon as it opens.
        assertEquals(6, ((ListView) wallet.findViewById(R.id.listview)).getAdapter().getCount());
        click(wallet, R.id.add_bank);
        Activity add = Host.next();
        assertTrue(add instanceof AddBankActivity);
        click(add, R.id.next);
        Activity agree = Host.next();
        assertTrue(agree instanceof AddBankAgreeActivity);
        click(agree, R.id.next);
        Activity verify = Host.next();
        TextView count = (TextView) verify.findViewById(R.id.count);
        // Polls until the countdown label shows 58 seconds, which proves the timer started and has
        // ticked.
        assertTrue(runUntil(() -> "58s后重新发送".equals(count.getText().toString()), 30000));
        click(verify, R.id.addbank_return);
        // Returning finishes only the phone check; the agreement screen under it stays open.
        assertTrue(verify.isFinishing());
        assertFalse(agree.isFinishing());
    }

    @Test
    public void withdrawingTakesSixDigitsOnTheKeypadThenShowsSuccess() {
        Activity wallet = wallet();
        click(wallet, R.id.earned_by_bbm);
        Activity withdraw = Host.next();
        // left at once: the system destroys it before the keypad's delay is up, and no keypad shows
        click(withdraw, R.id.next);
        Activity left = Host.next();
        click(left, R.id.withdrawps_return);
        assertTrue(left.isFinishing());
        // Robolectric does not destroy a finished activity by itself, so the test pauses, stops
        // and destroys it by hand before the keypad's delay runs out.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(left);
        system.callActivityOnStop(left);
        system.callActivityOnDestroy(left);
        Host.run(600);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        click(withdraw, R.id.next);
        Activity password = Host.next();
        // Runs past the keypad's delay so its popup is showing.
        Host.run(600);
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(keypad.isShowing());
        // Three digits and one delete leave two digits, so the second dot is visible and the third
        // is hidden.
        for (int id : new int[] {R.id.sknum1, R.id.sknum2, R.id.sknum3, R.id.sknumdel}) {
            keypad.getContentView().findViewById(id).performClick();
        }
        assertEquals(View.VISIBLE, password.findViewById(R.id.p2).getVisibility());
        assertEquals(View.INVISIBLE, password.findViewById(R.id.p3).getVisibility());
        // Four more digits make six (2 + 4), and the app then opens the success screen.
        for (int id : new int[] {R.id.sknum4, R.id.sknum5, R.id.sknum6, R.id.sknum7}) {
            keypad.getContentView().findViewById(id).performClick();
        }
        Activity success = Host.next();
        assertTrue(success instanceof WithDrawSuccessActivity);
        click(success, R.id.finish);
        assertTrue(success.isFinishing());
        assertFalse(password.isFinishing());
    }
}
