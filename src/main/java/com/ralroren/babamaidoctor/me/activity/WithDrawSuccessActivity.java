/*
 * Final withdrawal screen. Both the back layout and the finish text close it, which returns to the
 * screen underneath.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

public class WithDrawSuccessActivity extends BaseActivity<JSONBaseEntity>{

	private LinearLayout backBtn;
	private TextView finish;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_withdraw_success);
		
		backBtn = (LinearLayout) findViewById(R.id.withdraw_success_return);
		backBtn.setOnClickListener(this);
		finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		// Both ids reach the same finish() call, so the two controls behave the same.
		switch (id) {
		case R.id.withdraw_success_return:
			finish();
			break;
		case R.id.finish:
			finish();
			break;
		default:
			break;
		}
	}
}
