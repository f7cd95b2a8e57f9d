/*
 * Fills an order-detail screen whose layout is already set on the given Activity. Builder looks up
 * every view by id once in its constructor and hides the patient, visit and description sections
 * and the picture grid. Each fill method then shows its own section and sets its text, so a
 * section that is never filled stays hidden. setBottomLayout uses the outer class's constants to
 * pick which bottom panel shows, and the listener setters attach click handlers. Every method
 * returns the same Builder, so calls chain in any order, except that the last item-click listener
 * set on the picture grid wins.
 */
package com.ralroren.babamaidoctor.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.NoScrollGridView;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.CasePics2Adapter;
import com.ralroren.babamaidoctor.adapter.CasePicsAdapter;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Builder for creating order details layout.
 * Description: Modify order details UI only in this page.
 *
 */
public class OrderDetailsBuilder {

    /**
     * Values accepted by setBottomLayout: 0 shows the init panel, 1 the agreed panel and 2 the
     * refused panel, while 3 hides all three.
     */
    public static final int AGREE_REFUSE = 0;
    public static final int AGREED = 1;
    public static final int REFUSED = 2;
    public static final int GONE=3;

    /**
     * The constructor is private, so the outer class is never instantiated; all use goes through
     * the nested Builder.
     */
    private OrderDetailsBuilder() {

    }
    /**
     * Bound to one Activity for its whole lifetime and keeps references to that Activity's views.
     */
    public static class Builder {
        private Activity activity;

        /**
         * who, how and what are the containers of the patient, visit and description sections. The
         * fields after each container are the views its fill method writes.
         */
        private LinearLayout who;
        private RoundImageView head;
        private TextView name;
        private TextView sex;
        private TextView age;
        private TextView createTime;
        private TextView price;

        private LinearLayout how;
        private TextView when;
        private TextView where;
        private TextView phone;

        private LinearLayout what;
        private TextView description;
        private EditText tv_description;
        private NoScrollGridView pics;
        /**
         * init is shown only for AGREE_REFUSE. agree and refuse receive the click listeners, and
         * agreed and refused are the result panels.
         */
        private LinearLayout init;
        private LinearLayout refuse;
        private LinearLayout agree;
        private LinearLayout refused;
        private LinearLayout agreed;

        /**
         * Built once with R.drawable.boy90 passed for both arguments, and used only for the head
         * image.
         */
        private DisplayImageOptions options;

        /**
         * Each field holds the adapter that the last matching fillDescriptionInfo overload
         * created.
         */
        private CasePicsAdapter adapter;
        private CasePics2Adapter adapter2;

