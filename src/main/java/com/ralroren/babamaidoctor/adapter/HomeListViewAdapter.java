/*
 * Fills a home screen list, one row per DoctorRecevierFormEntity, showing name, sex, age, price
 * and a state button. getView reuses the view tagged on a recycled row and sets every field again
 * on each bind. An empty sex or age is cleared instead of left as the reused row had it.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorRecevierFormEntity;

import java.util.List;

public class HomeListViewAdapter extends BaseAdapter {

    private List<DoctorRecevierFormEntity> list;

    private Context mContext;

    private LayoutInflater inflater;

    public HomeListViewAdapter(Context mContext, List<DoctorRecevierFormEntity> list) {
        super();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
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
        // The position is used as the id, so ids follow list order rather than the entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        HolderView holder;

        // Views are looked up once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.home_listview_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.home_listview_item_name);
            holder.sex = (TextView) convertView.findViewById(R.id.home_listview_item_sex);
            holder.age = (TextView) convertView.findViewById(R.id.home_listview_item_age);
            holder.price = (TextView) convertView.findViewById(R.id.home_listview_item_price);
            holder.stateBtn = (Button) convertView.findViewById(R.id.home_listview_item_sure);

            convertView.setTag(holder);
        }
        else {
            holder = (HolderView) convertView.getTag();
        }

        holder.name.setText(list.get(position).getName());

        // An empty sex or age clears the view's text.
        if (!Utils.isEmpty(list.get(position).getSex())) {
            holder.sex.setText(list.get(position).getSex());
        } else {
            holder.sex.setText("");
        }

        if (!Utils.isEmpty(list.get(position).getAge())) {
            holder.age.setText(list.get(position).getAge());
        } else {
            holder.age.setText("");
        }

        holder.price.setText(list.get(position).getPrice());
        holder.stateBtn.setText(list.get(position).getState());
        // A new listener is attached on every bind, replacing the one the reused row held.
        holder.stateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }

        });
        return convertView;
    }

    /**
     * Caches the row's five views so each bind skips the findViewById lookups.
     */
    class HolderView {

        TextView name;

        TextView sex;

        TextView age;

        TextView price;

        Button stateBtn;
    }

}
