/*
 * Exercises the prescription template screens against the Prescriptions stub, keyed by doctor id.
 * The first test builds a template from drug search, dose entry, a method choice and the day and
 * time wheels, then checks the JSON the server stored. The second edits and deletes templates from
 * the template screen and by swiping a row, and the third uses a doctor with no drug store.
 * Control runs from the list into ModelInfoActivity, whose child screens hand results back through
 * returnTo. Saving finishes the screen, and backTo returns to the list, which then shows the
 * server's change.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.ralroren.babamaidoctor.ui.me.activity.rx.ModelInfoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.ModifyMethodActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxModelActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.SearchDrugActivity;

import java.util.Arrays;

import launcher.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.Prescriptions;

/** The doctor's prescription templates. */
public class RxTemplateTest extends PrescriptionTest {

    @Test
    public void aNewTemplateIsBuiltFromTheDrugStoreAndSaved() throws Exception {
        Activity templates = fromMeTab("13800000001", "pass1001", R.id.rxModel);
        assertTrue(templates instanceof RxModelActivity);
        assertTrue(shows(templates, "安神方"));
        assertTrue(shows(templates, "温经外敷方"));

        // The top bar's share button on the list opens an empty template.
        tap(templates.findViewById(R.id.topbar_share));
        Activity model = nextActivity();
        assertTrue(model instanceof ModelInfoActivity);
        assertEquals("新建处方模板", text(model, R.id.topbar_title));
        assertTrue("an empty template shows its hint", model.findViewById(R.id.noDrug).isShown());
        type(model, R.id.modelName, "调经方");

        click(model, R.id.addDrug);
        Activity search = nextActivity();
        assertTrue(search instanceof SearchDrugActivity);
        // Confirming with nothing ticked shows a toast and leaves the search screen open.
        click(search, R.id.ok);
        assertEquals("您还未添加药品！", toast());
        assertFalse("nothing ticked: the search stays open", search.isFinishing());
        searchAndPick(search, "当归", "当归");
        searchAndPick(search, "芍", "白芍");
        // A picked drug's row starts with its name, the unit 克 and a delete label.
        assertEquals(Arrays.asList("当归", "克", "删除"), row(search, R.id.listView, 0).subList(0, 3));
        click(search, R.id.ok);
        // returnTo hands the search result back, and the template then lists the drugs in pick
        // order.
        returnTo(model, search);
        assertEquals("当归", row(model, R.id.listView, 0).get(0));
        assertEquals("白芍", row(model, R.id.listView, 1).get(0));

        // These values come back as freq 2 and times 5 in the stored JSON.
        add(model, R.id.add_freq, 2);
        add(model, R.id.add_times, 5);
        // Saving with a dose missing names the first drug that lacks one.
        click(model, R.id.modify);
        assertEquals("请填写当归的剂量！", toast());
        tapInRow(model, R.id.listView, 0, R.id.dose);
        Activity doseScreen = nextActivity();
        // A lone "." is rejected and the dose screen stays open, so the same screen then takes
        // "10".
        type(doseScreen, R.id.editText, ".");
        click(doseScreen, R.id.ok);
        assertEquals("a lone point is no dose", "请输入有效的数字！", toast());
        type(doseScreen, R.id.editText, "10");
        click(doseScreen, R.id.ok);
        returnTo(model, doseScreen);
        dose(model, 1, "12.5");
        tapInRow(model, R.id.listView, 1, R.id.noticeClick);
        Activity method = nextActivity();
        assertTrue(method instanceof ModifyMethodActivity);
        assertTrue(shows(method, "后下"));
        // Row 2 of the method list is 后下, stored as the second drug's drugTreatmentName. The first
        // drug, given no method, keeps 正常使用.
        tapRow(method, R.id.listView, 2);
        returnTo(model, method);
        assertEquals(Arrays.asList("白芍", "12.5", "后下"), row(model, R.id.listView, 1).subList(0, 3));

        click(model, R.id.dayAndTimeClick);
        // Turning the day wheel by 1 and the time wheel by 2 gives 2日3付, stored as day 2 and time
        // 3.
        turnWheel(R.id.dayWheelView, 1);
        turnWheel(R.id.timeWheelView, 2);
        tapInDialog(R.id.ok);
        assertEquals("2日3付", text(model, R.id.dayAndTime));
        ((RadioButton) model.findViewById(R.id.rb2)).setChecked(true);
        type(model, R.id.remarks, "经前一周服");
        click(model, R.id.modify);
        // Saving is asynchronous, and the screen finishes only once the server answers.
        assertTrue(runUntil(model::isFinishing, 10000));
        assertEquals("新建处方模板成功", toast());

        // templateJson returns an array, and its first object is the template just saved.
        JSONObject rx = new JSONArray(Prescriptions.templateJson("d1001", "调经方")).getJSONObject(0);
        assertEquals(2, rx.getInt("prescriptionType"));
        assertEquals(2, rx.getInt("day"));
        assertEquals(3, rx.getInt("time"));
        assertEquals(2, rx.getInt("freq"));
        assertEquals(5, rx.getInt("times"));
        assertEquals("经前一周服", rx.getString("remarks"));
        JSONArray drugs = rx.getJSONArray("drugDoseFormBeanList");
        assertEquals("dr403", drugs.getJSONObject(0).getString("drugId"));
        assertEquals(10.0, drugs.getJSONObject(0).getDouble("dose"), 0);
        assertEquals("正常使用", drugs.getJSONObject(0).getString("drugTreatmentName"));
        assertEquals("dr405", drugs.getJSONObject(1).getString("drugId"));
        assertEquals(12.5, drugs.getJSONObject(1).getDouble("dose"), 0);
        assertEquals("后下", drugs.getJSONObject(1).getString("drugTreatmentName"));

        backTo(templates);
        assertTrue(shows(templates, "调经方"));
        // The server appends the new template after the two it already held.
        assertEquals(Arrays.asList("安神方", "温经外敷方", "调经方"), Prescriptions.templateNames("d1001"));
    }

