/*
 * Holds the distribution channel reported with events. A value set in memory wins. Without one,
 * getChannel reads the last saved value, or an empty string if none was ever saved. Only the
 * application context is kept, so the singleton holds no Activity.
 */
package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

/**
 * 渠道标识: 设置过的渠道保存下来, 没有设置时沿用上次保存的.
 */
public final class ChannelManager {
    private static ChannelManager instance;

    private final Context context;
    private String channel;

    private ChannelManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context);
        }
        return instance;
    }

    /** save 为 true 时渠道也写入本地 */
    public void setChannel(String value, boolean save) {
        // Null or empty values are ignored, so an earlier channel can't be cleared through this
        // method.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        channel = value;
        if (save) {
            SdkUtils.prefs(context).edit().putString("channel", value).apply();
        }
    }

    String getChannel() {
        return channel != null ? channel : SdkUtils.prefs(context).getString("channel", "");
    }
}
