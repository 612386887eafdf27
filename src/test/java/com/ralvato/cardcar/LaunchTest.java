/*
 * Drives SplashActivity under Robolectric and waits until the splash's background work has stored
 * the bottom-tab list in PreferenceUtils. It then checks that review mode stays off and that the
 * app moves on to LoginActivity exactly once. The inherited waitFor and nextScreen read the polled
 * condition and the next started screen. The final three-second idle proves that no delayed route
 * starts a second screen.
 */
package com.ralvato.cardcar;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.ralvato.cardcar.config.ServerConfig;
import com.ralvato.cardcar.ui.main.activity.SplashActivity;
import com.ralvato.cardcar.ui.usercenter.activity.LoginActivity;
import com.ralvato.cardcar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen checks the review status, saves the tab config and moves on. */
public class LaunchTest extends AppTestCase {

    @Test
    public void splashSavesTabsAndRoutesToLogin() throws Exception {
        // Granted before setup so the splash does not stop at a permission request before its own
        // logic runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // a pause before the 2 s check cancels it: the resume's own check routes once
        controller.pause().resume();
        SplashActivity splash = controller.get();
        ImageView image = splash.findViewById(R.id.animation_iv);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        // The tab list is saved by asynchronous network work, so the test polls a condition
        // instead of idling the looper once.
        waitFor("the tab config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getBottomIconList() != null;
            }
        });
        assertFalse(ServerConfig.reviewMode);
        // A key that was never written returns the supplied default of true.
        assertTrue(PreferenceUtils.getBooleanWithDefault("never stored", true));
        nextScreen(LoginActivity.class);
        assertTrue(splash.isFinishing());
        // Running the main looper past the splash's delay leaves the queue empty, so the
        // paused-and-resumed activity routed only once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
