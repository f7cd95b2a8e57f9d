/*
 * Builds the rows of a two-sided chat list, one row per IMRecord, and handles taps on the message
 * bubbles. getView picks the own-message or patient-message half of a recycled row layout from
 * isSendByMe and the numeric message type, and stores the record on the bubble as its tag.
 * IMClickListener reads that tag back to resend a failed message, open an image viewer, open a
 * prescription order, or play a voice clip. The adapter owns one MediaPlayer and one animation per
 * side, shared by all rows, and stop() releases that player.
 */
package com.ralroren.babamaidoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ImJsonEntity;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.myhospital.activity.OnlineInquiryActivity;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderStatusActivity;
import com.ralroren.babamaidoctor.webview.DoctorWebViewActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * IM会话窗口有关的Adapter类.
 */

public class DialogureViewAdapter extends BaseAdapter {

    /**
     * Backing list, used as given. The adapter reads it by index, so changes made elsewhere show
     * only after the list view redraws.
     */
    private List<IMRecord> imRecordList;

    /**
     * Patient whose sex and head picture are drawn on every incoming row.
     */
    private SubjectIndex patientInfo;

    private Activity activity;

    /**
     * Image options: option1 and option2 give the boy and girl avatar placeholders, and option3
     * gives the loading and failure images for picture messages.
     */
    private DisplayImageOptions option1, option2,option3;

    /**
     * Single player shared by every voice row, so starting one clip stops the clip already
     * playing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Completion listener of the current clip. playSound calls it by hand to restore the previous
     * row's icon when a new clip cuts in.
     */
    private MediaPlayer.OnCompletionListener playingCompletion;

    /**
     * One animation per side for the whole adapter, so at most one row per side is animated at a
     * time.
     */
    private AnimationDrawable selfAnim, fromAnim;

    private Gson gson;

    /**
     * Loads the image options and both animations once, so rows don't create them on each bind.
     */
    public DialogureViewAdapter(Activity activity, List<IMRecord> list, SubjectIndex patientInfo) {
        this.activity = activity;

        this.imRecordList = list;

        this.patientInfo = patientInfo;

        this.gson = new Gson();

        this.option1 = ImageLoaderUtils
                .customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);

