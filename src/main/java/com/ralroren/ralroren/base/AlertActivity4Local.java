package com.ralroren.ralroren.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through pictures on the device ("urls": local paths, opened at index "start") and lets
 * the user delete the one shown. A delete sends a local broadcast with the action given as
 * "action" and the deleted path as "path", so the screen that started this one can drop it too;
 * when no picture is left the screen closes.
 */
public class AlertActivity4Local extends BaseActivity<JSONBaseEntity> {

	private ViewPager viewpager;
	private TextView page;
	private ArrayList<String> urlList = new ArrayList<String>();
	private String action;
	private LocalViewAdapter adapter;
	// 默认图片
	private Drawable defaultImage = new ColorDrawable(0xFF000000);

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_alert4local);
		Intent intent = getIntent();
		ArrayList<String> urls = intent.getStringArrayListExtra("urls");
		if (urls != null) {
			urlList.addAll(urls);
		}
		action = intent.getStringExtra("action");

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);
		page = (TextView) findViewById(R.id.page);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new LocalViewAdapter();
		viewpager.setAdapter(adapter);
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePage();
			}
		});
		viewpager.setCurrentItem(intent.getIntExtra("start", 0), false);
		updatePage();
	}

	private void updatePage() {
		page.setText((viewpager.getCurrentItem() + 1) + "/" + urlList.size());
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.del) {
			deleteCurrent();
		}
	}

	private void deleteCurrent() {
		if (urlList.isEmpty()) {
			finish();
			return;
		}
		String path = urlList.remove(viewpager.getCurrentItem());
		if (action != null) {
			Intent intent = new Intent(action);
			intent.putExtra("path", path);
			lbm.sendBroadcast(intent);
		}
		if (urlList.isEmpty()) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
		updatePage();
	}

	class LocalViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete, since every later page moves one place.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView pic = new PhotoView(AlertActivity4Local.this);
			String url = urlList.get(position);
			ImageLoaderUtils.LoadImage(url.contains("://") ? url : "file://" + url, pic, defaultImage, defaultImage);
			container.addView(pic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return pic;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
