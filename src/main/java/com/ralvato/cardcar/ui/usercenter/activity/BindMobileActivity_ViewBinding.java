/*
 * Attaches BindMobileActivity's six view fields from the inflated layout, routes clicks on the
 * get-code and login views to its onClick, and reverses all of this in unbind(). Lookups throw if
 * an id is missing or a view has the wrong type. The two clickable views are also kept here,
 * because unbind() clears the activity's fields before it removes their listeners.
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
import com.ralvato.cardcar.widget.CountDownTextView;

public class BindMobileActivity_ViewBinding implements Unbinder {
  private BindMobileActivity target;

  private View viewGetCode;

  private View viewLogin;

  @UiThread
  public BindMobileActivity_ViewBinding(final BindMobileActivity target, View source) {
    this.target = target;

    View view;
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
    target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'mTvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'mTvGetCode' and method 'onClick'");
    // mTvGetCode must be a CountDownTextView; a plain TextView at this id fails the cast check.
    target.mTvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'mTvGetCode'", CountDownTextView.class);
    viewGetCode = view;
    // Debounced, so a quick double tap requests one code rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClick'");
    target.mTvLogin = Utils.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindMobileActivity target = this.target;
    // Calling unbind() twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMobile = null;
    target.mTvCode = null;
    target.mTvGetCode = null;
    target.mEtMobile = null;
    target.mEtCode = null;
    target.mTvLogin = null;

    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
