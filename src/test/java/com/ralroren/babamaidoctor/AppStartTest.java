package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.activity.SlashTapActivity;
import com.ralroren.babamaidoctor.application.RalrorenDoctorApplication;

import launcher.Host;
import launcher.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSplashThenTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RalrorenDoctorApplication);

        Activity splash = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SlashTapActivity);
        Host.run(2500);
        assertNull("the splash waits 3 s", shadowOf(app).peekNextStartedActivity());

        Host.run(1000);
        Activity login = Host.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertTrue(((TextView) login.findViewById(R.id.login)).isShown());
        assertTrue(((TextView) login.findViewById(R.id.register)).isShown());
    }
}
