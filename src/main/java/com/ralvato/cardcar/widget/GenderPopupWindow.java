/*
 * Full-width popup shown along the bottom of an activity's window with two gender items. The
 * caller's listener gets every item click and tells the items apart by the clicked view, while
 * selectGender marks the current value through the items' selected state.
 */
package com.ralvato.cardcar.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvato.cardcar.R;

/**
 * Bottom popup to pick a gender; the item clicks (tv_male / tv_female) go to the given listener.
 */
public class GenderPopupWindow extends PopupWindow {

    private final Activity activity;
    private final View male;
    private final View female;

    public GenderPopupWindow(Activity activity, View.OnClickListener listener) {
        // Inflated without a parent; the last argument makes the popup focusable, so it takes
        // input while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_gender, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        male = getContentView().findViewById(R.id.tv_male);
        female = getContentView().findViewById(R.id.tv_female);
        male.setOnClickListener(listener);
        female.setOnClickListener(listener);
        // An opaque white background together with outside touchability lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }

    /**
     * Marks the current choice: "1" male, "2" female, anything else neither.
     */
    public void selectGender(String gender) {
        male.setSelected("1".equals(gender));
        female.setSelected("2".equals(gender));
    }

    public void show() {
        // Anchored on the decor view, so the activity's window must already be attached when this
        // is called.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
