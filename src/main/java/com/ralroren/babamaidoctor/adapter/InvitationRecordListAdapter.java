/*
 * Fills invitation record rows from view_invitation_record_listview_item and switches each row
 * between an "added" state and a "resend" state. The row count follows the list, but a row's state
 * depends only on its position. The first row shows the added layout and text, and every later row
 * shows the resend layout and button. Inflated rows are reused through a ViewHolder kept in the
 * view tag.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.InvitationRecordEntity;

import java.util.List;

/**
 * 邀请记录的ListView的Adapter
 */

public class InvitationRecordListAdapter extends BaseAdapter {

    private List<InvitationRecordEntity> list;
    /**
     * Context used to inflate new rows.
     */
    private Context mContext;

    public InvitationRecordListAdapter(Context context, List<InvitationRecordEntity> list) {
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
        ViewHolder holer;
        // New rows are inflated without a parent through the static View.inflate helper, and their
        // child views are cached once. Recycled rows take the holder from the tag.
        if (convertView == null) {
            holer = new ViewHolder();
            convertView = ViewGroup.inflate(mContext,
                    R.layout.view_invitation_record_listview_item, null);
            holer.headImg = (RoundImageView) convertView.findViewById(R.id.invitation_record_item_head);
            holer.name = (TextView) convertView.findViewById(R.id.invitation_record_item_name);
            holer.sex = (TextView) convertView.findViewById(R.id.invitation_record_item_sex);
            holer.age = (TextView) convertView.findViewById(R.id.invitation_record_item_age);
            holer.phoneAndName = (TextView) convertView.findViewById(R.id.invitation_record_item_readd_txt);

            holer.resendLayout = (LinearLayout) convertView.findViewById(R.id.invitation_record_item_readd_layout);
            holer.addedLayout = (LinearLayout) convertView.findViewById(R.id.invitation_record_item_added_layout);

            holer.resendBtn = (Button) convertView.findViewById(R.id.invitation_record_item_resend_btn);
            holer.addedTxt = (TextView) convertView.findViewById(R.id.invitation_record_item_added_txt);
            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        // Each branch sets all four visibilities because a recycled row may come from the other
        // state. For example, the view used for row 0 and then reused for row 3 must hide the
        // added views and show the resend ones again.
        if (position == 0) {
            //已添加出现的布局
            holer.resendLayout.setVisibility(View.GONE);
            holer.resendBtn.setVisibility(View.GONE);
            holer.addedTxt.setVisibility(View.VISIBLE);
            holer.addedLayout.setVisibility(View.VISIBLE);
        } else {
            //未添加出现的布局
            holer.resendLayout.setVisibility(View.VISIBLE);
            holer.addedLayout.setVisibility(View.GONE);
            holer.resendBtn.setVisibility(View.VISIBLE);
            holer.addedTxt.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up only on first inflation.
     */
    class ViewHolder {
        RoundImageView headImg;
        TextView name, sex, age, addedTxt, phoneAndName;
        LinearLayout resendLayout, addedLayout;
        Button resendBtn;
    }

}
