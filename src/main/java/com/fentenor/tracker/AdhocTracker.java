/*
 * Static entry point of a tracking SDK. init checks the config, registers Activity lifecycle
 * callbacks on the calling thread, and then hands the rest of startup to a TaskRunner task, which
 * may set the shared sdkDisabled flag. Every public call (fetch, event tracking, device id) first
 * consults isDisabled, which also requires appContext to be non-null, so until the tracker is
 * usable these calls return false or an empty string. Most failures from collaborators are caught
 * and passed to ErrorLogger instead of propagating.
 */
package com.fentenor.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.fentenor.ActivityMonitor;
import com.fentenor.ActivityTracker;
import com.fentenor.CacheManager;
import com.fentenor.ConfigManager;
import com.fentenor.ContextManager;
import com.fentenor.DeviceInfo;
import com.fentenor.ErrorLogger;
import com.fentenor.EventTracker;
import com.fentenor.ExperimentFetcher;
import com.fentenor.FallbackTracker;
import com.fentenor.LogUtil;
import com.fentenor.SdkUtils;
import com.fentenor.SessionHelper;
import com.fentenor.TaskRunner;
import com.fentenor.VersionChecker;
import com.fentenor.init.SdkConfig;

import java.util.HashMap;

public class AdhocTracker {

    /**
     * Captured once at class load, and isDisabled compares this stored value against API level 9
     * (Gingerbread).
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set to true only by the background init task, when SdkUtils.isVersionBlocked rejects
     * getVersion(). Nothing in this class resets it, so after that isDisabled keeps returning
     * true.
     */
    private static boolean sdkDisabled;

    /**
     * A non-null value marks the tracker as initialised. init returns early when it is set, and
     * isDisabled reports disabled while it is null.
     */
    public static Context appContext = null;

    public static String clientId = null;

    /**
     * This string is passed to SdkUtils.isVersionBlocked during startup, so changing it changes
     * whether this build is allowed to run.
     */
    public static String getVersion() {

        return "5.0.2";
    }

    // 调试模式下的 Activity 生命周期回调
    private static void registerSimpleLifecycle(Context context) {
        // Activity lifecycle callbacks exist only from API 14, so older devices get no debug
        // tracking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    ActivityTracker.getInstance().onPaused(activity);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                // afterPause is outside the try, so it still runs when onPaused throws.
                ActivityTracker.getInstance().afterPause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The current activity is recorded before the guarded call, so it is updated even
                // if onResumed throws.
                ActivityTracker.getInstance().setCurrentActivity(activity);
                try {
                    ActivityTracker.getInstance().onResumed(activity);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * Requires a non-null config, and calls made once appContext is set return immediately. If
     * SdkConfig.init returns false, the method returns before any callbacks are registered or
     * background work is queued. An exception in the try block is only logged, and the background
     * task is still queued.
     */
    public static void init(SdkConfig config) {
        LogUtil.info("AdhocTracker", "init start.");
        if (config == null) {
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }
        if (appContext != null) {
            return;
        }
        try {
            if (!SdkConfig.init(config)) {
                ErrorLogger.log("AdhocSDK 初始化失败（设置clientId不能为空）");
                return;
            }
            // Debug logging stays on if it is already enabled; otherwise it turns on when the
            // "com.tester.debug" flag is present.
            LogUtil.setDebug(LogUtil.isDebug() || SdkUtils.hasFlag(appContext, "com.tester.debug"));
            // Only one of the two tracking paths is registered: full lifecycle tracking when
            // auto-track is on, FallbackTracker otherwise.
            if (SdkUtils.isAutoTrackEnabled()) {
                registerTrackingLifecycle(appContext);
            } else {
                FallbackTracker.register(appContext);
            }
            // These debug callbacks are added on top of whichever tracker was chosen above, so in
            // debug mode two sets of lifecycle callbacks run.
            if (LogUtil.isDebug()) {
                registerSimpleLifecycle(appContext);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        // init returns before the managers below are started, because they start inside this
        // queued task.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The block check runs before isDisabled, so that a blocked version is
                    // remembered in sdkDisabled for every later call.
                    if (SdkUtils.isVersionBlocked(getVersion())) {
                        sdkDisabled = true;
                        return;
                    }
                    if (isDisabled()) {
                        return;
                    }
                    // Startup order is VersionChecker, configuration, cache, context, events, then
                    // FallbackTracker. An exception in any step skips every step after it.
                    VersionChecker.init();
                    ConfigManager.getInstance().start();
                    CacheManager.getInstance().start();
                    ContextManager.getInstance().init(appContext);
                    EventTracker.init();
                    FallbackTracker.start();
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                } finally {
                    // "init end." is logged on every path, including the early returns and caught
                    // failures.
                    LogUtil.info("AdhocTracker", "init end.");
                }
            }
        });
    }

