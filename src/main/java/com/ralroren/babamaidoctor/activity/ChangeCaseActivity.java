/*
 * Shows the activity_change_case layout and nothing else: it looks up no views and attaches no
 * listeners.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralroren.babamaidoctor.R;

public class ChangeCaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_case);

    }
}
