/*
 * Lets the user type a new dose for one item and returns it to the caller. The caller's "position"
 * extra is echoed back unchanged, together with the parsed dose, as an OK result. Empty or
 * non-numeric input shows a toast and keeps the screen open, and a touch outside closes it with no
 * result.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;

/**
 * 用来修改剂量
 */
public class ModifyDoseActivity extends BaseActivity<JSONBaseEntity> {
	private TextView ok;
	private EditText editText;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_rx_dose);
		setFinishOnTouchOutside(true);
		// Defaults to 0 when absent; only used to tell the caller which item the dose belongs to.
		final int i = getIntent().getIntExtra("position", 0);
		editText = (EditText) this.findViewById(R.id.editText);
		ok = (TextView) this.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = editText.getText().toString().trim();
				if (Utils.isEmpty(str)) {
					ToastUtils.showToast(ModifyDoseActivity.this, "输入内容不能为空！");
					editText.requestFocus();
				} else {
					Intent intent = new Intent();
					intent.putExtra("position", i);
					double dose;
					try {
						// Double.valueOf accepts input such as "2.5" or "1e2"; input like "abc"
						// throws, and the return keeps the screen open.
						dose = Double.valueOf(str);
					} catch (NumberFormatException e) {
						ToastUtils.showToast(ModifyDoseActivity.this, "请输入有效的数字！");
						editText.requestFocus();
						return;
					}
					intent.putExtra("dose", dose);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard on every pause, including when the screen finishes.
		Utils.hideSoftKeyBoard(this);
	}
}
