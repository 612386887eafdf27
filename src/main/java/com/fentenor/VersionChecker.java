/*
 * Keeps the minimum SDK version in the SDK preferences; ConfigManager.refresh writes it. init runs
 * one refresh on the caller's thread and blocks for up to the request timeout; if it fails, the
 * stored value stays. isVersionAllowed always passes while the stored minimum is empty, because
 * every segment of the minimum then reads as 0.
 */
package com.fentenor;

import android.content.Context;

import com.fentenor.tracker.AdhocTracker;

/**
 * 后台配置的最低 SDK 版本号; 低于它时 SDK 停用.
 */
public final class VersionChecker {
    private static final String KEY = "min_sdk_version";

    private VersionChecker() {
    }

    /** 启动时从服务器取一次配置; 取不到时沿用上次保存的版本号 */
    public static void init() {
        try {
            ConfigManager.getInstance().refresh();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static boolean isVersionAllowed(Context context) {
        return SdkUtils.compareVersion(AdhocTracker.getVersion(), getMinVersion(context)) >= 0;
    }

    static String getMinVersion(Context context) {
        return SdkUtils.prefs(context).getString(KEY, "");
    }

    static void setMinVersion(Context context, String version) {
        SdkUtils.prefs(context).edit().putString(KEY, version).apply();
    }
}
