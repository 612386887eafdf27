/*
 * Sets a view's height to the bottom of the window's visible frame on every layout change, so the
 * view ends where the keyboard begins. Unlike KeyboardWorkaround there is no threshold: any change
 * in the visible bottom, for example from 1920 to 1100, goes straight into the layout height.
 */
package com.ralvato.cardcar.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SoftKeyboardResizer {

    private View contentView;
    private int previousHeight;
    private ViewGroup.LayoutParams layoutParams;

    private SoftKeyboardResizer(View contentView) {
        this.contentView = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent(getVisibleHeight());
            }
        });
        layoutParams = contentView.getLayoutParams();
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private void resizeContent(int resizedHeight) {
        // previousHeight starts at 0, so the first layout pass always sets the height.
        if (resizedHeight != previousHeight) {
            layoutParams.height = resizedHeight;
            contentView.requestLayout();
            previousHeight = resizedHeight;
        }
    }

    public static void assist(View window) {
        new SoftKeyboardResizer(window);
    }
}
