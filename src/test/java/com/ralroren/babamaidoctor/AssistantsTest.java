package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.ui.me.activity.AssistantInfoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.AssitantActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeAssistantActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import launcher.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Center;

/** The teacher's assistants: list, search and add, details, remove. */
public class AssistantsTest extends MeTabTest {

    @Test
    public void aTeacherAddsLooksAtAndRemovesAssistants() {
        meTab("13800000001", "pass1001");
        Activity mine = tap(R.id.helper_lin);
        assertTrue(String.valueOf(mine), mine instanceof MeAssistantActivity);
        ListView list = (ListView) mine.findViewById(R.id.myassitant_listView);
        assertTrue(runUntil(() -> names(list).equals(Collections.singletonList("周一禾")), 10000));

        click(mine, R.id.topbar_hint);
        Activity search = Host.next();
        assertTrue(String.valueOf(search), search instanceof AssitantActivity);
        EditText name = (EditText) search.findViewById(R.id.search_et);
        name.setText("陈");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.listview);
        assertTrue(runUntil(() -> names(found).equals(Collections.singletonList("陈默言")), 10000));
        View add = row(found, 0).findViewById(R.id.add_btn);
        assertEquals("添加", ProfileTest.text(row(found, 0), R.id.add_btn));
        add.performClick();
        assertTrue(runUntil(() -> "已经是助手".equals(ProfileTest.text(row(found, 0), R.id.add_btn)), 10000));
        assertEquals(Arrays.asList("d1002", "d1003"), Center.assistantsOf("d1001"));
        assertTrue("the list of assistants is fetched again",
                runUntil(() -> names(list).equals(Arrays.asList("周一禾", "陈默言")), 10000));

        list.performItemClick(null, 2, 0);
        Activity info = Host.next();
        assertTrue(String.valueOf(info), info instanceof AssistantInfoActivity);
        assertTrue(runUntil(() -> "南岭社区卫生服务中心".equals(ProfileTest.text(info.getWindow().getDecorView(), R.id.hospital)), 10000));
        assertEquals("陈默言", ProfileTest.text(info.getWindow().getDecorView(), R.id.name));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.add).getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除周一禾?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> names(list).equals(Collections.singletonList("陈默言")), 10000));
        assertEquals(Collections.singletonList("d1003"), Center.assistantsOf("d1001"));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DoctorUserInfo) {
                names.add(((DoctorUserInfo) item).getName());
            }
        }
        return names;
    }

    private static View row(ListView list, int index) {
        shadowOf(list).populateItems();
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }
}
