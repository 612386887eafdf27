/*
 * Fetches the server config and stores its minimum SDK version. start schedules the refresh task
 * with a one-hour fixed delay, and the first run comes an hour after start. A failing run is only
 * logged, so the task doesn't throw, and the scheduled executor keeps running later refreshes.
 */
package com.fentenor;

import com.fentenor.tracker.AdhocTracker;

import org.json.JSONObject;

/**
 * SDK 服务器上的配置(最低 SDK 版本号); start 之后每小时刷新一次.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final long REFRESH_MS = 60 * 60 * 1000L;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            try {
                refresh();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        TaskRunner.getInstance().schedule(refresh, REFRESH_MS);
    }

    void refresh() throws Exception {
        JSONObject config = new JSONObject(SdkUtils.request("GET", "config", null, 15000));
        // optString yields an empty string when the key is absent, and that empty string is stored
        // as the minimum.
        VersionChecker.setMinVersion(AdhocTracker.appContext, config.optString("min_sdk_version"));
    }
}
