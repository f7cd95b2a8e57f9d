package com.ralroren.ralroren.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Which screens show their guide picture: a screen's class name mapped to "true". BaseActivity and
 * the other bases look their class up in onResume; no screen of this version has a guide.
 */
public class GuideUtils {

    private static final Map<String, String> map = new HashMap<String, String>();

    public static Map<String, String> getMap() {
        return map;
    }
}
