/*
 * Checks that AdhocFloatWindowManager's touchListener moves a floating view with a drag. The test
 * adds a 100×100 ImageView to a real activity window and routes the view's touches to the
 * listener. It then sends a down at (10,10), a move to (300,400) and an up, and reads the position
 * the manager keeps in posX and posY.
 */
package com.fentenor.editor;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tester's floating view follows a drag and keeps where it was dropped. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void floatingViewFollowsADrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdhocFloatWindowManager manager = new AdhocFloatWindowManager(activity);
        ImageView view = new ImageView(activity);
        activity.getWindowManager().addView(view, new WindowManager.LayoutParams(100, 100,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT));
        view.setOnTouchListener(manager.touchListener);
        // Runs what adding the view to the window posted, so the window is in place before any
        // touch is dispatched.
        ShadowLooper.idleMainLooper();

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move must be consumed: dispatchTouchEvent returns true only if the listener handled
        // it.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
        assertEquals(200, manager.posX);
        assertEquals(300, manager.posY);
    }
}
