/*
 * Wraps android.util.Log with a volatile debug switch: info is dropped unless debug is on, while
 * error always writes. TrackSettings.setLoggingEnabled sets the switch.
 */
package com.fentenor;

import android.util.Log;

/**
 * SDK 日志: info 只在调试模式下输出, error 总是输出.
 */
public final class LogUtil {
    private static volatile boolean debug;

    private LogUtil() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
