/*
 * Reads the screen size from a statically held Context and sorts the width into a screenType.
 * setContext must run before any size method, or getSystemService is called on null.
 */
package com.ralroren.babamaidoctor.utils;

import android.content.Context;
import android.view.WindowManager;

/**
 * Screen utility class.
 *
 */
public class ScreenUtils {

    /**
     * Shared by all callers; the Context set last is the one used.
     */
    private static Context context;

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ScreenUtils.context = context;
    }

    public static screenType screenType() {
        // Only exact widths match: 480 gives hd, 720 gives xhd and 1080 gives xxhd. Any other
        // width, such as 1440 or 540, falls back to xhd, and each comparison re-reads the display
        // width.
        if (getScreenWidth() == 480)
            return screenType.hd;
        else if (getScreenWidth() == 720)
            return screenType.xhd;
        else if (getScreenWidth() == 1080)
            return screenType.xxhd;

        return screenType.xhd;
    }
    public enum screenType {
        hd, xhd, xxhd
    }
}
