/*
 * Looks up MainActivity's tab group and tab strip in the given root view and stores them in the
 * activity's fields. unbind nulls them again and clears the stored target, which also guards
 * against a second unbind.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.tab.FragmentHostTabGroup;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Both lookups are required: a missing or mistyped view fails while the binding is built,
        // and the quoted text names the field in that error.
        target.mTabGroup = Utils.findRequiredViewAsType(source, R.id.main_tab_group, "field 'mTabGroup'", FragmentHostTabGroup.class);

        // The strip uses the framework id android.R.id.tabs, not an app id.
        target.tabLy = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'tabLy'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTabGroup = null;
        target.tabLy = null;
    }
}
