/*
 * Minimal contract that lets a screen check and close whichever dialog it holds.
 */
package com.ralvato.cardcar.widget.dialog;

/**
 * A dialog the screen can ask about and close.
 */
public interface DialogController {

    boolean isShowing();

    void dismiss();
}