        /**
         * The Activity's content view must already contain every id looked up here. If the picture
         * grid is missing, pics.setFocusable throws before the constructor finishes.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            who = (LinearLayout) activity.findViewById(R.id.who);
            head = (RoundImageView) activity.findViewById(R.id.head);
            name = (TextView) activity.findViewById(R.id.name);
            sex = (TextView) activity.findViewById(R.id.sex);
            age = (TextView) activity.findViewById(R.id.age);
            createTime = (TextView) activity.findViewById(R.id.createTime);
            price = (TextView) activity.findViewById(R.id.price);


            how = (LinearLayout) activity.findViewById(R.id.how);
            when = (TextView) activity.findViewById(R.id.when);
            where = (TextView) activity.findViewById(R.id.where);
            phone = (TextView) activity.findViewById(R.id.phone);

            what = (LinearLayout) activity.findViewById(R.id.what);
            description = (TextView) activity.findViewById(R.id.description);
            tv_description = (EditText) activity.findViewById(R.id.tv_description);
            pics = (NoScrollGridView) activity.findViewById(R.id.pics);
            pics.setFocusable(false);

            init = (LinearLayout) activity.findViewById(R.id.init);
            refuse = (LinearLayout) activity.findViewById(R.id.refuse);
            agree = (LinearLayout) activity.findViewById(R.id.agree);

            refused = (LinearLayout) activity.findViewById(R.id.refused);
            agreed = (LinearLayout) activity.findViewById(R.id.agreed);

            options = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);
            // Sections start hidden so that only the ones a caller fills become visible.
            who.setVisibility(View.GONE);
            how.setVisibility(View.GONE);
            what.setVisibility(View.GONE);
            pics.setVisibility(View.GONE);

        }
        /**
         * 填入心就诊人基本信息
         * @param headUrl
         * @param nameStr
         * @param sexStr
         * @param ageStr
         * @param orderCreateTime
         * @param orderPrice
         * @return
         */
        public Builder fillPatientBaseInfo(String headUrl, String nameStr, String sexStr, String ageStr,
                                           Long orderCreateTime,Double orderPrice) {
            who.setVisibility(View.VISIBLE);
            // An empty head URL, name or sex leaves that view's existing content. sex "1" shows 男
            // and any other non-empty value shows 女, so "2" and "0" both give 女.
            if (!Utils.isEmpty(headUrl)) ImageLoaderUtils.LoadImage(options, headUrl, head);
            if (!Utils.isEmpty(nameStr)) name.setText(nameStr);
            if (!Utils.isEmpty(sexStr)) sex.setText("1".equals(sexStr) ? "男" : "女");
            // age is only null-checked, so an empty string shows just 岁, while "5" shows 5岁.
            if (ageStr != null) age.setText(ageStr + "岁");
            // The creation time is formatted as a date only, with no time of day.
            createTime.setText(Utils.getYTDTime(orderCreateTime, "yyyy-MM-dd"));
            // The null check comes first because orderPrice != 0 unboxes and would throw on null.
            // A missing price or one of exactly 0 leaves the price text unchanged.
            if(orderPrice != null && orderPrice != 0)
            price.setText(Utils.getMoney(orderPrice) + "元");
            return this;
        }
        /**
         * 填入就诊信息
         * @param seeDoctorTime
         * @param hospital
         * @param phone_number
         * @return
         */
        public Builder fillSeeDoctorInfo(long seeDoctorTime, String hospital,String phone_number) {
            // The visit time is formatted as a date plus hours and minutes. An empty hospital or
            // phone keeps that view's existing text.
            how.setVisibility(View.VISIBLE);
            when.setText(Utils.getYTDTime(seeDoctorTime,
                    "yyyy年MM月dd日 HH:mm"));
            if (!Utils.isEmpty(hospital)) where.setText(hospital);
            if (!Utils.isEmpty(phone_number)) phone.setText(phone_number);
            return this;
        }

