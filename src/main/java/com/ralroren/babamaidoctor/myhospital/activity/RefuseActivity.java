/*
 * Lets a doctor decline one order: it reads the order id and the "did" value from the launching
 * intent, collects a remark, and posts a refusal request. On success it sends two local
 * broadcasts, one to close the order detail page and one to drop the order from the appointment
 * list, and then finishes. On error codes -141 and -142 it shows a dialog that cannot be cancelled
 * and also broadcasts the removal.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

public class RefuseActivity extends BaseActivity4Support<JSONBaseEntity> {

    /**
     * Path is appended to Constants.URL_HEAD_1 at submit time.
     */
    private String refuseUrl = "/doctor/service/refusekill";
    private LinearLayout back;
    private EditText refuseMessage;
    private Button sureBtn;
    /**
     * Reused for every submit and cleared each time.
     */
    private Map<String, String> map;
    private Intent intent;
    private String orderId;
    private String sellerId;

    @Override
    public void initView() {
        super.initView();
        map = new HashMap<>();
        // With no intent, orderId and sellerId stay null and are sent as null values.
        intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
            sellerId = intent.getStringExtra("did");
        }

        initLoadProgressDialog();
        initQueue(this);
        // Layout is set after the loading dialog and request queue are prepared, so the views
        // looked up below exist before the listeners are attached.
        setContentView(R.layout.activity_refuse);
        back = (LinearLayout) findViewById(R.id.refuse_return);
        refuseMessage = (EditText) findViewById(R.id.refuse_et);
        sureBtn = (Button) findViewById(R.id.refuse_commit);
        back.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.refuse_return:
                finish();
                break;
            case R.id.refuse_commit:
                // Clearing first means a repeated tap sends only the current values.
                map.clear();
                map.put("token", FileStorage.getInstance().getValue("token"));
                map.put("orderId", orderId);
                map.put("did", sellerId);
                // The remark is trimmed, so text made only of spaces is sent as an empty string.
                map.put("remark", refuseMessage.getText().toString().trim());
                // Type 0 is the only request type here, and neither callback checks it.
                volleyRequest(Constants.URL_HEAD_1 + refuseUrl, PUtils
                        .requestMapParam4Http(map), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSuccessResponse(String jsonString, int type) {

        // Order matters: the detail page is told to close and the list to drop the order before
        // this screen finishes.
        sendAddNoActivityCloseReceiver();
        sendItemRemoveBroadcastReceiver(orderId);
        finish();
        return true;
    }

    @Override
    public void onMInvalidate(int errorCode, int type) {
        hideLoading();
        // Only these two codes get handling here; for any other code this method just hides the
        // loading indicator.
        if (errorCode == -141) {
            new AlertDialog.Builder(RefuseActivity.this)
                    .setTitle("该订单已经被其他医生确认").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RefuseActivity.this.finish();
                        }
                    }).show();

            // The removal broadcast goes out as soon as the dialog is shown, without waiting for
            // the button press.
            sendItemRemoveBroadcastReceiver(orderId);
        } else if (errorCode == -142) {
            new AlertDialog.Builder(RefuseActivity.this)
                    .setTitle("该订单已经被取消").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RefuseActivity.this.finish();
                        }
                    }).show();
            sendItemRemoveBroadcastReceiver(orderId);
        }
    }

    /**
     * 通知挂号预约列表移除该订单
     */
    private void sendItemRemoveBroadcastReceiver(String orderId) {
        // The action must match the filter that AddNoFragment registers, which passes the extra to
        // its removeItem.
        Intent intent = new Intent();
        intent.setAction("addno_item_has_changed");
        intent.putExtra("orderId", orderId);
        lbm.sendBroadcast(intent);
    }

    /**
     * 发指令关闭挂号预约详情页面
     */
    private void sendAddNoActivityCloseReceiver() {
        Intent intent = new Intent();
        intent.setAction("addnoactivity_close");
        lbm.sendBroadcast(intent);
    }

}
