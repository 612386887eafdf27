/*
 * Writes SDK errors to the Android error log under one tag instead of throwing them;
 * String.valueOf turns a null exception message into the text "null".
 */
package com.fentenor;

import android.util.Log;

/**
 * SDK 内部错误只记日志, 不抛给宿主应用.
 */
public final class ErrorLogger {
    private static final String TAG = "AdhocSDK";

    private ErrorLogger() {
    }

    public static void log(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
