/*
 * Role picker that reads the stored "rolecome" flag and the launching intent's "reg" extra to
 * decide which prompt and code link are visible. On a doctor or student choice it stores the role,
 * then, depending on the flag, either moves RegisterPagerActivity to tab 1 or opens
 * FragmentTabActivity and finishes.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;

/**
 * 注册选择角色页面
 * 
 */
public class RegSelectRoleActivity extends BaseActivity {
	private LinearLayout doctorBtn, studentBtn, selectroleProm;
	private TextView codeBtn;
	private String isCode;
	private Intent gi;

	@Override
	public void initView() {
		super.initView();
		gi = getIntent();
		setContentView(R.layout.activity_reg_selectrole);
		init();
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		doctorBtn.setOnClickListener(this);
		studentBtn.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Read once at init, so later changes to "rolecome" do not affect this screen.
		isCode = FileStorage.getInstance().getValue("rolecome");
		selectroleProm = (LinearLayout) findViewById(R.id.selectrole_prom);
		doctorBtn = (LinearLayout) findViewById(R.id.reg_selectrole_doctor_head);
		studentBtn = (LinearLayout) findViewById(R.id.reg_selectrole_student_head);

		codeBtn = (TextView) findViewById(R.id.reg_selectrole_code_txt);
		setVisible();
	}

	private void setVisible() {
		if (null != gi) {
			String reg = gi.getStringExtra("reg");
			// A null or empty "reg" extra leaves the code link as the layout sets it; "code" hides
			// it, and any other value shows it.
			if (null != reg && !reg.equals("")) {
				if (reg.equals("code")) {
					codeBtn.setVisibility(View.GONE);
				} else {
					codeBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		// Both known flags hide the prompt; any other value keeps the layout's visibility.
		if (isCode.equals("code")) {
			selectroleProm.setVisibility(View.GONE);
		} else if (isCode.equals("nocode")) {
			selectroleProm.setVisibility(View.GONE);
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.reg_selectrole_doctor_head:
			// Doctor is stored as role "1" and doctorOrStuFlag "1"; the student case below uses
			// "2" for both.
			FileStorage.getInstance().saveValue("role",
					String.valueOf(1));
			// "nocode" stays in registration by moving to tab 1; "code" leaves for the main tab
			// screen and finishes; any other flag only stores the values.
			if (isCode.equals("nocode")) {
				RegisterPagerActivity.instance
						.selectTab(1, new Bundle());
			} else if (isCode.equals("code")) {
				gi = new Intent(this, FragmentTabActivity.class);
				startActivity(gi);
				finish();
			}
			FileStorage.getInstance().saveValue("doctorOrStuFlag", "1");
			break;
		case R.id.reg_selectrole_student_head:
			FileStorage.getInstance().saveValue("role",
					String.valueOf(2));
			if (isCode.equals("nocode")) {
				RegisterPagerActivity.instance
						.selectTab(1, new Bundle());
			} else if (isCode.equals("code")) {
				gi = new Intent(this, FragmentTabActivity.class);
				startActivity(gi);
				finish();
			}
			FileStorage.getInstance().saveValue("doctorOrStuFlag", "2");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
