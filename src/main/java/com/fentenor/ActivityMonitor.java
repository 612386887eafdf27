/*
 * Turns Activity lifecycle calls into automatic page events. onCreated stamps a creation time.
 * onResumed turns that stamp into a $pageview whose value is the load time, then stamps the
 * resume. onStopped turns the resume stamp into a $page_stay.
 */
package com.fentenor;

import android.app.Activity;

import com.fentenor.tracker.AdhocTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 自动采集的页面事件: $pageview (值为首次显示前的加载毫秒数) 和 $page_stay (停留毫秒数).
 */
public final class ActivityMonitor {
    /**
     * Weak keys let an entry go away once its Activity is collected, even if onResumed or
     * onStopped never runs for it.
     */
    private static final Map<Activity, Long> createdAt = new WeakHashMap<>();
    private static final Map<Activity, Long> resumedAt = new WeakHashMap<>();

    private ActivityMonitor() {
    }

    public static void onCreated(Activity activity) {
        createdAt.put(activity, System.currentTimeMillis());
    }

    public static void onResumed(Activity activity) {
        long now = System.currentTimeMillis();
        // remove, not get, so only the first resume after a create carries a load time; later
        // resumes of the same Activity send $pageview with a null value.
        Long created = createdAt.remove(activity);
        AdhocTracker.trackEventWithParams("$pageview", created == null ? null : now - created, page(activity));
        resumedAt.put(activity, now);
    }

    public static void onStopped(Activity activity) {
        // A stop with no recorded resume sends no $page_stay.
        Long resumed = resumedAt.remove(activity);
        if (resumed != null) {
            AdhocTracker.trackEventWithParams("$page_stay", System.currentTimeMillis() - resumed, page(activity));
        }
    }

    private static HashMap<String, String> page(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", activity.getClass().getName());
        return params;
    }
}
