/*
 * A BaseAdapter base that shows a single placeholder row when the subclass reports no items.
 * getCount sets isNoData and getView reads it, so getView relies on getCount having run first. The
 * placeholder is the full-size listview_nodata layout when the flag is set, otherwise a blank View
 * with id 8738. getView withholds placeholder views from getCustomView as convertView, so
 * subclasses only ever recycle their own rows.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.ralroren.R;

public abstract class CustomAdapter extends BaseAdapter {

	private Context mContext;

	private boolean isNoData;

	/**
	 * False by default, which gives the blank placeholder.
	 */
	private boolean noDataNotifyFlag;

	private int imageResIdNoData; // 没有数据时的图片标签

	private String textLabelNoData; // 没有数据时的文字标签

	public CustomAdapter(Context context, int imageResIdNoData, String textLabelNoData) {
		this.mContext = context;
		this.imageResIdNoData = imageResIdNoData;
		this.textLabelNoData = textLabelNoData;

	}

	@Override
	public int getCount() {
		int count = getCustomCount();

		// A count of zero becomes one row, so the list still calls getView and can draw the
		// placeholder.
		if (count == 0) {
			count = 1;
			isNoData = true;
		} else {
			isNoData = false;
		}
		return count;
	}

	public abstract int getCustomCount();

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view with id nodata_rl or 8738 is a placeholder, so null is passed instead
		// and the subclass builds a fresh row.
		return isNoData ? whenNoData(position, convertView, parent) : getCustomView(position, (convertView != null && (convertView.getId() == R.id.nodata_rl || convertView.getId() == 8738)) ? null : convertView, parent);
	}

	/***
	 * 当data 为空的时候返回的条目View.
	 */
	public View whenNoData(int position, View convertView, ViewGroup parent) {
		View view;
		if (noDataNotifyFlag) {
			// AbsListView.LayoutParams(int width, int height)
			// 除了 width和height 外 其它布局参数，全部使用默认配置。
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
			view = View.inflate(mContext, R.layout.listview_nodata, null);
			view.findViewById(R.id.imageview_nodata).setBackgroundResource(imageResIdNoData);
			TextView textLabel = (TextView) view.findViewById(R.id.textlabel_nodata);
			textLabel.setText(textLabelNoData);

			view.setLayoutParams(mLayoutParams);
		} else {
			view = new View(mContext);
			// The id 8738 marks the blank placeholder, which getView checks for.
			view.setId(8738);
		}
		return view;
	}

	/**
	 * Returns null unless a subclass overrides it to build rows.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		return null;
	}

	/**
	 * Read only when a placeholder is built, so a change shows on the next getView of the empty
	 * list.
	 */
	public void setNoDataLayoutVisbilityWhenNeed(boolean isShow) {
		this.noDataNotifyFlag = isShow;
	}

}
