/*
 * Binds LoginActivity's views by id from a source view and sends clicks on the WeChat, QQ,
 * get-code and login views to its onClick through debouncing listeners. The constructor fills the
 * activity's fields and keeps the four clickable views, and unbind nulls those fields and removes
 * the listeners. unbind works once; a second call throws IllegalStateException.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.CountDownTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Clickable views are held here because unbind must remove their listeners after the activity's
   * fields are nulled.
   */
  private View viewWxLogin;

  private View viewQqLogin;

  private View viewLogin;

  private View viewGetCode;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_wx_login, "field 'mWxLogin' and method 'onClick'");
    target.mWxLogin = Utils.castView(view, R.id.iv_wx_login, "field 'mWxLogin'", ImageView.class);
    viewWxLogin = view;
    // DebouncingOnClickListener ignores clicks until its re-enable runnable runs on the main
    // thread, so a fast double tap gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qq_login, "field 'mQqLogin' and method 'onClick'");
    target.mQqLogin = Utils.castView(view, R.id.iv_qq_login, "field 'mQqLogin'", ImageView.class);
    viewQqLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Text-only views get no listener, so lookup and cast happen in one call.
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
    target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'mTvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'mTvGetCode' and method 'onClick'");
    target.mTvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'mTvGetCode'", CountDownTextView.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClick'");
    target.mTvLogin = Utils.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    viewLogin = view;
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
    LoginActivity target = this.target;
    // target is nulled just below, so a repeated unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWxLogin = null;
    target.mQqLogin = null;
    target.mTvMobile = null;
    target.mTvCode = null;
    target.mTvGetCode = null;
    target.mEtMobile = null;
    target.mEtCode = null;
    target.mTvLogin = null;

    // Removing listeners drops the anonymous classes that hold a reference to the activity.
    viewWxLogin.setOnClickListener(null);
    viewWxLogin = null;
    viewQqLogin.setOnClickListener(null);
    viewQqLogin = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
