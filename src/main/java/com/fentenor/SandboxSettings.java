/*
 * Saves the sandbox flag in the SDK preferences, defaulting to false; ContextManager reads it when
 * it builds the event context.
 */
package com.fentenor;

import android.content.Context;

/**
 * 沙盒模式(测试数据)开关, 随每批事件上报.
 */
public final class SandboxSettings {
    private static final String KEY = "sandbox_mode";

    private SandboxSettings() {
    }

    public static void setSandboxMode(Context context, boolean sandbox) {
        SdkUtils.prefs(context).edit().putBoolean(KEY, sandbox).apply();
    }

    static boolean isSandboxMode(Context context) {
        return SdkUtils.prefs(context).getBoolean(KEY, false);
    }
}
