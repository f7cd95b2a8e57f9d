/*
 * Shows the confirmation screen after feedback is sent. Both the top return bar and the centre
 * button simply finish the activity.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.widget.Button;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

public class FeedBackCommitActivity extends BaseActivity<JSONBaseEntity> {

	private LinearLayout back;
	private Button backCenter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_feedbackcommit);

		back = (LinearLayout) findViewById(R.id.feedback_commit_return);

		backCenter = (Button) findViewById(R.id.feedback_bt_back);

		back.setOnClickListener(this);
		backCenter.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// Both ids share the same action, so either control returns to whatever lies beneath this
		// screen.
		case R.id.feedback_commit_return:
			finish();
			break;
		case R.id.feedback_bt_back:
			finish();
			break;
		default:
			break;
		}
	}

}
