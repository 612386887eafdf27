/*
 * Declares the view side of the post detail screen, which the presenter fills through showDetail
 * with a BbsDetailBean.
 */
package com.ralvato.cardcar.ui.main.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.main.bean.BbsDetailBean;

public interface BbsDetailContract {

    interface BbsDetailView extends BaseView {
        void showDetail(BbsDetailBean item);
    }

}
