package com.ralvato.cardcar.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralvato.cardcar.app.App;

/**
 * 版本(包信息)和渠道(清单meta-data)
 */
public class AppUtils2 {

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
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
