package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.bean.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.ui.home.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MyAnswerActiviy;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.view.xlistview.XListViewFooter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Patients;
import stubserver.Pushes;
import stubserver.Wenda;

/** Answer a patient's question, see my answers, ask-again (on a screen tall enough for a thread). */
@Config(qualifiers = "h1200dp")
public class AskAnswerTest extends PushTest {

    /** SocketUtils.generateNotifications' numbers for a new question and for an ask-again. */
    private static final int QUESTION = 65527;
    private static final int ASK_AGAIN = 65533;

    @Test
    public void aNewQuestionOpensFromItsNotificationAndTheAnswerWithPicturesEndsItsThread() throws Exception {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        leave(tabs);
        String wendaId = Patients.askQuestion("u2003", "d1001", "孩子积食不爱吃饭", "最近一周不爱吃饭，舌苔厚，需要吃药吗？",
                "15", "http://pic.service.example/pic/wenda-w6001_s");
        assertTrue(runUntil(() -> notifications().getNotification(QUESTION) != null, 10000));
        tap(notifications().getNotification(QUESTION));
        Activity ask = Host.next();
        assertTrue(String.valueOf(ask), ask instanceof AskAnswerActivity);
        assertEquals(wendaId, ask.getIntent().getStringExtra("wendaId"));
        assertTrue(runUntil(() -> Host.texts(ask.getWindow().getDecorView()).contains("共0条评论"), 10000));
        List<String> texts = Host.texts(ask.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("赵一诺") && texts.contains("15元")
                && texts.contains("(女,6岁)孩子积食不爱吃饭") && texts.contains("最近一周不爱吃饭，舌苔厚，需要吃药吗？"));
        assertEquals(1, ((GridView) ask.findViewById(R.id.main_imgs)).getAdapter().getCount());
        assertTrue(Host.texts(ask.findViewById(R.id.listview)).contains("暂无回复"));

        // the reply box takes the three pictures picked last of four
        Dialog box = openReplyBox(ask);
        List<String> pictures = devicePictures(4);
        pick(ask, box, 0, 1);
        pick(ask, box, 2, 3);
        ViewGroup strip = (ViewGroup) box.findViewById(R.id.add_imglayout);
        List<Object> kept = new ArrayList<Object>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            kept.add(strip.getChildAt(i).getTag(R.id.tag_url));
        }
        assertEquals(Arrays.asList(pictures.get(2), pictures.get(1), pictures.get(0)), kept);
        ((TextView) box.findViewById(R.id.input_edt)).setText("饭后揉腹，少吃零食，先不用吃药。");
        box.findViewById(R.id.complete).performClick();
        assertTrue(runUntil(() -> Wenda.thread(wendaId).size() == 1, 20000));
        Map<String, String> post = Wenda.thread(wendaId).get(0);
        assertEquals("d1001", post.get("userId"));
        assertEquals("", post.get("toUid"));
        assertEquals("6", post.get("contentType"));
        JSONObject content = new JSONObject(post.get("content"));
        assertEquals("饭后揉腹，少吃零食，先不用吃药。", content.getString("textContent"));
        String urls = content.getString("picUrl");
        assertTrue(urls, urls.matches("(http://[^,]+/pic/\\w+_s,){2}http://[^,]+/pic/\\w+_s"));

