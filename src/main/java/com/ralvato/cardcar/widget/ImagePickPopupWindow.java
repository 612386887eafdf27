/*
 * Full-width bottom popup with a camera item and a pick item, both wired to the caller's listener,
 * which tells them apart by the clicked view's id; show places it at the bottom of the activity's
 * window.
 */
package com.ralvato.cardcar.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvato.cardcar.R;

/**
 * Bottom popup to take a picture (tv_camera) or pick one (tv_pick); the clicks go to the given listener.
 */
public class ImagePickPopupWindow extends PopupWindow {

    private final Activity activity;

    public ImagePickPopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_image_pick, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // The item views are not kept, since nothing here changes them after wiring.
        getContentView().findViewById(R.id.tv_camera).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_pick).setOnClickListener(listener);
        // Same white background and outside-touch setup as the gender popup, so a tap outside
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
