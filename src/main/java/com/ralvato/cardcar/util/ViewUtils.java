/*
 * Sets text on a TextView, or hides the view when the text is empty, and returns which of the two
 * happened.
 */
package com.ralvato.cardcar.util;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    public static void setVisible(View view, boolean visible) {
        // Uses INVISIBLE rather than GONE, so a hidden view keeps its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static <T extends TextView> boolean setTextOrHide(T view, CharSequence value) {
        return setHtmlOrHide(view, value, false);
    }

    public static <T extends TextView> boolean setHtmlOrHide(T view, CharSequence value, boolean isHtml) {
        if (!TextUtils.isEmpty(value)) {
            setVisible(view, true);
            // Whitespace-only text counts as non-empty, so the view is shown with the trimmed,
            // empty text.
            view.setText(isHtml ? Html.fromHtml(value.toString().trim()) : value.toString().trim());
            return true;
        } else {
            setVisible(view, false);
            return false;
        }
    }
}
