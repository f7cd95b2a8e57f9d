/*
 * Binds a list of ListFormEntity items to home_list_form_item rows and shows name, title,
 * completion, money and time as text. Rows are recycled through a Holer stored as the view tag,
 * and row backgrounds alternate between white and black by position.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ListFormEntity;

import java.util.List;

public class FormListAdapter extends BaseAdapter {
	private List<ListFormEntity> list;
	private LayoutInflater inflater;
	
	public FormListAdapter(Context context,List<ListFormEntity> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The position serves as the item id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holer h;
		// A new row is inflated with a null parent and its child views are looked up once into a
		// Holer. Recycled rows reuse that Holer from the tag.
		if(convertView == null){
			h = new Holer();
			convertView = inflater.inflate(R.layout.home_list_form_item, null);
			
			h.lin = (LinearLayout) convertView.findViewById(R.id.form_list_item_linear);
			h.headImg = (ImageView) convertView.findViewById(R.id.form_list_item_head);
			h.name = (TextView) convertView.findViewById(R.id.form_list_item_name);
			h.title = (TextView) convertView.findViewById(R.id.form_list_item_title);
			h.complete = (TextView) convertView.findViewById(R.id.form_list_item_complete);
			h.money = (TextView) convertView.findViewById(R.id.form_list_item_money);
			h.time = (TextView) convertView.findViewById(R.id.form_list_item_time);

			convertView.setTag(h);
		}else{
			h = (Holer) convertView.getTag();
		}
		
		// (position+1)%2 is 0 for odd positions. Position 0 gives 1 and is white; position 1 gives
		// 0 and is black. Both branches set a color because a recycled row keeps its previous one.
		if ((position+1)%2==0){
			h.lin.setBackgroundColor(Color.BLACK);
        }else{
        	h.lin.setBackgroundColor(Color.WHITE);
        }
		
		h.name.setText(list.get(position).getName());
		h.title.setText(list.get(position).getTitle());
		h.complete.setText(list.get(position).getComplete());
		h.money.setText(list.get(position).getMoney());
		h.time.setText(list.get(position).getTime());
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class Holer{
		LinearLayout lin;
		ImageView headImg;
		TextView name;
		TextView title;
		TextView complete;
		TextView money;
		TextView time;
	}

}
