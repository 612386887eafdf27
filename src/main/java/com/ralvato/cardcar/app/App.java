/*
 * Starts the app: it stores the instance and a new UserSession for static access, registers
 * ARouter's route tables by reflection and then initialises ARouter, subscribes AccountManager to
 * the default EventBus, and starts the analytics and A/B testing SDKs with keys read from manifest
 * meta-data. The router is set up first so routes exist before anything later in startup or any
 * page asks for them.
 */
package com.ralvato.cardcar.app;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fentenor.init.SdkConfig;
import com.fentenor.tracker.AdhocTracker;
import com.ralvato.cardcar.account.AccountManager;
import com.ralvato.cardcar.config.UserSession;
import com.ralvato.cardcar.util.AppUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

/**
 * 应用入口: 启动路由、账户、统计和A/B测试
 */
public class App extends Application {

    /** ARouter的路由表: 自身的服务和本应用的页面(通常由Gradle插件注册) */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app"
    };

    /**
     * Set in onCreate; getAppContext returns null before that, so static helpers that use it must
     * not run earlier.
     */
    private static App instance;
    private static UserSession userSession;

    public static Context getAppContext() {
        return instance;
    }

    public static UserSession getUserSession() {
        return userSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userSession = new UserSession();
        initRouter();
        // The isRegistered check stops AccountManager from being registered twice, which EventBus
        // treats as an error.
        if (!EventBus.getDefault().isRegistered(AccountManager.getInstance())) {
            EventBus.getDefault().register(AccountManager.getInstance());
        }
        SensorsDataAPI.startWithConfigOptions(this,
                new SAConfigOptions(AppUtils.getMetaData(this, "SENSORS_SERVER_URL")));
        UMConfigure.init(this, AppUtils.getMetaData(this, "UMENG_APPKEY"), UserSession.getUmengChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        // BaseActivity reports each page itself; in the default (AUTO) mode those calls would be ignored.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        AdhocTracker.init(new SdkConfig.Builder()
                .setContext(this)
                .setAppKey(AppUtils.getMetaData(this, "ADHOC_APP_KEY"))
                .setEnableEditor(true)
                .build());
    }

    private void initRouter() {
        try {
            // register is not public, so it is looked up by name and opened with setAccessible so
            // that the listed table class names can be passed to it directly.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                register.invoke(null, table);
            }
        } catch (Exception e) {
            // Any lookup or invoke failure aborts startup instead of carrying on with a partial
            // route table.
            throw new IllegalStateException("route tables", e);
        }
        // Called only after every table has been registered.
        ARouter.init(this);
    }
}
