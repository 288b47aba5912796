/*
 * Reads and writes one private SharedPreferences file through the application context, opened
 * again on every call. Primitive values are stored directly and objects as Gson JSON. The
 * signed-in user is stored as such an object, and being logged in means that entry exists. Writes
 * use apply, so they reach memory at once and disk later.
 */
package com.elnevan.kupi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.bean.UserInfo;
import com.google.gson.Gson;

/**
 * 本地存储（SharedPreferences）：基本类型按原样保存，对象以 json 保存；也保存登录用户
 */
public class Preferences {

    private static final String NAME = "kupi";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_RONG_TOKEN = "user_rong_im_token";

    /**
     * One Gson instance is shared by all calls; Gson can be used from several threads.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        // getSharedPreferences caches the instance per name, so opening it on each call is cheap.
        return KuPiApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 登录用户，未登录为 null
     */
    public static UserInfo getUserInfo() {
        return getObject(KEY_USER_INFO, UserInfo.class);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        putObject(KEY_USER_INFO, userInfo);
    }

    /**
     * 退出登录：清除登录用户与其融云 token
     */
    public static void clearLoginInfo() {
        // Both keys are removed in a single editor, so they go away together.
        prefs().edit().remove(KEY_USER_INFO).remove(KEY_RONG_TOKEN).apply();
    }

    public static boolean isLogin() {
        return getUserInfo() != null;
    }

    /**
     * 登录用户的id，未登录为 "0"
     */
    public static String getUserId() {
        UserInfo userInfo = getUserInfo();
        // "0" stands for no user, so callers such as the event reports always have an id to send.
        return userInfo == null ? "0" : userInfo.getId();
    }

    public static String getRongToken() {
        return getString(KEY_RONG_TOKEN, "");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * 读取以 json 保存的对象，没有时为 null
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = prefs().getString(key, null);
        // Missing or empty entries return null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The stored JSON must match clazz; Gson leaves missing fields at their defaults and
        // ignores unknown ones.
        return gson.fromJson(json, clazz);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 以 json 保存对象
     */
    public static void putObject(String key, Object value) {
        // Saving null stores the JSON text null, which getObject turns back into null.
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
