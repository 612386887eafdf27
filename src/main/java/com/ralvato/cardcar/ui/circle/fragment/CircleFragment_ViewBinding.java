/*
 * Binds the fragment's root_view layout to mRootView when created and clears it again on unbind;
 * ButterKnife's lookup throws if the view is missing or is not a LinearLayout.
 */
package com.ralvato.cardcar.ui.circle.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;

public class CircleFragment_ViewBinding implements Unbinder {
  private CircleFragment target;

  @UiThread
  public CircleFragment_ViewBinding(CircleFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
  }
}
