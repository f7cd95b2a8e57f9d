/*
 * Sets up two three-item wheels, one for the day labels and one for the time labels, and reports
 * their selection either as joined text or as 1-based numbers.
 */
package com.ralroren.babamaidoctor.utils;

import android.content.Context;
import android.view.View;

import com.ralroren.ralroren.adapter.ArrayWheelAdapter;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaidoctor.R;

public class WheelDayTime {

    private String[] days = {"1日", "2日", "3日"};
    private String[] times = {"1付", "2付", "3付"};

    private WheelView day, time;

    public WheelDayTime(Context context, View view) {

        day = (WheelView) view.findViewById(R.id.dayWheelView);
        time = (WheelView) view.findViewById(R.id.timeWheelView);

        day.setViewAdapter(new ArrayWheelAdapter<>(context, days));
        time.setViewAdapter(new ArrayWheelAdapter<>(context, times));

        day.setVisibleItems(7);
        time.setVisibleItems(7);
    }

    /**
     * Joins the two selected labels; for example, indexes 1 and 2 give "2日3付".
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();

        if (null != day) {
            sb.append(days[day.getCurrentItem()]);
        }
        if (null != time) {
            sb.append(times[time.getCurrentItem()]);
        }
        return sb.toString();
    }

    /**
     * Returns the selected index plus one, so values run from 1 to 3 and match the number in each
     * label; getTime works the same way, and 1 is the fallback.
     */
    public int getDay() {
        return null != day ? day.getCurrentItem() + 1 : 1;
    }

    public int getTime() {
        return null != time ? time.getCurrentItem()+ 1 : 1;
    }
}
