package com.ralvato.cardcar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.ralvato.cardcar.util.PreferenceUtils;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the backend stand-in, the libraries' per-Application state reset per test, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected static BackendServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        // Started before anything touches the app, since the app's screens begin requests as soon
        // as they are created.
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // PreferenceUtils keeps the store of the first Application it saw; each test has its own.
        setStatic(PreferenceUtils.class, "preferences", null);
        // ARouter navigates from the first Application it was given unless a call passes a context.
        setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        // FileProvider keeps the roots it first worked out; each test has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private; without this the get below throws IllegalAccessException.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Overwrites a private static field by reflection; the null target in set works only because
     * the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (its clock in step with real time) until the condition holds (background requests answer meanwhile). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms of looper time plus a 20 ms sleep, about 10 s of wall time,
        // before the test fails with the given description.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper and the background requests run for a while. */
    protected static void settle() throws Exception {
        // 25 rounds give about 500 ms of looper time and about 500 ms of real time, with no
        // condition to stop early.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The sign-in stand-in keeps one id per platform per install: a new install gives a new account. */
    protected static void freshSignIn() throws Exception {
        setStatic(UMShareAPI.class, "instance", null);
    }

    /** Taps the view and runs what the tap posted. */
    protected static void click(View view) {
        // performClick returns false when no click listener is set, so a tap on a view that does
        // nothing fails here.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next screen the app started. */
    protected Intent nextIntent() throws Exception {
        // One-element array because the anonymous Callable can only capture effectively final
        // locals; it carries the intent out of the loop.
        final Intent[] next = new Intent[1];
        waitFor("a started screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each call
                // returns the next one still waiting.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The next screen the app started, which must be of the given class. */
    protected Intent nextIntent(Class<?> type) throws Exception {
        Intent next = nextIntent();
        // An intent with no component (an implicit intent) fails here rather than with a null
        // pointer on the next line.
        assertNotNull(next.getComponent());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next screen the app started, of the given class, created and shown. */
    protected <T extends Activity> T nextScreen(Class<T> type) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }
}
