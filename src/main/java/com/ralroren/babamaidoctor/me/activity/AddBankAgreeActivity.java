/*
 * Withdrawal agreement step. The back control finishes the screen, and next opens
 * VerifiedByPhoneActivity with no extras, leaving this screen on the back stack.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.babamaidoctor.R;

/**提现协议界面*/
public class AddBankAgreeActivity extends BaseActivity{

	/**返回*/
	private LinearLayout backBtn;
	
	/**下一步*/
	private Button next;
	
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_add_bank_agree);
		
		backBtn = (LinearLayout)findViewById(R.id.addbank_return);
		next = (Button)findViewById(R.id.next);
		
		backBtn.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		// It reuses the addbank_return and next ids of the previous step's layout; any other id
		// matches no case.
		switch(id) {
			case R.id.addbank_return:
				finish();
				break;
				
			case R.id.next:
				Intent intent = new Intent();
				intent.setClass(this, VerifiedByPhoneActivity.class);
				startActivity(intent);
				
				break;
		}
	}
}
