/*
 * Binds ExamineActivity's mBbsList to the bbs_list RecyclerView when constructed and fails if that
 * view is missing. unbind clears the field and throws if it is called a second time.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;

public class ExamineActivity_ViewBinding implements Unbinder {
  private ExamineActivity target;

  @UiThread
  public ExamineActivity_ViewBinding(ExamineActivity target, View source) {
    this.target = target;

    target.mBbsList = Utils.findRequiredViewAsType(source, R.id.bbs_list, "field 'mBbsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBbsList = null;
  }
}
