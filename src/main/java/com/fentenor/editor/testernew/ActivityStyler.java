package com.fentenor.editor.testernew;

import android.app.Activity;

import com.fentenor.resources.Resources2;

/**
 * 测试页面的标题: 宿主应用名加上扫码入口的名称.
 */
final class ActivityStyler {
    private ActivityStyler() {
    }

    static void apply(Activity activity) {
        activity.setTitle(activity.getString(Resources2.StringIds.app_name)
                + " - " + activity.getString(Resources2.StringIds.adhoc_tester_scanner));
    }
}
