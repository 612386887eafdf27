/*
 * Page transformer that resets alpha, horizontal translation, scale and rotation to their defaults
 * whatever the page position, undoing what another transformer left on a page.
 */
package com.ralvato.cardcar.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Puts a page back to its untransformed state, so the transformer that runs after it starts clean.
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

    /**
     * Holds no state, so one shared instance serves every pager.
     */
    public static final ViewPager.PageTransformer NON_PAGE_TRANSFORMER = new NonPageTransformer();

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
    }
}
