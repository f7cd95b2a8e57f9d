/*
 * Takes a phone number and posts an invitation to the invite path under Constants.URL_HEAD_1,
 * using the stored token as the user id. Each success reply shows a toast. The return bar finishes
 * the screen.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

public class InvitationCodeActivity extends BaseActivity {

	private LinearLayout back;
	private ImageView weixinBtn;
	private EditText phoneEdt;
	private Button confirmBtn;
	private String telNum;
	private Map<String, String> map;
	/**
	 * Relative path, joined to Constants.URL_HEAD_1 when the request is sent.
	 */
	private String visitUrl="/bbminvite/addbbminvite.shtml";
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_invitation_code);

		// Reused across sends. The same three keys are overwritten on each tap.
		map= new HashMap<String, String>();
		initLoadProgressDialog();
		
		phoneEdt=(EditText)findViewById(R.id.invitation_code_1_edt);
		confirmBtn=(Button)findViewById(R.id.invitation_code_1_send);
		weixinBtn = (ImageView) findViewById(R.id.invitation_code_2_weixin);
		back = (LinearLayout) findViewById(R.id.login_return);

		back.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.login_return:
			finish();
			break;
		case R.id.invitation_code_1_send:
			telNum = phoneEdt.getText().toString().trim();
			// An empty number after trimming only moves focus back to the field, and no request is
			// made.
			if(Utils.isEmpty(telNum)) {
				phoneEdt.requestFocus();
			}else {
				// dataUserType here is "1", while the feedback screen sends "2".
				map.put("dataUserType", "1");
				map.put("userId", FileStorage.getInstance().getValue("token"));
				map.put("telNum", telNum);
				request(Constants.URL_HEAD_1+visitUrl, PUtils.requestMapParam4Http(map),0);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type) {
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
	}
}
