package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 正方形的图片网格：每格的高度等于网格的列宽，显示缩略图。
 * list 由调用者原地清空、填充后 notifyDataSetChanged。
 */
public class SquarePicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> list;
	private DisplayImageOptions options = ImageLoaderUtils.customDisplayImageOptions(
			R.drawable.img_default, R.drawable.img_default);

	public SquarePicAdapter(Context context, ArrayList<String> list) {
		super();
		this.mContext = context;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_patient_info_picitem, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
			viewHolder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The column width is known once the grid has measured; before that the cell keeps the
		// layout's own height.
		int columnWidth = ((GridView) parent).getColumnWidth();
		if (columnWidth > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		}
		ImageLoaderUtils.LoadImage(options, PUtils.getThumbnailPicUrl(list.get(position)), viewHolder.pic);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
	}
}
