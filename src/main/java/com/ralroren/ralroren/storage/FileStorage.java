package com.ralroren.ralroren.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.google.gson.Gson;

/**
 * Key-value store of the app's settings and cached objects, kept in the application's
 * SharedPreferences file "file_storage" so values survive a restart. Objects are stored as their
 * Gson JSON under the key, so getValue of an object key gives that JSON. The preferences are
 * looked up on each call, so the store works as soon as RalroRenApplication.onCreate has set its
 * instance.
 */
public class FileStorage {

    private static final String NAME = "file_storage";
    private static FileStorage instance;
    private Gson gson = new Gson();

    private FileStorage() {
    }

    public static synchronized FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return RalroRenApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored string, or null when the key was never saved
     */
    public String getValue(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * Written at once (commit), so the value is on disk even if the process ends right after.
     */
    public void saveValue(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * @return the object parsed from the JSON stored under key, or null when there is none
     */
    public <T> T getObjectValue(String key, Class<T> clazz) {
        String json = getValue(key);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    public void saveObjectValue(String key, Object value) {
        saveValue(key, gson.toJson(value));
    }
}
