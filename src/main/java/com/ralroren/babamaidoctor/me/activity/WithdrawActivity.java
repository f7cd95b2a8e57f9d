/*
 * First withdrawal screen. "next" opens WithDrawPasswordValidateActivity, which in turn opens
 * WithDrawSuccessActivity after six digits; back closes this screen.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

public class WithdrawActivity extends BaseActivity<JSONBaseEntity>{

	private LinearLayout backBtn;
	private TextView next;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_withdraw);
		backBtn = (LinearLayout) findViewById(R.id.withdraw_return);
		next = (TextView) findViewById(R.id.next);
		backBtn.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		
		switch (id) {
		case R.id.next:
			Intent intent = new Intent();
			intent.setClass(this, WithDrawPasswordValidateActivity.class);
			// This screen is not finished here, so it stays on the back stack beneath the password
			// screen.
			startActivity(intent);
			break;
		case R.id.withdraw_return:
			finish();
			break;
		default:
			break;
		}
	}
}
