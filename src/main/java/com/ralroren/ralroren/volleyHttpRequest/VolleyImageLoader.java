/*
 * Wraps one Volley ImageLoader, built on the application-wide request queue and a BitmapCaches
 * cache, so callers can load a URL into an ImageView with default and error images.
 */
package com.ralroren.ralroren.volleyHttpRequest;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.BitmapCaches;

/**
 * Volley加载图片
 */
public class VolleyImageLoader {

    /**
     * Every load through this wrapper shares this loader and its cache.
     */
    private ImageLoader imageLoader;

    public VolleyImageLoader(Context context){
        imageLoader = new ImageLoader(RalroRenApplication.getRequestQueue(),
                new BitmapCaches());
    }

    /**
     * 加载网络图片
     * @param view
     * @param defaultImageResId
     * @param errorImageResId
     * @param requestUrl
     */
    public void loadImage(ImageView view, int defaultImageResId, int errorImageResId, String requestUrl) {
        // ImageLoader通过ImageListener来监听图片加载过程中的状态
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
        // The listener shows the default image first, then the fetched bitmap or the error image.
        imageLoader.get(requestUrl, imageListener);
    }

    /**
     * 加载网络图片
     * @param view
     * @param defaultImageResId
     * @param errorImageResId
     * @param requestUrl
     * @param maxWidth
     * @param maxHeight
     */
    public void loadImage(ImageView view, int defaultImageResId, int errorImageResId, String requestUrl, int maxWidth, int maxHeight) {
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
        // Volley scales the decoded bitmap down to fit maxWidth and maxHeight.
        imageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
    }
}
