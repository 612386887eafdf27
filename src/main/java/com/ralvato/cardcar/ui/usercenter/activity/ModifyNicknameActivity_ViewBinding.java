/*
 * Binds ModifyNicknameActivity's nickname field and save button and sends clicks on save, clear
 * and back to its onClick through debouncing listeners. Clear and back are kept here only for
 * unbinding and are never assigned to activity fields. unbind nulls the two fields, removes all
 * three listeners and throws if called a second time.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;

public class ModifyNicknameActivity_ViewBinding implements Unbinder {
  private ModifyNicknameActivity target;

  private View viewSaveNick;

  private View viewClear;

  private View viewBack;

  @UiThread
  public ModifyNicknameActivity_ViewBinding(final ModifyNicknameActivity target, View source) {
    this.target = target;

    View view;
    target.mNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'mNick'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_save_nick, "field 'mSave' and method 'onClick'");
    target.mSave = Utils.castView(view, R.id.tv_save_nick, "field 'mSave'", TextView.class);
    viewSaveNick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Clear and back need only the listener, so the description names just the method.
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'onClick'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyNicknameActivity target = this.target;
    // target is nulled right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNick = null;
    target.mSave = null;

    viewSaveNick.setOnClickListener(null);
    viewSaveNick = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
