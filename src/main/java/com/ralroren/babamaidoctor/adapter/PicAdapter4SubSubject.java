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
 * 问答/访谈回复中的图片网格，显示缩略图。list 由调用者原地更新后 notifyDataSetChanged。
 */
public class PicAdapter4SubSubject extends BaseAdapter {

	private Activity mActivity;
	private List<String> list;
	private DisplayImageOptions options = ImageLoaderUtils.customDisplayImageOptions(
			R.drawable.img_default, R.drawable.img_default);

	public PicAdapter4SubSubject(Activity activity, List<String> list) {
		super();
		this.mActivity = activity;
		this.list = list;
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
			convertView = View.inflate(mActivity, R.layout.pic_item4_subsubject, null);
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
