/*
 * Update prompt that shows the UpdateResponse passed as extra "updateInfo" and offers to download
 * or install it. The "isForce" extra decides the second button: when forced it exits the whole
 * application, otherwise it only closes the prompt.
 */
package com.ralroren.ralroren.util;

import android.view.View;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateActivity extends BaseActivity<JSONBaseEntity> {
	
	private UpdateResponse updateInfo;
	private boolean isForce;
	private TextView next_time;
	private TextView update;
	private TextView update_content;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.update_layout);
		isForce = getIntent().getBooleanExtra("isForce", false);
		next_time = (TextView) findViewById(R.id.next_time);
		update = (TextView) findViewById(R.id.update);
		
		update_content = (TextView) findViewById(R.id.update_content);
		
		updateInfo = (UpdateResponse) getIntent().getSerializableExtra("updateInfo");
		
		// A missing update log falls back to a fixed default message.
		update_content.setText(updateInfo.updateLog==null?"修复了一些bug,提高系统稳定性":updateInfo.updateLog);
		
		if (isForce){
			next_time.setText("退出");
			next_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					RalroRenApplication.getInstance().exit();
				}
			});
		}else{
			next_time.setText("下次再说");
			next_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already downloaded package is installed directly; otherwise a download is
				// started. The prompt closes in both cases.
				File downLoadApk = UmengUpdateAgent.downloadedFile(RalroRenApplication.getInstance(), updateInfo);
				if (downLoadApk == null)
					UmengUpdateAgent.startDownload(RalroRenApplication.getInstance(), updateInfo);
				else
					UmengUpdateAgent.startInstall(RalroRenApplication.getInstance(), downLoadApk);
				finish();
			}
		});
		// Touches outside the window do not finish it, so a forced update can only be left through
		// the two buttons.
		setFinishOnTouchOutside(false);
	}
	
}
