/*
 * First page of the invitation registration pager: the next button saves the trimmed code and
 * moves the host's static pager to the role page. buildHttpParams turns the saved code into a
 * request map for the check-invite-code path, using the stored token.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请码页面
 * 
 */
public class RegInvitationCodeActivity extends BaseActivity {
	private EditText inCode;
	private String codeNum;
	private Button icnextBtn;
	private String invitationCodeUrl = "/doctor/reglogin/checkinvitecode";
	private Map<String, String> map;

	@Override
	public void initView() {
		super.initView();
		// Marks the registration flow as coming from an invitation code, which
		// RegSelectRoleActivity reads to decide what a role choice does.
		FileStorage.getInstance().saveValue("rolecome", "code");
		setContentView(R.layout.activity_reg_invitation_code);
		initLoadProgressDialog();
		inCode = (EditText) findViewById(R.id.reg_invitation_code_codeNum);
		icnextBtn = (Button) findViewById(R.id.reg_invitation_code_next_btn);
		icnextBtn.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		new Intent();
		super.pressEvent(id);
		switch (id) {
		case R.id.reg_invitation_code_next_btn:
			codeNum = inCode.getText().toString().trim();
			// The pager is a static field set by RegInvitationPagerActivity, which hosts this
			// activity as its page 0.
			RegInvitationPagerActivity.invitationViewPager
					.setCurrentItem(1);
			break;
		}
	}

	public void buildHttpParams() {
		// Any exception while building the JSON or the map leaves map as it was.
		try {
			JSONObject json = new JSONObject();
			json.put("invitecode", codeNum);
			map = Utils.requestMapParam(json.toString(), "d",
					FileStorage.getInstance().getValue("token"), "",
					invitationCodeUrl);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
