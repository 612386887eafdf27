/*
 * Logs for the tester pages under one tag: debug goes through LogUtil and appears only in debug
 * mode, while error and exception always write.
 */
package com.fentenor.editor.testernew;

import android.util.Log;

import com.fentenor.LogUtil;

/**
 * 测试页面的日志; debug 只在 SDK 调试模式下输出.
 */
final class DebugLog {
    private static final String TAG = "AdhocTester";

    private DebugLog() {
    }

    static void debug(String msg) {
        LogUtil.info(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }

    static void exception(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
