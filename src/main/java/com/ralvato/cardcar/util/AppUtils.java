/*
 * Static helpers for screen size, unit conversion, version comparison, a user agent string, and
 * package and manifest data. The version and metadata getters read through a PackageManager and
 * return "" or 0 instead of throwing when data is missing. getUserAgent combines these values with
 * stored preferences, the device id and the push client id. Screen size is cached in static fields
 * after the first successful read.
 */
package com.ralvato.cardcar.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.push.PushHelper;

import java.text.SimpleDateFormat;

public class AppUtils {

    private static int screenWidth;
    private static int screenHeight;
    private static ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<SimpleDateFormat>();
    private static String cachedValue = "";

    public static int getScreenWidth(Activity context) {
        // Measures only while the cached width is below 1, so the first call needs an Activity
        // that has a window. The height is cached at the same time.
        if (screenWidth < 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        return screenWidth;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns 1, -1 or 0 when server is newer than, older than or equal to local, comparing
     * dot-separated numeric parts. "1.10" against "1.9" gives 1 because 10 - 9 > 0, and "1.2.0"
     * against "1.2" gives 0 because the extra part is zero. A non-numeric part throws
     * NumberFormatException.
     */
    public static int compareVersion(String server, String local) {
        // 版本字符串相同
        if (server.equals(local)) {
            return 0;
        }
        String[] version1Array = server.split("\\.");
        String[] version2Array = local.split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // 循环判断每位的大小
        while (index < minLen && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // All shared parts are equal here. The longer version wins only if one of its extra parts
        // is above zero.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * 设备名称
     */

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Fixed prefixes, the version name and the SDK level come first, then user id, device id,
     * market id and push client id, each preceded by "-".
     */
    public static String getUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("xulukk");
        builder.append("://").append(getVersionName());
        builder.append(" (Android;android").append(getSdkVersion());
        builder.append(";zh_CN;ID:2");
        builder.append("-").append(PreferenceUtils.getString("uid"));
        builder.append("-").append(DeviceUtils.getDeviceId(App.getAppContext()));
        builder.append("-").append(getMarketId(context));
        builder.append("-").append(PushHelper.getInstance().getClientId());
        builder.append(")");
        return builder.toString();
    }


    /**
     * 获得sdk版本号等同于Build.VERSION.SDK_INT
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // 版本(包信息)和渠道(清单meta-data)

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Empty string when the package info could not be read.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** 友盟渠道 UMENG_CHANNEL */
    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getChannelKey(Context context) {
        return getMetaData(context, "CHANNEL_KEY");
    }

    public static String getChannelName(Context context) {
        return getMetaData(context, "CHANNEL_NAME");
    }

    public static String getMarketId(Context context) {
        return getMetaData(context, "MARKET_ID");
    }

    /**
     * Always looks up this app's own package through App.getAppContext(), whatever context a
     * caller holds. null means the lookup failed.
     */
    private static PackageInfo getPackageInfo() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 数字值(如MARKET_ID)在清单中存为整数，一律转成字符串; 没有时为"" */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
