/*
 * Tests the doctor's profile on the Me tab against the stub server: the info screen, an avatar
 * change through the picture picker, the picture viewer, and the QR card. Each test logs in with
 * the account the server knows as d1001. The avatar test then follows the new URL through the
 * server's doctor info and fun info, the doctorInfo object in FileStorage, and the screens. It
 * also writes DCIM/new-head.png on the emulated external storage, where the picker lists pictures.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.ui.me.activity.MeQRActivity;
import com.ralroren.babamaidoctor.ui.me.activity.UpdateInfoActivity;
import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile, its avatar and picture viewer, and the QR card. */
public class ProfileTest extends MeTabTest {

    /**
     * Base of every picture URL the stub server hands out; the tests append a name and the suffix
     * _s or _o, then compare whole strings.
     */
    private static final String PIC = "http://pic.service.example/pic/";

    @Test
    public void aNewAvatarReachesTheServerTheStoreAndTheMeTab() throws Exception {
        View me = meTab("13800000001", "pass1001");
        assertEquals(Arrays.asList("林青远", "针灸科", "主任医师", "青石市中医院"), Arrays.asList(text(me, R.id.name_text),
                text(me, R.id.department_text), text(me, R.id.post_text), text(me, R.id.hospital_text)));

        // The info row opens UpdateInfoActivity for the same account, and its certificate field
        // shows the number the server holds for it.
        Activity info = tap(R.id.info_lin);
        assertTrue(String.valueOf(info), info instanceof UpdateInfoActivity);
        assertEquals("ZY-2001-0451", text(info.getWindow().getDecorView(), R.id.updateinfo_cer_edt));
        // The school row stays hidden on this account's form; in the registration tests only the
        // assistant form has a school.
        assertEquals(View.GONE, info.findViewById(R.id.school_layout).getVisibility());

        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/new-head.png");
        picture.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING fails when the target exists, so no new-head.png may
        // be left from before; the second copy below works only because the first pickAvatar
        // deleted the file.
        Files.copy(new File("stubs/server/files/avatar-d1003.png").toPath(), picture.toPath());
        String old = PIC + "avatar-d1001_s";
        // a picture gone before its upload: the failure is told and the old avatar stays
        pickAvatar(info, picture, true);
        assertTrue(runUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The loading dialog shown for the upload must be closed again after the failure, and the
        // server must still hold the old _s URL.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(old, StubServer.doctorInfo("d1001").get("headPicUrl"));

        Files.copy(new File("stubs/server/files/avatar-d1003.png").toPath(), picture.toPath());
        pickAvatar(info, picture, false);
        // The upload and the profile update happen asynchronously, so each store gets its own
        // wait: the server first, then the local doctorInfo, which can lag behind it.
        assertTrue(runUntil(() -> !old.equals(StubServer.doctorInfo("d1001").get("headPicUrl")), 20000));
        String url = StubServer.doctorInfo("d1001").get("headPicUrl");
        assertTrue(url, url.startsWith(PIC) && url.endsWith("_s"));
        assertTrue(runUntil(() -> url.equals(storedInfo().getHeadPicUrl()), 10000));
        // The fun info record carries the same URL under another key, headImgUrl, so one change
        // updates both server records.
        assertEquals(url, StubServer.doctorFunInfo("d1001").get("headImgUrl"));

        // The Me tab's avatar opens the viewer with the new _s URL as its only entry.
        Activity viewer = tap(R.id.head_img);
        assertTrue(String.valueOf(viewer), viewer instanceof AlertActivity);
        assertEquals(Collections.singletonList(url), viewer.getIntent().getStringArrayListExtra("urls"));
        // Gives the viewer two seconds to load the picture and the sizes the server reports before
        // its views are checked.
        Host.run(2000);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.page).getVisibility());
        assertEquals("the sizes the server tells are the same: no original to offer", "",
                text(viewer.getWindow().getDecorView(), R.id.view_original));
    }

    /** Taps the avatar and ticks the one picture in the picker; a gone picture is deleted before confirming. */
    private static void pickAvatar(Activity info, File picture, boolean gone) {
        click(info, R.id.updateinfo_head_img);
        // peek, unlike get, leaves the intent queued; it is kept so that the picker's result can
        // be handed back to info at the end.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity select = Host.next();
        assertTrue(String.valueOf(select), select instanceof SelectPictureActivity);
        GridView grid = (GridView) select.findViewById(R.id.gridview);
        // The grid gets no layout pass here, so its item views are created explicitly; without
        // this, getChildAt(0) would be null.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The picture is deleted after it is ticked but before OK, so the picker returns a path
        // whose file no longer exists.
        if (gone) {
            assertTrue(picture.delete());
        }
        click(select, R.id.btn_ok);
        // Robolectric does not route a finished activity's result to its caller, so the result is
        // delivered by hand with the request intent peeked above.
        shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void theCardOpensTheViewerOnTheCardsOriginal() {
        meTab("13800000001", "pass1001");
        Activity info = tap(R.id.info_lin);
        click(info, R.id.updateinfo_card_img);
        // get, unlike the peek in pickAvatar, takes the intent off the queue; Host.start then
        // starts it explicitly, and the reopen below reads a new intent.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), viewer.getComponent().getClassName());
        // The avatar's original comes first and the card's second, so start=1 points at the card:
        // two URLs, index 1.
        assertEquals(Arrays.asList(PIC + "avatar-d1001_o", PIC + "card-d1001_o"), viewer.getStringArrayListExtra("urls"));
        assertEquals(1, viewer.getIntExtra("start", -1));
        Activity pictures = Host.start(viewer);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The pager's child order need not follow page order, so the child whose counter reads 2/2
        // is taken as the card page.
        View card = "2/2".equals(text(pager.getChildAt(0), R.id.count)) ? pager.getChildAt(0) : pager.getChildAt(1);
        assertEquals("2/2", text(card, R.id.count));
        assertTrue("the server keeps the card's original apart: the viewer offers it",
                runUntil(() -> text(card, R.id.view_original).contains("查看原图(1.5 KB)"), 10000));
        info.finish();

        // With headPicUrl cleared in the stored doctorInfo, the reopened info screen gives the
        // card alone at start 0, so the list follows the stored object as it is when the screen
        // opens.
        DoctorUserInfo noHead = storedInfo();
        noHead.setHeadPicUrl(null);
        FileStorage.getInstance().saveObjectValue("doctorInfo", noHead);
        info = tap(R.id.info_lin);
        click(info, R.id.updateinfo_card_img);
        viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Collections.singletonList(PIC + "card-d1001_o"), viewer.getStringArrayListExtra("urls"));
        assertEquals(0, viewer.getIntExtra("start", -1));
    }

    @Test
    public void theQrCardShowsTheDoctorsCodeAndIdentity() {
        meTab("13800000001", "pass1001");
        Activity qr = tap(R.id.qrCode_text);
        assertTrue(String.valueOf(qr), qr instanceof MeQRActivity);
        View root = qr.getWindow().getDecorView();
        assertEquals(Arrays.asList("林青远", "主任医师", "青石市中医院", "针灸科"), Arrays.asList(text(root, R.id.my_barcode_name),
                text(root, R.id.my_barcode_job), text(root, R.id.my_barcode_hospital), text(root, R.id.my_barcode_department)));
        // The barcode image starts with the boy120 drawable and counts as loaded once its drawable
        // no longer comes from that resource.
        assertTrue(runUntil(() -> shadowOf(((android.widget.ImageView) qr.findViewById(R.id.my_barcode_img))
                .getDrawable()).getCreatedFromResId() != R.drawable.boy120, 10000));
    }

    /**
     * Reads the doctorInfo object from FileStorage on each call, so a runUntil condition sees
     * later updates.
     */
    private static DoctorUserInfo storedInfo() {
        return FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
