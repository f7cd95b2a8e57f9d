/*
 * Binds a settings-style menu from a list of maps, where each map holds an "img" drawable resource
 * id and a "txt" string resource id. The type string chooses one of two fixed row schemes: type
 * "2", or any other value. In each scheme, one position is a spacer row that shows only the margin
 * layout and gets no icon or text. The rows on either side of the spacer change which divider
 * lines they show.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;

import java.util.HashMap;
import java.util.List;

public class MeListAdapter extends BaseAdapter {
	/**
	 * Each map must contain both "img" and "txt" for every row except the spacer row.
	 */
	private List<HashMap<String,Integer>> list;
	private Context context;
	private String type;
	public MeListAdapter(Context context,List<HashMap<String,Integer>> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = ViewGroup.inflate(context, R.layout.view_me_listview_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.me_listview_item_img);
			vh.txt = (TextView) convertView.findViewById(R.id.me_listview_item_text);
			vh.marginLayout = (LinearLayout) convertView.findViewById(R.id.me_listview_item_margin);
			vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.me_listview_item_content);
			vh.line = convertView.findViewById(R.id.me_listview_item_content_line);
			vh.wline = convertView.findViewById(R.id.me_listview_item_content_widthline);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		// For type "2", row 2 is the spacer. Row 1, just above it, hides both dividers. Row 5
		// shows the wide divider. Every other row shows the short divider.
		if(type.equals("2")){
			switch (position) {
			case 1:
				vh.line.setVisibility(View.GONE);
				vh.wline.setVisibility(View.GONE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				vh.marginLayout.setVisibility(View.VISIBLE);
				vh.contentLayout.setVisibility(View.GONE);
				break;
			case 5:
				vh.line.setVisibility(View.GONE);
				vh.wline.setVisibility(View.VISIBLE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			default:
				vh.wline.setVisibility(View.GONE);
				vh.line.setVisibility(View.VISIBLE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			}
			// The spacer row is skipped because its content layout is hidden and its map may not
			// hold resource ids.
			if(position != 2){
				vh.img.setImageResource(list.get(position).get("img"));
				vh.txt.setText(context.getResources().getString(list.get(position).get("txt")));
			}
		}else{
			// For any other type, the same pattern moves down by two: the spacer is row 4, row 3
			// hides both dividers and row 7 shows the wide divider.
			switch (position) {
			case 3:
				vh.line.setVisibility(View.GONE);
				vh.wline.setVisibility(View.GONE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
				vh.marginLayout.setVisibility(View.VISIBLE);
				vh.contentLayout.setVisibility(View.GONE);
				break;
			case 7:
				vh.line.setVisibility(View.GONE);
				vh.wline.setVisibility(View.VISIBLE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			default:
				vh.wline.setVisibility(View.GONE);
				vh.line.setVisibility(View.VISIBLE);
				vh.marginLayout.setVisibility(View.GONE);
				vh.contentLayout.setVisibility(View.VISIBLE);
				break;
			}
			if(position != 4){
				vh.img.setImageResource(list.get(position).get("img"));
				vh.txt.setText(context.getResources().getString(list.get(position).get("txt")));
			}
		}
		return convertView;
	}
	class ViewHolder{
		ImageView img;
		TextView txt;
		LinearLayout marginLayout;
		LinearLayout contentLayout;
		View line;
		View wline;
	}
}
