/*
 * Bottom input dialog for writing a reply with up to three local pictures, all kept in one
 * ReplyEntity draft that displayByCache binds. The typed text is copied into the draft on every
 * close or submit and handed to inputListener, so the caller keeps the draft between showings. The
 * picture button opens SelectPictureActivity through the host Activity, and onPicsChanged merges
 * new paths into the draft and rebuilds the thumbnails. Tapping a thumbnail opens a viewer that
 * can report a deletion through a local broadcast, which mOnitemDelete applies to the draft and
 * the layout. The receiver is registered in the constructor and unregistered in onDestory, so each
 * dialog needs that call once it is finished with.
 */
package com.ralroren.babamaidoctor.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.BlurDialog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ReplyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复输入弹出框
 *
 */
public class AskAnswerInputDialog extends BlurDialog implements View.OnClickListener {
    private Activity mContext;
    private View contentView;
    private View bg;
    private LinearLayout add_imglayout;
    private Button cancel;
    private Button complete;
    private inputListener inputListener;
    private EditText input_edt;
    private ImageView add_img;
    /**
     * Every bitmap decoded by setPics is appended here, so bitmapRecycle can free them before the
     * thumbnails are rebuilt.
     */
    public List<Bitmap> bitmapList = new ArrayList<Bitmap>();//回收图片
    /**
     * Action shared with the picture viewer: it is passed in the viewer intent, and it is the only
     * action mOnitemDelete is registered for.
     */
    private static final String ITEMDELACTION = "com.ralroren.askanswerreply.itemdelete";
    /**
     * Draft being edited, set by displayByCache and read by the click, picture and broadcast
     * handlers, so those expect it to be set to a non-null entity first.
     */
    private ReplyEntity cache;
    /**
     * Obtained from the application instance; the same manager both registers and unregisters
     * mOnitemDelete.
     */
    private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());

    public AskAnswerInputDialog(Activity context, inputListener inputListener) {
        super(context);
        this.mContext = context;
        this.inputListener = inputListener;
        // The view tree must be inflated before findView and initView, which look up and wire its
        // children.
        contentView = View.inflate(context, R.layout.ask_answer_input, null);
        findView();
        initView();
        setContentView(contentView);
        //注册图片删除广播
        registerReceiver();
    }

    private void findView() {
        bg = contentView.findViewById(R.id.bg);
        add_imglayout = (LinearLayout) contentView.findViewById(R.id.add_imglayout);
        cancel = (Button) contentView.findViewById(R.id.cancel);
        complete = (Button) contentView.findViewById(R.id.complete);
        input_edt = (EditText) contentView.findViewById(R.id.input_edt);
        add_img = (ImageView) contentView.findViewById(R.id.add_img);
    }

    private void initView() {
        bg.setOnClickListener(this);
        cancel.setOnClickListener(this);
        complete.setOnClickListener(this);
        add_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the dimmed background behaves like Cancel: it closes the dialog and returns
            // the current text inside the draft, so nothing typed is lost.
            case R.id.bg:
                if (isShowing()) {
                    dismiss();
                }
                cache.setContent(input_edt.getText().toString());
                inputListener.cancel(cache);
                break;
            case R.id.cancel:
                if (isShowing()) {
                    dismiss();
                }
                cache.setContent(input_edt.getText().toString());
                inputListener.cancel(cache);
                break;
            // Complete does not dismiss; the listener decides whether to close, and blank or
            // whitespace-only text never reaches it.
            case R.id.complete:
                if (paramsValidate()) {
                    cache.setContent(input_edt.getText().toString());
                    inputListener.complete(cache);
                }
                break;
            case R.id.add_img:
                //选择图片
                Intent intent = new Intent();
                intent.setClass(mContext, SelectPictureActivity.class);
                // Request code 1 sends the picked pictures to the host Activity's
                // onActivityResult, not to this dialog.
                mContext.startActivityForResult(intent, 1);
                break;
        }
    }

    public void displayByCache(ReplyEntity cache) {
        this.cache = cache;
        if (cache != null) {
            input_edt.setText(cache.getContent());
            // Puts the cursor after the restored text.
            input_edt.setSelection(input_edt.getText().toString().length());
            // The hint names the person being answered when the draft has a recipient; otherwise a
            // generic prompt is shown.
            if (!Utils.isEmpty(cache.getToName())) {
                input_edt.setHint("回复" + cache.getToName());
            } else {
                input_edt.setHint("输入您的回复");
            }
            setPics(cache.getLocalPics());
        }
    }

    public void setPics(ArrayList<String> selectedPicture) {
        // Rebuilds all thumbnails from scratch; a null list or a missing layout leaves the current
        // ones untouched.
        if (add_imglayout != null && selectedPicture != null) {
            add_imglayout.removeAllViews();
            for (int i = 0; i < selectedPicture.size(); i++) {
                String pic = selectedPicture.get(i);
                ImageView img = new ImageView(mContext);
                // Thumbnails are 38dp squares, each 10dp from its left neighbour.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Utils.dip2px(mContext, 38), Utils.dip2px(mContext, 38));
                params.setMargins(Utils.dip2px(mContext, 10), 0, 0, 0);
                Bitmap mColorBitmap = BitmapUtils.getBitmap(pic, 100);
                img.setImageBitmap(mColorBitmap);
                // The plain tag is the index into the draft's list and serves as the viewer's
                // start position; the tag_url tag keeps the path so a deletion can find the view.
                img.setTag(i);
                img.setTag(R.id.tag_url, pic);
                img.setOnClickListener(mListenerShow);
                bitmapList.add(mColorBitmap);
                add_imglayout.addView(img, params);
            }
        }
    }


    public void onPicsChanged(ArrayList<String> pics) {
        // Appends the new paths, then keeps only the last three: two existing plus two new paths
        // give four, and subList(1, 4) drops the oldest.
        cache.getLocalPics().addAll(pics);
        //最多添加3张图片
        if (cache.getLocalPics().size() > 3) {
            cache.setLocalPics(new ArrayList<String>(cache.getLocalPics().subList(cache.getLocalPics().size() - 3, cache.getLocalPics().size())));
        }
        // Frees the old thumbnails' bitmaps before setPics decodes replacements.
        bitmapRecycle();
        setPics(cache.getLocalPics());
    }

    //回收bitmap，释放图片占内存
    private void bitmapRecycle() {
        for (Bitmap bitmap : bitmapList) {
            // Null entries and bitmaps that are already recycled are skipped.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                ULog.e("AskAnswerDetailsActivity", "bitmap : " + bitmap);
            }
        }
        // Cleared so the next setPics starts a fresh list for the new thumbnails.
        bitmapList.clear();
    }


    //跳转图片详情
    private View.OnClickListener mListenerShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, AlertActivity4Local.class);
            // The start index comes from the thumbnail's integer tag, which the receiver renumbers
            // after a deletion.
            intent.putExtra("start", (Integer) v.getTag());
            intent.putStringArrayListExtra("urls", cache.getLocalPics());
            // The viewer receives the action it should broadcast when it deletes a picture.
            intent.putExtra("action", ITEMDELACTION);
            mContext.startActivity(intent);
        }
    };


    private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            // Removes only the first matching path; the break ends the for-each right after the
            // removal, before its iterator is advanced again.
            for (String item : cache.getLocalPics()) {
                if (item.equals(path)) {
                    cache.getLocalPics().remove(item);
                    break;
                }
            }
            // Drops the thumbnail whose stored path matches the deleted one.
            for (int i = 0; i < add_imglayout.getChildCount(); i++) {
                View view = add_imglayout.getChildAt(i);
                if (view.getTag(R.id.tag_url).toString().equals(path)) {
                    add_imglayout.removeView(view);
                }
            }
            // Remaining thumbnails are renumbered so their index matches the shortened list.
            for (int i = 0; i < add_imglayout.getChildCount(); i++) {
                add_imglayout.getChildAt(i).setTag(i);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ITEMDELACTION);
        lbm.registerReceiver(mOnitemDelete, intentFilter);
    }

    /**
     * Rejects text that is empty after trimming and shows a toast instead.
     */
    private boolean paramsValidate() {
        if (Utils.isEmpty(input_edt.getText().toString().trim())) {
            Toast.makeText(mContext, "回复内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Both callbacks receive the same draft object, with its content already updated from the text
     * field.
     */
    public interface inputListener {
        void complete(ReplyEntity cache);

        void cancel(ReplyEntity cache);
    }

    /**
     * Must be called when the dialog is finished with, since the constructor's registration is
     * undone nowhere else.
     */
    public void onDestory() {
        lbm.unregisterReceiver(mOnitemDelete);
        recycleBitmaps();
    }
}
