/*
 * Connects MyInfoActivity to its layout in Butter Knife's generated form. The constructor looks up
 * five required views into the activity's fields and wraps five clickable views in debouncing
 * listeners that all call the activity's onClick. Those clickable views are kept so that unbind
 * can detach them. unbind clears every field and listener and can run only once.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.CircleImageView;

public class MyInfoActivity_ViewBinding implements Unbinder {
  @UiThread
  public MyInfoActivity_ViewBinding(final MyInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view is not of the given type, and
    // the quoted text names the field in that error.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mAvatar'", CircleImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mSex'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mPhone'", TextView.class);
    target.mTvShenhe = Utils.findRequiredViewAsType(source, R.id.tv_shenhe, "field 'mTvShenhe'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_nick, "method 'onClick'");
    rlNickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sex, "method 'onClick'");
    rlSexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_modify_avatar, "method 'onClick'");
    rlModifyAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
    tvExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mSex = null;
    target.mPhone = null;
    target.mTvShenhe = null;

    // The listeners are removed so these views stop holding references back to the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlNickView.setOnClickListener(null);
    rlNickView = null;
    rlSexView.setOnClickListener(null);
    rlSexView = null;
    rlModifyAvatarView.setOnClickListener(null);
    rlModifyAvatarView = null;
    tvExitView.setOnClickListener(null);
    tvExitView = null;
  }

  private MyInfoActivity target;

  /**
   * Kept only so that unbind can remove the listener set on it.
   */
  private View ivBackView;

  private View rlNickView;

  private View rlSexView;

  private View rlModifyAvatarView;

  private View tvExitView;
}
