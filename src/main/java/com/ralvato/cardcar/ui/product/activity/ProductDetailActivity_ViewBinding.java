/*
 * Connects ProductDetailActivity's view fields and click handling to an inflated layout, and later
 * undoes it. The constructor looks up each required view in source by id and casts it into the
 * matching field of target. Six clickable views get a debouncing listener that forwards to
 * target.onClick, so that one method has to tell the views apart by id. The clickable views are
 * also kept in this object's own fields, because unbind() nulls the activity's fields before it
 * removes the listeners. unbind() works once; a second call throws.
 */
package com.ralvato.cardcar.ui.product.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.CircleImageView;

public class ProductDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which uses that null to detect a repeated call.
   */
  private ProductDetailActivity target;

  /**
   * Kept only so unbind() can detach this view's click listener; the same view is also stored in
   * target.mGoBxk.
   */
  private View viewGoBxk;

  private View viewOne;

  private View viewTwo;

  private View viewThr;

  private View viewSharePro;

  private View viewBack;

  @UiThread
  public ProductDetailActivity_ViewBinding(final ProductDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mProductContent = Utils.findRequiredViewAsType(source, R.id.ll_new_pro, "field 'mProductContent'", LinearLayout.class);
    target.mWebContent = Utils.findRequiredViewAsType(source, R.id.webContent, "field 'mWebContent'", LinearLayout.class);
    target.mTvProductName = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'mTvProductName'", TextView.class);
    target.mProductLogo = Utils.findRequiredViewAsType(source, R.id.product_logo_iv, "field 'mProductLogo'", CircleImageView.class);
    // The lookup and the cast are separate steps here because the same view gets both a field and
    // a click listener.
    view = Utils.findRequiredView(source, R.id.ll_go_bxk, "field 'mGoBxk' and method 'onClick'");
    target.mGoBxk = Utils.castView(view, R.id.ll_go_bxk, "field 'mGoBxk'", LinearLayout.class);
    viewGoBxk = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_one, "field 'mTvOne' and method 'onClick'");
    target.mTvOne = Utils.castView(view, R.id.tv_one, "field 'mTvOne'", TextView.class);
    viewOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_two, "field 'mTvTwo' and method 'onClick'");
    target.mTvTwo = Utils.castView(view, R.id.tv_two, "field 'mTvTwo'", TextView.class);
    viewTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_thr, "field 'mTvThr' and method 'onClick'");
    target.mTvThr = Utils.castView(view, R.id.tv_thr, "field 'mTvThr'", TextView.class);
    viewThr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // sharePro and iv_back have no field in the activity; they are looked up only to wire their
    // clicks to onClick.
    view = Utils.findRequiredView(source, R.id.sharePro, "method 'onClick'");
    viewSharePro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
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
    ProductDetailActivity target = this.target;
    // target was nulled by the first call, so a second unbind() stops here with a clear message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProductContent = null;
    target.mWebContent = null;
    target.mTvProductName = null;
    target.mProductLogo = null;
    target.mGoBxk = null;
    target.mTvOne = null;
    target.mTvTwo = null;
    target.mTvThr = null;

    // Removing each listener drops the anonymous class that captures target, so these views no
    // longer reference the activity.
    viewGoBxk.setOnClickListener(null);
    viewGoBxk = null;
    viewOne.setOnClickListener(null);
    viewOne = null;
    viewTwo.setOnClickListener(null);
    viewTwo = null;
    viewThr.setOnClickListener(null);
    viewThr = null;
    viewSharePro.setOnClickListener(null);
    viewSharePro = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
