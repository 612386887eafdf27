/*
 * Builds a dialog anchored to the bottom from a layout with a content column and a cancel text.
 * Each time show runs it refills the column with one tappable row per added item, and taps go to
 * each item's callback or to the cancel listener. setup must run before setCancelable,
 * setCanceledOnTouchOutside or show, because those use the dialog and content that setup creates.
 */
package com.ralvato.cardcar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvato.cardcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet: a column of items above a cancel button. Set it up, add the items, then show it.
 */
public class ActionSheetDialog {

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView cancel;
    /**
     * Items stay in the order they were added, and a row's index in this list is the value passed
     * to onItemClick.
     */
    private final List<SheetItem> items = new ArrayList<>();
    private View.OnClickListener cancelListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog setup() {
        // Inflated with no parent, so the layout's root size settings are ignored and the window
        // size is set further down instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        content = view.findViewById(R.id.ll_content);
        cancel = view.findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        dialog = new Dialog(context);
        // Must be requested before setContentView, because window features cannot be changed once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity, full width and wrapped height make the sheet sit along the bottom edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, SheetItemCallback callback) {
        items.add(new SheetItem(text, color, callback));
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Listens to the cancel button; the sheet closes first.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void show() {
        // Rows are rebuilt from items on every show, so showing twice does not duplicate them and
        // items added after an earlier show also appear.
        content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            // Keeps this row's index for its click callback.
            final int which = i;
            TextView tv = new TextView(context);
            tv.setText(item.text);
            tv.setTextSize(18);
            tv.setTextColor(item.color.color);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(0xffffffff);
            // Rows are 48dp tall; at density 3.0 that is 144 pixels.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the item callback runs, in the same order as the
                    // cancel button.
                    dialog.dismiss();
                    item.callback.onItemClick(which);
                }
            });
            content.addView(tv);
        }
        dialog.show();
    }

    public enum SheetItemColor {
        /**
         * The int is an ARGB value passed straight to setTextColor for rows that use this color.
         */
        Blue(0xff037bff);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface SheetItemCallback {
        void onItemClick(int which);
    }

    /**
     * An immutable record of one row's label, color and click callback.
     */
    private static class SheetItem {
        final String text;
        final SheetItemColor color;
        final SheetItemCallback callback;

        SheetItem(String text, SheetItemColor color, SheetItemCallback callback) {
            this.text = text;
            this.color = color;
            this.callback = callback;
        }
    }
}
