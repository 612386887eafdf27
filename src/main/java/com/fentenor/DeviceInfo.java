/*
 * Gives the device a stable id: a random UUID generated once, saved in the SDK preferences and
 * read back on later starts. The singleton is created under the class lock, so concurrent first
 * calls in one process share one id.
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备ID: 第一次使用时生成, 之后每次启动都读回同一个.
 */
public final class DeviceInfo {
    private static DeviceInfo instance;

    private final String deviceId;

    private DeviceInfo(Context context) {
        SharedPreferences prefs = SdkUtils.prefs(context);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    public static synchronized DeviceInfo get(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
