/*
 * Drives sign-up through the registration pager against the stub server. Step 1 picks the role,
 * step 2 takes the phone, SMS code and password, and then step 3 (doctor, pager index 2) or step 4
 * (assistant, index 3) takes the profile. The profile fields are picked from list dialogs, and an
 * ID card and a head picture are chosen in SelectPictureActivity from PNGs written to DCIM. After
 * commit the tests read the account back from the server; the rejection tests put it in review
 * state "3" and resubmit through the Again activities. The tap, pickRow and pick helpers run the
 * main looper briefly after each action, so the app's handlers and server replies land before the
 * next check.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralroren.babamaidoctor.activity.CommitInfoActivity;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.RegDoctorDetailAgainActivity;
import com.ralroren.babamaidoctor.activity.RegStudenDetailAgainActivity;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import launcher.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Registration;
import stubserver.StubServer;

/** Register a doctor or an assistant, follow the review, resubmit after a rejection. */
public class RegisterTest extends AppTest {

    /**
     * An unregistered number; 13800000001, used in the refusal test, already has an account.
     */
    private static final String PHONE = "13900000021";

    /**
     * Removes the city that aDoctorRegistersAndFollowsTheReview sets, so a later test in the same
     * JVM does not see it; clearing an unset property does nothing.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("stub.location.city");
    }

    @Test
    public void aDoctorRegistersAndFollowsTheReview() {
        // The stub location reports this city, so the hospital picker opens on it and lists its
        // hospitals.
        System.setProperty("stub.location.city", "青石市");
        RegisterPagerActivity pager = signUp(R.id.reg_doctor_head, PHONE, "secret21");
        String did = StubServer.didOfPassport(PHONE);
        // The token saved at sign-up belongs to the account created for PHONE.
        assertEquals(did, StubServer.didOfToken(token()));
        assertEquals(2, pager.getList().indexOf(shownStep(pager)));
        View step3 = shownStep(pager).getView();

        tap(step3, R.id.reg_doctor_detail_hosptial_rl);
        assertEquals("青石市", text(latestDialog(), R.id.id_provider));
        assertEquals(listOf("青石市中医院", "青石市第一人民医院"), rows(latestDialog(), R.id.id_hospital));
        pickRow(latestDialog(), R.id.id_hospital, "青石市中医院");
        tap(step3, R.id.reg_doctor_detail_departments_rl);
        // Departments load from the server after a hospital is chosen, hence the wait for both
        // rows.
        assertTrue(runUntil(() -> rows(latestDialog(), R.id.id_departments).size() == 2, 5000));
        pickRow(latestDialog(), R.id.id_departments, "针灸科");
        // Choosing another hospital empties the department, so the hospital is picked again before
        // the department, in that order.
        tap(step3, R.id.reg_doctor_detail_hosptial_rl);
        pickRow(latestDialog(), R.id.id_hospital, "青石市第一人民医院");
        assertEquals("another hospital clears the department", "", text(step3, R.id.reg_doctor_detail_departments));
        tap(step3, R.id.reg_doctor_detail_hosptial_rl);
        pickRow(latestDialog(), R.id.id_hospital, "青石市中医院");
        tap(step3, R.id.reg_doctor_detail_departments_rl);
        assertTrue(runUntil(() -> rows(latestDialog(), R.id.id_departments).contains("针灸科"), 5000));
        pickRow(latestDialog(), R.id.id_departments, "针灸科");
        tap(step3, R.id.reg_doctor_detail_title_rl);
        // The title picker reuses the id_departments list.
        pickRow(latestDialog(), R.id.id_departments, "主治医师");
        type(step3, R.id.reg_doctor_detail_et_num, "ZY-2020-0021");
        type(step3, R.id.reg_doctor_detail_et_name, "宋知远");
        type(step3, R.id.reg_doctor_detail_et_disease, "小儿推拿");
        // Woman is sent as sex "0", and man as "1" (see the assistant test).
        tap(step3, R.id.reg_doctor_detail_woman);
        pickPictures(pager, step3, R.id.reg_doctor_detail_default_head, R.id.regdoctor_card);
        tap(step3, R.id.reg_doctor_detail_bt_commit);

        CommitInfoActivity commit = (CommitInfoActivity) nextActivity();
        // CommitInfoActivity loads the review status; right after submission it shows
        // u_data_verification_1, and a rejected account shows u_data_verification_3.
        assertTrue(runUntil(() -> shownPicture(commit, R.id.information_img) == R.drawable.u_data_verification_1, 10000));
        assertEquals("确定", text(commit, R.id.commit_tishi_surebtn));
        Map<String, String> info = StubServer.doctorInfo(did);
        assertEquals("宋知远", info.get("name"));
        assertEquals("0", info.get("sex"));
        assertEquals("青石市中医院", info.get("hospitalName"));
        assertEquals("针灸科", info.get("departmentName"));
        assertEquals("主治医师", info.get("doctorTitleName"));
        assertEquals("ZY-2020-0021", info.get("doctorCertificate"));
        // roleType is "1" for a doctor and "2" for an assistant; roleCheck "0" is the state before
        // any review.
        assertEquals("1", info.get("roleType"));
        assertEquals("0", info.get("roleCheck"));
        // Both pictures reached the server with the bytes of the local card and head files.
        assertServed("head", info.get("headPicUrl"));
        assertServed("card", info.get("idCardUrl"));

        click(commit, R.id.commit_tishi_surebtn);
        assertTrue(nextActivity() instanceof FragmentTabActivity);
    }

    @Test
    public void anAssistantRegistersWithASchoolOfTheCityPicked() {
        RegisterPagerActivity pager = signUp(R.id.reg_student_head, PHONE, "secret21");
        // The assistant role goes to the last step, index 3 in the pager's list.
        assertEquals(3, pager.getList().indexOf(shownStep(pager)));
        View step4 = shownStep(pager).getView();

        tap(step4, R.id.reg_student_detail_school_rl);
        // With no stub city set, the school picker starts on its all-cities label and lists every
        // school.
        assertEquals("全部", text(latestDialog(), R.id.id_provider));
        assertEquals(listOf("青石中医药大学", "南岭医学院"), rows(latestDialog(), R.id.id_hospital));
        // Tapping the provider label turns the second list into a city list; picking a city there
        // filters the schools, and the reopened picker shows that city once it has reloaded.
        latestDialog().findViewById(R.id.id_provider).performClick();
        Host.run(500);
        pickRow(latestDialog(), R.id.id_departments, "南岭市");
        tap(step4, R.id.reg_student_detail_school_rl);
        assertTrue(runUntil(() -> "南岭市".equals(text(latestDialog(), R.id.id_provider)), 5000));
        assertEquals(listOf("南岭医学院"), rows(latestDialog(), R.id.id_hospital));
        pickRow(latestDialog(), R.id.id_hospital, "南岭医学院");
        // The hospital list follows the city picked with the school: one hospital here.
        tap(step4, R.id.reg_student_detail_hosptial_rl);
        assertEquals(listOf("南岭社区卫生服务中心"), rows(latestDialog(), R.id.id_hospital));
        pickRow(latestDialog(), R.id.id_hospital, "南岭社区卫生服务中心");
        type(step4, R.id.reg_student_detail_et_name, "许南星");
        type(step4, R.id.reg_student_detail_et_disease, "针灸推拿");
        tap(step4, R.id.reg_student_detail_man);
        File card = pickPictures(pager, step4, R.id.reg_student_detail_default_head, R.id.reg_stu_card);
        // A first commit with the card file missing fails; the retry after the card is rewritten
        // goes through.
        failToUpload(pager, step4, R.id.reg_student_detail_bt_commit, card);
        tap(step4, R.id.reg_student_detail_bt_commit);

        Activity commit = nextActivity();
        assertTrue(commit instanceof CommitInfoActivity);
        Map<String, String> info = StubServer.doctorInfo(StubServer.didOfPassport(PHONE));
        assertEquals("许南星", info.get("name"));
        // Man gives sex "1", and the assistant's fun info carries role "2", matching roleType.
        assertEquals("1", info.get("sex"));
        assertEquals("南岭医学院", info.get("schoolName"));
        assertEquals("南岭社区卫生服务中心", info.get("hospitalName"));
        assertEquals("2", info.get("roleType"));
        assertEquals("2", StubServer.doctorFunInfo(StubServer.didOfPassport(PHONE)).get("role"));
    }

    @Test
    public void aRejectedDoctorResubmitsAndTheReviewStartsAgain() {
        RegisterPagerActivity pager = signUp(R.id.reg_doctor_head, PHONE, "secret21");
        View step3 = shownStep(pager).getView();
        fillDoctor(pager, step3, "宋知远");
        String did = StubServer.didOfPassport(PHONE);
        // Waits until the submission is recorded on the server before reviewing it.
        assertTrue(runUntil(() -> "0".equals(StubServer.doctorInfo(did).get("roleCheck")), 10000));
        // Review state "3" makes the commit screen offer a resubmit, as the next wait shows.
        Registration.review(did, "3");

        // CommitInfoActivity was started by the commit in fillDoctor; it is taken from the queue
        // only now, after the review.
        CommitInfoActivity commit = (CommitInfoActivity) nextActivity();
        assertTrue(runUntil(() -> "重新提交资料".equals(text(commit, R.id.commit_tishi_surebtn)), 10000));
        // The rejected state shows u_data_verification_3 instead of _1.
        assertEquals(R.drawable.u_data_verification_3, shownPicture(commit, R.id.information_img));
        click(commit, R.id.commit_tishi_surebtn);
        Activity again = nextActivity();
        assertTrue(again instanceof RegDoctorDetailAgainActivity);
        // Lets the resubmit form finish loading before its pickers are used.
        Host.run(1000);
        View form = again.getWindow().getDecorView();
        tapSpareHospital(form, R.id.reg_doctor_detail_hosptial_rl, R.id.reg_doctor_detail_hospital);
        File card = fillDoctorBut(again, form, "宋知遥");
        failToUpload(again, form, R.id.reg_doctor_detail_bt_commit, card);
        // The failed upload sent nothing: the server still has the first name.
        assertEquals("宋知远", StubServer.doctorInfo(did).get("name"));
        tap(form, R.id.reg_doctor_detail_bt_commit);
        // A resubmission ends the form with RESULT_OK instead of opening another screen, and the
        // review starts over at roleCheck "0".
        assertTrue(runUntil(again::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        Map<String, String> info = StubServer.doctorInfo(did);
        assertEquals("宋知遥", info.get("name"));
        assertEquals("0", info.get("roleCheck"));
    }

    @Test
    public void aRejectedAssistantResubmitsAfterCancellingAPicker() {
        RegisterPagerActivity pager = signUp(R.id.reg_student_head, PHONE, "secret21");
        fillStudent(pager, shownStep(pager).getView(), "许南星");
        String did = StubServer.didOfPassport(PHONE);
        assertTrue(runUntil(() -> "0".equals(StubServer.doctorInfo(did).get("roleCheck")), 10000));
        Registration.review(did, "3");
        Activity commit = nextActivity();
        assertTrue(runUntil(() -> "重新提交资料".equals(text(commit, R.id.commit_tishi_surebtn)), 10000));
        click(commit, R.id.commit_tishi_surebtn);
        Activity form = nextActivity();
        assertTrue(form instanceof RegStudenDetailAgainActivity);
        Host.run(1000);
        View root = form.getWindow().getDecorView();
        // the cancel of each picker closes it
        tap(root, R.id.reg_student_detail_school_rl);
        Dialog schools = latestDialog();
        schools.findViewById(R.id.id_select_cancel).performClick();
        assertFalse(schools.isShowing());
        tap(root, R.id.reg_student_detail_hosptial_rl);
        Dialog hospitals = latestDialog();
        hospitals.findViewById(R.id.id_select_cancel).performClick();
        assertFalse(hospitals.isShowing());
        File card = fillStudentBut(form, root, "许南辰");
        failToUpload(form, root, R.id.reg_student_detail_bt_commit, card);
        assertEquals("许南星", StubServer.doctorInfo(did).get("name"));
        tap(root, R.id.reg_student_detail_bt_commit);
        assertTrue(runUntil(form::isFinishing, 10000));
        assertEquals("许南辰", StubServer.doctorInfo(did).get("name"));
        // The school from fillStudentBut is on the server after the resubmit.
        assertEquals("青石中医药大学", StubServer.doctorInfo(did).get("schoolName"));
    }

    @Test
    public void aWrongCodeATakenPhoneAndAnEmptyFieldAreRefused() {
        RegisterPagerActivity pager = open();
        tap(shownStep(pager).getView(), R.id.reg_doctor_head);
        View step2 = shownStep(pager).getView();
        // a taken phone gets no code
        type(step2, R.id.reg_phonenum, "13800000001");
        tap(step2, R.id.reg_icode_btn);
        assertTrue(runUntil(() -> "帐号已经注册过".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No SMS code was stored for the taken phone.
        assertNull(Registration.smsCode("13800000001"));
        // an empty password sends nothing
        type(step2, R.id.reg_phonenum, PHONE);
        tap(step2, R.id.reg_icode_btn);
        assertTrue(runUntil(() -> Registration.smsCode(PHONE) != null, 10000));
        String code = Registration.smsCode(PHONE);
        type(step2, R.id.reg_identifying_code, code);
        // A single space counts as empty: the password is refused and focus moves to its field.
        type(step2, R.id.reg_password, " ");
        tap(step2, R.id.reg_sure_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(step2.findViewById(R.id.reg_password).isFocused());
        // a wrong code creates no account
        type(step2, R.id.reg_password, "secret21");
        // Any six digits other than the real code: "000000", or "111111" when the real code is
        // "000000".
        type(step2, R.id.reg_identifying_code, code.equals("000000") ? "111111" : "000000");
        tap(step2, R.id.reg_sure_btn);
        // The refusal is shown in a dialog, and neither an account nor a token exists afterwards.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertNull(StubServer.didOfPassport(PHONE));
        assertNull(token());
        // the right code does
        ShadowDialog.getLatestDialog().dismiss();
        type(step2, R.id.reg_identifying_code, code);
        tap(step2, R.id.reg_sure_btn);
        assertTrue(runUntil(() -> token() != null, 10000));
        assertNotNull(StubServer.didOfPassport(PHONE));
        // Step 3: the spare row under the hospitals picks nothing; an empty name is refused
        View step3 = shownStep(pager).getView();
        tapSpareHospital(step3, R.id.reg_doctor_detail_hosptial_rl, R.id.reg_doctor_detail_hospital);
        type(step3, R.id.reg_doctor_detail_et_num, "ZY-2020-0021");
        // Two spaces count as an empty name.
        type(step3, R.id.reg_doctor_detail_et_name, "  ");
        tap(step3, R.id.reg_doctor_detail_bt_commit);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(step3.findViewById(R.id.reg_doctor_detail_et_name).isFocused());
        // peek returns null when no activity is queued, so the refused form started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theAssistantsPickersSpareRowPicksNothingAndCancelCloses() {
        RegisterPagerActivity pager = signUp(R.id.reg_student_head, PHONE, "secret21");
        View step4 = shownStep(pager).getView();
        tapSpareHospital(step4, R.id.reg_student_detail_hosptial_rl, R.id.reg_student_detail_hospital);
        tap(step4, R.id.reg_student_detail_school_rl);
        Dialog schools = latestDialog();
        schools.findViewById(R.id.id_select_cancel).performClick();
        assertFalse(schools.isShowing());
    }

    @Test
    public void aFailedUploadIsToldAndSubmitsNothingUntilRetried() {
        RegisterPagerActivity pager = signUp(R.id.reg_doctor_head, PHONE, "secret21");
        View step3 = shownStep(pager).getView();
        File card = fillDoctorBut(pager, step3, "宋知远");
        failToUpload(pager, step3, R.id.reg_doctor_detail_bt_commit, card);
        // Neither picture URL reached the server: the head, picked second, is not sent on its own
        // when the card fails.
        Map<String, String> sent = StubServer.doctorInfo(StubServer.didOfPassport(PHONE));
        assertNull(sent.get("idCardUrl"));
        assertNull(sent.get("headPicUrl"));
        tap(step3, R.id.reg_doctor_detail_bt_commit);
        assertTrue(nextActivity() instanceof CommitInfoActivity);
        Map<String, String> info = StubServer.doctorInfo(StubServer.didOfPassport(PHONE));
        assertServed("card", info.get("idCardUrl"));
        assertServed("head", info.get("headPicUrl"));
    }

    // ================================================================ helpers

    /** Launches the app and taps "register" on the login screen. */
    private static RegisterPagerActivity open() {
        Activity login = launch();
        click(login, R.id.register);
        return (RegisterPagerActivity) nextActivity();
    }

