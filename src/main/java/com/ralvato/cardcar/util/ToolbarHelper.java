/*
 * Finds a layout's toolbar and its text views, installs the toolbar as the activity's support
 * action bar with the built-in title hidden, and offers showClose to display a close label.
 */
package com.ralvato.cardcar.util;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.DrawableCenterTextView;

public class ToolbarHelper {

    private DrawableCenterTextView leftText;
    private DrawableCenterTextView closeText;
    private TextView titleText;
    private DrawableCenterTextView rightText;
    private View backLayout;
    private View backText;
    private Toolbar toolbar;
    private AppCompatActivity activity;

    public ToolbarHelper(AppCompatActivity activity, View view) {
        toolbar = view.findViewById(R.id.toolbar);
        // With no toolbar, every other field stays null. showClose may therefore only be used when
        // the layout contains R.id.toolbar.
        if (toolbar == null) {
            return;
        }
        leftText = view.findViewById(R.id.tv_left);
        closeText = view.findViewById(R.id.tv_close);
        titleText = view.findViewById(R.id.tv_title);
        rightText = view.findViewById(R.id.tv_right);
        backLayout = view.findViewById(R.id.fl_back);
        backText = view.findViewById(R.id.tv_back);
        this.activity = activity;
        this.activity.setSupportActionBar(toolbar);
        this.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Shows the close label with its fixed text and grey color. A null listener makes a tap finish
     * the activity.
     */
    public void showClose(View.OnClickListener listener) {
        closeText.setVisibility(View.VISIBLE);
        closeText.setText(activity.getResources().getString(R.string.text_close));
        closeText.setTextColor(activity.getResources().getColor(R.color.color_9B9B9B));
        if (listener != null) {
            closeText.setOnClickListener(listener);
        } else {
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }


}