        /**
         * 填入病例描述信息
         * @param descriptionStr
         * @param imgUrls
         * @return
         */
        public Builder fillDescriptionInfo(String descriptionStr, final ArrayList<String> imgUrls) {
            // Shows the plain description view. When the list has URLs it also shows a grid, and
            // tapping an item opens AlertActivity with the full list as "urls" and the tapped
            // index as "start".
            what.setVisibility(View.VISIBLE);
            if (!Utils.isEmpty(descriptionStr))
                description.setText(descriptionStr);
            else
                description.setText("暂无病情描述");
            // A null or empty list leaves the grid hidden, as the constructor set it, and attaches
            // no listener.
            if (imgUrls != null && imgUrls.size() > 0) {
                pics.setVisibility(View.VISIBLE);
                adapter = new CasePicsAdapter(activity, imgUrls);
                pics.setAdapter(adapter);
                pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("urls", imgUrls);
                        intent.putExtra("start", position);
                        intent.setClass(activity, AlertActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }

            return this;
        }

        /**
         * 填入病例描述信息
         * @param descriptionStr
         * @param imgUrls
         * @param status
         * @return
         */
        public Builder fillDescriptionInfo(String descriptionStr, final ArrayList<CaseInfo.ListBean> imgUrls, String status) {
            // status must be non-null, since status.equals runs before anything else reads it.
            what.setVisibility(View.VISIBLE);
            // Status "2" shows the editable field and hides the text view, and descriptionStr is
            // not written anywhere. Any other status shows the text view with the description or
            // the placeholder.
            if (status.equals("2")) {
                tv_description.setVisibility(View.VISIBLE);
                description.setVisibility(View.GONE);

            } else {
                tv_description.setVisibility(View.GONE);
                description.setVisibility(View.VISIBLE);
                if (!Utils.isEmpty(descriptionStr))
                    description.setText(descriptionStr);
                else
                    description.setText("暂无病情描述");
            }
            // Unlike the URL overloads, this one sets no item-click listener. status goes to
            // CasePics2Adapter, and taps need setOnItemClickListener.
            if (imgUrls != null && imgUrls.size() > 0) {
                pics.setVisibility(View.VISIBLE);
                adapter2 = new CasePics2Adapter(activity, imgUrls, status);
                pics.setAdapter(adapter2);


            }

            return this;
        }


        /**
         * 填入病例描述信息
         * @param descriptionStr
         * @param picStr
         * @return
         */
        public Builder fillDescriptionInfo(String descriptionStr,final String picStr) {
            what.setVisibility(View.VISIBLE);
            if (!Utils.isEmpty(descriptionStr))
                description.setText(descriptionStr);
            else
                description.setText("暂无病情描述");
            // picStr is a comma-separated URL list.
            if (!Utils.isEmpty(picStr)) {
                pics.setVisibility(View.VISIBLE);
                // Empty pieces are dropped, so "a.jpg,,b.jpg" yields [a.jpg, b.jpg] and tapping
                // index 1 starts the preview at b.jpg. A string of only commas still makes the
                // grid visible, with no items.
                String[] picsStr = picStr.split(",");
                final ArrayList<String> imgUrls = new ArrayList<>();
                for (String url : picsStr) {
                    if (!Utils.isEmpty(url))
                        imgUrls.add(url);
                }
                adapter = new CasePicsAdapter(activity, imgUrls);
                pics.setAdapter(adapter);
                pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("urls", imgUrls);
                        intent.putExtra("start", position);
                        intent.setClass(activity, AlertActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
            return this;
        }

        /**
         * 设置底部（联动调用）
         * @param type
         * @return
         */
        public Builder setBottomLayout(int type) {
            // Each case sets all three panels, so the result does not depend on earlier calls. An
            // int outside 0 to 3 matches no case and leaves the panels as they were.
            switch (type) {
                case AGREE_REFUSE:
                    init.setVisibility(View.VISIBLE);
                    agreed.setVisibility(View.GONE);
                    refused.setVisibility(View.GONE);
                    break;
                case AGREED:
                    init.setVisibility(View.GONE);
                    agreed.setVisibility(View.VISIBLE);
                    refused.setVisibility(View.GONE);
                    break;
                case REFUSED:
                    init.setVisibility(View.GONE);
                    agreed.setVisibility(View.GONE);
                    refused.setVisibility(View.VISIBLE);
                    break;
                case GONE:
                    init.setVisibility(View.GONE);
                    agreed.setVisibility(View.GONE);
                    refused.setVisibility(View.GONE);
                   break;
            }
            return this;
        }

        /**
         * 确认
         * @param onClickListener
         * @return
         */
        public Builder setAgreeLayoutOnClickListener(View.OnClickListener onClickListener) {
            // Replaces any earlier listener on the agree view.
            agree.setOnClickListener(onClickListener);
            return this;
        }

        /**
         * 拒绝
         * @param onClickListener
         * @return
         */
        public Builder setRefuseLayoutOnClickListener(View.OnClickListener onClickListener) {
            // Replaces any earlier listener on the refuse view.
            refuse.setOnClickListener(onClickListener);
            return this;
        }

        /**
         * 设置图片列表监听器（集成自AdapterView）
         * @param onItemClickListener
         * @return
         */
        public Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            // Replaces whatever listener a fillDescriptionInfo overload attached. A later
            // fillDescriptionInfo with a non-empty list of string URLs replaces it in turn, so
            // call this after filling to keep a custom handler.
            pics.setOnItemClickListener(onItemClickListener);
            return this;
        }
    }
}