    /** Steps 1 and 2: picks the role, gets the SMS code for the phone, registers with it. */
    private static RegisterPagerActivity signUp(int role, String phone, String password) {
        RegisterPagerActivity pager = open();
        tap(shownStep(pager).getView(), role);
        View step2 = shownStep(pager).getView();
        type(step2, R.id.reg_phonenum, phone);
        tap(step2, R.id.reg_icode_btn);
        assertTrue(runUntil(() -> Registration.smsCode(phone) != null, 10000));
        type(step2, R.id.reg_identifying_code, Registration.smsCode(phone));
        type(step2, R.id.reg_password, password);
        tap(step2, R.id.reg_sure_btn);
        // Waits for the token and also for the pager to move past index 1, the phone step.
        assertTrue(runUntil(() -> token() != null && pager.getList().indexOf(shownStep(pager)) > 1, 10000));
        // Lets the shown step finish setting up before the caller reads its view.
        Host.run(500);
        return pager;
    }

    /** Fills a doctor's form (Step3Fragment or RegDoctorDetailAgainActivity) and submits it. */
    private static void fillDoctor(Activity caller, View form, String name) {
        fillDoctorBut(caller, form, name);
        tap(form, R.id.reg_doctor_detail_bt_commit);
    }

    /** Fills a doctor's form but does not submit; returns the ID card picture, picked first. */
    private static File fillDoctorBut(Activity caller, View form, String name) {
        // This hospital's departments load from the server, so the list is waited on until the
        // needed one appears.
        tap(form, R.id.reg_doctor_detail_hosptial_rl);
        pickRow(latestDialog(), R.id.id_hospital, "青石市第一人民医院");
        tap(form, R.id.reg_doctor_detail_departments_rl);
        assertTrue(runUntil(() -> rows(latestDialog(), R.id.id_departments).contains("康复医学科"), 5000));
        pickRow(latestDialog(), R.id.id_departments, "康复医学科");
        tap(form, R.id.reg_doctor_detail_title_rl);
        pickRow(latestDialog(), R.id.id_departments, "住院医师");
        type(form, R.id.reg_doctor_detail_et_num, "ZY-2020-0021");
        type(form, R.id.reg_doctor_detail_et_name, name);
        type(form, R.id.reg_doctor_detail_et_disease, "颈肩腰腿痛");
        tap(form, R.id.reg_doctor_detail_man);
        // Pictures are picked last, after every text field is set.
        return pickPictures(caller, form, R.id.reg_doctor_detail_default_head, R.id.regdoctor_card);
    }

