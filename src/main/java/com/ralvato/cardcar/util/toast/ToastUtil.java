/*
 * Shows a short toast using the application context that App sets in onCreate, so no activity is
 * needed.
 */
package com.ralvato.cardcar.util.toast;

import android.widget.Toast;

import com.ralvato.cardcar.app.App;

/**
 * 提示
 */
public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
