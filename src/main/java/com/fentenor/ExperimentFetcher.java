/*
 * Loads experiment flags on the background runner and always delivers exactly one result to the
 * callback, on that background thread. A successful response becomes an ExperimentResult marked
 * EXPERIMENT_OK. Any failure, including a timeout, an error status or bad JSON, is logged and
 * replaced by the null experiment.
 */
package com.fentenor;

import com.fentenor.tracker.ExperimentResult;
import com.fentenor.tracker.ResultCallback;

import org.json.JSONObject;

/**
 * 从 SDK 服务器取本客户端的试验变量; 失败或超时时回调空试验.
 */
public final class ExperimentFetcher {
    private ExperimentFetcher() {
    }

    public static void fetch(final int timeout, final ResultCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ExperimentResult result;
                try {
                    JSONObject flags = new JSONObject(SdkUtils.request("GET", "flags", null, timeout));
                    result = new ExperimentResult(flags);
                    result.setExperimentId("EXPERIMENT_OK");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = ExperimentResult.createNullExperiment();
                }
                callback.onResult(result);
            }
        });
    }
}
