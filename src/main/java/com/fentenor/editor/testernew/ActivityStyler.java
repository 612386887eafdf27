/*
 * Sets a tester Activity's title to the app name, " - ", then the scanner entry label, both read
 * through ResourceIds string ids.
 */
package com.fentenor.editor.testernew;

import android.app.Activity;

import com.fentenor.resources.ResourceIds;

/**
 * 测试页面的标题: 宿主应用名加上扫码入口的名称.
 */
final class ActivityStyler {
    private ActivityStyler() {
    }

    static void apply(Activity activity) {
        activity.setTitle(activity.getString(ResourceIds.StringIds.app_name)
                + " - " + activity.getString(ResourceIds.StringIds.adhoc_tester_scanner));
    }
}
