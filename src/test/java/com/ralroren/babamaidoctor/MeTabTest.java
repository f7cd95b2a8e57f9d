package com.ralroren.babamaidoctor;

import android.app.Activity;
import android.view.View;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;

import launcher.Host;

/** Base of the me tab's job tests: logs in, shows the me tab, taps its rows. */
public abstract class MeTabTest extends AppTest {

    protected FragmentTabActivity tabs;

    /** Logs in with the seeded phone and password and shows the me tab; returns its view. */
    protected View meTab(String phone, String password) {
        tabs = (FragmentTabActivity) logIn(launch(), phone, password);
        click(tabs, R.id.tab_me);
        return meView();
    }

    protected View meView() {
        return shownTab(tabs).getView();
    }

    /** Taps a view of the me tab and returns the screen it asks for, started (null when none). */
    protected Activity tap(int id) {
        meView().findViewById(id).performClick();
        Host.run(100);
        return Host.next();
    }
}
