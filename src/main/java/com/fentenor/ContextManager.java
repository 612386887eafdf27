/*
 * Builds the client description sent as the context of every event batch: package, app and SDK
 * versions, OS version, model, channel, sandbox flag and super properties. init assembles a fresh
 * object and swaps it in with one volatile write, so readers see either the old object or the
 * complete new one. Until init runs, getContext returns an empty object. Later changes to the
 * channel, sandbox flag or properties appear only after the next init.
 */
package com.fentenor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenor.tracker.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端环境(应用, 系统, 机型, 渠道, 超属性, 沙盒), 随每批事件上报.
 */
public final class ContextManager {
    private static final ContextManager INSTANCE = new ContextManager();

    private volatile JSONObject context = new JSONObject();

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context app) throws JSONException, PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        JSONObject json = new JSONObject();
        json.put("package", app.getPackageName());
        json.put("app_version", info.versionName);
        json.put("sdk_version", AdhocTracker.getVersion());
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        json.put("channel", ChannelManager.getInstance(app).getChannel());
        json.put("sandbox", SandboxSettings.isSandboxMode(app));
        json.put("properties", SuperPropertyManager.getInstance(app).getProperties());
        context = json;
    }

    JSONObject getContext() {
        return context;
    }
}
