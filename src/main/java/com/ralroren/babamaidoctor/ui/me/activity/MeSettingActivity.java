/*
 * Settings screen: rows open the update-info, feedback and about screens, the version row queries
 * Common.VERSION, and the quit button sends a logout request. The activity is the click listener
 * for all five views, and pressEvent switches on their ids. Responses return by type code: a
 * successful version check shows an up-to-date toast, and a failed one forces an update only for
 * SUGGESTUPDATE. Both success and failure of LOGOUT run logOut, which sends a CANCELMAPPING
 * request whose result is only logged, then clears local state, stops the socket service and opens
 * the login screen.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.activity.LoginActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的->设置
 *
 */
public class MeSettingActivity extends BaseActivity<JSONBaseEntity> {
    private RelativeLayout feedback, about, version;
    private RelativeLayout rl;
    private Button quit;
    /**
     * Distinct type codes, so each response reaches the right case in onSuccessResponse or
     * onMInvalidate.
     */
    private static final int VERSION = 0x02;
    private static final int LOGOUT = 0xFFFFFD;
    private static final int CANCELMAPPING = 0xFFFFFC;
    private TextView version_code;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_me_settings);
        new TopbarBuilder.Builder(this, "设置").setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileStorage.getInstance().saveValue("fragmentID", "2");
                finish();
            }
        });
        initLoadProgressDialog();
        feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
        about = (RelativeLayout) findViewById(R.id.setting_about);
        version = (RelativeLayout) findViewById(R.id.setting_version);
        quit = (Button) findViewById(R.id.setting_quit);
        version_code = (TextView) findViewById(R.id.version_code);
        version_code.setText("当前版本：" + PUtils.getVersion());
        rl = (RelativeLayout) findViewById(R.id.rl1);
        // The same listener serves all five views; pressEvent below tells them apart by view id.
        rl.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        version.setOnClickListener(this);
        quit.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        Intent intent;
        switch (id) {
            case R.id.rl1:
                intent = new Intent(MeSettingActivity.this, UpdateInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_feedback:
                intent = new Intent(MeSettingActivity.this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about:
                intent = new Intent(MeSettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_version:
                // The version check sends no parameters of its own, only a null map passed through
                // requestMapParam4Http.
                request(Common.VERSION, PUtils.requestMapParam4Http(null), VERSION);
                break;
            case R.id.setting_quit:
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", FileStorage.getInstance().getValue("token"));
                // Whatever the server answers, logOut runs, because both callbacks send the LOGOUT
                // type there.
                request(Common.LOGINOUT, PUtils.requestMapParamHttp(map), LOGOUT);
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        switch (type) {
            case VERSION:
                // Any successful reply to the version check is taken to mean the installed version
                // is current.
                Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case LOGOUT:
                logOut();
                break;
            case CANCELMAPPING:
                ULog.e("MeSettingActiviy", "推送注销成功！");
                break;
            default:
                break;
        }
    }

    @Override
    public void onMInvalidate(int m, int type) {
        // Hides the loading indicator itself; unlike onSuccessResponse, this override does not
        // call super.
        hideLoading();
        switch (type) {
            case VERSION:
                // Only code SUGGESTUPDATE forces an update. Any other failure of the version check
                // is ignored.
                if (m == Constants.SUGGESTUPDATE) {
                    UmengUpdateAgent.forceUpdate(RalroRenApplication.getInstance());
                }
                break;
            case LOGOUT:
                // A failed logout request still clears the local session and returns to the login
                // screen.
                logOut();
                break;
            case CANCELMAPPING:
                ULog.e("MeSettingActiviy", "推送注销失败！m = " + m);
                break;
            default:
                break;
        }
    }

    private void logOut() {
        //注销别名
        Map<String, String> map = new HashMap<String, String>();
        // Needs the stored "doctorInfo" entry, because getDid is called on the result directly.
        map.put("userId", FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid());
        map.put("deviceId", UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance()));
        // Sent before the activity finishes below; its outcome is only logged through the
        // CANCELMAPPING cases.
        request(Constants.CANCELMAPPING, PUtils.requestMapParam4Http(map), CANCELMAPPING);
        // Finishes the tab activity only when an instance exists and is not already finishing, so
        // nothing behind the login screen stays open.
        if (FragmentTabActivity.getInstance() != null && !FragmentTabActivity.getInstance().isFinishing()) {
            FragmentTabActivity.getInstance().finish();
        }
        //将未读收入信息记录清空
        FileStorage.getInstance().saveValue("incomeUnRead", "0");
        // 注销时结束socket服务
        Intent socketIntent = new Intent();
        socketIntent.setClass(this, SocketService.class);
        // isReg false tells SocketService to unregister rather than register.
        socketIntent.putExtra("isReg", false);// 注销
        startService(socketIntent);
        FileStorage.getInstance().saveValue("token", "");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing here keeps Back from returning to settings after the login screen opens.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
