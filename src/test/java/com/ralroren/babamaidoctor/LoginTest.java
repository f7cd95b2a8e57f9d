package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.ralroren.storage.FileStorage;

import org.junit.Test;

import stubserver.StubServer;

public class LoginTest extends AppTest {

    @Test
    public void logInOpensTheTabScreen() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        assertTrue(String.valueOf(tabs), tabs instanceof FragmentTabActivity);
        String token = FileStorage.getInstance().getValue("token");
        assertTrue(StubServer.isTokenValid(token));
        assertEquals("d1001", StubServer.didOfToken(token));
    }
}
