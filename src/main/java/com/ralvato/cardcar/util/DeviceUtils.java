/*
 * Keeps a static root view and reads the phone's device id. getDeviceId returns an empty string
 * when READ_PHONE_STATE is not granted or any exception is thrown. If the telephony service
 * returns null, the result is the text "null", because null is appended to a String.
 */
package com.ralvato.cardcar.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;

public class DeviceUtils {


    public static void setRootView(Context context, View view) {
        rootView = view;
    }

    private static View rootView;

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                deviceId += tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return deviceId;
    }
}