    /** Fills an assistant's form (Step4Fragment or RegStudenDetailAgainActivity) and submits it. */
    private static void fillStudent(Activity caller, View form, String name) {
        fillStudentBut(caller, form, name);
        tap(form, R.id.reg_student_detail_bt_commit);
    }

    /** Fills an assistant's form but does not submit; returns the ID card picture, picked first. */
    private static File fillStudentBut(Activity caller, View form, String name) {
        tap(form, R.id.reg_student_detail_school_rl);
        pickRow(latestDialog(), R.id.id_hospital, "青石中医药大学");
        tap(form, R.id.reg_student_detail_hosptial_rl);
        pickRow(latestDialog(), R.id.id_hospital, "青石市中医院");
        type(form, R.id.reg_student_detail_et_name, name);
        type(form, R.id.reg_student_detail_et_disease, "针灸推拿");
        return pickPictures(caller, form, R.id.reg_student_detail_default_head, R.id.reg_stu_card);
    }

    /** Picks the ID card picture first, then the head; returns the card's file. */
    private static File pickPictures(Activity caller, View form, int head, int card) {
        // The card is blue and the head green, so their PNGs differ and assertServed would catch
        // the two being swapped.
        File cardFile = picture("card", Color.BLUE);
        tap(form, card);
        // pick answers the picker that tapping the card row opened.
        pick(caller, cardFile);
        tap(form, head);
        pick(caller, picture("head", Color.GREEN));
        return cardFile;
    }

