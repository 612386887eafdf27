/*
 * Stores app-wide settings through a single lazily created Tray AppPreferences instance bound to
 * the application context. Every getter and setter goes through getPreferences, so the first call
 * of any of them creates the store. Missing strings read as "" and missing booleans as false
 * unless a default is given. The bottom tab list is stored as one JSON string under
 * "bottomIconList".
 */
package com.ralvato.cardcar.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;

import java.util.List;

import net.grandcentrix.tray.AppPreferences;

/**
 * 全局偏好设置缓存
 */

public class PreferenceUtils {
    private static AppPreferences preferences;
    public static String brHomeName = "myBrHomeName";

    /**
     * Returns "" rather than null for a missing key, so callers can test with isEmpty.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static String getStringWithDefault(String key, String value) {
        return getPreferences().getString(key, value);
    }

    /**
     * 获取首页底部tab信息
     */
    public static List<BottomIconBean> getBottomIconList() {
        // When nothing has been saved, this reads "" and Gson returns null for an empty document,
        // so callers must handle a null list.
        String str = getString("bottomIconList");
        Gson gson = new Gson();
        // The anonymous TypeToken captures List<BottomIconBean>, so Gson builds BottomIconBean
        // elements instead of generic maps.
        return gson.fromJson(str, new TypeToken<List<BottomIconBean>>() {
        }.getType());
    }

    public static void saveBottomIconList(List<BottomIconBean> list) {
        Gson gson = new Gson();

        //把list转换为json串
        String str = gson.toJson(list);
        // Uses the same key that getBottomIconList reads, so the two calls round-trip.
        putString("bottomIconList", str);
    }


    // 缺省时返回传入的默认值
    public static boolean getBooleanWithDefault(String key, boolean value) {
        return getPreferences().getBoolean(key, value);
    }

    public static AppPreferences getPreferences() {
        // Created on first use and reused for every later call.
        if (preferences == null) {
            preferences = new AppPreferences(App.getAppContext());
        }
        return preferences;
    }

    public static void putString(String key, String value) {
        getPreferences().put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().put(key, value);
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }
}
