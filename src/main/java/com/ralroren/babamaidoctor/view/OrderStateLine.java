/*
 * Drives a three-step order progress bar that is already in the Activity's layout: three circles,
 * two connecting lines and three titles are found by id and kept in ordered lists. A state value
 * from step01 to step04 maps to a count of reached steps. Those circles, their titles and the
 * lines leading into them get the base colour, and the rest get the order-state colour. The last
 * reached circle then pulses with an endless scale animation, and any earlier animation is
 * cancelled first so only one circle pulses.
 */
package com.ralroren.babamaidoctor.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义订单状态线
 */

public class OrderStateLine {

    private Activity activity;
    private ScaleAnimation scaleAnimation;


    /**
     * Read only by the constructor that takes a state.
     */
    private int orderState;

    /**
     * step03 and step04 both show all three steps as reached, since the bar has only three
     * circles.
     */
    public static final int step01 = 0;
    public static final int step02 = 1;
    public static final int step03 = 2;
    public static final int step04 = 3;


    /**
     * These views are static, so each new OrderStateLine replaces the references held for any
     * earlier instance; the lists below hold the same views in on-screen order.
     */
    private static TextView circle01;
    private static TextView circle02;
    private static TextView circle03;
    private List<TextView> circles;

    private static TextView line01;
    private static TextView line02;
    private List<TextView> lines;

    private static TextView title01;
    private static TextView title02;
    private static TextView title03;
    private List<TextView> titles;


    public OrderStateLine(Activity activity, int orderState) {
        this.activity = activity;
        this.orderState = orderState;
        initView();
        setOrderState();
    }


    /**
     * Leaves the bar uncoloured and still; call setOrderState(int) to show a state.
     */
    public OrderStateLine(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        circles = new ArrayList<>();
        lines = new ArrayList<>();
        titles = new ArrayList<>();
        ((LinearLayout) activity.findViewById(R.id.orderStateLayout)).setVisibility(View.VISIBLE);
        circle01 = (TextView) activity.findViewById(R.id.circle01);
        circle02 = (TextView) activity.findViewById(R.id.circle02);
        circle03 = (TextView) activity.findViewById(R.id.circle03);
        circles.add(circle01);
        circles.add(circle02);
        circles.add(circle03);

        line01 = (TextView) activity.findViewById(R.id.line01);
        line02 = (TextView) activity.findViewById(R.id.line02);
        lines.add(line01);
        lines.add(line02);
        title01 = (TextView) activity.findViewById(R.id.title01);
        title02 = (TextView) activity.findViewById(R.id.title02);
        title03 = (TextView) activity.findViewById(R.id.title03);
        titles.add(title01);
        titles.add(title02);
        titles.add(title03);
    }

    private void setOrderState() {
        switch (orderState) {
            case step01:
                setLineAndPoint(1);
                break;
            case step02:
                setLineAndPoint(2);
                break;
            case step03:
            case step04:
                setLineAndPoint(3);
                break;
        }
    }

    /**
     * Values outside step01 to step04 match no case and leave the bar and the animation as they
     * were.
     */
    public void setOrderState(int position) {
        switch (position) {
            case step01:
                setLineAndPoint(1);
                break;
            case step02:
                setLineAndPoint(2);
                break;
            case step03:
            case step04:
                setLineAndPoint(3);
                break;
        }
    }


    private void setLineAndPoint(int orderState) {
        for (int i = 0; i < circles.size(); i++) {
            if (i < orderState) {
                circles.get(i).setBackgroundResource(R.drawable.shape_circle_basecolor);
                if (i > 0 && i < circles.size()) {
                    lines.get(i - 1).setBackgroundColor(activity.getResources().getColor(R.color.baseColor));
                }
                titles.get(i).setTextColor(activity.getResources().getColor(R.color.baseColor));
            } else {
                circles.get(i).setBackgroundResource(R.drawable.shape_circle_orderstate);
                if (i > 0 && i < circles.size()) {
                    lines.get(i - 1).setBackgroundColor(activity.getResources().getColor(R.color.orderState));
                }
                titles.get(i).setTextColor(activity.getResources().getColor(R.color.orderState));
            }
        }
        // Cancelling first keeps a previously pulsing circle from continuing alongside the new
        // one.
        stopAnimation();
        startAnimation(circles.get(orderState - 1));
    }

    private void startAnimation(TextView iv) {
        // Scales to 130% around the view's centre.
        scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // With REVERSE each 500 ms cycle grows and then shrinks, and Integer.MAX_VALUE repeats
        // keep it running until it is cancelled.
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE); // 设置循环次数

        /**
         * 当动画结束后，应用新的属性，false：不使用新属性.
         */
        scaleAnimation.setFillAfter(false);
        // 执行动画
        iv.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    public void stopAnimation() {
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }
}
