package com.ralvato.cardcar.ui.usercenter.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.usercenter.bean.MyInfoBean;

/**
 * Profile screen view, with its loading and empty states reported separately.
 */
public interface MyInfoContract {
    interface MyInfoView extends BaseView {
        void showMyInfo(MyInfoBean myInfoBean);

        void showLoading();

        void hideLoading();

        void showEmpty();
    }
}
