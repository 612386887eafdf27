package com.ralvato.cardcar.ui.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvato.cardcar.R;

/**
 * Fills SplashActivity's bound fields. Each lookup throws if the layout lacks that id or the view
 * is of another type.
 */
public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.mRlSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'mRlSplash'", RelativeLayout.class);

        target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_iv, "field 'animationView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        // Unbinding twice throws. target is nulled before the fields, so any later call fails
        // here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRlSplash = null;
        target.animationView = null;
    }
}
