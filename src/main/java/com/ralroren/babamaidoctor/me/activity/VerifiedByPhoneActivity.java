/*
 * Shows a resend countdown on the phone-verification screen. A background thread sends one
 * TIMECOUNT message per second carrying the seconds left, counting down from
 * Constants.MESSAGE_COUNT to 0, and handleMessage writes that value into the count text on the UI
 * thread.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.babamaidoctor.R;

public class VerifiedByPhoneActivity extends BaseActivity {
	private LinearLayout backBtn;

	private Button sure;
	
	private TextView count;
	
	public static final int TIMECOUNT = 1;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_verified_by_phone);

		backBtn = (LinearLayout) findViewById(R.id.addbank_return);
		sure = (Button) findViewById(R.id.sure);
		count = (TextView) findViewById(R.id.count);
		
		backBtn.setOnClickListener(this);
		sure.setOnClickListener(this);
		// initHandler has to run before the thread starts, because countTask posts to mHandler.
		initHandler();
		new Thread(countTask).start();
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.addbank_return:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == TIMECOUNT){
			Bundle bundle = msg.getData();
			int secondLeft = bundle.getInt("count");		
			count.setText(secondLeft + "s后重新发送");
		}
	}
	
	private Runnable countTask = new Runnable() {
		
		// This counter hides the activity's count TextView inside the runnable.
		private int count = Constants.MESSAGE_COUNT;
		
		@Override
		public void run() {
			while(count >= 0){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = TIMECOUNT;
				// The current value is sent and then decremented, so the last message carries 0.
				// For example, a start of 3 sends 3, 2, 1, 0, which is four messages about one
				// second apart.
				bundle.putInt("count" , count--);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
