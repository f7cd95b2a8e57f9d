/*
 * Shows the signed-in doctor's QR business card from the DoctorUserInfo cached in FileStorage
 * under doctorInfo: name, title, hospital and department text, plus the avatar and QR code images
 * loaded by URL. The back button stores "2" under fragmentID and finishes, and onDestroy recycles
 * any bitmaps held in imgList.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title 医生二维码名片Activity
 *
 */
public class MeQRActivity extends BaseActivity {
	private ImageView qrimg;
	private LinearLayout backBtn;
	private Map<String, String> map;
	private List<Bitmap> imgList = new ArrayList<Bitmap>();
	private DoctorUserInfo doctorInfo;
	private TextView name, post, hospital, department;
	private RoundImageView head;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_me_qr);
		map = new HashMap<String, String>();
		// initView needs a doctorInfo object already saved in FileStorage, since its getters are
		// called right away.
		doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo",
				DoctorUserInfo.class);
		initHandler();
		initLoadProgressDialog();
		initQueue(this);
		qrimg = (ImageView) findViewById(R.id.my_barcode_img);
		name = (TextView) findViewById(R.id.my_barcode_name);
		post = (TextView) findViewById(R.id.my_barcode_job);
		hospital = (TextView) findViewById(R.id.my_barcode_hospital);
		department = (TextView) findViewById(R.id.my_barcode_department);
		head = (RoundImageView) findViewById(R.id.my_barcode_head);
		backBtn = (LinearLayout) findViewById(R.id.login_return);
		name.setText(doctorInfo.getName());
		post.setText(doctorInfo.getDoctorTitleName());
		hospital.setText(doctorInfo.getHospitalName());
		department.setText(doctorInfo.getDepartmentName());
		// A null avatar URL shows the boy120 drawable directly; when a URL is present, the same
		// drawable is passed as both fallback images.
		if (doctorInfo.getHeadPicUrl() != null) {
			ImageLoaderUtils.LoadImage(doctorInfo.getHeadPicUrl(), head, R.drawable.boy120,
					R.drawable.boy120);
		} else {
			head.setImageResource(R.drawable.boy120);
		}
		// With no QR code URL the generic img_default_full image is shown, not the avatar drawable
		// passed for loading.
		if (doctorInfo.getTwoDimensionCode() != null) {
			ImageLoaderUtils.LoadImage(doctorInfo.getTwoDimensionCode(), qrimg,
					R.drawable.boy120, R.drawable.boy120);
		} else {
			qrimg.setImageResource(R.drawable.img_default_full);
		}
		backBtn.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.login_return://返回
			FileStorage.getInstance().saveValue("fragmentID", "2");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 回收
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips null and already recycled bitmaps, so each remaining one is recycled exactly once.
		for (Bitmap bitmap : imgList) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

	}
}
