/*
 * Full-screen update prompt that offers only two choices: get the new version or quit the app.
 * initView fills the text from the UpdateResponse passed as the intent extra updateInfo and wires
 * both buttons. The exit button and the back key both call the application's exit, and taps
 * outside the window do nothing.
 */
package com.ralroren.ralroren.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class ForceUpdateActivity extends BaseActivity<JSONBaseEntity>{

	private TextView umeng_update_content;
	private Button umeng_update_id_ok;
	private Button umeng_update_id_exit;
	private UpdateResponse updateInfo;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.umeng_force_update_dialog);
		umeng_update_content = (TextView) findViewById(R.id.umeng_update_content);
		umeng_update_id_ok = (Button) findViewById(R.id.umeng_update_id_ok);
		umeng_update_id_exit = (Button) findViewById(R.id.umeng_update_id_exit);
		// An absent extra gives null, which falls back to the fixed message below.
		updateInfo = (UpdateResponse) getIntent().getSerializableExtra("updateInfo");
		if (updateInfo == null) {
			umeng_update_content.setText("修复了一些bug,提高系统稳定性");
		} else {
			// The text is the new-version label plus the version, a blank line, then the content
			// label and the update log.
			String s = getResources().getString(R.string.UMNewVersion) + updateInfo.version;
			String s1 = getResources().getString(R.string.UMUpdateContent);
			String updateLog = updateInfo.updateLog;
			umeng_update_content.setText(s + "\n\n" + s1 + "\n" + updateLog);
		}
		umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null result means no downloaded package exists yet, so the download starts
				// instead of the install.
				File downLoadApk = UmengUpdateAgent.downloadedFile(RalroRenApplication.getInstance(), updateInfo);
				if (downLoadApk == null) { // 需要下载
					UmengUpdateAgent.startDownload(RalroRenApplication.getInstance(), updateInfo);
				} else { // 直接安装
					UmengUpdateAgent.startInstall(RalroRenApplication.getInstance(), downLoadApk);
				}
				// The activity closes in both branches while the download or install carries on
				// outside it.
				ForceUpdateActivity.this.finish();
			}
		});
		umeng_update_id_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RalroRenApplication.getInstance().exit();
			}
		});
		// Keeps taps outside the dialog-styled window from dismissing it and skipping the update.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RalroRenApplication.getInstance().exit();
	}
}
