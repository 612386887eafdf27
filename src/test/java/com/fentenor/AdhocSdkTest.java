/*
 * Robolectric tests that start the app's SDK setup through app.onCreate and check the results
 * against SdkServer: stored config, launch and custom events, flag fetches with and without a
 * timeout, and the tester and scan screens. resetSdk clears the SDK's static singletons before
 * each test. drain waits for the background executor and the main looper to go quiet, so
 * assertions run only after queued work has finished.
 */
package com.fentenor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.fentenor.editor.ExperimentCallback;
import com.fentenor.editor.ExperimentEditor;
import com.fentenor.editor.testernew.AdhocCaptureActivity;
import com.fentenor.editor.testernew.AdhocDebugActivity;
import com.fentenor.init.SdkConfig;
import com.fentenor.resources.ResourceIds;
import com.fentenor.tracker.AdhocTracker;
import com.fentenor.tracker.ExperimentResult;
import com.fentenor.tracker.ResultCallback;
import com.ralvato.cardcar.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The A/B-testing library: its set-up, its flags, its events and its tester screen, against the SDK stand-in. */
public class AdhocSdkTest extends AppTestCase {

    /**
     * Must equal the key the app passes at start-up, because tests check clientId and each event's
     * client_id against it.
     */
    private static final String KEY = "cardcar-adhoc-key";

