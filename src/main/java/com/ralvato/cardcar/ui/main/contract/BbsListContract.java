/*
 * Declares the view side of the post list, which receives a BbsBean through showBbsList.
 */
package com.ralvato.cardcar.ui.main.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.main.bean.BbsBean;

public interface BbsListContract {

    interface BbsListView extends BaseView {
        void showBbsList(BbsBean bbsList);
    }

}
