/*
 * Collects a six-digit withdrawal password from a custom number pad shown in a PopupWindow. Each
 * digit press pushes onto mStack, raises count and reveals the next mask dot; delete pops and
 * hides the last one. When the sixth digit is entered, WithDrawSuccessActivity opens and further
 * key presses are ignored. The pad is shown 500 ms after initView through handler, and the pending
 * show is removed in onDestroy.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

import java.util.Stack;

public class WithDrawPasswordValidateActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout backBtn;
	/**
	 * Entered digits in order, so its size always matches count.
	 */
	private Stack<String> mStack = new Stack<String>();
	private TextView p1, p2, p3, p4, p5, p6, sknum0, sknum1, sknum2, sknum3, sknum4, sknum5, sknum6, sknum7, sknum8, sknum9, sknumDel;
	private View rootView;
	private PopupWindow softKeyBoard;
	private View softKeyBoardView;
	
	/**
	 * Digits entered, from 0 to 6; it is also the number of the last visible dot.
	 */
	private int count = 0;
	private Handler handler;

	@Override
	public void initView() {
		super.initView();
		// Kept as a field because the popup is anchored to it.
		rootView = getLayoutInflater().inflate(R.layout.activity_withdraw_pasword, null);
		setContentView(rootView);

		softKeyBoardView = getLayoutInflater().inflate(R.layout.pop_soft_keyboard, null);
		backBtn = (LinearLayout) findViewById(R.id.withdrawps_return);
		backBtn.setOnClickListener(this);

		sknum1 = (TextView) softKeyBoardView.findViewById(R.id.sknum1);
		sknum2 = (TextView) softKeyBoardView.findViewById(R.id.sknum2);
		sknum3 = (TextView) softKeyBoardView.findViewById(R.id.sknum3);
		sknum4 = (TextView) softKeyBoardView.findViewById(R.id.sknum4);
		sknum5 = (TextView) softKeyBoardView.findViewById(R.id.sknum5);
		sknum6 = (TextView) softKeyBoardView.findViewById(R.id.sknum6);
		sknum7 = (TextView) softKeyBoardView.findViewById(R.id.sknum7);
		sknum8 = (TextView) softKeyBoardView.findViewById(R.id.sknum8);
		sknum9 = (TextView) softKeyBoardView.findViewById(R.id.sknum9);
		sknum0 = (TextView) softKeyBoardView.findViewById(R.id.sknum0);
		sknumDel = (TextView) softKeyBoardView.findViewById(R.id.sknumdel);

		sknum1.setOnClickListener(mSKNumListener);
		sknum2.setOnClickListener(mSKNumListener);
		sknum3.setOnClickListener(mSKNumListener);
		sknum4.setOnClickListener(mSKNumListener);
		sknum5.setOnClickListener(mSKNumListener);
		sknum6.setOnClickListener(mSKNumListener);
		sknum7.setOnClickListener(mSKNumListener);
		sknum8.setOnClickListener(mSKNumListener);
		sknum9.setOnClickListener(mSKNumListener);
		sknum0.setOnClickListener(mSKNumListener);
		sknumDel.setOnClickListener(mSKNumListener);

		sknumDel = (TextView) softKeyBoardView.findViewById(R.id.sknumdel);
		// The pad has a fixed size of 720 by 490 pixels. Showing it is delayed because
		// showAtLocation needs rootView to be attached to a window, and it is not attached yet
		// during initView.
		softKeyBoard = new PopupWindow(softKeyBoardView, 720, 490);
		handler = new Handler();
		handler.postDelayed(showPopTask, 500);
		
		// Binds the dots p1 to p6, which the key listener uses; this happens before the pad can
		// appear.
		processAutoInput();
	}
	
	private void processAutoInput() {

		p1 = (TextView) findViewById(R.id.p1);
		p2 = (TextView) findViewById(R.id.p2);
		p3 = (TextView) findViewById(R.id.p3);
		p4 = (TextView) findViewById(R.id.p4);
		p5 = (TextView) findViewById(R.id.p5);
		p6 = (TextView) findViewById(R.id.p6);

	}

	private View.OnClickListener mSKNumListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			// Once count reaches 6, every key, including delete, is ignored.
			if (count != 6) {
				if (id == R.id.sknumdel) {
					// Delete at 0 does nothing, so count never goes negative and pop is never
					// called on an empty stack.
					if (count != 0) {

						mStack.pop();
						// The dot is hidden before the decrement, while count still names it. For
						// example, count 3 hides p3 and then becomes 2.
						hidePassword();
						count--;
					}
				} else {
					mStack.push(((TextView) arg0).getText().toString());
					count++;
					// The dot is shown after the increment. For example, count goes from 0 to 1
					// and p1 appears.
					showPassword();
					if (count == 6) {
						Intent intent = new Intent();
						intent.setClass(WithDrawPasswordValidateActivity.this, WithDrawSuccessActivity.class);
						startActivity(intent);
					}
				}
			}
		}

		private void showPassword() {
			switch (count) {
			case 1:
				p1.setVisibility(View.VISIBLE);
				break;
			case 2:
				p2.setVisibility(View.VISIBLE);
				break;
			case 3:
				p3.setVisibility(View.VISIBLE);
				break;
			case 4:
				p4.setVisibility(View.VISIBLE);
				break;
			case 5:
				p5.setVisibility(View.VISIBLE);
				break;
			case 6:
				p6.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		private void hidePassword() {
			switch (count) {
			case 1:
				p1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				p2.setVisibility(View.INVISIBLE);
				break;
			case 3:
				p3.setVisibility(View.INVISIBLE);
				break;
			case 4:
				p4.setVisibility(View.INVISIBLE);
				break;
			case 5:
				p5.setVisibility(View.INVISIBLE);
				break;
			case 6:
				p6.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	private Runnable showPopTask = new Runnable() {
		
		@Override
		public void run() {
			softKeyBoard.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removes the pending show so the pad is not shown for a destroyed activity.
		handler.removeCallbacks(showPopTask);
		super.onDestroy();
	}

	@Override
	public void pressEvent(int id) {
		switch (id) {
		case R.id.withdrawps_return:
			finish();
			break;
		default:
			break;
		}
	}
}
