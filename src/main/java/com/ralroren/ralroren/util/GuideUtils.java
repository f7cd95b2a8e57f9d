package com.ralroren.ralroren.util;

import com.ralroren.ralroren.base.RalroRenApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Which screens show their guide picture: assets/guide.properties maps a screen's class name to
 * "true" or "false". A screen with no entry, or no such file, shows no guide.
 */
public class GuideUtils {

    private static Properties map;

    /**
     * Read once, on the first call; the values are Strings.
     */
    public static synchronized Map<Object, Object> getMap() {
        if (map == null) {
            map = new Properties();
            InputStream in = null;
            try {
                in = RalroRenApplication.getInstance().getAssets().open("guide.properties");
                map.load(in);
            } catch (IOException e) {
                ULog.e("GuideUtils", "没有指引图配置: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return map;
    }
}
