/*
 * Shows a patient list screen whose add-button bar is shown or hidden according to an integer
 * "type" extra from the launching intent.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;

public class MyPatientPersonalActivity extends BaseActivity<JSONBaseEntity> {
	private Intent intent;
	private LinearLayout addBtnLayout;
	private Button addBtn;
	private XListView listView;
	/**
	 * 1显示添加按钮，2隐藏添加按钮。
	 */
	private int type ; 

	@Override
	public void initView() {
		super.initView();
		intent = getIntent();
		if (intent!=null) {
			// A missing extra yields -1, which matches neither branch below.
			type = intent.getIntExtra("type", -1);
		}
		setContentView(R.layout.activity_mypatientpersonal);
		addBtnLayout = (LinearLayout)findViewById(R.id.personal_btn_layout);
		addBtn = (Button)findViewById(R.id.patient_personal_btn);
		listView = (XListView)findViewById(R.id.patient_personal_listview);
		// Only 1 shows the bar and only 2 hides it; any other value, including -1, leaves the
		// visibility set in the layout file.
		if (type == 1) {
			addBtnLayout.setVisibility(View.VISIBLE);
		}else if (type == 2) {
			addBtnLayout.setVisibility(View.GONE);
		}
	}

}
