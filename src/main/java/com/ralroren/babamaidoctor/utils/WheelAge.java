/*
 * Fills an age wheel with the labels "1" to "256" and reads back the selected label.
 */
package com.ralroren.babamaidoctor.utils;

import android.content.Context;
import android.view.View;

import com.ralroren.ralroren.adapter.ArrayWheelAdapter;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaidoctor.R;

public class WheelAge {

    private String[] ages = new String[256];

    private static final int AGE_MAX = 256;

    private WheelView age;

    public WheelAge(Context context, View view) {
        int i = 0;
        while(i < AGE_MAX) {
            // The pre-increment makes index 0 hold "1" and index 255 hold "256".
            ages[i] = (++i) + "";
        }

        age = (WheelView) view.findViewById(R.id.ageWheelView);
        age.setViewAdapter(new ArrayWheelAdapter<String>(context, ages));
        age.setVisibleItems(7);
    }

    public String getAge() {
        // The selected index maps straight to its label, so index 29 gives "30".
        return null != age ? ages[age.getCurrentItem()] : "0";
    }
}
