/*
 * Wraps one private preferences file behind a singleton that init builds and getInstance returns.
 * Booleans default to false and strings to null when absent. A null string removes its key, so it
 * reads back as never saved. The login user-info JSON is stored as an ordinary string under a
 * fixed key.
 */
package com.welnonix.android.rcbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储，需在 Application 中最先 init
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "rcbox_preferences";
    private static final String KEY_USER_INFO = "user_info";

    private static SharedPreferencesUtil mInstance;

    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        // Holds the application context, so the long-lived singleton never keeps an activity
        // alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the instance; the new one still reads the same file.
     */
    public static synchronized void init(Context context) {
        mInstance = new SharedPreferencesUtil(context);
    }

    /**
     * init 之前调用返回 null
     */
    public static SharedPreferencesUtil getInstance() {
        return mInstance;
    }

    /**
     * 未保存过时返回 false
     */
    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the new value is readable right away.
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 未保存过时返回 null
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * value 为 null 时删除该项
     */
    public void saveString(String key, String value) {
        if (value == null) {
            // After removal, getString returns null again, as for a key that was never saved.
            mSharedPreferences.edit().remove(key).apply();
        } else {
            mSharedPreferences.edit().putString(key, value).apply();
        }
    }

    /**
     * 登录用户信息的json
     */
    public String getUserInfo() {
        return getString(KEY_USER_INFO);
    }

    /**
     * 保存登录用户信息的json，null 为清除
     */
    public void saveUserInfo(String userInfoJson) {
        saveString(KEY_USER_INFO, userInfoJson);
    }
}