    @Test
    public void aTemplateIsEditedOrDeletedFromItsScreenOrBySwipe() {
        Activity templates = fromMeTab("13800000001", "pass1001", R.id.rxModel);
        // Row 0 is 安神方, so the screen opens in edit-template mode filled from it.
        tapRow(templates, R.id.listView, 0);
        Activity model = nextActivity();
        assertEquals("修改处方模板", text(model, R.id.topbar_title));
        assertEquals("安神方", text(model, R.id.modelName));
        assertEquals(Arrays.asList("酸枣仁", "15.0", "先煎"), row(model, R.id.listView, 0).subList(0, 3));
        assertEquals("1日1付", text(model, R.id.dayAndTime));
        assertEquals("7", text(model, R.id.times));

        // In edit mode the button reads 完成, and adding drugs or saving is refused with a toast.
        click(model, R.id.edit);
        assertEquals("完成", text(model, R.id.edit));
        click(model, R.id.addDrug);
        assertEquals("编辑中无法添加药品", toast());
        click(model, R.id.modify);
        assertEquals("编辑中无法保存模板", toast());
        // Row 1 is deleted, the drug the later check finds gone. Tapping edit again leaves edit
        // mode so saving is allowed.
        tapInRow(model, R.id.listView, 1, R.id.del);
        click(model, R.id.edit);
        type(model, R.id.modelName, "安神汤");
        click(model, R.id.modify);
        assertTrue(runUntil(model::isFinishing, 10000));
        assertEquals("修改处方模板成功", toast());
        assertTrue(Prescriptions.templateJson("d1001", "安神汤").contains("酸枣仁"));
        assertFalse(Prescriptions.templateJson("d1001", "安神汤").contains("茯神"));

        backTo(templates);
        assertTrue(shows(templates, "安神汤"));
        // The modelInfo control in row 1 opens the second template's screen.
        tapInRow(templates, R.id.listView, 1, R.id.modelInfo);
        Activity other = nextActivity();
        assertEquals("温经外敷方", text(other, R.id.modelName));
        click(other, R.id.delete);
        assertTrue(runUntil(other::isFinishing, 10000));
        assertEquals("删除处方模板成功", toast());
        assertEquals(Arrays.asList("安神汤"), Prescriptions.templateNames("d1001"));

        backTo(templates);
        // The test waits until the refreshed list no longer shows the deleted template, so that
        // index 0 is 安神汤 when swiped.
        assertTrue(runUntil(() -> !Host.texts(templates.getWindow().getDecorView()).contains("温经外敷方"), 10000));
        swipeDelete(templates, 0);
        assertTrue(runUntil(() -> Prescriptions.templateNames("d1001").isEmpty(), 10000));
        // Once no templates remain, the list shows noDataLayout.
        assertTrue(runUntil(() -> templates.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE, 10000));
        // templateJson returns null for a name the doctor no longer has.
        assertNull(Prescriptions.templateJson("d1001", "安神汤"));
    }

    @Test
    public void aDoctorWithoutADrugStoreCannotAddDrugs() {
        // Account 13800000003 has no templates and no drug store.
        Activity templates = fromMeTab("13800000003", "pass1003", R.id.rxModel);
        assertTrue(runUntil(() -> templates.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE, 10000));
        click(templates, R.id.createModel);
        Activity model = nextActivity();
        click(model, R.id.addDrug);
        // After 2000 nothing has been started, so tapping add opens no search.
        Host.run(2000);
        assertNull("no drug store, no search", Host.next());
        click(model, R.id.modify);
        // An empty template name is reported on save.
        assertEquals("请填写处方名称！", toast());
    }

    /** Swipes the template row to the left and taps the 删除 its menu shows. */
    private static void swipeDelete(Activity templates, int index) {
        android.widget.ListView list = (android.widget.ListView) templates.findViewById(R.id.listView);
        // The adapter index becomes a child index by adding the header count and subtracting the
        // first visible position. For example, index 0 with one header and first visible 0 gives
        // child 1.
        View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // The touch starts at the row's vertical middle, 10 pixels inside the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 pixels, 10 apart in time, carry the finger 400 pixels left. The release
        // then lands at x minus 400.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP,
                x - 400, y, 0));
        // Host.run(500) lets the row settle after the release before the 删除 button is looked for.
        Host.run(500);
        View delete = findText(row, "删除");
        // isShown together with a visible rectangle checks that the button is on screen, not
        // merely present in the view tree.
        assertTrue("the swipe shows the delete button", delete.isShown() && delete.getGlobalVisibleRect(new android.graphics.Rect()));
        tap(delete);
    }

    /**
     * A depth-first search returns the first TextView whose text equals the given text exactly, or
     * null if none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
