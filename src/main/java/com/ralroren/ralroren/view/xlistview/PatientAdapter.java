/*
 * A BaseAdapter base that swaps in one placeholder row when getCustomCount is zero, with the image
 * fixed to ic_no_data and an empty label. getCount records the empty state in isNoData, and
 * getView then picks either whenNoData or getCustomView. Placeholder views, recognised by id
 * nodata_rl or 8738, are never handed to getCustomView for reuse. Whether the placeholder shows
 * the full layout or a blank view depends on noDataNotifyFlag.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.ralroren.R;

public abstract class PatientAdapter extends BaseAdapter {

	private Context mContext;

	private boolean isNoData;

	private boolean noDataNotifyFlag;

	/**
	 * Fixed here, unlike CustomAdapter, which takes the image and text through its constructor.
	 */
	private int imageResIdNoData = R.drawable.ic_no_data;

	private String textLabelNoData = "";

	public PatientAdapter(Context context) {
		this.mContext = context;

	}

	@Override
	public int getCount() {
		int count = getCustomCount();

		// Zero items still yield one row so that the placeholder can be drawn.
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
		// getCount must have set isNoData first. A recycled placeholder is replaced with null so
		// subclass rows are never built on it.
		return isNoData?whenNoData(position, convertView, parent):(getCustomView(position, (convertView != null && (convertView.getId()==R.id.nodata_rl || convertView.getId()==8738))?null:convertView, parent));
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
			// 8738 tags the blank placeholder so getView can refuse it as convertView.
			view.setId(8738);
		}
		return view;
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		return null;
	}

	/**
	 * When false, which is the default, an empty list shows the blank view instead of the nodata
	 * layout.
	 */
	public void setNoDataLayoutVisbilityWhenNeed(boolean isShow) {
		this.noDataNotifyFlag = isShow;
	}

}
