package com.ralroren.ralroren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files at a reduced size for previews.
 */
public class BitmapUtils {

    /**
     * Decodes the file at path, halving its size while its longer side stays at least size
     * pixels, so a large photo is not loaded whole for a small preview.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap getBitmap(String path, float size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
