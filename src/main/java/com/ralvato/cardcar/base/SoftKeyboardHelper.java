/*
 * Detects the soft keyboard opening and closing by watching the visible window height on every
 * global layout of an activity's decor view. The first layout stores a reference height. Later
 * layouts compare against it, report a shrink or growth of more than 200 pixels to the listener
 * and then take the new height as reference. attach creates the helper and sets the listener in
 * one call.
 */
package com.ralvato.cardcar.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardHelper {

    private View rootView;
    /**
     * Holds the visible frame height from the last accepted layout, not a keyboard height; 0 until
     * the first layout is measured.
     */
    int keyboardHeight;
    private OnSoftKeyBoardChangeListener listener;

    public static void attach(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        // The helper object is kept alive only by the layout listener registered on the decor
        // view.
        new SoftKeyboardHelper(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public SoftKeyboardHelper(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = r.height();
                        if (keyboardHeight != 0) {
                            if (keyboardHeight == screenHeight) {
                                return;
                            } else if (keyboardHeight - screenHeight > 200) {
                                // Layouts before the listener is set still update the reference.
                                if (listener != null) {
                                    listener.onKeyboardShown(keyboardHeight - screenHeight);
                                }
                            } else if (screenHeight - keyboardHeight > 200) {
                                if (listener != null) {
                                    listener.onKeyboardHidden(screenHeight - keyboardHeight);
                                }
                            } else {
                                // small changes keep the previous height as reference
                                return;
                            }
                        }
                        keyboardHeight = screenHeight;
                    }
                });

    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }


}
