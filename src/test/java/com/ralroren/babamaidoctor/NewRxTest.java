/*
 * Walks a doctor through writing a prescription on NewRxActivity and sending it, checking what the
 * screens show and what the stub server stores. The first test starts from a patient passed as an
 * extra and edits name, sex and age. It then adds one prescription from a template and one built
 * from a searched drug, and previews and sends. The second test starts from a chat's subject
 * index, saves a draft on Back, reopens with it and sends back to the chat. Both add templates
 * through addTemplate, which goes through the chooser and template list and hands the choice back
 * by a new intent.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.ralroren.babamaidoctor.bean.Patient4Present;
import com.ralroren.babamaidoctor.bean.rx.NewRxTempSaveData;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.ModelInfoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.ModifyPaitentInfoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.NewRxActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.NewRxBySelectedActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxModelActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderStatusActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Patients;
import stubserver.Prescriptions;

/** Write a prescription and send it. */
public class NewRxTest extends PrescriptionTest {

    @Test
    public void aPrescriptionForAPatientIsWrittenPricedAndSent() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        // Gson builds the patient from JSON; sex "0" is shown as 女 and age "34" as 34岁, as the
        // next assertion checks.
        Patient4Present patient = new Gson().fromJson(
                "{\"uid\":\"u2001\",\"nickname\":\"王小满\",\"sex\":\"0\",\"age\":\"34\"}", Patient4Present.class);
        // as the patient screen's "send prescription" does
        Activity rx = Host.start(new Intent(tabs, NewRxActivity.class).putExtra("patient", patient));
        assertEquals(Arrays.asList("王小满", "女", "34岁"),
                Arrays.asList(text(rx, R.id.name), text(rx, R.id.sex), text(rx, R.id.age)));

        click(rx, R.id.modify);
        Activity info = nextActivity();
        assertTrue(info instanceof ModifyPaitentInfoActivity);
        type(info, R.id.name, "王小曼");
        click(info, R.id.sexLayout);
        // The wheels are set by index: sex index 0 shows 男 and is later stored as "1", and age
        // index 34 shows 35岁 and is stored as "35".
        turnWheel(R.id.sexWheelView, 0);
        tapInDialog(R.id.sexConfrim);
        click(info, R.id.ageLayout);
        turnWheel(R.id.ageWheelView, 34);
        tapInDialog(R.id.ageConfrim);
        click(info, R.id.confirm);
        // Back on the prescription screen, the edited values replace the ones that came with the
        // extra.
        returnTo(rx, info);
        assertEquals(Arrays.asList("王小曼", "男", "35岁"),
                Arrays.asList(text(rx, R.id.name), text(rx, R.id.sex), text(rx, R.id.age)));

        // The template becomes row 0, labelled with its name, and prices the prescription at
        // 80.50元.
        addTemplate(rx, "安神方");
        assertEquals(Arrays.asList("处方1", "（安神方）"), row(rx, R.id.listView, 0));
        assertEquals("80.50元", text(rx, R.id.price));

        // The second prescription is built from scratch: fromNewRx opens the model screen, and a
        // drug is searched and picked there.
        click(rx, R.id.addRx);
        click(nextActivity(), R.id.fromNewRx);
        Activity model = nextActivity();
        assertTrue(model instanceof ModelInfoActivity);
        click(model, R.id.toAddDrugs);
        Activity search = nextActivity();
        searchAndPick(search, "艾叶", "艾叶");
        click(search, R.id.ok);
        returnTo(model, search);
        // While editing is on, adding a template or a drug is refused with a toast; the second
        // edit click ends editing before the dose is entered.
        click(model, R.id.edit);
        click(model, R.id.toAddModel);
        assertEquals("编辑中无法添加模板", toast());
        click(model, R.id.toAddDrugs);
        assertEquals("编辑中无法添加药品", toast());
        click(model, R.id.edit);
        dose(model, 0, "20");
        add(model, R.id.add_freq, 1);
        add(model, R.id.add_times, 3);
        click(model, R.id.confirm);
        // The model screen's result reaches the open prescription screen by a new intent and is
        // added as row 1.
        newIntentTo(rx);
        assertEquals(Arrays.asList("处方2", "（新建）"), row(rx, R.id.listView, 1));
        // The new prescription adds 15.00 to the template's 80.50, giving 95.50元.
        assertEquals("sum of price x dose x 付数", "95.50元", text(rx, R.id.price));

