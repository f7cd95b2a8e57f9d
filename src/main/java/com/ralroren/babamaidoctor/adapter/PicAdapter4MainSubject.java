package com.ralroren.babamaidoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 问答/访谈主题下的图片网格，显示缩略图。list 由调用者原地更新后 notifyDataSetChanged。
 */
public class PicAdapter4MainSubject extends BaseAdapter {

	private Activity mActivity;
	private List<String> list;
	private int layout;
	private DisplayImageOptions options;

	public PicAdapter4MainSubject(Activity activity, List<String> list) {
		this(activity, list, R.layout.pic_item4_mainsubject, R.drawable.img_default_full);
	}

	/**
	 * @param layout the cell, holding an ImageView R.id.pic
	 * @param defaultPic shown while a picture loads and when it fails
	 */
	protected PicAdapter4MainSubject(Activity activity, List<String> list, int layout, int defaultPic) {
		super();
		this.mActivity = activity;
		this.list = list;
		this.layout = layout;
		this.options = ImageLoaderUtils.customDisplayImageOptions(defaultPic, defaultPic);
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
			convertView = View.inflate(mActivity, layout, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderUtils.LoadImage(options, PUtils.getThumbnailPicUrl(list.get(position)), holder.pic);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
	}
}
