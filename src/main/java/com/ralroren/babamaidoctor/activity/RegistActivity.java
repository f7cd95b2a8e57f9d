/*
 * Runs the registration screen: the user enters a phone number, asks for a verification code, then
 * submits phone, password, code and a stored role to the server. Asking for a code first checks
 * the number's length locally, then asks the server to check the number. Only a successful reply
 * starts the TimeCount countdown on the code button. Touching the phone or password field while
 * the countdown runs stops it early. A successful registration stores the returned token and phone
 * number and moves the hosting RegisterPagerActivity to the tab for the stored role.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.utils.TimeCount;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity<JSONBaseEntity> {

    private static final String TAG = "RegisterActivity";
    private EditText userPhoneNum;
    private EditText userPasswd;
    private EditText invitationCode;
    private Button regBtn;
    private Button regCodeBtn;
    private TimeCount time;
    /**
     * Request flag for the phone-check call. onSuccessResponse and onMInvalidate both switch on
     * it, so it must differ from REG.
     */
    private static final int verifyPhoneNumFlag = 5;// 验证手机号码

    private String phoneNum;// 手机号码
    private String passwd;// 密码
    private String codeNum;// 验证码
    private String role;

    /**
     * Request flag for the registration call, matched in onSuccessResponse.
     */
    private static final int REG = 3;
    private String token;

    private String regUrl = "/doctor/reglogin/reg";
    private String verifyPhoneNum = Constants.URL_HEAD_3
            + "/sendmessage/checkdoctorpassportforreg.shtml";
    /**
     * Parameter map shared by both requests. Each request clears it first so fields from the other
     * call are not sent. The TreeMap keeps its keys sorted.
     */
    private Map<String, String> map;
    /**
     * True while no countdown is running. It is set false when the phone check succeeds and back
     * to true when a touch stops the countdown.
     */
    private boolean isStopTime = true;
    private boolean ispassStopTime = true;
    @Override
    public void initView() {
        super.initView();
        map = new TreeMap<String, String>();
        initLoadProgressDialog();
        setContentView(R.layout.activity_register);
        userPhoneNum = (EditText) findViewById(R.id.reg_phonenum);
        userPasswd = (EditText) findViewById(R.id.reg_password);
        invitationCode = (EditText) findViewById(R.id.reg_identifying_code);
        regBtn = (Button) findViewById(R.id.reg_sure_btn);
        regCodeBtn = (Button) findViewById(R.id.reg_icode_btn);

        regBtn.setText(getString(R.string.next));

        // Built with 40000 and 1000 and the code button. It is started only in onSuccessResponse,
        // after the server accepts the number.
        time = new TimeCount(40000, 1000, regCodeBtn, this);

        regCodeBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        userPhoneNum.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                       // Acts only while a countdown is running. cancel stops the ticks, and the
                       // direct onFinish call runs the timer's finish handling at once.
                       if(!isStopTime){
                           ULog.d(TAG,"onTouch");
                           time.cancel();
                           time.onFinish();
                           isStopTime =true;
                       }
                    break;


                }
                // Returning false leaves the touch unconsumed, so the field still takes focus and
                // places the cursor as usual.
                return false;
            }
        });
        userPasswd.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!isStopTime){
                            ULog.d(TAG,"onTouch");
                            time.cancel();
                            time.onFinish();
                            isStopTime =true;
                        }
                        break;


                }
                return false;
            }
        });
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        Intent intent = new Intent();
        // The phone number is read, trimmed, on every click. The registration path sends it, and
        // onSuccessResponse saves it once a token arrives.
        phoneNum = userPhoneNum.getText().toString().trim();
        switch (id) {
            case R.id.reg_icode_btn:// 发送验证码
                countDown();// 验证码倒计
                break;
            case R.id.reg_sure_btn: // 注册
                // Password and code are trimmed too. The checks below run in the order phone,
                // password, password length, code. The first failure focuses its field, shows a
                // toast and breaks out without sending anything.
                passwd = userPasswd.getText().toString().trim();
                codeNum = invitationCode.getText().toString().trim();
                // 检查用户名是否为空
                if (Utils.isEmpty(phoneNum)) {
                    userPhoneNum.requestFocus();
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 检查密码是否为空
                if (Utils.isEmpty(passwd)) {
                    userPasswd.requestFocus();
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 检查密码长度
                if (passwd.length() < 6) {
                    // Length is counted after trimming, so " abc123 " passes with 6 characters
                    // while "12345 " fails with 5.
                    userPasswd.requestFocus();
                    Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 检查验证码是否为空
                if (Utils.isEmpty(codeNum)) {
                    invitationCode.requestFocus();
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 提交注册
                map.clear();
                map.put("passport", phoneNum);
                map.put("password", passwd);
                map.put("checkcode", codeNum);
                // roleType is whatever storage holds under "role", the same value
                // onSuccessResponse later uses to pick the next tab.
                map.put("roleType",FileStorage.getInstance().getValue("role"));
                // The reply comes back in onSuccessResponse with flag REG.
                request(Constants.URL_HEAD_1 + regUrl, PUtils.requestMapParamHttp(map),REG);

                break;


        }
    }

    @Override
    public void onSuccessResponse(String response, int flag) {
        super.onSuccessResponse(response, flag);
        switch (flag) {
            case REG:
                ULog.d("RalroRen_Base", response);
                try {
                    // getString throws JSONException when the reply has no "obj" key. That is
                    // caught below, and nothing is saved and no tab changes.
                    JSONObject json = new JSONObject(response);
                    //获取登录的token字段
                    token = json.getString("obj");
                    // An empty token gets the same result as a failure: nothing is stored and the
                    // pager stays on this tab.
                    if (token != null && !token.equals("")) {

                        FileStorage.getInstance().saveValue("phoneNum", phoneNum);
                        FileStorage.getInstance().saveValue("token", token);
                        // Role "1" selects tab 2 and role "2" selects tab 3. Any other role leaves
                        // the pager where it is, even though the token is already saved.
                        role = FileStorage.getInstance().getValue("role");
                        if (role.equals(String.valueOf(1))) {
                            RegisterPagerActivity.instance.selectTab(2, new Bundle());
                        }else if(role.equals(String.valueOf(1))){
                            RegisterPagerActivity.instance.selectTab(2, new Bundle());
                        }else if(role.equals(String.valueOf(2))){
                            RegisterPagerActivity.instance.selectTab(3, new Bundle());

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case verifyPhoneNumFlag:
                // The countdown starts only here, after the server accepts the phone number.
                // Clearing isStopTime lets a touch on either field stop it.
                time.start();
                isStopTime = false;
                break;


        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity response, int flag) {
        super.onSuccessResponseNoProcessBar(response, flag);
    }

    /**
     * 倒计
     */
    private void countDown() {
        // Sends the raw, untrimmed field text under "phone" through requestMapParam4Http, with no
        // progress bar. A rejection comes back through onMInvalidate with verifyPhoneNumFlag.
        if (verifyPhoneNum()) {
            map.clear();
            map.put("phone", userPhoneNum.getText().toString());
            requestNoProcessBar(verifyPhoneNum, PUtils.requestMapParam4Http(map),verifyPhoneNumFlag);
        }
    }

    /**
     * 验证手机号码
     */
    private boolean verifyPhoneNum() {
        String phoneNum = userPhoneNum.getText().toString();
        boolean isCheck = false;
        // Only the length of the raw, untrimmed text is checked. A wrong length shows a dialog
        // that back cannot dismiss; its single button only closes it.
        if (phoneNum.length() != 11) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("手机号输入错误");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", null);
            builder.show();
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is gone.
        time.cancel();
    }

    @Override
    public void onMInvalidate(int m, int flag) {
        // Codes -62 and -63 are handled here, and all other codes go to the base class. The base
        // handler is skipped for these two, so the loading indicator is hidden directly. For the
        // phone check, -62 shows an already-registered toast and -63 an account-unavailable toast.
        // With any other flag these codes only hide the loading indicator.
        if (m != -62 && m != -63) {
            super.onMInvalidate(m,flag);
        } else {
            hideLoading();
            switch (flag) {
                case verifyPhoneNumFlag:
                    if (m == -62) {
                        Toast.makeText(this, "帐号已经注册过", Toast.LENGTH_SHORT).show();
                    }
                    if (m == -63) {
                        Toast.makeText(this, "帐号不可用", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    }

}