    /**
     * Returns false only when disabled. Otherwise it returns true even if ExperimentFetcher.fetch
     * throws, so true does not mean the fetch succeeded.
     */
    public static boolean fetchWithTimeout(int timeout, ResultCallback callback) {
        if (isDisabled()) {
            return false;
        }
        try {
            // Negative timeouts are clamped, so for example -5 is passed to fetch as 0.
            if (timeout < 0) {
                timeout = 0;
            }
            ExperimentFetcher.fetch(timeout, callback);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return true;
    }

    public static boolean fetch(ResultCallback result) {
        // Uses a fixed timeout of 30000, with the same disabled check and return rules as
        // fetchWithTimeout.
        return fetchWithTimeout(30000, result);
    }

    public static boolean trackEvent(String eventId, Number value) {
        return trackEventWithParams(eventId, value, null);
    }

    /**
     * Returns true only when EventTracker.track completes without throwing; it returns false when
     * disabled or on any exception.
     */
    public static boolean trackEventWithParams(String eventId, Number value, HashMap<String, String> params) {
        try {
            if (isDisabled()) {
                return false;
            }
            EventTracker.track(eventId, value, params);
            return true;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return false;
    }


    /**
     * Returns an empty string both when disabled and when uninitialised. The lock serialises
     * concurrent lookups through DeviceInfo.
     */
    public static synchronized String getDeviceId() {
        if (isDisabled()) {
            return "";
        }
        if (appContext == null) {
            return "";
        }
        return DeviceInfo.get(appContext.getApplicationContext()).getDeviceId();
    }

    /**
     * A single SessionHelper is created here and shared by the pause and resume callbacks of every
     * activity.
     */
    private static void registerTrackingLifecycle(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        final SessionHelper helper = SessionHelper.create(context);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity actv, Bundle bundle) {
                // Each callback wraps its calls so that a tracking failure is logged rather than
                // thrown into the host activity's lifecycle.
                try {
                    ActivityMonitor.onCreated(actv);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity actv) {
                try {
                    SessionHelper.onPause(helper, actv);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onActivityResumed(Activity actv) {
                try {
                    // ActivityMonitor runs first; if it throws, SessionHelper.onResume is skipped
                    // for that resume.
                    ActivityMonitor.onResumed(actv);
                    SessionHelper.onResume(helper, actv);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity actv, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity actv) {
            }

            @Override
            public void onActivityStopped(Activity actv) {
                try {
                    ActivityMonitor.onStopped(actv);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }

    // 未初始化、版本校验失败、系统版本过低或已被停用时返回 true
    private static boolean isDisabled() {
        // An uninitialised tracker counts as disabled, and this path logs nothing.
        if (AdhocTracker.appContext == null) {
            return true;
        }
        // ret starts true and is cleared only when the version check passes and the device is API
        // 9 or above. Every other path logs err and reports disabled.
        boolean ret = true;
        String err = "";
        if (!VersionChecker.isVersionAllowed(appContext)) {
            err = "AdhocSDK版本验证失败,请查看后台配置最低版本号。";
        } else {
            if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
                ret = false;
            } else {
                err = "ADHOC_SDK仅支持 Android SDK API level 9及以上,level 8及以下版本client将不加入试验";
            }
        }
        if (ret) {
            LogUtil.error("AdhocTracker", err);
            return true;
        }
        // Even when every check passes, a version blocked during background init keeps the tracker
        // disabled.
        return sdkDisabled;
    }

}
