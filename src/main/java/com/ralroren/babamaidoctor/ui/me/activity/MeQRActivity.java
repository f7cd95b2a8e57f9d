/*
 * Shows the logged-in doctor's card: name, title, hospital, department, avatar and QR code image,
 * all taken from the DoctorUserInfo stored under "doctorInfo". Both images load through
 * ImageLoaderUtils with boy120 as placeholder and failure image, and a null URL falls back to a
 * fixed drawable. onDestroy recycles any bitmaps held in imgList.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的二维码
 *
 */
public class MeQRActivity extends BaseActivity<JSONBaseEntity> {

    private ImageView qrimg;
    private TextView name, post, hospital, department;
    private RoundImageView head;
    private DoctorUserInfo doctorInfo;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_me_qr);
        new TopbarBuilder.Builder(this, "我的二维码").setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileStorage.getInstance().saveValue("fragmentID", "2");
                finish();
            }
        });
        // Read once from storage and dereferenced right away, so a stored "doctorInfo" entry is a
        // precondition for opening this screen.
        doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        initLoadProgressDialog();
        qrimg = (ImageView) findViewById(R.id.my_barcode_img);
        name = (TextView) findViewById(R.id.my_barcode_name);
        post = (TextView) findViewById(R.id.my_barcode_job);
        hospital = (TextView) findViewById(R.id.my_barcode_hospital);
        department = (TextView) findViewById(R.id.my_barcode_department);
        head = (RoundImageView) findViewById(R.id.my_barcode_head);
        name.setText(doctorInfo.getName());
        post.setText(doctorInfo.getDoctorTitleName());
        hospital.setText(doctorInfo.getHospitalName());
        department.setText(doctorInfo.getDepartmentName());
        if (doctorInfo.getHeadPicUrl() != null) {
            ImageLoaderUtils.LoadImage(doctorInfo.getHeadPicUrl(), head, R.drawable.boy120, R.drawable.boy120);
        } else {
            head.setImageResource(R.drawable.boy120);
        }
        // A null QR URL shows img_default_full, while a present URL still shows boy120 while
        // loading or on failure.
        if (doctorInfo.getTwoDimensionCode() != null) {
            ImageLoaderUtils.LoadImage(doctorInfo.getTwoDimensionCode(), qrimg, R.drawable.boy120, R.drawable.boy120);
        } else {
            qrimg.setImageResource(R.drawable.img_default_full);
        }
    }

    private List<Bitmap> imgList = new ArrayList<Bitmap>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each bitmap that is non-null and not already recycled, after super.onDestroy
        // has run.
        for (Iterator<Bitmap> it = imgList.iterator(); it.hasNext(); ) {
            Bitmap b = it.next();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

}
