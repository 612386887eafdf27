/*
 * View callbacks that BindMobileActivity implements: show the logged-in user, start the code
 * countdown and bind the mobile number.
 */
package com.ralvato.cardcar.ui.usercenter.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;

public interface UserInfoContract {
    interface UserInfoView extends BaseView {
        void showUserInfo(UserInfoBean userInfoBean);

        void startCountDown();

        void bindMobile();
    }
}
