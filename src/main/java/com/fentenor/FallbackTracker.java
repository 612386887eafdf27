/*
 * Counts started but not yet stopped Activities across the app. When the count drops to zero after
 * start has been called, it queues a flush of cached events on the background runner. register
 * must run before any Activity starts. Otherwise a stop without a counted start pushes the count
 * below zero, and the later move to the background never reaches exactly zero.
 */
package com.fentenor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 未开启自动采集时的兜底: 应用退到后台(没有可见页面)时, 把缓存中未发出的事件再发一次.
 */
public final class FallbackTracker {
    private static volatile boolean started;
    private static int visible;

    private FallbackTracker() {
    }

    public static void register(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                visible++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: two started Activities give 2; stopping one gives 1, and stopping the
                // other gives 0, which triggers the flush once started is true.
                visible--;
                if (visible == 0 && started) {
                    TaskRunner.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            EventTracker.flush();
                        }
                    });
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** 初始化完成后才开始补发 */
    public static void start() {
        started = true;
    }
}
