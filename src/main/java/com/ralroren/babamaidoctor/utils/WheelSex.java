/*
 * Binds the two sex labels to a wheel and returns the label at its selected index.
 */
package com.ralroren.babamaidoctor.utils;

import android.content.Context;
import android.view.View;

import com.ralroren.ralroren.adapter.ArrayWheelAdapter;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaidoctor.R;

public class WheelSex {

    private String[] sexs = {"男", "女"};

    private WheelView sex;

    public WheelSex(Context context, View view) {

        sex = (WheelView) view.findViewById(R.id.sexWheelView);
        sex.setViewAdapter(new ArrayWheelAdapter<String>(context, sexs));
        sex.setVisibleItems(7);
    }

    public String getSex() {
        // Index 0 gives "男" and index 1 gives "女"; "0" is returned only when the wheel field is
        // null.
        return null != sex ? sexs[sex.getCurrentItem()] : "0";
    }
}
