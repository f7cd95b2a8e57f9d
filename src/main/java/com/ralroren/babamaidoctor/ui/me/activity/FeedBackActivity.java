/*
 * Collects feedback text and an optional contact, submits them to the FEEDBACK endpoint, and
 * closes on success. pressEvent checks that the feedback is not empty, fills the reused map and
 * sends the request. The string reply only triggers a toast and finish.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity<JSONBaseEntity> {
    private Button sure;
    private EditText content;
    private EditText contactWay;
    private Map<String,String> map;
    private String contentStr;
    private String wayStr;
    private Intent intent;

    @Override
    public void initView() {
        super.initView();

        map = new HashMap<>();

        initLoadProgressDialog();

        setContentView(R.layout.activity_feedback);

        new TopbarBuilder.Builder(this, "意见反馈")
                .addBackFunction();

        content = (EditText)findViewById(R.id.feedback_content_et);
        contactWay = (EditText)findViewById(R.id.feedback_contact_way_et);
        sure = (Button)findViewById(R.id.feedback_bt_sure);

        sure.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.feedback_bt_sure:
                contentStr = content.getText().toString().trim();
                wayStr = contactWay.getText().toString().trim();
                // Feedback that trims to empty only shows a hint and sends nothing. The contact
                // field may be empty and is still sent as telNum.
                if (Utils.isEmpty(contentStr)) {
                    Toast.makeText(this,"请您添写意见反馈内容",Toast.LENGTH_SHORT).show();
                }else{
                    // The map is a field kept between taps, and each key is overwritten, so a
                    // second submit sends the new values.
                    map.put("dataUserType","2");
                    map.put("telNum",wayStr);
                    map.put("content",contentStr);
                    request(Common.FEEDBACK, PUtils.requestMapParam4Http(map),0);
                }
                break;
        }
    }

    @Override
    public void onSuccessResponse(String t, int type) {
        super.onSuccessResponse(t, type);
        Toast.makeText(this,"信息提交成功",Toast.LENGTH_SHORT).show();
        finish();
    }
}
