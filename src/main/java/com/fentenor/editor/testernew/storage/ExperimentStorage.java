/*
 * Reads and writes strings in a private preferences file kept separate from the SDK's own file. A
 * missing key reads as an empty string, so a stored "" can't be told apart from a key that was
 * never set. Callers pass the Context on every call, and the singleton keeps none.
 */
package com.fentenor.editor.testernew.storage;

import android.content.Context;

/**
 * 测试页面的本地存储(当前试验等), 未设置的键读出空串.
 */
public final class ExperimentStorage {
    private static final ExperimentStorage INSTANCE = new ExperimentStorage();

    private ExperimentStorage() {
    }

    public static ExperimentStorage getInstance() {
        return INSTANCE;
    }

    public String get(Context context, String key) {
        return context.getSharedPreferences("adhoc_tester", Context.MODE_PRIVATE).getString(key, "");
    }

    public void set(Context context, String key, String value) {
        context.getSharedPreferences("adhoc_tester", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
