/*
 * View contract with a single callback, refresh(), for presenters that only need to reload the
 * screen.
 */
package com.ralvato.cardcar.ui.usercenter.contract;

import com.ralvato.cardcar.base.BaseView;

public interface SimpleContract {
    interface SimpleView extends BaseView {
        void refresh();
    }
}
