/*
 * Feeds a list view with one question-and-answer thread: row 0 shows the question held in
 * askAnswerInfo, and each later row shows one reply from the list, or a single placeholder row
 * when the list is empty. Every row inflates the same layout, which holds both a question section
 * and a reply section, and getView shows one of them by toggling visibility. Picture URLs are
 * parsed into lists owned by each ViewHolder and shared with that holder's grid adapters and click
 * listeners, so clearing, refilling and then calling notifyDataSetChanged updates both the grid
 * and what a tap opens. getView relies on isNodata as set by the latest getCount call, and tapping
 * a reply button hands a ReplyEntity to the activity's reply method.
 */
package com.ralroren.babamaidoctor.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AskAnswerInfo;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.bean.ReplyEntity;
import com.ralroren.babamaidoctor.listener.ViewPicListener;
import com.ralroren.babamaidoctor.ui.home.activity.AskAnswerActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AskAnswerDetailAdapter extends BaseAdapter {

    private List<AskAnswerReplyInfo> list;
    private AskAnswerActivity mActivity;

    /**
     * Id of the logged-in account, read once at construction; each reply's userId is compared with
     * it so the reply button is hidden on the user's own replies.
     */
    private String did;
    /**
     * Display options for the question author's avatar.
     */
    private DisplayImageOptions option1 = ImageLoaderUtils
            .customDisplayImageOptions(R.drawable.boy120,
                    R.drawable.boy120);
    private DisplayImageOptions option2 = ImageLoaderUtils
            .customDisplayImageOptions(R.drawable.img_default_full,
                    R.drawable.img_default);
    /**
     * Display options for reply authors' avatars.
     */
    private DisplayImageOptions option3 = ImageLoaderUtils
            .customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);
    /**
     * Written by getCount and read by getView to decide whether row 1 is the placeholder or a real
     * reply.
     */
    private boolean isNodata;
    private AskAnswerInfo askAnswerInfo;

    public AskAnswerDetailAdapter(AskAnswerActivity activity,
                                  List<AskAnswerReplyInfo> list, AskAnswerInfo askAnswerInfo) {
        super();
        this.list = list;
        this.mActivity = activity;
        this.askAnswerInfo = askAnswerInfo;
        did = DbUtils.getCurrentLoginFunInfo().getDid();
    }


    @Override
    public int getCount() {
        // One header row plus one row per reply: 3 replies give 4 rows. An empty list still gives
        // 2 rows, so the question and a placeholder row are both shown.
        int i = 2;
        if (list.size() == 0) {
            isNodata = true;
            i = 2;
        } else {
            isNodata = false;
            i = list.size() + 1;
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 maps to the question, and row n maps to reply n-1. With an empty list, row 1 is
        // the placeholder and yields null.
        return position == 0 ? askAnswerInfo : list.isEmpty() ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled, so a view and its holder are wired up once and only rebound
        // afterwards. Each holder keeps its own URL lists and adapters.
        if (view == null) {
            holder = new ViewHolder();
            view = ViewGroup
                    .inflate(mActivity, R.layout.ask_answer_detail_item_simply, null);

            holder.main_subject = (LinearLayout) view
                    .findViewById(R.id.main_subject);
            holder.main_head = (ImageView) view
                    .findViewById(R.id.main_head);
            holder.main_name = (TextView) view
                    .findViewById(R.id.main_name);
            holder.main_subject_price = (TextView) view
                    .findViewById(R.id.price);
            holder.main_price_txt = (TextView) view.findViewById(R.id.main_price_txt);
            holder.main_subject_title = (TextView) view
                    .findViewById(R.id.main_title);
            holder.main_subject_content = (TextView) view
                    .findViewById(R.id.main_content);
            holder.main_subject_content.setAutoLinkMask(Linkify.WEB_URLS);
            holder.main_subject_content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.main_imgs = (GridView) view
                    .findViewById(R.id.main_imgs);
            // The grid adapter is given the holder's own mainUrl list, so refilling that list and
            // calling notifyDataSetChanged later updates the grid.
            holder.main_adapter = new PicAdapter4MainSubject(
                    mActivity, holder.mainUrl);
            holder.main_imgs.setAdapter(holder.main_adapter);
            // The click listener was built with the same mainUrl list, so a tap sees the pictures
            // currently bound to this row.
            holder.main_imgs.setOnItemClickListener(holder.mainOnIntemClickListener);


            holder.main_date = (TextView) view
                    .findViewById(R.id.main_date);
            holder.main_postCount = (TextView) view
                    .findViewById(R.id.main_postCount);
            holder.main_margin = view
                    .findViewById(R.id.main_margin);

            holder.sub_subject = (LinearLayout) view
                    .findViewById(R.id.sub_subject);
            holder.sub_head = (ImageView) view
                    .findViewById(R.id.sub_head);
            holder.sub_doctor_label = (ImageView) view.findViewById(R.id.sub_doctor_label);
            holder.sub_name = (TextView) view
                    .findViewById(R.id.sub_name);
            holder.sub_content = (TextView) view
                    .findViewById(R.id.sub_content);
            holder.sub_content.setAutoLinkMask(Linkify.WEB_URLS);
            holder.sub_content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.sub_date = (TextView) view
                    .findViewById(R.id.sub_date);
            holder.sub_imgs = (GridView) view
                    .findViewById(R.id.sub_imgs);
            holder.sub_adapter = new PicAdapter4SubSubject(
                    mActivity, holder.subUrl);
            holder.sub_imgs.setAdapter(holder.sub_adapter);
            holder.sub_imgs
                    .setOnItemClickListener(holder.subOnIntemClickListener);
            holder.sub_reply = (LinearLayout) view
                    .findViewById(R.id.sub_reply);
            holder.nodataLayout = (LinearLayout) view
                    .findViewById(R.id.no_data_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Header row: show the question section and hide the reply and placeholder sections, since
        // a recycled view may have been a reply row before.
        if (position == 0) {
            holder.main_subject.setVisibility(View.VISIBLE);
            holder.sub_subject.setVisibility(View.GONE);
            holder.nodataLayout.setVisibility(View.GONE);

            ImageLoaderUtils.LoadImage(option1,
                    askAnswerInfo.getPatientHeadPic(),
                    holder.main_head);
            holder.main_name.setText(askAnswerInfo.getName());

            // Any reward value other than the string "0" shows the price, formatted by
            // Utils.getMoney with a yuan suffix. Exactly "0" hides both price views.
            if (!"0".equals(askAnswerInfo.getRewardPrice())) {
                holder.main_price_txt.setVisibility(View.VISIBLE);
                holder.main_subject_price.setText(Utils.getMoney(askAnswerInfo.getRewardPrice()) + "元");
            } else {
                holder.main_price_txt.setVisibility(View.INVISIBLE);
                holder.main_subject_price.setVisibility(View.INVISIBLE);
            }
            // The title is prefixed only when both sex and age are present. For example, sex "男"
            // and age "5" give "(男,5岁)" followed by the title.
            if (!Utils.isEmpty(askAnswerInfo.getSexV2()) && !Utils.isEmpty(askAnswerInfo.getAgeV2())) {
                holder.main_subject_title.setText("(" + askAnswerInfo.getSexV2() + "," + askAnswerInfo.getAgeV2() + "岁)" + askAnswerInfo.getTitle());
            } else {
                //没有性别与岁数
                holder.main_subject_title.setText(askAnswerInfo.getTitle());
            }
            holder.main_subject_content.setText(askAnswerInfo.getContent());
            // The list is cleared first because the holder may still hold pictures from an earlier
            // bind.
            holder.mainUrl.clear();
            if (!Utils.isEmpty(askAnswerInfo.getPics())) {
                // Pics is a comma-separated string, and entries are trimmed with blanks dropped,
                // so "a.jpg, ,b.jpg" yields [a.jpg, b.jpg].
                String[] imgUrls = askAnswerInfo.getPics().split(",");
                for (int i = 0; i < imgUrls.length; i++) {
                    if (!Utils.isEmpty(imgUrls[i].trim())) {
                        holder.mainUrl.add(imgUrls[i].trim());
                    }
                }
            }
            if (holder.mainUrl.isEmpty()) {
                holder.main_imgs.setVisibility(View.GONE);
            } else {
                holder.main_imgs.setVisibility(View.VISIBLE);
            }
            // Makes the grid reread the refilled shared list.
            holder.main_adapter.notifyDataSetChanged();

            holder.main_date.setText(Utils.getShowTime(askAnswerInfo.getAskTime()));
            holder.main_postCount.setText("共" + askAnswerInfo.getPostCount() + "条评论");
            // The margin view is shown only under the header row and is hidden on all other rows.
            holder.main_margin.setVisibility(View.VISIBLE);
        } else {
            holder.main_subject.setVisibility(View.GONE);
            holder.main_margin.setVisibility(View.GONE);
            // With no replies, row 1 becomes the placeholder and the reply section stays hidden.
            if (isNodata) {
                holder.nodataLayout.setVisibility(View.VISIBLE);
                holder.sub_subject.setVisibility(View.GONE);
            } else {
                holder.nodataLayout.setVisibility(View.GONE);
                holder.sub_subject.setVisibility(View.VISIBLE);

                // Subtract one to skip the header row, so row 1 binds reply 0.
                AskAnswerReplyInfo askAnswerReplyInfo = list.get(position - 1);
                ImageLoaderUtils.LoadImage(
                        option3,
                        askAnswerReplyInfo.getHeadPic(),
                        holder.sub_head);
                holder.sub_name.setText(askAnswerReplyInfo.getName());
                String content = "";
                // Content type "6" is parsed as a JSON object: textContent becomes the text and
                // picUrl holds comma-separated picture URLs. Any other type is shown as plain text
                // with no picture grid.
                if (list.get(position - 1).getContentType().equals("6")) {
                    try {
                        JSONObject json = new JSONObject(list.get(position - 1).getContent());
                        content = json.getString("textContent");
                        holder.subUrl.clear();
                        String path = json.getString("picUrl");
                        if (!Utils.isEmpty(path)) {
                            // Entries are split on commas without trimming, and only entries
                            // Utils.isEmpty rejects are dropped.
                            String[] imgPath = path.split(",");
                            for (int i = 0; i < imgPath.length; i++) {
                                if (!Utils.isEmpty(imgPath[i])) {
                                    holder.subUrl.add(imgPath[i]);
                                }
                            }
                        }
                        if (holder.subUrl.isEmpty()) {
                            holder.sub_imgs.setVisibility(View.GONE);
                        } else {
                            holder.sub_imgs.setVisibility(View.VISIBLE);
                        }
                        holder.sub_adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // If parsing fails, the picture grid is cleared and hidden, and the
                        // exception is printed.
                        e.printStackTrace();
                        holder.subUrl.clear();
                        holder.sub_imgs.setVisibility(View.GONE);
                        holder.sub_adapter.notifyDataSetChanged();
                    }
                } else {
                    // Plain-text replies hide the picture grid.
                    holder.sub_imgs.setVisibility(View.GONE);
                    content = askAnswerReplyInfo.getContent();
                }

                // A reply addressed to someone is prefixed with "回复" and the recipient's name in
                // red. Both the name and the content are HTML-encoded before Html.fromHtml, so any
                // markup in them shows as literal text.
                if (!Utils.isEmpty(askAnswerReplyInfo.getToName())) {
                    holder.sub_content.setText(
                            Html.fromHtml("回复<font color=#da2d2f>" + TextUtils.htmlEncode(askAnswerReplyInfo.getToName()) + "</font> :" +
                                    TextUtils.htmlEncode(content)));
                } else {
                    holder.sub_content.setText(content);
                }
                // Own replies get INVISIBLE rather than GONE, which keeps the row layout the same
                // width.
                if (list.get(position - 1).getUserId()
                        .equals(did)) {
                    holder.sub_reply.setVisibility(View.INVISIBLE);
                } else {
                    holder.sub_reply.setVisibility(View.VISIBLE);
                }
                // The click handler reads the row index from the view's tag, subtracting one for
                // the header, and builds its ReplyEntity from that reply.
                holder.sub_reply.setTag(position);
                holder.sub_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AskAnswerReplyInfo AaDetailInfo = list.get((int) v.getTag() - 1);
                        ReplyEntity entity = new ReplyEntity();
                        entity.setPostToUid(AaDetailInfo.getUserId());
                        entity.setPostToType(AaDetailInfo.getUserType());
                        entity.setToName(AaDetailInfo.getName());
                        // The thread id comes from the question, so the reply is posted into this
                        // thread, addressed to the tapped reply's author.
                        entity.setThreadId(askAnswerInfo.getWendaId());
                        mActivity.reply(entity);
                    }
                });

                holder.sub_date.setText(Utils.getShowTime(
                        askAnswerReplyInfo.getCreateTime()));
                // The label is shown only when userType is exactly "1". Null, empty or other
                // values hide it.
                if (!Utils.isEmpty(list.get(position - 1).getUserType()) && list.get(position - 1).getUserType().equals("1")) {
                    holder.sub_doctor_label.setVisibility(View.VISIBLE);
                } else {
                    holder.sub_doctor_label.setVisibility(View.GONE);
                }

            }
        }

        return view;
    }

    /**
     * An inner rather than static class so its listener fields can take mActivity at construction.
     */
    class ViewHolder {

        public LinearLayout sub_subject;
        public ImageView sub_head;
        public ImageView sub_doctor_label;
        public TextView sub_name;
        public TextView sub_content;
        public TextView sub_date;
        public PicAdapter4SubSubject sub_adapter;
        public GridView sub_imgs;
        public LinearLayout sub_reply;
        public LinearLayout nodataLayout;
        /**
         * Shared by sub_adapter and subOnIntemClickListener, so both follow whatever getView puts
         * here.
         */
        public List<String> subUrl = new ArrayList<>();
        public AdapterView.OnItemClickListener subOnIntemClickListener = new ViewPicListener(
                mActivity, subUrl);


        public LinearLayout main_subject;
        public ImageView main_head;
        public TextView main_name;
        public TextView main_subject_price;
        public TextView main_price_txt;
        public TextView main_subject_title;
        public TextView main_subject_content;
        public PicAdapter4MainSubject main_adapter;
        public GridView main_imgs;
        public TextView main_date;
        public TextView main_postCount;
        public View main_margin;

        /**
         * Shared by main_adapter and mainOnIntemClickListener in the same way.
         */
        public List<String> mainUrl = new ArrayList<>();
        public AdapterView.OnItemClickListener mainOnIntemClickListener = new ViewPicListener(
                mActivity, mainUrl);

    }
}
