/*
 * In debug mode, remembers the foreground Activity and logs how long it was shown.
 * setCurrentActivity must have been called with an Activity before its pause is logged, and
 * afterPause clears that reference again.
 */
package com.fentenor;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 调试模式: 记住前台页面, 并在日志里打出每个页面的显示时长.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Every onResumed sets this, for any Activity, so the logged time always runs from the latest
     * resume.
     */
    private long resumedAt;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void onResumed(Activity activity) {
        resumedAt = System.currentTimeMillis();
        LogUtil.info("ActivityTracker", "resumed " + activity.getClass().getName());
    }

    public void onPaused(Activity activity) {
        // Identity comparison: pausing any other Activity, or pausing after afterPause has cleared
        // the reference, logs nothing.
        if (current.get() == activity) {
            LogUtil.info("ActivityTracker", "paused " + activity.getClass().getName()
                    + " after " + (System.currentTimeMillis() - resumedAt) + " ms");
        }
    }

    /** 暂停后没有前台页面, 直到下一个页面显示 */
    public void afterPause() {
        current = new WeakReference<>(null);
    }
}
