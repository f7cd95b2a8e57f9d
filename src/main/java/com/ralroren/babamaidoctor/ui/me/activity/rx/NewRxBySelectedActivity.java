/*
 * Small chooser for how to start a prescription. Closing it or touching outside dismisses it.
 * "fromModel" opens RxModelActivity with extra_from 2, and "fromNewRx" opens ModelInfoActivity
 * with from 3. Each choice finishes this screen right after launching, so going back from the next
 * screen skips it.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;

/**
 * 新建处方Dialog
 */
public class NewRxBySelectedActivity extends BaseActivity<JSONBaseEntity> {

    private ImageView close;
    private RelativeLayout fromModel;
    private RelativeLayout fromNewRx;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_rx_new_select);
        // A touch outside the window closes it, just like the close icon.
        setFinishOnTouchOutside(true);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        fromModel = (RelativeLayout) findViewById(R.id.fromModel);
        fromNewRx = (RelativeLayout) findViewById(R.id.fromNewRx);
        fromModel.setOnClickListener(this);
        fromNewRx.setOnClickListener(this);

    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.close:
                finish();
                break;
            case R.id.fromModel:
                Intent intent1 = new Intent(this, RxModelActivity.class);
                intent1.putExtra("extra_from", 2);
                startActivity(intent1);
                finish();
                break;
            case R.id.fromNewRx:
                Intent intent2 = new Intent(this, ModelInfoActivity.class);
                intent2.putExtra("from", 3);
                startActivity(intent2);
                finish();
                break;

        }
    }
}
