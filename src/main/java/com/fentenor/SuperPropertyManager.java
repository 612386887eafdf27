/*
 * Stores super properties set by the host as a JSON string in the SDK preferences. Each set
 * replaces the whole map, and null stores an empty object. getProperties parses a fresh object on
 * each call, defaulting to {}, and ContextManager embeds it in the event context.
 */
package com.fentenor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 超属性: 宿主设置的设备属性, 保存下来并随每批事件上报.
 */
public final class SuperPropertyManager {
    private static SuperPropertyManager instance;

    private final Context context;

    private SuperPropertyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SuperPropertyManager getInstance(Context context) {
        if (instance == null) {
            instance = new SuperPropertyManager(context);
        }
        return instance;
    }

    public void setProperties(HashMap<String, String> properties) {
        JSONObject json = new JSONObject(properties == null ? new HashMap<String, String>() : properties);
        SdkUtils.prefs(context).edit().putString("super_properties", json.toString()).apply();
    }

    JSONObject getProperties() throws JSONException {
        return new JSONObject(SdkUtils.prefs(context).getString("super_properties", "{}"));
    }
}