        this.option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120,
                R.drawable.girl120);
        this.option3 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.u_im_default,
                R.drawable.u_im_fail);

        this.mediaPlayer = new MediaPlayer();

        selfAnim = (AnimationDrawable) activity.getResources().getDrawable(R.anim.dialogure_right_re);

        fromAnim = (AnimationDrawable) activity.getResources().getDrawable(R.anim.dialogure_left_re);
    }

    @Override
    public int getCount() {
        return imRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return imRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates and caches views only when convertView is null. A reused row still holds the
     * visibilities and text of whatever row it showed before, so every branch below sets them
     * again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.view_dialogure_item, null);

            viewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);

            viewHolder.from = (RelativeLayout) convertView.findViewById(R.id.from);

            viewHolder.from_content = (LinearLayout) convertView.findViewById(R.id.from_content);
            viewHolder.from_content.setOnClickListener(new IMClickListener());

            viewHolder.from_head = (ImageView) convertView.findViewById(R.id.from_head);

            viewHolder.from_txt = (TextView) convertView.findViewById(R.id.from_txt);

            viewHolder.from_img = (ImageView) convertView.findViewById(R.id.from_img);

            viewHolder.from_voice_length = (TextView) convertView.findViewById(R.id.from_voice_length);

            viewHolder.self = (RelativeLayout) convertView.findViewById(R.id.self);

            viewHolder.self_rx = (LinearLayout) convertView.findViewById(R.id.self_rx);
            viewHolder.self_rx_info = (TextView) convertView.findViewById(R.id.self_rx_info);
            viewHolder.self_rx_click = (TextView) convertView.findViewById(R.id.self_rx_click);

            viewHolder.self_content = (LinearLayout) convertView.findViewById(R.id.self_content);
            viewHolder.self_content.setOnClickListener(new IMClickListener());

            viewHolder.self_loading = (ProgressBar) convertView.findViewById(R.id.self_loading);

            viewHolder.self_fail = (ImageView) convertView.findViewById(R.id.self_fail);

            viewHolder.self_voice_length = (TextView) convertView.findViewById(R.id.self_voice_length);

            viewHolder.self_img = (ImageView) convertView.findViewById(R.id.self_img);

            viewHolder.self_txt = (TextView) convertView.findViewById(R.id.self_txt);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The time header shows on the first row, and on any later row whose getTime exceeds the
        // previous record's by more than 300000. For example, 1,000,000 after 600,000 is a gap of
        // 400,000, so the header shows, while 800,000 after 600,000 hides it.
        IMRecord imRecord = imRecordList.get(position);
        if (position == 0) {
            viewHolder.send_time.setVisibility(View.VISIBLE);
            viewHolder.send_time.setText(Utils.getYMDTime(imRecord.getTime()));
        }
        else {
            viewHolder.send_time.setVisibility(View.VISIBLE);
            if (imRecord.getTime() - imRecordList.get(position - 1).getTime() > 300000) {
                viewHolder.send_time.setText(Utils.getYMDTime(imRecord.getTime()));
            }
            else {
                viewHolder.send_time.setVisibility(View.GONE);
            }
        }
        // Own messages show the self half and hide the from half. The record is stored as the
        // bubble's tag so IMClickListener can read it.
        if (imRecord.isSendByMe()) {
            viewHolder.self.setVisibility(View.VISIBLE);
            viewHolder.self_content.setTag(imRecord);

            viewHolder.from.setVisibility(View.GONE);

            // isJust marks a send still in progress and shows the spinner. After that, the fail
            // icon shows only when isSendSuccess is false.
            if (imRecord.isJust()) {
                viewHolder.self_loading.setVisibility(View.VISIBLE);
                viewHolder.self_fail.setVisibility(View.GONE);
            }
            else {
                viewHolder.self_loading.setVisibility(View.GONE);
                if (imRecord.isSendSuccess()) {
                    viewHolder.self_fail.setVisibility(View.GONE);
                }
                else {
                    viewHolder.self_fail.setVisibility(View.VISIBLE);
                }
            }

            // The type string is parsed on each bind, and a non-numeric or null value throws
            // NumberFormatException. Types without a case leave the bubble as the reused row had
            // it.
            switch (Integer.parseInt(imRecord.getMsgType())) {
                case 1:
                    viewHolder.self_img.setVisibility(View.GONE);
                    viewHolder.self_txt.setVisibility(View.VISIBLE);
                    viewHolder.self_voice_length.setVisibility(View.GONE);
                    viewHolder.self_rx.setVisibility(View.GONE);

                    viewHolder.self_txt.setText(imRecord.getMsg());
                    // Clears any voice icon left on this TextView by a reused voice row.
                    viewHolder.self_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 2:
                    viewHolder.self_img.setVisibility(View.VISIBLE);
                    viewHolder.self_txt.setVisibility(View.GONE);
                    viewHolder.self_rx.setVisibility(View.GONE);
                    viewHolder.self_voice_length.setVisibility(View.GONE);

                    // For pictures the message body is the image location passed to the loader.
                    ImageLoaderUtils.LoadImage(option3,imRecord.getMsg(), viewHolder.self_img);
                    break;
                case 3:
                    viewHolder.self_img.setVisibility(View.GONE);
                    viewHolder.self_txt.setVisibility(View.VISIBLE);
                    viewHolder.self_rx.setVisibility(View.GONE);
                    viewHolder.self_voice_length.setVisibility(View.VISIBLE);
                    // The spaces give the bubble width, and the voice icon sits at the right of
                    // the text. Length 12 shows as 12'.
                    viewHolder.self_txt.setText("      ");
                    viewHolder.self_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, activity
                            .getResources().getDrawable(R.drawable.rr3), null);
                    viewHolder.self_voice_length.setText(imRecord.getVoiceLength() + "'");
                    break;
                case 5:
                    viewHolder.self_img.setVisibility(View.GONE);
                    viewHolder.self_txt.setVisibility(View.VISIBLE);
                    viewHolder.self_voice_length.setVisibility(View.GONE);
                    viewHolder.self_rx.setVisibility(View.GONE);

                    // The span covers the whole message, which MyClickableSpan also takes as its
                    // URL.
                    SpannableString spannableString = new SpannableString(imRecord.getMsg());

                    MyClickableSpan clickableSpan = new MyClickableSpan(activity, imRecord.getMsg());
                    spannableString.setSpan(clickableSpan, 0, imRecord.getMsg().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.self_txt.setText(spannableString);
                    break;
                case 6:
                    // All four views start hidden, and only a parsed entity with business type "0"
                    // or "1" shows some of them again.
                    viewHolder.self_img.setVisibility(View.GONE);
                    viewHolder.self_voice_length.setVisibility(View.GONE);
                    viewHolder.self_txt.setVisibility(View.GONE);
                    viewHolder.self_rx.setVisibility(View.GONE);

                    // Type 6 carries JSON. Gson returns null for null or empty input, and that
                    // case shows neither the text nor the prescription panel.
                    ImJsonEntity imJsonEntity = gson.fromJson(imRecord.getMsg(), ImJsonEntity.class);

                    if (imJsonEntity != null) {

                        String messageBusinessType = imJsonEntity.getMessageBusinessType();

                        // An empty business type shows nothing.
                        if (Utils.isEmpty(messageBusinessType)) {
                        }
                        else {
                            switch (messageBusinessType) {
                                // Type "0" shows both the text view and the prescription panel,
                                // but sets no text in either.
                                case "0":
                                    viewHolder.self_txt.setVisibility(View.VISIBLE);
                                    viewHolder.self_rx.setVisibility(View.VISIBLE);
                                    break;
                                case "1":
                                    viewHolder.self_txt.setVisibility(View.GONE);
                                    viewHolder.self_rx.setVisibility(View.VISIBLE);
                                    // Type "1" shows only the panel, whose info line is an
                                    // HTML-colored label followed by the diagnosis from the data
                                    // body.
                                    viewHolder.self_rx_info.setText(TextUtils.concat(Html
                                            .fromHtml("<font color=\"#181818\">临床诊断：</font>"),
                                            imJsonEntity.getDataBody().getDiagnose()));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    break;
                case 7:
                    viewHolder.self_img.setVisibility(View.GONE);
                    viewHolder.self_txt.setVisibility(View.VISIBLE);
                    viewHolder.self_voice_length.setVisibility(View.GONE);
                    viewHolder.self_rx.setVisibility(View.GONE);
                    // XML messages show a fixed notice that the format is not supported.
                    viewHolder.self_txt.setText("暂不支持xml格式数据！");
                    break;
                default:
                    break;
            }

        }
        else {
            // Incoming messages handle only types 1 to 3, and there is no send status or
            // prescription panel on this side.
            viewHolder.from.setVisibility(View.VISIBLE);
            viewHolder.from_content.setTag(imRecord);

            viewHolder.self.setVisibility(View.GONE);

            // A sex of "1" (male, as elsewhere in the app) gets the boy placeholder. Any other
            // value gets the girl placeholder.
            if (patientInfo.getSex().equals("1")) {
                ImageLoaderUtils.LoadImage(option1, patientInfo.getPatientHeadPic(),
                        viewHolder.from_head);
            }
            else {
                ImageLoaderUtils.LoadImage(option2, patientInfo.getPatientHeadPic(),
                        viewHolder.from_head);
            }

            switch (Integer.parseInt(imRecord.getMsgType())) {
                case 1:
                    viewHolder.from_img.setVisibility(View.GONE);
                    viewHolder.from_txt.setVisibility(View.VISIBLE);
                    viewHolder.from_voice_length.setVisibility(View.GONE);

                    viewHolder.from_txt.setText(imRecord.getMsg());
                    viewHolder.from_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 2:
                    viewHolder.from_img.setVisibility(View.VISIBLE);
                    viewHolder.from_txt.setVisibility(View.GONE);
                    viewHolder.from_voice_length.setVisibility(View.GONE);
                    ImageLoaderUtils.LoadImage(option3,imRecord.getMsg(), viewHolder.from_img);
                    break;
                case 3:
                    viewHolder.from_img.setVisibility(View.GONE);
                    viewHolder.from_txt.setVisibility(View.VISIBLE);
                    viewHolder.from_voice_length.setVisibility(View.VISIBLE);
                    // Same bubble width trick as the own side, with the icon on the left.
                    viewHolder.from_txt.setText("   ");
                    viewHolder.from_txt.setCompoundDrawablesWithIntrinsicBounds(activity
                            .getResources().getDrawable(R.drawable.r3), null, null, null);
                    viewHolder.from_voice_length.setText(imRecord.getVoiceLength() + "'");
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Stops any playing clip and frees the shared player, printing any error. After release,
     * playSound can't use the player again.
     */
    public void stop() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the linked message in blue with no underline, and on a tap opens the web view activity
     * with the message text as its url extra.
     */
    class MyClickableSpan extends ClickableSpan {

        private Context context;

        private String url;

        public MyClickableSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The color comes from context, while onClick launches through the outer activity.
            ds.setColor(context.getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, DoctorWebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * One instance is made per inflated bubble. The record comes from the view tag set on each
     * bind, so a reused bubble acts on its current record.
     */
    class IMClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            IMRecord imRecord = (IMRecord) view.getTag();
            if (imRecord != null) {
                if (imRecord.isSendByMe()) {
                    // For own messages a failed send is retried, and a sent one opens its content.
                    switch (Integer.parseInt(imRecord.getMsgType())) {
                        case 1:
                            if (!imRecord.isSendSuccess()) {
                                // Text is retried through IMActivity with the record. Any other
                                // host is cast to OnlineInquiryActivity, which resends just the
                                // message text.
                                if (activity instanceof IMActivity) {
                                    ((IMActivity) activity).attemptToSendTxt(imRecord, 1);
                                } else {
                                    ((OnlineInquiryActivity) activity).sendDataText(imRecord.getMsg());
                                }
                            }
                            break;
                        case 2:
                            // A sent picture opens the viewer over all remote images, starting at
                            // this one. A failed one is resent only when the host is IMActivity,
                            // and other hosts do nothing.
                            if (imRecord.isSendSuccess()) {
                                List<String> list = getImgList();
                                if (!list.isEmpty()) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, AlertActivity.class);
                                    intent.putStringArrayListExtra("urls", (ArrayList<String>) list);
                                    intent.putExtra("start", getImgIndex(list, imRecord.getMsg()));
                                    activity.startActivity(intent);

                                }
                            }
                            else if (activity instanceof IMActivity) {
                                ((IMActivity) activity).attemptToSendImg(imRecord);
                            }
                            break;
                        case 3:
                            if (imRecord.isSendSuccess()) {
                                // The played bubble's own text view carries the icon and the
                                // animation.
                                playSoundWhenNeedDownload(imRecord,
                                        (TextView) view.findViewById(R.id.self_txt));
                            }
                            else if (activity instanceof IMActivity) {
                                ((IMActivity) activity).attemptToSendVoice(imRecord);
                            }
                            else {
                                ((OnlineInquiryActivity) activity).sendDataVoice(imRecord.getMsg() + ".mp3");
                            }
                            break;
                        case 6:
                            // Parsed again from the message, as in getView. Only business type "1"
                            // acts: it opens the order status screen with from set to 3 and the
                            // prescription content id as order_id.
                            ImJsonEntity imJsonEntity = gson.fromJson(imRecord.getMsg(), ImJsonEntity.class);

                            if (imJsonEntity != null) {

                                String messageBusinessType = imJsonEntity.getMessageBusinessType();

                                if (Utils.isEmpty(messageBusinessType)) {
                                }
                                else {
                                    switch (messageBusinessType) {
                                        case "0":
                                            break;
                                        case "1":
                                            Intent intent = new Intent(activity, RxOrderStatusActivity.class);
                                            intent.putExtra("from", 3);
                                            intent.putExtra("order_id", imJsonEntity.getDataBody().getPrescriptionContentId());
                                            activity.startActivity(intent);
                                            break;
                                    }
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
                else {
                    // Incoming pictures open the viewer and incoming voice plays. Other types
                    // ignore taps.
                    switch (Integer.parseInt(imRecord.getMsgType())) {
                        case 2:
                            List<String> list = getImgList();
                            if (!list.isEmpty()) {
                                Intent intent = new Intent();
                                intent.setClass(activity, AlertActivity.class);
                                intent.putStringArrayListExtra("urls", (ArrayList<String>) list);
                                intent.putExtra("start", getImgIndex(list, imRecord.getMsg()));
                                activity.startActivity(intent);
                            }
                            break;
                        case 3:
                            playSoundWhenNeedDownload(imRecord,
                                    (TextView) view.findViewById(R.id.from_txt));
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private List<String> getImgList() {
            List<String> list = new ArrayList<String>();
            for (IMRecord imRecord : imRecordList) {
                if (Integer.parseInt(imRecord.getMsgType()) == 2 && imRecord.getMsg().startsWith("http://")) {
                    list.add(imRecord.getMsg());
                }
            }
            return list;
        }

        /**
         * Returns the first position whose entry equals url, or 0 when none does. For
         * ["a","b","c"] and "b" it returns 1, and for a url missing from the list it returns 0.
         */
        private int getImgIndex(List<String> list, String url) {
            int result = 0;
            for (int i = 0; i < list.size(); i++) {
                String temp = list.get(i);
                if (url.equals(temp)) {
                    result = i;
                    break;
                }
            }

            return result;
        }

        /**
         * When the clip is not stored locally, it is downloaded off the main thread and plays in
         * onPostExecute on the main thread. An empty returned path means the download gave
         * nothing, and nothing plays.
         */
        private void playSoundWhenNeedDownload(final IMRecord imRecord, final TextView animHolder) {

            if (!Utils.isLocalVoiceExists(imRecord.getMsg())) {
                AsyncTask<String, String, String> voicePlayTask = new AsyncTask<String, String, String>() {

                    @Override
                    protected String doInBackground(String... params) {
                        String filePath = Utils.downLoadVoiceFile(params[0]);
                        return filePath;
                    }

                    @Override
                    protected void onPostExecute(String filePath) {
                        super.onPostExecute(filePath);
                        if (!Utils.isEmpty(filePath)) {
                            try {
                                playSound(imRecord, animHolder);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                voicePlayTask.execute(imRecord.getMsg());
            }
            else {
                try {
                    playSound(imRecord, animHolder);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Order matters here. The running clip is stopped, then the player is reset so it accepts
         * a new data source, and then it prepares asynchronously from the local copy of the voice
         * URL.
         */
        private void playSound(final IMRecord imRecord, final TextView animHolder) throws Exception {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // A stopped clip gets no completion callback, so its row is restored here.
                playingCompletion.onCompletion(mediaPlayer);
            }

            mediaPlayer.reset();

            mediaPlayer
                    .setDataSource(Utils.transformVoiceUrlToLocal(imRecord.getMsg()));

            mediaPlayer.prepareAsync();

            // Playback and the side's animation begin only once preparation finishes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (imRecord.isSendByMe()) {
                        animHolder.setCompoundDrawablesWithIntrinsicBounds(null, null, selfAnim,
                                null);
                        selfAnim.start();
                    }
                    else {
                        animHolder.setCompoundDrawablesWithIntrinsicBounds(fromAnim, null, null,
                                null);
                        fromAnim.start();
                    }
                }
            });

            // The listener keeps this row's record and text view, so it can put back the still
            // icon on the right side for own clips and on the left side for incoming ones.
            playingCompletion = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    if (imRecord.isSendByMe()) {
                        selfAnim.stop();
                        animHolder.setCompoundDrawablesWithIntrinsicBounds(null, null, activity
                                .getResources().getDrawable(R.drawable.rr3), null);
                    }
                    else {
                        fromAnim.stop();
                        animHolder.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                                .getDrawable(R.drawable.r3), null, null, null);
                    }
                }
            };
            mediaPlayer.setOnCompletionListener(playingCompletion);
        }

    }

    /**
     * Fields match the ids of the row layout. from_* views are the incoming half, and self_* views
     * are the own-message half, including the prescription panel.
     */
    class ViewHolder {
        TextView send_time;

        RelativeLayout from;
        LinearLayout from_content;
        ImageView from_head;
        TextView from_voice_length;
        TextView from_txt;
        ImageView from_img;

        RelativeLayout self;
        LinearLayout self_rx;
        TextView self_rx_info;
        TextView self_rx_click;

        LinearLayout self_content;
        ImageView self_fail;
        ImageView self_img;
        ProgressBar self_loading;
        TextView self_voice_length;
        TextView self_txt;
    }
}
