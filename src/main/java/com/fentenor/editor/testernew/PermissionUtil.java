/*
 * Thin wrappers over the support-library permission calls. hasPermission is true only for
 * PERMISSION_GRANTED. requestPermission asks for a single permission, and the answer arrives in
 * the Activity's onRequestPermissionsResult with the same request code.
 */
package com.fentenor.editor.testernew;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查和申请.
 */
final class PermissionUtil {
    private PermissionUtil() {
    }

    static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
