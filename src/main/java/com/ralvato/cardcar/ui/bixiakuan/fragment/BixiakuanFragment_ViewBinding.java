/*
 * Butter Knife binding for the fragment. The constructor assigns mRootView from R.id.root_view in
 * the given view. unbind sets it back to null and may run only once.
 */
package com.ralvato.cardcar.ui.bixiakuan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;

public class BixiakuanFragment_ViewBinding implements Unbinder {
  private BixiakuanFragment target;

  @UiThread
  public BixiakuanFragment_ViewBinding(BixiakuanFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks root_view or it is not a LinearLayout.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BixiakuanFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
  }
}
