/*
 * When inject is called with a ProductDetailActivity, copies the "productId" intent extra onto
 * that activity's public productId field. It first fetches a SerializationService through the
 * router.
 */
package com.ralvato.cardcar.ui.product.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ProductDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast throws ClassCastException if target is not a ProductDetailActivity.
        ProductDetailActivity substitute = (ProductDetailActivity)target;
        substitute.productId = substitute.getIntent().getStringExtra("productId");

    }
}
