/*
 * Displays images into ImageViews through the Universal Image Loader singleton, with placeholder
 * images, cache flags, an optional displayer and an optional listener. The short LoadImage
 * overloads fill in defaults (both caches on, no displayer, no listener) and hand off to the two
 * nine-argument forms. Those forms take their options from customDisplayImageOptions and then call
 * displayImage, with the listener or without it. Each customDisplayImageOptions variant builds
 * DisplayImageOptions the same way, and the shorter ones reuse one image for both the loading and
 * empty-URI states. An AnimateFirstDisplayListener passed as the listener fades each URI in the
 * first time it loads.
 */
package com.ralroren.ralroren.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * imageload 工具方法
 *
 */
public class ImageLoaderUtils {

    /**
     * Full resource-id form: the three ints are drawable ids for the loading, empty-URI and
     * failure states. The options handed to the loader are the ones customDisplayImageOptions
     * returns for the same arguments, so option defaults are set in that method.
     */
    public static void LoadImage(String uri, ImageView image,
                          int imageOnLoading, int imageForEmptyUri, int imageOnFail,
                          boolean cacheInMemory, boolean cacheOnDisk, BitmapDisplayer displayer,
                          ImageLoadingListener imageLoadingListener) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnLoading(imageOnLoading);
        builder.showImageForEmptyUri(imageForEmptyUri);
        builder.showImageOnFail(imageOnFail);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer != null) {
            builder.displayer(displayer);
        }

        // Overload resolution picks the int variant here because all three placeholder arguments
        // are ints.
        DisplayImageOptions options = customDisplayImageOptions(imageOnLoading, imageForEmptyUri,
                imageOnFail, cacheInMemory, cacheOnDisk, displayer);

        // display image
        if (imageLoadingListener != null) { // display image with listener
            // The listener variant runs only when a listener was given; a null listener goes to
            // the three-argument displayImage.
            ImageLoader.getInstance().displayImage(uri, image, options,
                    imageLoadingListener);
        } else { // display image
            ImageLoader.getInstance().displayImage(uri, image, options);
        }

    }

    /**
     * Drawable counterpart of the form above; the customDisplayImageOptions call below resolves to
     * the Drawable overload because the placeholders are Drawables.
     */
    public static void LoadImage(String uri, ImageView image,
                          Drawable imageOnLoading, Drawable imageForEmptyUri, Drawable imageOnFail,
                          boolean cacheInMemory, boolean cacheOnDisk, BitmapDisplayer displayer,
                          ImageLoadingListener imageLoadingListener) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnLoading(imageOnLoading);
        builder.showImageForEmptyUri(imageForEmptyUri);
        builder.showImageOnFail(imageOnFail);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer != null) {
            builder.displayer(displayer);
        }

        DisplayImageOptions options = customDisplayImageOptions(imageOnLoading, imageForEmptyUri,
                imageOnFail, cacheInMemory, cacheOnDisk, displayer);

        // display image
        if (imageLoadingListener != null) { // display image with listener
            ImageLoader.getInstance().displayImage(uri, image, options,
                    imageLoadingListener);
        } else { // display image
            ImageLoader.getInstance().displayImage(uri, image, options);
        }

    }

    /**
     * Both caches are forced on, and the caller chooses the displayer and the listener.
     */
    public static void LoadImage(String uri, ImageView image,
                          int imageOnLoading, int imageForEmptyUri, int imageOnFail,
                          BitmapDisplayer displayer, ImageLoadingListener imageLoadingListener) {

        LoadImage(uri, image, imageOnLoading, imageForEmptyUri, imageOnFail, true, true,
                displayer, imageLoadingListener);
    }

    /**
     * A null displayer is passed, so the library's default displayer stays in the options.
     */
    public static void LoadImage(String uri, ImageView image, int imageOnLoading,
                          int imageForEmptyUri, int imageOnFail, ImageLoadingListener imageLoadingListener) {

        LoadImage(uri, image, imageOnLoading, imageForEmptyUri, imageOnFail, true, true,
                null, imageLoadingListener);
    }

    /**
     * Plainest int form: both caches on, default displayer, no listener.
     */
    public static void LoadImage(String uri, ImageView image, int imageOnLoading,
                          int imageForEmptyUri, int imageOnFail) {

        LoadImage(uri, image, imageOnLoading, imageForEmptyUri, imageOnFail, true, true,
                null, null);
    }

    /**
     * Same as the plain form, but the caller's displayer is applied, for example a
     * FadeInBitmapDisplayer.
     */
    public static void LoadImage(String uri, ImageView image, int imageOnLoading,
                          int imageForEmptyUri, int imageOnFail, BitmapDisplayer displayer) {

        LoadImage(uri, image, imageOnLoading, imageForEmptyUri, imageOnFail, true, true,
                displayer, null);
    }

    /**
     * imageOnFail is passed as both the empty-URI and the failure image, so a null or empty URI
     * shows the failure picture. For example, LoadImage(url, view, a, b) shows a while loading,
     * and b for an empty URI or an error.
     */
    public static void LoadImage(String uri, ImageView image,
                          int imageOnLoading, int imageOnFail) {

        LoadImage(uri, image, imageOnLoading, imageOnFail, imageOnFail, true, true, null, null);
    }


    /**
     * Drawable version of the same two-image mapping.
     */
    public static void LoadImage(String uri, ImageView image,
                          Drawable imageOnLoading, Drawable imageOnFail) {

        LoadImage(uri, image, imageOnLoading, imageOnFail, imageOnFail, true, true, null, null);
    }


    /**
     * For callers that already hold built options; the listener is optional and is dispatched as
     * in the full forms.
     */
    public static void LoadImage(DisplayImageOptions options, String uri, ImageView imageView,
                          ImageLoadingListener imageLoadingListener) {

        if (imageLoadingListener != null) { // display image with listener
            ImageLoader.getInstance().displayImage(uri, imageView, options,
                    imageLoadingListener);
        } else { // display image
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }

    /**
     * Prebuilt options with no listener at all.
     */
    public static void LoadImage(DisplayImageOptions options, String uri, ImageView imageView) {

         ImageLoader.getInstance().displayImage(uri, imageView, options);
    }


    /**
     * 定制DisplayImageOptions
     *
     * @param imageOnLoading
     * @param imageForEmptyUri
     * @param imageOnFail
     * @param cacheInMemory
     * @param cacheOnDisk
     * @param displayer
     * @return
     */
    public static DisplayImageOptions customDisplayImageOptions(int imageOnLoading,
                                                         int imageForEmptyUri, int imageOnFail,
                                                         boolean cacheInMemory, boolean cacheOnDisk, BitmapDisplayer displayer) {
        // A new Builder is made on each call, so each returned options object is independent of
        // earlier calls.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(imageOnLoading);
        builder.showImageForEmptyUri(imageForEmptyUri);
        builder.showImageOnFail(imageOnFail);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        // considerExifParams(true) makes the loader apply EXIF orientation when decoding, so
        // rotated photos display upright; every builder in this class sets it.
        builder.considerExifParams(true);
        // When displayer is null the builder keeps its default displayer instead of being given
        // null.
        if (displayer != null) {
            builder.displayer(displayer);
        }

        DisplayImageOptions options = builder.build();

        return options;
    }

    /**
     * 定制DisplayImageOptions
     *
     * @param imageOnLoading
     * @param imageForEmptyUri
     * @param imageOnFail
     * @param cacheInMemory
     * @param cacheOnDisk
     * @param displayer
     * @return
     */
    public static DisplayImageOptions customDisplayImageOptions(Drawable imageOnLoading,
                                                                Drawable imageForEmptyUri, Drawable imageOnFail,
                                                                boolean cacheInMemory, boolean cacheOnDisk, BitmapDisplayer displayer) {
        // Same build sequence as the int variant, with Drawable placeholders.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(imageOnLoading);
        builder.showImageForEmptyUri(imageForEmptyUri);
        builder.showImageOnFail(imageOnFail);
        builder.cacheInMemory(cacheInMemory);
        builder.cacheOnDisk(cacheOnDisk);
        builder.considerExifParams(true);
        if (displayer != null) {
            builder.displayer(displayer);
        }

        DisplayImageOptions options = builder.build();

        return options;
    }

    /**
     * 定制DisplayImageOptions
     *
     * @param imageOnLoadingAndUriEmpty
     * @param imageOnFail
     * @param displayer
     * @return
     */
    public static DisplayImageOptions customDisplayImageOptions(int imageOnLoadingAndUriEmpty,
                                                         int imageOnFail, BitmapDisplayer displayer) {
        // One resource serves as both the loading and the empty-URI image, and both caches are on;
        // for example (a, b, d) becomes (a, a, b, true, true, d).
        return customDisplayImageOptions(imageOnLoadingAndUriEmpty,
                imageOnLoadingAndUriEmpty, imageOnFail, true, true, displayer);
    }

    /**
     * 定制DisplayImageOptions
     *
     * @param imageOnLoadingAndUriEmpty
     * @param imageOnFail
     * @return
     */
    public static DisplayImageOptions customDisplayImageOptions(int imageOnLoadingAndUriEmpty,
                                                                int imageOnFail) {
        // As above, with the default displayer.
        return customDisplayImageOptions(imageOnLoadingAndUriEmpty,
                imageOnLoadingAndUriEmpty, imageOnFail, true, true, null);
    }

    /**
     * 定制DisplayImageOptions
     *
     * @param imageOnLoadingAndUriEmpty
     * @param imageOnFail
     * @return
     */
    public static DisplayImageOptions customDisplayImageOptions(Drawable imageOnLoadingAndUriEmpty,
                                                                Drawable imageOnFail) {
        // Drawable form of the two-image options, with both caches on and the default displayer.
        return customDisplayImageOptions(imageOnLoadingAndUriEmpty,
                imageOnLoadingAndUriEmpty, imageOnFail, true, true, null);
    }



    /**
     * Fades a bitmap in the first time its URI completes loading. URIs are remembered per listener
     * instance, so one instance shared across views fades each image once, while a new instance
     * starts with an empty history.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Collections.synchronizedList synchronizes each contains or add call. Entries are never
         * removed, so the list grows by one per distinct URI shown.
         */
        private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        /**
         * Returns the live list itself, so a caller that clears it makes every URI fade again on
         * its next load.
         */
        public List<String> getDisplayedImages() {
            return displayedImages;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored, so a load that yields no bitmap does not mark the URI as
            // shown.
            if (loadedImage != null) {
                // The cast requires the listener to be used only with ImageView targets; any other
                // view type throws ClassCastException here.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades over 500 ms and then records the URI, so later completions for the
                    // same URI show without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
