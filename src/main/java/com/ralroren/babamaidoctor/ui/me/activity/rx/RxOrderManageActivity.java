/*
 * Lists prescription-order owners read from the local database, one row each, and opens
 * RxOrderActivity for the row that is tapped. initView loads the shared list field, and
 * OrderManageAdapter and the click listener both read that field directly for counts, items and
 * rows. Each row shows the entry's head image, plus a title that reads as the current user's own
 * orders when the entry's did matches the logged-in did, or as the entry's name otherwise.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 类描述：处方订单的主界面
 */
public class RxOrderManageActivity extends BaseActivity<JSONBaseEntity> {

    private XListView listView;
    /**
     * Replaced in initView by the database list; the adapter and the click listener read this
     * field at call time, so both see whatever list it holds then.
     */
    private List<DoctorFunInfo> list = new ArrayList<DoctorFunInfo>();
    private OrderManageAdapter adapter;

    /**
     * Display options built once and reused by every row's head-image load.
     */
    private DisplayImageOptions option1 = ImageLoaderUtils
            .customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);// 加载图片

    /**
     * 重写父类的方法，完成当前页面视图的建立，并填充数据
     */
    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_ordermanage);
        new TopbarBuilder.Builder(this, "处方订单管理").addBackFunction();

        // Loaded before the adapter is attached, so the first layout already counts these entries.
        list = DbUtils.getTeacherList();

        listView = (XListView) findViewById(R.id.listView);
        // Pull-to-load and pull-to-refresh are both off because the list is read once from the
        // database, with no paging or reload.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The drawable and text go to CustomAdapter as its no-data image and label.
        adapter = new OrderManageAdapter(this,
                R.drawable.u_default_assistant, "没有查询到老师的信息");
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 是列表头
                if (position > 0 && list.size() > 0) {
                    Intent i = new Intent(RxOrderManageActivity.this,
                            RxOrderActivity.class);
                    // The header takes position 0, so list entries start at position 1; tapping
                    // position 1 sends the did of list.get(0) under the "teacher" key.
                    i.putExtra("teacher", list.get(position - 1).getDid());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * @ClassName: OrderManageAdapter
     */
    class OrderManageAdapter extends CustomAdapter {

        public OrderManageAdapter(Context mContext, int imageResIdNoData,
                                  String textLabelNoData) {
            super(mContext, imageResIdNoData, textLabelNoData);
        }

        @Override
        public int getCustomCount() {
            // The count comes straight from the shared list, so it changes if the field is
            // replaced.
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
        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {

            ViewHolder holder;
            // Fetched before the recycle check, so each row binds from the current list entry
            // whether or not its view is new.
            DoctorFunInfo ef = list.get(position);

            // A row view is inflated only when none is recycled; the ViewHolder kept in its tag
            // avoids repeating findViewById on reused views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ViewGroup.inflate(RxOrderManageActivity.this,
                        R.layout.item_ordermanage, null);
                holder.head = (ImageView) convertView.findViewById(R.id.head);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoaderUtils.LoadImage(option1, ef.getHeadImgUrl(), holder.head);
            // equals is called on the entry's did, so a null did here would throw; a match with
            // the logged-in did gives the fixed own-orders title.
            if (ef.getDid().equals(DbUtils.getCurrentLoginFunInfo().getDid())) {
                holder.title.setText("我的处方订单");
            } else {
                holder.title.setText(ef.getName() + "的处方订单");

            }

            return convertView;
        }

        class ViewHolder {
            ImageView head;// 头像
            TextView title;// 处方订单标题
        }
    }

}
