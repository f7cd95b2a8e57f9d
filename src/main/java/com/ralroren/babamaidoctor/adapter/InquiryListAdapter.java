/*
 * Binds AskInquiryInfoEntity items to inquiry rows showing name, sex, age, money and message.
 * Inflated rows are reused through a ViewHolder kept in the view tag. Each row's button opens
 * OnlineInquiryActivity and finishes the hosting Activity, so the adapter takes an Activity rather
 * than a plain Context.
 */
package com.ralroren.babamaidoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AskInquiryInfoEntity;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;

import java.util.List;

public class InquiryListAdapter extends BaseAdapter {

    /**
     * Must be an Activity because the button handler calls finish on it after starting the next
     * screen.
     */
    private Activity context;
    private List<AskInquiryInfoEntity> list;
    private LayoutInflater inflater;

    public InquiryListAdapter(Activity context, List<AskInquiryInfoEntity> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holer;
        // New rows are inflated with a null parent and their child views are cached once. Recycled
        // rows take the cached holder from the tag.
        if (convertView == null) {
            holer = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.view_ask_inquiry_listview_item, null);
            holer.sureBtn = (Button) convertView
                    .findViewById(R.id.inquiry_listview_item_sure_btn);
            holer.nameTxt = (TextView) convertView
                    .findViewById(R.id.inquiry_listview_item_name);
            holer.sexTxt = (TextView) convertView
                    .findViewById(R.id.inquiry_listview_item_sex);
            holer.moneyTxt = (TextView) convertView
                    .findViewById(R.id.inquiry_listview_item_money);
            holer.messageTxt = (TextView) convertView
                    .findViewById(R.id.inquiry_listview_item_message);
            holer.ageTxt = (TextView) convertView
                    .findViewById(R.id.inquiry_listview_item_age);
            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind and replaces the one from the row's previous use. It
        // does not read position, so every row's button starts the same screen with an intent that
        // carries no extras.
        holer.sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OnlineInquiryActivity.class);
                context.startActivity(intent);
                // Finishing here closes the list screen, so going back from OnlineInquiryActivity
                // does not return to this list.
                context.finish();
            }
        });
        holer.nameTxt.setText(list.get(position).getName());
        // Sex is written only when non-empty, and age only when non-null. Otherwise the view is
        // cleared.
        if (!Utils.isEmpty(list.get(position).getSex())) {
            holer.sexTxt.setText(list.get(position).getSex());
        } else {
            holer.sexTxt.setText("");
        }
        // The amount is prefixed with the yuan sign and otherwise written as the entity returns
        // it.
        holer.moneyTxt.setText("￥" + list.get(position).getMoney());
        holer.messageTxt.setText(list.get(position).getMessage());
        if (list.get(position).getAge() != null) {
            // Age gets the 岁 suffix, so a value of 30 shows as "30岁".
            holer.ageTxt.setText(list.get(position).getAge() + "岁");
        } else {
            holer.ageTxt.setText("");
        }

        return convertView;
    }

    /**
     * Holds the row's button and text views so lookups happen only on first inflation.
     */
    class ViewHolder {
        Button sureBtn;
        TextView nameTxt, sexTxt, moneyTxt, messageTxt, ageTxt;
    }

}
