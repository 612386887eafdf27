/*
 * Callbacks a bind-mobile view gives its presenter: user info, a phone check result, saving user
 * info, starting the code countdown and the bind step.
 */
package com.ralvato.cardcar.ui.usercenter.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.usercenter.bean.CheckPhoneBean;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;

public interface BindMobileContract {
    interface BindMobileView extends BaseView {
        void showUserInfo(UserInfoBean userInfoBean);

        void showCheckPhone(CheckPhoneBean checkPhoneBean);

        void saveUserInfo(UserInfoBean userInfoBean);

        void startCountDown();

        void bindMobile();

    }
}