    /**
     * Deletes the picked card and taps commit: the failed upload is told, the loading it showed is
     * hidden, nothing is started and the screen stays; then writes the card again, at that path.
     */
    private static void failToUpload(Activity screen, View form, int commit, File card) {
        sendWithoutPicture(screen, form.findViewById(commit), card);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Rewrites a blue PNG at the same path, so the retry finds the file the form still holds
        // and uploads the bytes that assertServed compares.
        picture("card", Color.BLUE);
    }

    /** Opens the hospital picker, taps the spare row under the hospitals, then cancels. */
    private static void tapSpareHospital(View form, int rowId, int hospitalText) {
        tap(form, rowId);
        Dialog hospitals = latestDialog();
        AdapterView<?> list = hospitals.findViewById(R.id.id_hospital);
        // The spare row is the adapter's last: with three hospitals the adapter counts 4, so the
        // spare index is 3.
        int spare = list.getAdapter().getCount() - 1;
        assertEquals("3 hospitals and the spare row", 3, spare);
        // The click goes through a new row view from the adapter, since the list has no laid-out
        // children.
        list.performItemClick(list.getAdapter().getView(spare, null, list), spare, spare);
        // The spare row neither closes the dialog nor fills the hospital field.
        assertTrue(hospitals.isShowing());
        assertEquals("", text(form, hospitalText));
        hospitals.findViewById(R.id.id_select_cancel).performClick();
        assertFalse(hospitals.isShowing());
    }

