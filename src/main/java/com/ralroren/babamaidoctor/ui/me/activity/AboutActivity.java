/*
 * Shows the about screen: a top bar with a back action and five tappable rows, each registered
 * with this activity as its click listener. Tapping the about row opens DoctorWebViewActivity on
 * the server's about-us page. handleMessage shows a follow-success toast for any message it
 * receives.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.webview.DoctorWebViewActivity;

public class AboutActivity extends BaseActivity<JSONBaseEntity> {
    private static final String TAG = "AboutActivity";

    private RelativeLayout grade,help,about;
    private LinearLayout sina;
    private LinearLayout weixin;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);

        new TopbarBuilder.Builder(this, "关于把把脉")
                .addBackFunction();

        grade = (RelativeLayout)findViewById(R.id.about_grade);
        help = (RelativeLayout)findViewById(R.id.about_help);
        about = (RelativeLayout)findViewById(R.id.about_about);
        sina = (LinearLayout)findViewById(R.id.about_sina);
        weixin = (LinearLayout)findViewById(R.id.about_weixin);

        // Of the five rows registered here, only about_about has a case in pressEvent.
        grade.setOnClickListener(this);
        help.setOnClickListener(this);
        about.setOnClickListener(this);
        sina.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    public void pressEvent(int id){
        super.pressEvent(id);
        switch (id) {
            case R.id.about_about:
                Intent intent = new Intent();
                // The page address is Constants.URL_HEAD_2 plus a fixed path. It is passed under
                // the "url" extra key.
                intent.putExtra("url", Constants.URL_HEAD_2 + "/mobile/aboutus.html");
                intent.setClass(AboutActivity.this,
                        DoctorWebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The message contents are ignored, so every message delivered here produces the same short
     * toast.
     */
    public void handleMessage(Message msg) {
        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen, uncovering the settings screen that opened it. super.onKeyDown
        // still receives the key afterwards.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
