package com.ralroren.ralroren.util;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Loads the app's settings (assets/config.properties, e.g. isProductEnv) into FileStorage, where
 * the rest of the app reads them.
 */
public class ConfigUtils {

    /**
     * Every entry of the file is saved under its own name, replacing what was stored before.
     * Called from RalroRenApplication.onCreate before anything reads a setting.
     */
    public static void loadProperties() {
        Properties properties = new Properties();
        Reader reader = null;
        try {
            reader = new InputStreamReader(RalroRenApplication.getInstance().getAssets().open("config.properties"), "UTF-8");
            properties.load(reader);
        } catch (IOException e) {
            ULog.e("ConfigUtils", "读取config.properties失败: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (String name : properties.stringPropertyNames()) {
            FileStorage.getInstance().saveValue(name, properties.getProperty(name));
        }
    }
}
