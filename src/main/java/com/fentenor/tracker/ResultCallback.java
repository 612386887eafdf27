package com.fentenor.tracker;

/**
 * Passed to AdhocTracker.fetch and fetchWithTimeout.
 */
public interface ResultCallback {
    /**
     * @param result 试验结果
     */
    void onResult(ExperimentResult result);
}
