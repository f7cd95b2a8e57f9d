/*
 * Opens the picture viewer at the tapped cell of an image grid, passing it the current urls and
 * the tapped position as its start index.
 */
package com.ralroren.babamaidoctor.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralroren.ralroren.base.AlertActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表的点击监听：打开大图浏览，从被点击的那张开始。
 * urls 由调用者原地清空、填充，点击时才读取，所以总是当前显示的图片。
 */
public class ViewPicListener implements AdapterView.OnItemClickListener {

	private Activity activity;
	private List<String> urls;

	public ViewPicListener(Activity activity, List<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(activity, AlertActivity.class);
		// putStringArrayListExtra takes an ArrayList while urls is only a List, hence the copy.
		intent.putStringArrayListExtra("urls", new ArrayList<String>(urls));
		intent.putExtra("start", position);
		activity.startActivity(intent);
	}
}
