/*
 * Shows a short Toast; Toast needs a thread with a Looper, so call it from the main thread.
 */
package com.fentenor.editor.testernew;

import android.content.Context;
import android.widget.Toast;

/**
 * 测试页面的提示.
 */
final class ToastUtil {
    private ToastUtil() {
    }

    static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