        // Preview is refused until allergy history and then diagnosis are filled, each missing
        // field reported by its own toast in that order.
        click(rx, R.id.preview);
        assertEquals("请填写过敏史", toast());
        type(rx, R.id.allergicHistory, "无");
        click(rx, R.id.preview);
        assertEquals("请填写诊断结果", toast());
        type(rx, R.id.conclusion, "心脾两虚，失眠");
        click(rx, R.id.preview);
        Activity preview = nextActivity();
        assertTrue(preview instanceof RxOrderStatusActivity);
        // The preview shows the price without the 元 suffix, together with the edited name.
        assertEquals("95.50", text(preview, R.id.orderPrice));
        assertTrue(shows(preview, "姓名：王小曼"));
        assertTrue(shows(preview, "口服1日1付  每日2次  睡前服"));
        // Here tab2 is visible and tab3 gone; tapping tab2 moves the pager to page 1.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tab2).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.tab3).getVisibility());
        click(preview, R.id.tab2);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());

        // Sending finishes the preview with RESULT_OK, and handing that result back finishes the
        // prescription screen as well.
        click(preview, R.id.sendRx);
        assertTrue(runUntil(preview::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        returnTo(rx, preview);
        assertTrue(rx.isFinishing());

        // Three orders exist for d1001 after sending, and the one at index 0 carries this
        // prescription.
        List<String> ids = Prescriptions.orderIds("d1001");
        assertEquals(3, ids.size());
        Map<String, String> order = Prescriptions.order(ids.get(0));
        assertEquals("u2001", order.get("uid"));
        assertEquals("王小曼", order.get("patientName"));
        // 男 is stored as "1", the wheel age as "35", and the 95.50 total as "95.5".
        assertEquals("1", order.get("patientSex"));
        assertEquals("35", order.get("patientAge"));
        assertEquals("心脾两虚，失眠", order.get("conclusion"));
        assertEquals("95.5", order.get("cashPrice"));
        assertEquals("待支付", order.get("orderStatusName"));
    }

    @Test
    public void fromTheChatItKeepsADraftAndGoesBackWithTheOrderId() {
        Activity tabs = logIn(launch(), "13800000001", "pass1001");
        // The paid order's subject id links the chat, the draft and the order that is finally
        // sent.
        String subjectId = Patients.payOrder("u2002", "d1001", "2", "失眠多梦");
        SubjectIndex index = new SubjectIndex();
        index.setSubjectId(subjectId);
        index.setName("李安和");
        index.setSex("1");
        index.setAge("58");
        index.setOrderCreateTime(System.currentTimeMillis());
        // as the chat's 开处方 does
        Activity rx = Host.start(new Intent(tabs, NewRxActivity.class).putExtra("subjectIndex", index));
        assertEquals(Arrays.asList("李安和", "男", "58岁"),
                Arrays.asList(text(rx, R.id.name), text(rx, R.id.sex), text(rx, R.id.age)));
        assertFalse(text(rx, R.id.time).isEmpty());
        addTemplate(rx, "安神方");
        type(rx, R.id.allergicHistory, "无");

        // Back with filled fields asks whether to keep them. The positive answer finishes the
        // screen and starts the chat with the draft as the tempSaveData extra.
        rx.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存已填写的数据？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertTrue(rx.isFinishing());
        Intent toChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), toChat.getComponent().getClassName());
        NewRxTempSaveData draft = (NewRxTempSaveData) toChat.getSerializableExtra("tempSaveData");
        assertEquals("无", draft.getAllergicHistory());
        // Only what was typed is kept; the diagnosis was never entered, so the draft holds null.
        assertNull(draft.getConclusion());

        // Restarting with the same subject index plus the draft restores the allergy history, the
        // template row and its price.
        Activity again = Host.start(new Intent(tabs, NewRxActivity.class).putExtra("subjectIndex", index)
                .putExtra("tempSaveData", draft));
        assertEquals("无", text(again, R.id.allergicHistory));
        assertEquals(Arrays.asList("处方1", "（安神方）"), row(again, R.id.listView, 0));
        assertEquals("80.50元", text(again, R.id.price));
        // Tapping the row reopens it for editing. A first-drug dose of 10 lowers the total from
        // 80.50 to 63.00元.
        tapRow(again, R.id.listView, 0);
        Activity model = nextActivity();
        assertEquals("修改处方模板", text(model, R.id.topbar_title));
        dose(model, 0, "10");
        click(model, R.id.confirm);
        returnTo(again, model);
        assertEquals("63.00元", text(again, R.id.price));
        type(again, R.id.conclusion, "心脾两虚");
        click(again, R.id.preview);
        Activity preview = nextActivity();
        click(preview, R.id.sendRx);
        // Sent from a chat, the screen starts the chat again, carrying the new order id and the
        // diagnosis.
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), back.getComponent().getClassName());
        String orderId = Prescriptions.orderIds("d1001").get(0);
        assertEquals(orderId, back.getStringExtra("rxOrderId"));
        assertEquals("心脾两虚", back.getStringExtra("conclusion"));
        // The stored order points to patient u2002 and to the chat's subject id under wenzhenId.
        assertEquals("u2002", Prescriptions.order(orderId).get("uid"));
        assertEquals(subjectId, Prescriptions.order(orderId).get("wenzhenId"));
    }

    /** Adds a prescription from the doctor's template of that name: 添加处方, 从处方模板选择, the row. */
    private static void addTemplate(Activity rx, String name) {
        click(rx, R.id.addRx);
        Activity choose = nextActivity();
        assertTrue(choose instanceof NewRxBySelectedActivity);
        click(choose, R.id.fromModel);
        Activity templates = nextActivity();
        assertTrue(templates instanceof RxModelActivity);
        // The name must be listed, but row 0 is tapped, so the named template has to be the first
        // row.
        assertTrue(shows(templates, name));
        tapRow(templates, R.id.listView, 0);
        // newIntentTo delivers the choice to the already open prescription screen; afterwards its
        // preview button is enabled.
        newIntentTo(rx);
        assertTrue(rx.findViewById(R.id.preview).isEnabled());
    }
}
