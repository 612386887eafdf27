/*
 * Declares a view that receives update information as an UpdateBean through showUpdate.
 */
package com.ralvato.cardcar.ui.main.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.main.bean.UpdateBean;

public interface UpdateContract {

    interface UpdateView extends BaseView {
        void showUpdate(UpdateBean update);
    }

}
