/*
 * Resizes an activity's content view when the visible window area shrinks by more than a quarter
 * of the root height, treating that as an on-screen keyboard. assist attaches a global-layout
 * listener to the first child of android.R.id.content. That listener is the only thing holding the
 * instance, and it recomputes the height on every layout pass.
 */
package com.ralvato.cardcar.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardWorkaround {

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;

    private KeyboardWorkaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }


    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // With a root height of 1920 and a visible bottom of 1100, the difference is 820 >
            // 480, so the height becomes 1100. A visible bottom of 1800 gives 120, so the full
            // 1920 is restored. lastVisibleHeight starts at 0, so the first layout always applies.
            if (keyboardHeight > (rootHeight / 4)) {
                layoutParams.height = rootHeight - keyboardHeight;
            } else {
                layoutParams.height = rootHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void assist(Activity activity) {
        new KeyboardWorkaround(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
