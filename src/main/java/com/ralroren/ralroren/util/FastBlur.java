package com.ralroren.ralroren.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in linear time. Each pixel becomes the average of the pixels up to radius away
 * along its row and then its column, weighted down linearly with distance (a tent filter, built
 * from two running box sums of radius + 1 pixels). Alpha is kept as it was.
 */
public class FastBlur {

    /**
     * @param sentBitmap        the picture to blur
     * @param radius            how far, in pixels, each pixel reaches; below 1 nothing is blurred
     * @param canReuseInBitmap  true blurs sentBitmap itself (it must be mutable), false a copy
     * @return the blurred bitmap
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int max = Math.max(w, h);
        int[][] sums = new int[3][max];
        for (int y = 0; y < h; y++) {
            blurLine(pix, y * w, 1, w, radius, sums);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pix, x, w, h, radius, sums);
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs the len pixels at pix[start], pix[start + step], ... in place. The first pass sums
     * each pixel with the radius pixels after it; the second sums each of those sums with the
     * radius sums before it, which weights pixel i + k by radius + 1 - |k|. Past either end the
     * edge value repeats.
     */
    private static void blurLine(int[] pix, int start, int step, int len, int radius, int[][] sums) {
        int[] sr = sums[0];
        int[] sg = sums[1];
        int[] sb = sums[2];
        int last = len - 1;

        int r = 0, g = 0, b = 0;
        for (int k = 0; k <= radius; k++) {
            int p = pix[start + Math.min(k, last) * step];
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            sr[i] = r;
            sg[i] = g;
            sb[i] = b;
            int out = pix[start + i * step];
            int in = pix[start + Math.min(i + radius + 1, last) * step];
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }

        int div = (radius + 1) * (radius + 1);
        r = (radius + 1) * sr[0];
        g = (radius + 1) * sg[0];
        b = (radius + 1) * sb[0];
        for (int i = 0; i < len; i++) {
            int index = start + i * step;
            pix[index] = (pix[index] & 0xff000000) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
            if (i < last) {
                int old = Math.max(i - radius, 0);
                r += sr[i + 1] - sr[old];
                g += sg[i + 1] - sg[old];
                b += sb[i + 1] - sb[old];
            }
        }
    }
}
