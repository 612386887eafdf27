/*
 * Runs the tester page's server calls through one send helper: joining by scanned code, leaving,
 * and fetching the latest release. It also keeps the editor switch. send calls onStart on the
 * caller's thread, performs the request on the background runner, then calls exactly one of
 * onSuccess with the raw response or onFailure with the exception message, which may be null. The
 * switch is stored as "1" or as an empty string in the tester storage, and only "1" reads as
 * enabled.
 */
package com.fentenor.editor;

import com.fentenor.EditorConfig;
import com.fentenor.ErrorLogger;
import com.fentenor.SdkUtils;
import com.fentenor.TaskRunner;
import com.fentenor.editor.testernew.storage.ExperimentStorage;
import com.fentenor.tracker.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试页面的服务器操作: 扫码加入试验, 退出试验, 查询最新 SDK 版本; 以及编辑模式开关.
 */
public final class ExperimentEditor {
    private static final int TIMEOUT = 15000;
    private static final String EDITOR_KEY = "editor_enabled";

    private ExperimentEditor() {
    }

    public static void joinExperiment(String code, ExperimentCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            send("POST", "join", body, callback);
        } catch (JSONException e) {
            // A JSON failure here reaches onFailure without onStart having been called.
            callback.onFailure(e.getMessage());
        }
    }

    public static void exitExperiment(ExperimentCallback callback) {
        send("POST", "leave", new JSONObject(), callback);
    }

    public static void fetchLatestRelease(ExperimentCallback callback) {
        send("GET", "release/latest", null, callback);
    }

    /** latest 比 current 新时为 true */
    public static boolean isNewerVersion(String current, String latest) {
        // A leading v or V is dropped from latest only, so "v2.1" against "2.0" is newer. A prefix
        // on current makes its first segment read as 0.
        return SdkUtils.compareVersion(latest.replaceFirst("^[vV]", ""), current) > 0;
    }

    /** 宿主没有开启可视化编辑 */
    public static boolean isEditorUnavailable() {
        return !EditorConfig.isEnabled();
    }

    public static boolean isEditorEnabled() {
        return "1".equals(ExperimentStorage.getInstance().get(AdhocTracker.appContext, EDITOR_KEY));
    }

    public static void setEditorEnabled(boolean enabled) {
        ExperimentStorage.getInstance().set(AdhocTracker.appContext, EDITOR_KEY, enabled ? "1" : "");
    }

    private static void send(final String method, final String path, final JSONObject body, final ExperimentCallback callback) {
        callback.onStart();
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = SdkUtils.request(method, path, body, TIMEOUT);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    callback.onFailure(e.getMessage());
                    return;
                }
                callback.onSuccess(answer);
            }
        });
    }
}