    /** A picture on the device's storage, where SelectPictureActivity looks. */
    private static File picture(String name, int color) {
        // Writes into DCIM on the emulated external storage, creating the directory if needed.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        // A 32×32 picture filled with one colour; it overwrites any earlier file of that name.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Wrapped unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** In the SelectPictureActivity the caller opened: ticks that picture, confirms, returns the result. */
    private static void pick(Activity caller, File picture) {
        // Peeked before Host.next, so the request intent is still at hand for receiveResult at the
        // end.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = Host.next();
        assertTrue(picker instanceof SelectPictureActivity);
        GridView grid = picker.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        int position = -1;
        // Adapter items are compared with the absolute path; the last matching position is kept,
        // and -1 remains if the picture is not listed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (picture.getAbsolutePath().equals(adapter.getItem(i))) {
                position = i;
            }
        }
        assertTrue(picture + " is listed", position >= 0);
        // Ticks the row through a view built by the adapter, since the grid has no laid-out
        // children.
        grid.performItemClick(adapter.getView(position, null, grid), position, position);
        click(picker, R.id.btn_ok);
        // OK finishes the picker with its result set, and the result is then delivered to the
        // caller by hand.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.run(100);
    }

    /** The step of the registration pager on show. */
    private static android.support.v4.app.Fragment shownStep(RegisterPagerActivity pager) {
        // The pager's current item is an index into getList(), the same list the tests use with
        // indexOf to tell which step is shown.
        return pager.getList().get(((android.support.v4.view.ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of a list's rows, as its adapter shows them (hidden rows left out). */
    private static List<String> rows(Dialog dialog, int listId) {
        // Each row view is built from the adapter with no convertView; rows whose text view is not
        // VISIBLE are skipped, so the list holds only what a user would see.
        AdapterView<?> list = dialog.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.item_hospital_txt);
            if (row.getVisibility() == View.VISIBLE) {
                texts.add(row.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the row showing that text, then lets the app answer. */
    private static void pickRow(Dialog dialog, int listId, String text) {
        AdapterView<?> list = dialog.findViewById(listId);
        // A missing text fails with the visible rows in the assertion message.
        int position = rows(dialog, listId).indexOf(text);
        assertTrue(text + " in " + rows(dialog, listId), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // 300 ms gives the app time to handle the pick before the next step.
        Host.run(300);
    }

    private static void tap(View root, int id) {
        // performClick calls the listener directly, and the looper then runs for 300 ms for what
        // the listener posted or fetched.
        root.findViewById(id).performClick();
        Host.run(300);
    }

    /**
     * Sets the text directly, with no key events; text watchers on the view still fire.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * The three overloads read a TextView's text from an activity, a dialog or a view, and each
     * fails if the id finds no view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shownPicture(Activity activity, int id) {
        // The resource id Robolectric recorded for the drawable, compared with R.drawable ids to
        // tell which status picture is shown.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The URL names a picture the server keeps, with the bytes of the local picture of that name. */
    private static void assertServed(String name, String url) {
        assertNotNull(name, url);
        // Accepts only the PIC base, followed by 32 lowercase hex digits and _s.
        assertTrue(url, url.matches("http://pic\\.service\\.example/pic/[0-9a-f]{32}_s"));
        File local = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), name + ".png");
        // Downloads the URL and compares it byte for byte with DCIM/<name>.png as the file is now,
        // so after failToUpload the rewritten card is what the upload must match.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(name, Files.readAllBytes(local.toPath()), in.readAllBytes());
        } catch (IOException e) {
            // I/O failures become assertion errors that carry the URL.
            throw new AssertionError(url, e);
        }
    }

    private static List<String> listOf(String... texts) {
        // A fixed-size list; List.equals compares elements in order, so it can equal the ArrayList
        // that rows returns.
        return java.util.Arrays.asList(texts);
    }

}
