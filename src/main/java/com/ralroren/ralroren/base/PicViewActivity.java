/*
 * Shows one full-screen, zoomable image whose URL comes from the url intent extra. It is loaded
 * through Universal Image Loader into a PhotoView, with a black placeholder. A text view shows the
 * download percentage and is hidden on completion, failure or cancellation. Back, from either the
 * back button or the system key, finishes the activity with a custom exit animation.
 */
package com.ralroren.ralroren.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PicViewActivity extends BaseActivity<JSONBaseEntity> {

    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private RelativeLayout back;
    private PhotoView photoView;
    private TextView progress;
    /**
     * Opaque black, passed to customDisplayImageOptions as both the loading and the failure image.
     */
    private Drawable defaultImage = new ColorDrawable(0xff000000);

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // setContentView runs before any findViewById so the views exist; the intent is fetched
        // earlier but only read afterwards.
        setContentView(R.layout.activity_pic_view);
        back = (RelativeLayout) findViewById(R.id.back);
        photoView = (PhotoView) findViewById(R.id.pic);
        progress = (TextView) findViewById(R.id.progress);
        back.setOnClickListener(this);
        String url = intent.getStringExtra("url");
        DisplayImageOptions defaultOptions = ImageLoaderUtils.customDisplayImageOptions(defaultImage, defaultImage);
        // The extra is passed through ParamsUtils.getOriginalPicUrl, and the result is the address
        // that gets loaded.
        ImageLoader.getInstance().displayImage(ParamsUtils.getOriginalPicUrl(url), photoView, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progress.setVisibility(View.VISIBLE);
                ULog.e("PicViewActivity", "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(View.INVISIBLE);
                ULog.e("PicViewActivity", "onLoadingFailed");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.INVISIBLE);
                ULog.e("PicViewActivity", "onLoadingComplete");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.setVisibility(View.INVISIBLE);
                ULog.e("PicViewActivity", "onLoadingCancelled");
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percent is current over total times 100, capped at 100. Example: 512 of 2048
                // gives 25, which the #.0 pattern formats as 25.0%. A value under 1, such as 0.5,
                // prints as .5% because # drops the leading zero.
                double result = (current + 0.0f) / total * 100 > 100 ? 100 : (current + 0.0f) / total * 100;
                DecimalFormat df = new DecimalFormat("#.0");
                progress.setText(df.format(result) + "%");
            }
        });
    }

    @Override
    public void pressEvent(int viewId) {
        super.pressEvent(viewId);
        if (viewId == R.id.back) {
            finish();
            // The custom animation is applied right after finish, so it replaces the default
            // transition.
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles any bitmap in the list that has not already been recycled.
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                ULog.e("AlertActivity", "回收了bitmap" + bitmap);
            }
        }
    }
}
