/*
 * Declares the product screen's view contract: a BaseView that can receive a loaded ProductBean
 * through showProduct.
 */
package com.ralvato.cardcar.ui.product.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.product.bean.ProductBean;

public interface ProductContract {
    interface ProductView extends BaseView {
        void showProduct(ProductBean productBean);
    }
}
