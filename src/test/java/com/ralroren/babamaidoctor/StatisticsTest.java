/*
 * Checks the upload of click logs under ProductRunner, where FileStorage's isProductEnv is "true".
 * A log from the previous day and its "-test" copy are written, and a click is recorded in today's
 * log. upload runs twice. With the host down, the test log is deleted, one upload is refused and
 * the old log is kept. With the host up, the server gets the old log's exact text under its file
 * name, the file is deleted, nothing else is sent and today's log stays. Later clicks carry the
 * address returned by /monitor/getip. write and read handle UTF-8 files.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.statistics.Statistics;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.Versions;

/** The click logs of earlier days go to the statistics host at start (production). */
@RunWith(ProductRunner.class)
public class StatisticsTest extends AppTest {

    @Test
    public void earlierLogsAreUploadedOnceTheHostTakesThemAndTestLogsDropped() throws Exception {
        assertEquals("true", FileStorage.getInstance().getValue("isProductEnv"));
        File dir = new File(Constants.SD_PATH, "clicklog");
        // The previous day's name comes from now minus 24 × 3600 × 1000 = 86,400,000 ms, in the
        // same date form as today's file.
        String yesterday = Utils.getYTDTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        File old = write(new File(dir, "android-statistics-" + yesterday + ".txt"), "2026-12-16 09:00:00,35,android,d,1.0,d1001,127.0.0.1,登录,login,1;\r\n");
        File oldTest = write(new File(dir, "android-statistics-" + yesterday + "-test.txt"), "test line;\r\n");
        File today = new File(dir, "android-statistics-" + Utils.getYTDTime(System.currentTimeMillis()) + ".txt");
        Statistics.click("msg", "消息");
        // The click is written in the background: the line carries the second argument before the
        // first, so the file is polled for ",消息,msg,".
        assertTrue(runUntil(() -> read(today).contains(",消息,msg,"), 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The upload runs after WRITE_EXTERNAL_STORAGE is granted; with the host down, the test
        // log is dropped at once and exactly one upload is refused.
        Versions.statisticsHostDown(true);
        Statistics.upload();
        assertFalse("a test log is dropped", oldTest.exists());
        assertTrue(runUntil(() -> Versions.refusedUploads() == 1, 10000));
        Versions.statisticsHostDown(false);
        Statistics.upload();
        // The old log survived the refused upload, so the second upload can still send it under
        // its file name.
        assertTrue("kept for the next start", runUntil(() -> Versions.clickLogs().containsKey(old.getName()), 10000));
        assertTrue(runUntil(() -> !old.exists(), 5000));
        assertEquals("2026-12-16 09:00:00,35,android,d,1.0,d1001,127.0.0.1,登录,login,1;\r\n",
                Versions.clickLogs().get(old.getName()));
        // A size of 1 means neither today's log nor the dropped test log was sent.
        assertEquals(1, Versions.clickLogs().size());
        assertTrue("today's log stays", today.exists());
        Statistics.click("me", "我的");
        assertTrue("with the address from /monitor/getip",
                runUntil(() -> read(today).contains(",127.0.0.1,我的,me,"), 5000));
    }

    private static File write(File file, String text) throws IOException {
        // The directory may not exist yet, so it is created first; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) {
        // A missing file reads as "", so runUntil can poll before the background write creates it;
        // an IO error becomes an IllegalStateException.
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
