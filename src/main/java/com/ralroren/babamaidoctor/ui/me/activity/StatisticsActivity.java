/*
 * Shows the doctor's income statistics screen. On opening it requests the rating breakdown and the
 * doctor's info with the stored token, and it clears the stored unread-income flag. The
 * string-response handler tells the two replies apart by request code. The rating reply fills the
 * bar rows and the day and week patient counts, and the doctor-info reply fills the amount label
 * with remainingSum. Tapping the phone-service entry calls Utils.telService.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.StaticsInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.view.RectByPercent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益统计
 * 1、服务评价
 * 2、就诊统计
 * 3、剩余金额
 * 4、电话客服
 *
 */
public class StatisticsActivity extends BaseActivity<JSONBaseEntity> {
    private TextView earn_today;
    private TextView patient_count_current_day;
    private TextView patient_count_current_week;
    private TextView myWallet;
    private TextView tel_service;
    private LinearLayout sll;
    private static final int LOADSTATICS = 1;//统计数据
    private static final int GETDOCTORINFOBYTOKEN = 2;//医生信息
    /**
     * Layout params that initView gives 20dp top and left margins.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_statistics);
        new TopbarBuilder.Builder(this, "收益统计")
                .addBackFunction();
        params.topMargin = Utils.dip2px(this, 20);
        params.leftMargin = Utils.dip2px(this,20);
        earn_today = (TextView) findViewById(R.id.earn_today);
        patient_count_current_day = (TextView) findViewById(R.id.patient_count_current_day);
        patient_count_current_week = (TextView) findViewById(R.id.patient_count_current_week);
        tel_service = (TextView) findViewById(R.id.tel_service);
        tel_service.setOnClickListener(this);
        sll = (LinearLayout) findViewById(R.id.s_ll);
        initLoadProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        // The same token map is used for both requests.
        map.put("token", FileStorage.getInstance().getValue("token"));
        //获取医生的诊疗评分
        request(Common.SCORE,PUtils.requestMapParam4Http(map),LOADSTATICS);
        //查询当前医生的信息
        request(Common.GETDOCTORINFOBYTOKEN, PUtils.requestMapParam4Http(map),GETDOCTORINFOBYTOKEN);
        //清除收益未读标记
        FileStorage.getInstance().saveValue("incomeUnRead","0");
    }
    @Override
    public void onSuccessResponse(String response,int requestCode) {
        super.onSuccessResponse(response,requestCode);
        if (requestCode == LOADSTATICS){
            try {
                JSONObject obj = new JSONObject(response);
                Gson gson = new Gson();
                // The obj field is read as a JSON string and mapped to StaticsInfo with Gson; a
                // missing obj throws JSONException and leaves the views unchanged.
                StaticsInfo si = gson.fromJson(obj.getString("obj"), StaticsInfo.class);
                fillData(si);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestCode == GETDOCTORINFOBYTOKEN){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The earn_today label shows remainingSum from the doctor info, with a ￥ prefix.
                earn_today.setText("￥" + jsonObject.getJSONObject("obj").getString("remainingSum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fillData(StaticsInfo si) {
        // Sum of all five rating counts, held as a double so the shares below divide as floating
        // point, e.g. counts 6, 3, 1, 0, 0 give 10 and a five-star share of 0.6.
        double count = si.getOneAssess().intValue() + si.getTwoAssess().intValue() + si.getThreeAssess().intValue()
                + si.getFourAssess().intValue() + si.getFiveAssess().intValue();
        // Each row of sll must hold a RectByPercent at child 5 and a TextView at child 6; rows 0
        // to 2 show the five-, four- and three-star counts, and any other rows are left unchanged.
        for (int i = 0; i < sll.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) sll.getChildAt(i);
            RectByPercent rp = (RectByPercent) ll.getChildAt(5);
            TextView tv = (TextView) ll.getChildAt(6);
            if (i == 0){
                // A zero total divides by 1 instead, so every share is 0 rather than NaN.
                rp.setPercent(si.getFiveAssess().intValue() / (count == 0 ? 1: count));
                // The count's printed form is cut at the first dot, e.g. 6.0 shows as 6.
                tv.setText((si.getFiveAssess() + "").split("\\.")[0]);
            }
            if (i == 1) {
                rp.setPercent(si.getFourAssess().intValue() / (count == 0 ? 1: count));
                tv.setText((si.getFourAssess() + "").split("\\.")[0]);
            }
            if (i == 2) {
                rp.setPercent(si.getThreeAssess().intValue() / (count == 0 ? 1: count));
                tv.setText((si.getThreeAssess() + "").split("\\.")[0]);
            }
        }
        // Null patient counts show as empty text.
        patient_count_current_day.setText(si.getDayUsers() == null ? "" : si.getDayUsers() + "");
        patient_count_current_week.setText(si.getWeekUsers() == null ? "" : si.getWeekUsers() + "");
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.tel_service:
                Utils.telService(this);
                break;
            default:
                break;
        }
    }
}
