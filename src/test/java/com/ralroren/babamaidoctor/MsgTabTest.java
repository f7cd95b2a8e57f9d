/*
 * Covers the messages tab and the web pages the app opens. Notices and follow-up replies are
 * posted through the stub server while the doctor is logged in online, and then the tab's unread
 * count, its latest title and its rows are read; rowTitles reads rows past the XListView header
 * through the adapter. Web pages are driven without rendering: tap finds a link's href in the HTML
 * that fetch got over plain HTTP, and hands it to the web view client's shouldOverrideUrlLoading.
 * Results are read from the shadow web view's last loaded URL or the next started activity.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.ui.me.activity.AboutActivity;
import com.ralroren.babamaidoctor.ui.msg.activity.DoctorNoticeActivity;
import com.ralroren.babamaidoctor.services.InterviewSyncService;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.webview.DoctorNoticeWebViewActivity;
import com.ralroren.babamaidoctor.webview.DoctorWebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Pages;
import stubserver.Patients;
import stubserver.Pushes;

/** The messages tab (notices, follow-up replies) and the app's web pages. */
public class MsgTabTest extends PushTest {

    @Test
    public void noticesShowOnTheTabListLiveAndOpenTheirPage() {
        FragmentActivity tabs = (FragmentActivity) logInOnline("13800000001", "pass1001", "d1001");
        // postNotice returns notice ids keyed by doctor id.
        String plain = Pushes.postNotice("系统维护", "今晚23点至次日1点系统维护。").get("d1001");
        assertTrue(runUntil(() -> DbUtils.isDoctorNoticeExists(plain), 10000));
        // the second is pushed once the first is kept, so it is the newer
        String linked = Pages.postNotice("门诊安排", "节假日门诊暂停，详情见通知。", "notice-clinic.html").get("d1001");
        assertTrue(runUntil(() -> DbUtils.isDoctorNoticeExists(linked), 10000));

        click(tabs, R.id.tab_msg);
        View tab = shownTab(tabs).getView();
        // With both notices kept, the unread count reads "2" and the title is the newer one.
        assertTrue(runUntil(() -> "2".equals(text(tab, R.id.unRead)), 5000));
        assertEquals("门诊安排", text(tab, R.id.title));

        tab.findViewById(R.id.msgLayout).performClick();
        Activity notices = Host.next();
        assertTrue(String.valueOf(notices), notices instanceof DoctorNoticeActivity);
        XListView list = (XListView) notices.findViewById(R.id.listview);
        assertTrue(runUntil(() -> rowTitles(list).size() == 2, 5000));
        Pushes.postNotice("接诊提醒", "您有新的加号预约待处理。");
        // A notice pushed while the list is open must appear without leaving the screen.
        assertTrue("live", runUntil(() -> rowTitles(list).contains("接诊提醒"), 10000));

        // Positions count the header row, which rowTitles skips, hence the added 1.
        list.performItemClick(null, 1 + rowTitles(list).indexOf("门诊安排"), 0);
        Activity page = Host.next();
        assertTrue(String.valueOf(page), page instanceof DoctorNoticeWebViewActivity);
        assertEquals(Pages.url("notice-clinic.html"), shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(fetch(Pages.url("notice-clinic.html")).contains("<title>门诊安排</title>"));
        leave(page);
        // Leaving the notice page stores the notice unread count as "0".
        assertEquals("0", FileStorage.getInstance().getValue("doctorNoticeUnread"));
        tabs.finish();
    }

    @Test
    public void followUpRepliesAreListedWithTheirUnreadCountAndOpenTheirThread() {
        FragmentActivity tabs = (FragmentActivity) logInOnline("13800000001", "pass1001", "d1001");
        click(tabs, R.id.tab_msg);
        XListView list = (XListView) shownTab(tabs).getView().findViewById(R.id.listview);
        String subjectId = Patients.openInterview("d1001", "术后康复随访");
        Patients.replyInterview(subjectId, "u2003", "孩子这周咳嗽好多了");
        // Thread rows show the unread count in brackets after the title, so the second reply turns
        // (1) into (2).
        assertTrue(runUntil(() -> rowTitles(list).contains("术后康复随访(1)"), 10000));
        // Position 1 is the first row below the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("孩子这周咳嗽好多了", text(row, R.id.replyContent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.replyUnread).getVisibility());
        Patients.replyInterview(subjectId, "u2001", "已按时复诊");
        assertTrue(runUntil(() -> rowTitles(list).contains("术后康复随访(2)"), 10000));

        list.performItemClick(null, 1, 0);
        // The thread screen is checked through the started intent and its subjectId extra, not a
        // started activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterviewDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(subjectId, started.getStringExtra("subjectId"));
    }

    @Test
    public void followUpsSyncedAtLoginShowOnTheTab() {
        Patients.openInterview("d1001", "高血压复查提醒");
        FragmentActivity tabs = (FragmentActivity) logIn(launch(), "13800000001", "pass1001");
        click(tabs, R.id.tab_msg);
        XListView list = (XListView) shownTab(tabs).getView().findViewById(R.id.listview);
        // The sync runs after the tab is shown, and its threads must still reach the list.
        runService(InterviewSyncService.class);
        assertTrue(runUntil(() -> rowTitles(list).contains("高血压复查提醒"), 10000));
    }

    @Test
    public void theAboutPageLoadsFromTheServerAndItsLinksWork() throws Exception {
        FragmentTabActivity tabs = (FragmentTabActivity) logIn(launch(), "13800000001", "pass1001");
        String url = "http://test.front.clinic-app.example/mobile/aboutus.html";
        Activity page = openAbout(tabs);
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        String html = fetch(url);
        assertTrue(html.contains("<title>关于我们</title>"));

        // This link makes the page run a javascript: URL that hands the current token to the page
        // as JSON.
        tap(page, html, "查看登录状态");
        assertEquals("javascript:showToken({\"token\":\"" + token() + "\"})", shadowOf(webView(page)).getLastLoadedUrl());
        leave(page);
        // Leaving pauses the page and must not reload it.
        assertEquals("a pause keeps the page", 0, shadowOf(webView(page)).getReloadInvocations());

        tap(page, html, "客服电话 400-600-1234");
        // The permission result for request code 11 is delivered by hand after granting; the app
        // then starts ACTION_VIEW on a tel URI holding the number without dashes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((DoctorWebViewActivity) page).onRequestPermissionsResult(11, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4006001234", dial.getDataString());
        // With the permission now granted, a second tap dials at once.
        tap(page, html, "客服电话 400-600-1234");
        assertEquals("tel:4006001234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The relogin link starts the login screen, the home link finishes the page, and the close
        // link finishes a freshly opened page.
        tap(page, html, "重新登录");
        assertTrue(Host.next() instanceof LoginActivity);
        tap(page, html, "回到首页");
        assertTrue(page.isFinishing());
        Activity again = openAbout(tabs);
        tap(again, html, "关闭");
        assertTrue(again.isFinishing());
    }

    /** Settings, about, "about us": the page the app opens. */
    private static Activity openAbout(FragmentTabActivity tabs) {
        click(tabs, R.id.tab_me);
        shownTab(tabs).getView().findViewById(R.id.topbar_share).performClick();
        Activity settings = Host.next();
        click(settings, R.id.setting_about);
        Activity about = Host.next();
        assertTrue(String.valueOf(about), about instanceof AboutActivity);
        click(about, R.id.about_about);
        Activity page = Host.next();
        assertTrue(String.valueOf(page), page instanceof DoctorWebViewActivity);
        return page;
    }

    /** The user taps the link of that text in the page: the web view hands its address to the app. */
    private static void tap(Activity page, String html, String text) {
        // Only links written exactly as an anchor with a double-quoted href around the text match;
        // Pattern.quote keeps the text literal, and &amp; is turned back to & because the href
        // comes from raw HTML.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue(text, m.find());
        WebView webView = webView(page);
        // The client must return true, meaning the app handled the address itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, m.group(1).replace("&amp;", "&")));
        Host.run(100);
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    private static String fetch(String url) {
        // readAllBytes needs Java 9 or later; an IOException becomes an AssertionError naming the
        // URL, so the test fails rather than errors.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The text of each row of a list below its header (a row's name or title). */
    private static List<String> rowTitles(XListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Starts at 1 to skip the header and stops before the footers. Each row's title falls back
        // to replyName, and rows with neither are left out.
        for (int i = 1; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            if (title == null) {
                title = (TextView) row.findViewById(R.id.replyName);
            }
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * A view that is not VISIBLE reads as "", so a hidden count does not match; a missing view
     * fails.
     */
    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        assertNotNull(view);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
