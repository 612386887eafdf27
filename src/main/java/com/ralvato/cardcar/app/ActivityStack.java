/*
 * Keeps one list of open activities for the whole process, so that every page but one can be
 * finished in a single call; the list is only as accurate as the add and remove calls made to it.
 */
package com.ralvato.cardcar.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的页面栈(BaseActivity创建时加入，销毁时移除)
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭并移除栈中除context以外的全部页面(主页关闭即退出应用)
     */
    public void popActivity(Context context) {
        // Walking from the end lets remove(i) run inside the loop without skipping the entry that
        // slides into slot i; the kept page is matched by identity, not equals.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != context) {
                activities.remove(i);
                // A page that is already finishing is only dropped from the list, so finish() is
                // not called on it a second time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
