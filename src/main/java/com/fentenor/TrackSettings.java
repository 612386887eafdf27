/*
 * Static switches set by the host: the auto-track flag held here, and the logging flag forwarded
 * to LogUtil's debug switch.
 */
package com.fentenor;

/**
 * 自动采集和日志开关.
 */
public final class TrackSettings {
    private static volatile boolean autoTrackEnabled;

    private TrackSettings() {
    }

    public static void setAutoTrackEnabled(boolean enabled) {
        autoTrackEnabled = enabled;
    }

    static boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        LogUtil.setDebug(enabled);
    }
}
