/*
 * Receives the outcome of BaseActivity.checkPermissions.
 */
package com.ralvato.cardcar.base;

import java.util.List;

public interface PermissionCallback {
    void onPermissionGranted();
    /**
     * The flag is true only when no denied permission has a rationale to show.
     */
    void onPermissionDenied(List<String> deniedPermissions, boolean shouldShowRequestPermissionRationale);
}
