/*
 * Edits a patient's name, sex and age and returns them to the caller as an OK result. The fields
 * start from the "name", "sex" and "age" extras. Sex and age are picked in bottom-anchored dialogs
 * holding WheelSex or WheelAge pickers, and all clicks, including those inside the dialogs, are
 * routed through pressEvent. The dialog and wheel fields are set when a dialog opens and read
 * again by that dialog's confirm or cancel branch, so those branches rely on the open branch
 * having run first.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.utils.WheelAge;
import com.ralroren.babamaidoctor.utils.WheelSex;

public class ModifyPaitentInfoActivity extends BaseActivity<JSONBaseEntity> {

	private TextView confirm;
	private TextView sex;
	private TextView age;
	private EditText name;
	private LinearLayout sexLayout;
	private LinearLayout ageLayout;

	private Dialog sexDialog;
	private Dialog ageDialog;
	private WheelSex wheelSex;
	private WheelAge wheelAge;

	@Override
	public void initView() {
		setContentView(R.layout.activity_modify_info);
		new TopbarBuilder.Builder(this, "修改用户信息").addBackFunction();
		name = (EditText) this.findViewById(R.id.name);
		sexLayout = (LinearLayout) this.findViewById(R.id.sexLayout);
		ageLayout = (LinearLayout) this.findViewById(R.id.ageLayout);
		sex = (TextView) this.findViewById(R.id.sex);
		age = (TextView) this.findViewById(R.id.age);
		confirm = (TextView) this.findViewById(R.id.confirm);

		Intent intent = getIntent();
		String nameStr = intent.getStringExtra("name");
		String sexStr = intent.getStringExtra("sex");
		String ageStr = intent.getStringExtra("age");
		// An empty or missing extra leaves the layout's default text in place.
		if (!Utils.isEmpty(nameStr)) {
			name.setText(nameStr);
		}
		if (!Utils.isEmpty(sexStr)) {
			sex.setText(sexStr);
		}
		if (!Utils.isEmpty(ageStr)) {
			age.setText(ageStr);
		}

		sexLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.confirm:
			String nameStr = name.getText().toString().trim();
			// Only the name is required; sex and age are returned as whatever text is shown, even
			// if the user never changed them.
			if (Utils.isEmpty(nameStr)) {
				ToastUtils.showToast(this, "请填写患者姓名");
				name.requestFocus();
			} else {
				// The returned values come from the text views, which only the dialogs' confirm
				// branches update.
				String sexStr = sex.getText().toString();
				String ageStr = age.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("name", nameStr);
				intent.putExtra("sex", sexStr);
				intent.putExtra("age", ageStr);
				setResult(RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.sexLayout:
			// A new dialog and wheel are built on every tap, replacing the fields, so confirm
			// always reads the wheel of the dialog just opened.
			sexDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View sexView = View.inflate(this, R.layout.dialog_sex, null);
			sexView.findViewById(R.id.sexCancel).setOnClickListener(this);
			sexView.findViewById(R.id.sexConfrim).setOnClickListener(this);
			wheelSex = new WheelSex(this, sexView);

			sexDialog.setContentView(sexView);
			sexDialog.setCanceledOnTouchOutside(true);
			// Anchors the dialog to the bottom at full width, using the dialogstyle animation.
			Window sexWindow = sexDialog.getWindow();
			sexWindow.setGravity(Gravity.BOTTOM);
			sexWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sexWindow.setWindowAnimations(R.style.dialogstyle);
			sexDialog.show();

			break;
		case R.id.ageLayout:

			ageDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View ageView = View.inflate(this, R.layout.dialog_age, null);
			ageView.findViewById(R.id.ageCancel).setOnClickListener(this);
			ageView.findViewById(R.id.ageConfrim).setOnClickListener(this);
			wheelAge = new WheelAge(this, ageView);

			ageDialog.setContentView(ageView);
			ageDialog.setCanceledOnTouchOutside(true);
			Window ageWindow = ageDialog.getWindow();
			ageWindow.setGravity(Gravity.BOTTOM);
			ageWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ageWindow.setWindowAnimations(R.style.dialogstyle);
			ageDialog.show();

			break;

		// Reached only from the buttons in the age dialog, so ageDialog has already been assigned.
		case R.id.ageCancel:
			ageDialog.dismiss();
			break;

		case R.id.ageConfrim:
			ageDialog.dismiss();
			// Copies the wheel's current selection into the visible text, which confirm later
			// returns.
			age.setText(wheelAge.getAge());
			break;

		case R.id.sexCancel:
			sexDialog.dismiss();
			break;

		case R.id.sexConfrim:
			sexDialog.dismiss();
			// Same as the age case: takes the value from the current sex wheel.
			sex.setText(wheelSex.getSex());
			break;
		}
	}

}
