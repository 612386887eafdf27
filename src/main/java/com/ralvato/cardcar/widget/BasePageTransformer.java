/*
 * A page transformer that first applies the wrapped pageTransformer, when one is set, and then the
 * subclass's onTransformPage, so the subclass's changes land on top of the delegate's for the same
 * page and position.
 */
package com.ralvato.cardcar.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	protected ViewPager.PageTransformer pageTransformer = NonPageTransformer.NON_PAGE_TRANSFORMER;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void transformPage(View page, float position) {
		if (pageTransformer != null) {
			pageTransformer.transformPage(page, position);
		}
		onTransformPage(page, position);
	}

	protected abstract void onTransformPage(View page, float position);

}
