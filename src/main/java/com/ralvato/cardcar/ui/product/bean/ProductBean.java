/*
 * Holds a product detail response: the product's string fields, plus lists of image strings and
 * strategy ids.
 */
package com.ralvato.cardcar.ui.product.bean;

import java.util.List;

public class ProductBean {
    public ProductDetail productDetail;
    public List<String> productImgList;
    public List<String> strategyIds;

    /**
     * Non-static, so each instance belongs to an enclosing ProductBean.
     */
    public class ProductDetail {
        public String loanRangeMax;
        public String productId;
        public String productImg;
        public String productName;
        public String productUrl;
        public String shareContent;
        public String shareTitle;
    }
}
