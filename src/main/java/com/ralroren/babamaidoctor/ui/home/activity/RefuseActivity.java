/*
 * Collects a refusal reason for one order and submits it. The "type" extra picks the prefilled
 * text, the endpoint and the broadcast action: "3" and "9" use the full-slot text, "2" uses the
 * unsuitable text, and they map to REFUSEKILL, FUZHENJIAHAOREFUSEKILL and WENZHENREFUSEKILL. On
 * success it broadcasts the item removal, returns RESULT_OK and finishes. Codes -141 and -142 show
 * a dialog that finishes on confirm.
 */
package com.ralroren.babamaidoctor.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.Map;

public class RefuseActivity extends BaseActivity4Support <JSONBaseEntity> {
    private EditText refuseMessage;
    private Button sureBtn;

    /**
     * 默认提示信息
     */
    private String fullSlotMessage = "该时间段的预约已满，建议您选择其他时间段就诊，感谢您对我的信赖。";
    /**
     * Prefilled only for type "2"; fullSlotMessage serves types "3" and "9".
     */
    private String unsuitableMessage = "您的咨询内容不符合我的要求，建议您咨询其他医生，感谢您的理解！";

    @Override
    public void initView() {
        super.initView();
        this.initLoadProgressDialog();
        setContentView(R.layout.activity_refuse);
        new TopbarBuilder.Builder(this, "拒绝原因").addBackFunction();
        refuseMessage = (EditText) findViewById(R.id.refuse_et);

        // Any other type leaves the field empty.
        if ( "3".equals(getIntent().getStringExtra("type")) ) {
            refuseMessage.setText(fullSlotMessage);
        } else if ( "9".equals(getIntent().getStringExtra("type")) ) {
            refuseMessage.setText(fullSlotMessage);
        } else if ( "2".equals(getIntent().getStringExtra("type")) ) {
            refuseMessage.setText(unsuitableMessage);
        }

        // Puts the cursor after any prefilled text so the doctor can edit or extend it.
        refuseMessage.setSelection(refuseMessage.length());
        sureBtn = (Button) findViewById(R.id.refuse_commit);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int viewId) {
        super.pressEvent(viewId);
        Map<String, String> requestMap = new HashMap<String, String>();
        switch (viewId) {
            case R.id.refuse_commit:
                requestMap.put("token", FileStorage.getInstance().getValue("token"));
                requestMap.put("orderId", getIntent().getStringExtra("orderId"));
                requestMap.put("did", getIntent().getStringExtra("did"));
                // The reason is trimmed, and an empty reason is still sent.
                requestMap.put("remark", refuseMessage.getText().toString().trim());
                // A type other than "3", "9" or "2" sends no request, so the button does nothing.
                if ( "3".equals(getIntent().getStringExtra("type")) ) {
                    // Request code 0 is never checked, because onSuccessResponse treats every
                    // success the same way.
                    request(Common.REFUSEKILL, PUtils.requestMapParam4Http(requestMap), 0);
                } else if ( "9".equals(getIntent().getStringExtra("type")) ) {
                    request(Common.FUZHENJIAHAOREFUSEKILL, PUtils.requestMapParam4Http(requestMap), 0);
                } else if ( "2".equals(getIntent().getStringExtra("type")) ) {
                    request(Common.WENZHENREFUSEKILL, PUtils.requestMapParam4Http(requestMap), 0);
                }

                break;
        }
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        // Broadcasts before finishing so the list drops the order, and RESULT_OK lets
        // CaseShouZhenActivity switch to bottom layout 2.
        sendItemRemoveBroadcastReceiver(getIntent().getStringExtra("orderId"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onMInvalidate(int invalidate, int type) {
        this.hideLoading();

        // Any other code only hides the loading dialog, with no message, and the screen stays
        // open.
        if (invalidate == -141) {
            new AlertDialog.Builder(this).setTitle("该订单已经被其他医生确认").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RefuseActivity.this.finish();
                }
            }).show();
            sendItemRemoveBroadcastReceiver(getIntent().getStringExtra("orderId"));
        } else if (invalidate == -142) {
            new AlertDialog.Builder(this).setTitle("该订单已经被取消").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RefuseActivity.this.finish();
                }
            }).show();
            sendItemRemoveBroadcastReceiver(getIntent().getStringExtra("orderId"));
        }
    }

    private void sendItemRemoveBroadcastReceiver(String orderId) {
        Intent intent = new Intent();
        // Types "3" and "9" share the action that CaseShouZhenActivity also sends, and type "2"
        // targets the inquiry list; for any other type no action is set, but the intent is still
        // sent.
        if ( "3".equals(getIntent().getStringExtra("type")) || "9".equals(getIntent().getStringExtra("type")) ) {
            intent.setAction("addno_item_has_changed");
        } else if ( "2".equals(getIntent().getStringExtra("type")) ) {
            intent.setAction("inquiry_seckill_remove_item");
        }

        intent.putExtra("orderId", orderId);
        lbm.sendBroadcast(intent);
    }
}
