/*
 * Drives a resend countdown on a TextView: each tick disables it and shows the whole seconds left,
 * and finishing restores it so it can be clicked again.
 */
package com.ralroren.babamaidoctor.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;

public class TimeCount extends CountDownTimer {

    private Context mContext;

    private TextView btn;

    public TimeCount(long millisInFuture, long countDownInterval, TextView btn, Context context) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setTextColor(0xffCCCCCC);
        btn.setBackgroundColor(0xffffffff);
        btn.setFocusable(false);
        btn.setEnabled(false);
        btn.setClickable(false);
        // Integer division truncates, so 59500 ms left shows "59秒后重发".
        btn.setText((millisUntilFinished / 1000) + "秒后重发");
    }

    @Override
    public void onFinish() {
        // The text color comes from the app's baseColor resource, read through the Context passed
        // in.
        btn.setTextColor(mContext.getResources().getColor(R.color.baseColor));
        btn.setText("重新获取");
        btn.setClickable(true);
        btn.setFocusable(true);
        btn.setEnabled(true);
        btn.setBackgroundColor(0xffffffff);
    }

    public TextView getButton() {
        return btn;
    }
}