        assertTrue(runUntil(() -> replyRows(ask).size() == 1, 10000));
        View row = replyRows(ask).get(0);
        assertEquals("饭后揉腹，少吃零食，先不用吃药。", text(row, R.id.sub_content));
        assertEquals("林青远", text(row, R.id.sub_name));
        assertEquals(3, ((GridView) row.findViewById(R.id.sub_imgs)).getAdapter().getCount());
        assertEquals("", text(ask.findViewById(android.R.id.content), R.id.replay_input));
    }

    @Test
    public void myAnswersListTheQuestionsIAnsweredAndOpenThem() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        Activity mine = openMyAnswers(tabs);
        assertTrue(runUntil(() -> Host.texts(mine.getWindow().getDecorView())
                .contains("建议每晚睡前热敷肩颈15分钟，白天每隔一小时活动一下颈部。"), 10000));
        Activity ask = openAnswer(mine);
        assertTrue(String.valueOf(ask), ask instanceof AskAnswerActivity);
        assertEquals("w6001", ask.getIntent().getStringExtra("wendaId"));
        assertTrue(runUntil(() -> replyRows(ask).size() == 2, 10000));
        assertEquals("王小满", text(replyRows(ask).get(1), R.id.sub_name));
        assertEquals("回复林青远 :热敷用热水袋可以吗？", text(replyRows(ask).get(1), R.id.sub_content));
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("共2条评论"));
    }

    @Test
    public void aReplyOnAPatientsRowGoesToThatPatientAndASecondSendIsKeptOnce() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        Activity ask = openAnswer(openMyAnswers(tabs));
        assertTrue(runUntil(() -> replyRows(ask).size() == 2, 10000));
        // each row is the item the list holds for it (the header row is the question)
        ListView list = (ListView) ask.findViewById(R.id.listview);
        for (View row : replyRows(ask)) {
            AskAnswerReplyInfo item = (AskAnswerReplyInfo) list.getItemAtPosition(list.getPositionForView(row));
            assertEquals(item.getName(), text(row, R.id.sub_name));
            assertTrue(text(row, R.id.sub_content).endsWith(item.getContent()));
        }

        View patientRow = replyRows(ask).get(1);
        assertTrue(patientRow.findViewById(R.id.sub_reply).isShown());
        assertTrue(!replyRows(ask).get(0).findViewById(R.id.sub_reply).isShown());
        patientRow.findViewById(R.id.sub_reply).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("回复王小满", ((TextView) box.findViewById(R.id.input_edt)).getHint().toString());
        ((TextView) box.findViewById(R.id.input_edt)).setText("可以，水温不要超过50度。");
        box.findViewById(R.id.complete).performClick();
        assertTrue(runUntil(() -> replyRows(ask).size() == 3, 10000));
        assertEquals("回复王小满 :可以，水温不要超过50度。", text(replyRows(ask).get(2), R.id.sub_content));
        Map<String, String> post = Wenda.thread("w6001").get(2);
        assertEquals("u2001", post.get("toUid"));
        assertEquals("2", post.get("toType"));
        assertEquals("1", post.get("contentType"));

        // the same reply sent again is refused as already sent: the draft goes, the thread stays
        replyRows(ask).get(1).findViewById(R.id.sub_reply).performClick();
        ((TextView) box.findViewById(R.id.input_edt)).setText("可以，水温不要超过50度。");
        box.findViewById(R.id.complete).performClick();
        assertTrue(runUntil(() -> "消息已经发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(3, Wenda.thread("w6001").size());
        assertEquals(3, replyRows(ask).size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("no dialog stays over the thread", !dialog.isShowing());
        }
        assertEquals("", text(ask.findViewById(android.R.id.content), R.id.replay_input));
        replyRows(ask).get(1).findViewById(R.id.sub_reply).performClick();
        assertEquals("", ((TextView) box.findViewById(R.id.input_edt)).getText().toString());
    }

    @Test
    public void aLongThreadShowsItsFirstPageAndLoadsTheNextFromItsFoot() {
        for (int i = 1; i <= 20; i++) {
            Patients.askAgain("u2001", "d1001", "w6001", "第" + i + "次追问");
        }
        Activity ask = openAnswer(openMyAnswers(logIn(launch(), "13800000001", "pass1001")));
        ListView list = (ListView) ask.findViewById(R.id.listview);
        // the refresh header, the question, a page of 20 posts, the load-more foot
        assertTrue(runUntil(() -> list.getCount() == 23, 10000));
        assertEquals("第18次追问", ((AskAnswerReplyInfo) list.getItemAtPosition(21)).getContent());
        list.setSelection(list.getCount() - 2); // the user scrolls to the last post
        Host.run(200);
        View foot = list.getChildAt(list.getChildCount() - 1);
        assertTrue(String.valueOf(foot), foot instanceof XListViewFooter && foot.isShown());
        foot.performClick();
        assertTrue(runUntil(() -> list.getCount() == 25, 10000));
        assertEquals("第20次追问", ((AskAnswerReplyInfo) list.getItemAtPosition(23)).getContent());
    }

    @Test
    public void anAskAgainIsUnreadUntilItsQuestionOpensFromTheNotification() throws Exception {
        Activity tabs = logInOnline("13800000001", "pass1001", "d1001");
        leave(tabs);
        Patients.askAgain("u2001", "d1001", "w6001", "热水袋要隔着毛巾吗？");
        String key = Pushes.keys("d1001").get(0);
        assertTrue(runUntil(() -> DbUtils.isWendaAskAgainExists(key), 10000));
        assertEquals(1, DbUtils.getWendaAskAgainUnReadCount());
        assertTrue(runUntil(() -> notifications().getNotification(ASK_AGAIN) != null, 10000));

        tap(notifications().getNotification(ASK_AGAIN));
        Activity ask = Host.next();
        assertTrue(String.valueOf(ask), ask instanceof AskAnswerActivity);
        assertEquals("w6001", ask.getIntent().getStringExtra("wendaId"));
        assertEquals(0, DbUtils.getWendaAskAgainUnReadCount());
        assertTrue(runUntil(() -> replyRows(ask).size() == 3, 10000));
        assertEquals("回复林青远 :热水袋要隔着毛巾吗？", text(replyRows(ask).get(2), R.id.sub_content));
    }

    // ================================================================ helpers

    /** The me tab's 问答 row opens My answers. */
    private static Activity openMyAnswers(Activity tabs) {
        click(tabs, R.id.tab_me);
        shownTab((FragmentActivity) tabs).getView().findViewById(R.id.askAnswer_text).performClick();
        Activity mine = Host.next();
        assertTrue(String.valueOf(mine), mine instanceof MyAnswerActiviy);
        return mine;
    }

    /** Taps the first row of My answers. */
    private static Activity openAnswer(Activity mine) {
        assertTrue(runUntil(() -> ((ListView) mine.findViewById(R.id.listview)).getChildCount() > 2, 10000));
        ListView list = (ListView) mine.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(1), 1, 0);
        return Host.next();
    }

    /** Touches the reply field at the foot of the question: the reply box opens. */
    private static Dialog openReplyBox(Activity ask) {
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        ask.findViewById(R.id.replay_input).dispatchTouchEvent(touch);
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        return box;
    }

    /** Pictures on the device, where the picture picker looks (the newest is listed first). */
    private static List<String> devicePictures(int count) throws Exception {
        List<String> paths = new ArrayList<String>();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "IMG_" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699 + i);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            file.setLastModified(1765000000000L + i * 1000L);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** In the reply box: the picture button, ticks the picker's pictures at those places, done. */
    private static void pick(Activity ask, Dialog box, int... places) {
        box.findViewById(R.id.add_img).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Host.next();
        assertTrue(String.valueOf(picker), picker instanceof SelectPictureActivity);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int place : places) {
            grid.performItemClick(null, place, place);
        }
        click(picker, R.id.btn_ok);
        shadowOf(ask).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.run(100);
    }

    /** The rows of the thread on show that hold a reply, in order. */
    private static List<View> replyRows(Activity ask) {
        ListView list = (ListView) ask.findViewById(R.id.listview);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View sub = list.getChildAt(i).findViewById(R.id.sub_subject);
            if (sub != null && sub.getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
