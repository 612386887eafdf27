/*
 * Counts app launches in the SDK preferences and tracks $launch with the new total, so a stored 4
 * becomes 5; tracking errors are only logged.
 */
package com.fentenor;

import android.content.Context;

/**
 * 启动事件: 每次启动记一次, 值为累计启动次数.
 */
public final class LaunchEventReporter {
    private LaunchEventReporter() {
    }

    public static void report(Context context) {
        int count = SdkUtils.prefs(context).getInt("launch_count", 0) + 1;
        SdkUtils.prefs(context).edit().putInt("launch_count", count).apply();
        try {
            EventTracker.track("$launch", count, null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
