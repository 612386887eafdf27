/*
 * Holds one experiment's JSON result together with an experiment id that is set separately.
 * createNullExperiment supplies a placeholder with empty JSON and the id EXPERIMENT_NULL, and
 * toString exposes the JSON text.
 */
package com.fentenor.tracker;

import org.json.JSONObject;

/**
 * 试验结果
 */
public class ExperimentResult {
    /**
     * 结果数据
     */
    private JSONObject json = new JSONObject();

    /**
     * 试验ID
     */
    private String experimentId;

    /**
     * 构造函数
     *
     * @param json 结果数据
     */
    public ExperimentResult(JSONObject json) {
        // The argument replaces the default empty object, so passing null leaves json null, and
        // toString then returns an empty string.
        this.json = json;
    }

    /**
     * 空实验
     * @return null object
     */
    public static ExperimentResult createNullExperiment() {
        // The placeholder's toString gives "{}" rather than an empty string, because its JSON
        // object exists but is empty.
        ExperimentResult nullExperiment = new ExperimentResult(new JSONObject());
        nullExperiment.setExperimentId("EXPERIMENT_NULL");
        return nullExperiment;
    }

    /**
     * 设置实验id
     * @param experimentId 实验id
     */
    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    /**
     * 获取实验id
     * @return 实验id
     */
    public String getExperimentId() {
        return experimentId;
    }

    /**
     * 返回json字符串，json为空时返回空串
     */
    @Override
    public String toString() {
        if (json == null) {
            return "";
        } else {
            return json.toString();
        }
    }
}