    /**
     * Writes a private field by reflection; static fields get a null target, but CacheManager's
     * field belongs to its singleton instance.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(type == CacheManager.class ? CacheManager.getInstance() : null, value);
    }

    /**
     * Waits until the SDK's background threads have nothing due: both are seen waiting at once on a marker task
     * queued behind the due ones, and nothing new is due after them.
     */
    private static void drain() throws Exception {
        Field field = TaskRunner.class.getDeclaredField("executor");
        field.setAccessible(true);
        // The SDK's scheduled executor, taken from the TaskRunner singleton.
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(TaskRunner.getInstance());
        do {
            // Each round blocks every core thread with a marker task. Markers queue behind tasks
            // that are already due, so once all markers are waiting, that earlier work has
            // finished and nothing else is running.
            final CountDownLatch waiting = new CountDownLatch(executor.getCorePoolSize());
            final CountDownLatch release = new CountDownLatch(1);
            for (int i = 0; i < executor.getCorePoolSize(); i++) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        waiting.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so the pool thread still sees it.
                            Thread.currentThread().interrupt();
                        }
                    }
                });
            }
            waitFor("the SDK's background work", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return waiting.getCount() == 0;
                }
            });
            // Frees the threads, then runs whatever the background work posted to the main looper.
            release.countDown();
            ShadowLooper.idleMainLooper();
        } while (hasDueTask(executor));
    }

    private static boolean hasDueTask(ScheduledThreadPoolExecutor executor) {
        for (Runnable task : executor.getQueue()) {
            // Queue entries of a ScheduledThreadPoolExecutor are Delayed; a delay of zero or less
            // means due, while future-dated tasks are left waiting and do not keep drain looping.
            if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                return true;
            }
        }
        return false;
    }

    /** The SDK keeps static state from earlier Applications: each test starts it afresh. */
    @Before
    public void resetSdk() throws Exception {
        // Drains first so that work queued by the previous test does not run against the cleared
        // state.
        drain();
        // Clearing the context and clientId lets init run again; once clientId is set, a second
        // init keeps the first key, as the start-up test shows.
        AdhocTracker.appContext = null;
        AdhocTracker.clientId = null;
        // Re-enables the SDK in case the previous test left it switched off.
        setStatic(AdhocTracker.class, "sdkDisabled", false);
        // Drops the singletons so that no instance built under an earlier Application is reused.
        setStatic(DeviceInfo.class, "instance", null);
        setStatic(ChannelManager.class, "instance", null);
        setStatic(SuperPropertyManager.class, "instance", null);
        setStatic(CacheManager.class, "events", null);
        setStatic(EventTracker.class, "ready", false);
    }

    /** Starts the SDK as the app does. */
    private void start() throws Exception {
        app.onCreate();
        // Waits for the work onCreate queued, such as the launch report and the server config.
        drain();
    }

    private static Map<String, Object> serverEvent(final String name) throws Exception {
        // Only events from this device count; the loop keeps overwriting found, so the last match
        // is returned.
        final String device = AdhocTracker.getDeviceId();
        final AtomicReference<Map<String, Object>> found = new AtomicReference<>();
        waitFor("event " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, Object> e : SdkServer.events()) {
                    if (name.equals(e.get("event")) && device.equals(e.get("device_id"))) {
                        found.set(e);
                    }
                }
                return found.get() != null;
            }
        });
        return found.get();
    }

    private static ExperimentResult fetch(int timeout) throws Exception {
        final AtomicReference<ExperimentResult> result = new AtomicReference<>();
        // fetchWithTimeout must accept the request by returning true before the test waits for its
        // callback; the timeout is passed through unchanged.
        assertTrue(AdhocTracker.fetchWithTimeout(timeout, new ResultCallback() {
            @Override
            public void onResult(ExperimentResult r) {
                result.set(r);
            }
        }));
        waitFor("the flags", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    /**
     * Prefs are cleared so that no minimum version is stored. appContext and clientId are checked
     * before any drain, so init sets them synchronously. Numbers come back as Double, so the
     * launch value compares to 1.0. A second init with another key leaves clientId at KEY.
     */
    @Test
    public void appStartsSdkWithLaunchReportAndServerConfig() throws Exception {
        SdkUtils.prefs(app).edit().clear().commit();
        app.onCreate();
        assertSame(app, AdhocTracker.appContext);
        assertEquals(KEY, AdhocTracker.clientId);
        drain();
        assertEquals("4.0.0", SdkUtils.prefs(app).getString("min_sdk_version", ""));
        Map<String, Object> launch = serverEvent("$launch");
        assertEquals(1.0, launch.get("value"));
        assertEquals(KEY, launch.get("client_id"));
        Map<?, ?> context = (Map<?, ?>) launch.get("context");
        assertEquals("com.ralvato.cardcar", context.get("package"));
        assertEquals("5.0.2", context.get("sdk_version"));
        assertEquals(false, context.get("sandbox"));

        AdhocTracker.init(new SdkConfig.Builder().setContext(app).setAppKey("another-key").build());
        assertEquals(KEY, AdhocTracker.clientId);
    }

    @Test
    public void configRefusesMissingContextOrKey() {
        // A missing context, a missing key and a key of only spaces are all refused.
        SdkConfig.Builder[] bad = {
                new SdkConfig.Builder().setAppKey(KEY),
                new SdkConfig.Builder().setContext(app),
                new SdkConfig.Builder().setContext(app).setAppKey("   "),
        };
        for (SdkConfig.Builder builder : bad) {
            try {
                builder.build();
                fail("built without a context or key");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        try {
            AdhocTracker.init(null);
            fail("init without a config");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void sdkOlderThanServerMinimumStaysOff() throws Exception {
        // A stored minimum of 9.0.0 is above the 5.0.2 the SDK reports, so tracking and fetching
        // are refused, the device id is empty, and the stored value is not replaced by the
        // server's 4.0.0.
        SdkUtils.prefs(app).edit().putString("min_sdk_version", "9.0.0").commit();
        start();
        assertFalse(AdhocTracker.trackEvent("blocked", 1));
        assertFalse(AdhocTracker.fetch(null));
        assertEquals("", AdhocTracker.getDeviceId());
        assertEquals("9.0.0", SdkUtils.prefs(app).getString("min_sdk_version", ""));
    }

    @Test
    public void fetchAnswersFlagsOfJoinedExperimentElseNull() throws Exception {
        start();
        final AtomicReference<String> joined = new AtomicReference<>();
        // Success and failure both land in joined, so a failed join shows its reason as the
        // assertion message.
        ExperimentEditor.joinExperiment("adhoc-23462-loan", new ExperimentCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json) {
                joined.set(json);
            }

            @Override
            public void onFailure(String reason) {
                joined.set(reason);
            }
        });
        drain();
        assertTrue(joined.get(), joined.get().contains("exp-23462-loan"));

        // A 30000 timeout leaves ample time for the joined experiment's flags to arrive.
        ExperimentResult ok = fetch(30000);
        assertEquals("EXPERIMENT_OK", ok.getExperimentId());
        assertEquals("{\"loan_title\":\"极速到账\",\"max_items\":5}", ok.toString());

        // The stand-in cannot answer while its experiment table is held: the timeout gives the null experiment.
        Field table = SdkServer.class.getDeclaredField("JOINED");
        table.setAccessible(true);
        ExperimentResult late;
        // fetch waits for its callback while the lock is still held, so the result can only come
        // from the timeout path.
        synchronized (table.get(null)) {
            late = fetch(300);
        }
        assertEquals("EXPERIMENT_NULL", late.getExperimentId());
        assertEquals("{}", late.toString());
    }

    @Test
    public void trackedEventsReachServerUnderStableDeviceId() throws Exception {
        start();
        // Captured before the events so that the id can be compared after DeviceInfo is dropped.
        String device = AdhocTracker.getDeviceId();
        assertTrue(AdhocTracker.trackEvent("buy", 3));
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "wx");
        assertTrue(AdhocTracker.trackEventWithParams("share", 1.5, params));
        // Values arrive as Double, so the int 3 reads back as 3.0.
        assertEquals(3.0, serverEvent("buy").get("value"));
        Map<String, Object> share = serverEvent("share");
        assertEquals(1.5, share.get("value"));
        assertEquals("wx", ((Map<?, ?>) share.get("params")).get("channel"));
        assertEquals(KEY, share.get("client_id"));

        // Getting the same id after the singleton is dropped shows that the id is kept outside
        // that object.
        setStatic(DeviceInfo.class, "instance", null);
        assertEquals(device, AdhocTracker.getDeviceId());
    }

    @Test
    public void testerScreenJoinsFromScanFetchesAndLeaves() throws Exception {
        start();
        // The version label and the empty status are read right after setup; the new-version
        // notice appears later, so the test waits for it.
        final AdhocDebugActivity screen = Robolectric.buildActivity(AdhocDebugActivity.class).setup().get();
        assertEquals("SDK版本号：5.0.2", text(screen, ResourceIds.ViewIds.tv_adhoc_sdk_version_name));
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_no_experiments), text(screen, ResourceIds.ViewIds.tv_status));
        waitFor("the new-version notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(ResourceIds.ViewIds.tv_adhoc_sdk_new_version).getVisibility() == View.VISIBLE;
            }
        });

        // Scanning first asks for the camera permission with request code 1; granting it starts
        // the capture screen for a result, also with code 1.
        screen.findViewById(ResourceIds.ViewIds.btn_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        AdhocCaptureActivity camera = Robolectric.buildActivity(AdhocCaptureActivity.class, scan.intent).setup().get();
        // A decoded code finishes the capture screen, and its result is handed back to the tester
        // screen, which then joins and fetches; the tester screen finishes once the flags arrive.
        camera.onDecoded("adhoc-23462-home");
        assertTrue(camera.isFinishing());
        Intent decoded = shadowOf(camera).getResultIntent();
        shadowOf(screen).receiveResult(scan.intent, shadowOf(camera).getResultCode(), decoded);
        waitFor("the flags after joining", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_common_success), ShadowToast.getTextOfLatestToast());
        // The status tip is the string resource formatted with the experiment's name.
        String tip = String.format(app.getString(ResourceIds.StringIds.adhoc_enter_experiment_tip), "首页按钮颜色");
        assertEquals(tip, text(screen, ResourceIds.ViewIds.tv_status));

        // A fresh tester screen shows the same status, so the joined experiment outlives the first
        // screen.
        final AdhocDebugActivity again = Robolectric.buildActivity(AdhocDebugActivity.class).setup().get();
        assertEquals(tip, text(again, ResourceIds.ViewIds.tv_status));
        final View quit = again.findViewById(ResourceIds.ViewIds.btn_quit_experiment);
        // Leaving completes later, and the quit button is hidden once it does.
        quit.performClick();
        waitFor("leaving the experiment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quit.getVisibility() == View.GONE;
            }
        });
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_exit_experiment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_no_experiments), text(again, ResourceIds.ViewIds.tv_status));

        TextView editor = again.findViewById(ResourceIds.ViewIds.btn_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_tester_editor_in), editor.getText().toString());
        // Idling the main looper lets the click's work run; the editor then reports itself
        // enabled, the button text flips, and the screen closes.
        editor.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ExperimentEditor.isEditorEnabled());
        assertEquals(app.getString(ResourceIds.StringIds.adhoc_tester_editor_out), editor.getText().toString());
        assertTrue(again.isFinishing());
    }
}
