/*
 * Process-wide switch for whether the host allows visual editing; it is volatile, so a value set
 * on one thread is seen on others.
 */
package com.fentenor;

/**
 * 宿主是否允许可视化编辑 (SdkConfig.Builder.setEnableEditor).
 */
public final class EditorConfig {
    private static volatile boolean enabled;

    private EditorConfig() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
