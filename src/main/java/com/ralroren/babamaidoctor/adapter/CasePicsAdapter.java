package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.babamaidoctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 病历图片网格（只显示图片，不带标注）。点击由网格的 OnItemClickListener 处理。
 */
public class CasePicsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	private DisplayImageOptions options;

	public CasePicsAdapter(Context context, ArrayList<String> list) {
		super();
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_full)
				.showImageForEmptyUri(R.drawable.img_default_full).showImageOnFail(R.drawable.img_default_full)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.case_item_pics, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderUtils.LoadImage(options, list.get(position).trim().replace(" ", ""), holder.pic);
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
	}
}
