/*
 * Receives ExperimentEditor results; onStart runs on the calling thread, and the other two
 * callbacks run on the background thread.
 */
package com.fentenor.editor;

/**
 * ExperimentEditor 请求的回调, 在后台线程调用.
 */
public interface ExperimentCallback {
    void onStart();

    /** @param json 服务器返回的 JSON */
    void onSuccess(String json);

    void onFailure(String reason);
}
