/*
 * Hosts the four-step registration flow as ViewPager pages, with three header steps and an
 * OrderStateLine showing progress. Step fragments and other screens reach it through the static
 * instance. They call selectTab to move to a page and pass data into that page's arguments. It
 * also receives picture results from PicSelector, records the chosen file path in bridgeMap under
 * the current roleflag and shows the bitmap on the doctor or student detail screen's static views.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.PicSelector;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.fragment.Step1Fragment;
import com.ralroren.babamaidoctor.fragment.Step2Fragment;
import com.ralroren.babamaidoctor.fragment.Step3Fragment;
import com.ralroren.babamaidoctor.fragment.Step4Fragment;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.view.OrderStateLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * 注册界面
  */
public class RegisterPagerActivity extends BaseActivity4Support<JSONBaseEntity> {
	/**
	 * Static handle for other classes; null before initView runs and after this activity is
	 * destroyed.
	 */
	public static RegisterPagerActivity instance;
	/**
	 * Shared image picker; its results come back through this activity's onActivityResult.
	 */
	public PicSelector picSelector;
	/** 资料页选好的图片（roleflag 1头像 2身份证 → 本地路径），提交时上传 */
	public Map<String, String> bridgeMap = new HashMap<String, String>();
	private ViewPager viewPager;
	/**
	 * The four step fragments in page order; the adapter reads this field on each call.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private OrderStateLine line;
	private LinearLayout step1, step2, step3;

	@Override
	public void initView() {
		super.initView();
		instance = this;
		picSelector = new PicSelector(this);
		// Resets the stored "rolecome" value to "nocode" each time the flow opens.
		FileStorage.getInstance().saveValue("rolecome", "nocode");
		setContentView(R.layout.activity_registerpager);
		new TopbarBuilder.Builder(this, "注册").addBackFunction();
		line = new OrderStateLine(this);

		/** View */
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		step1 = (LinearLayout) findViewById(R.id.step1);
		step2 = (LinearLayout) findViewById(R.id.step2);
		step3 = (LinearLayout) findViewById(R.id.step3);

		BuildFragments();
		StepAdapter adapter = new StepAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Starts on page 0 with an empty bundle, highlighting step one.
		selectTab(0, new Bundle());

	}

	public static RegisterPagerActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still refers to this activity, so destroying an older instance does
		// not clear a newer one.
		if (instance == this)
			instance = null;
	}

	private void BuildFragments() {
		Fragment step1Fragment = new Step1Fragment();
		step1Fragment.setArguments(new Bundle());
		list.add(step1Fragment);

		Fragment step2Fragment = new Step2Fragment();
		step2Fragment.setArguments(new Bundle());
		list.add(step2Fragment);

		Fragment step3Fragment = new Step3Fragment();
		step3Fragment.setArguments(new Bundle());
		list.add(step3Fragment);

		Fragment step4Fragment = new Step4Fragment();
		step4Fragment.setArguments(new Bundle());
		list
				.add(step4Fragment);
	}

	public void selectTab(int location, Bundle bundle) {
		// Every header is reset first so that only one stays highlighted.
		clearTitles();
		// Four pages map onto three header steps: page 0 lights step1, page 1 lights step2, and
		// pages 2 and 3 both light step3.
		if (location == 0)
			fillTitle(step1);
		else if (location == 1)
			fillTitle(step2);
		else if ((location == 2) || (location == 3))
			fillTitle(step3);

		viewPager.setCurrentItem(location, true);
		line.setOrderState(location);
		Fragment f = list.get(location);
		// The given bundle is merged into the fragment's existing arguments, which BuildFragments
		// set non-null; keys already present are overwritten.
		Bundle b = f.getArguments();
		if (b != null)
			b.putAll(bundle);
	}

	private void clearTitle(LinearLayout step) {
		// Each header layout must hold its icon at child 0 and its label at child 1.
		ImageView img = (ImageView) step.getChildAt(0);
		TextView txt = (TextView) step.getChildAt(1);
		if (step == step1)
			img.setImageResource(R.drawable.step1_nor);
		else if (step == step2)
			img.setImageResource(R.drawable.step2_nor);
		else if (step == step3)
			img.setImageResource(R.drawable.step3_nor);
		// Unselected headers use the light gray label colour; fillTitle uses red.
		txt.setTextColor(getResources().getColor(R.color.lig_gray));

	}

	private void clearTitles() {
		clearTitle(step1);
		clearTitle(step2);
		clearTitle(step3);
	}

	private void fillTitle(LinearLayout step) {
		ImageView img = (ImageView) step.getChildAt(0);
		TextView txt = (TextView) step.getChildAt(1);
		if (step == step1)
			img.setImageResource(R.drawable.step1_sel);
		else if (step == step2)
			img.setImageResource(R.drawable.step2_sel);
		else if (step == step3)
			img.setImageResource(R.drawable.step3_sel);
		txt.setTextColor(getResources().getColor(R.color.red));
	}

	class StepAdapter extends FragmentPagerAdapter {

		public StepAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Pages come straight from list, so its order is the page order.
			return list.get(location);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/** 资料页上传了选好的图片后清掉它们 */
	public void removePath() {
		// Empties the roleflag-to-path map, so a later submission finds no chosen images.
		bridgeMap.clear();
	}

	/** 资料页（RegDoctorDetailActivity、RegStudenDetailActivity）用picSelector选的图片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image path is read from storage key "path" and handed to PicSelector, whose result
		// map holds the bitmap under "mColorBitmap".
		String path = FileStorage.getInstance().getValue("path");
		Bitmap bitmap = (Bitmap) picSelector.onActivityResult(requestCode, resultCode, data, path).get("mColorBitmap");
		// Without a bitmap, bridgeMap and the views are left unchanged.
		if (bitmap == null)
			return;
		String flag = FileStorage.getInstance().getValue("roleflag");
		// A second pick for the same roleflag replaces the earlier path.
		bridgeMap.put(flag, path);
		// Role "1" targets the doctor detail screen and any other role the student one. Roleflag
		// "1" sets the head image and any other flag the ID card, so role "1" with flag "2" sets
		// the doctor's idCard image.
		boolean doctor = "1".equals(FileStorage.getInstance().getValue("role"));
		if (doctor && "1".equals(flag)) {
			RegDoctorDetailActivity.isDefault = false;
			RegDoctorDetailActivity.isHeadImg = true;
			RegDoctorDetailActivity.defaultHead.setVisibility(View.GONE);
			RegDoctorDetailActivity.doctorHeadImg.setVisibility(View.VISIBLE);
			RegDoctorDetailActivity.doctorHeadImg.setImageBitmap(bitmap);
		} else if (doctor) {
			RegDoctorDetailActivity.isCardImg = true;
			RegDoctorDetailActivity.idCard.setImageBitmap(bitmap);
		} else if ("1".equals(flag)) {
			RegStudenDetailActivity.isDefault = false;
			RegStudenDetailActivity.isStuHeadImg = true;
			RegStudenDetailActivity.defaultHead.setVisibility(View.GONE);
			RegStudenDetailActivity.stuHeadImg.setVisibility(View.VISIBLE);
			RegStudenDetailActivity.stuHeadImg.setImageBitmap(bitmap);
		} else {
			RegStudenDetailActivity.isStuCardImg = true;
			RegStudenDetailActivity.stuIDcard.setImageBitmap(bitmap);
		}
	}

	public List<Fragment> getList() {
		return list;
	}

	/**
	 * Replacing the list changes what the adapter serves, since StepAdapter reads this field on
	 * each call.
	 */
	public void setList(List<Fragment> list) {
		this.list = list;
	}

}
