package com.ralvato.cardcar.ui.usercenter.contract;

import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.ui.usercenter.bean.MyInfoBean;

/**
 * Profile screen view, told when the gender or avatar is saved and when the user has logged out.
 */
public interface MyInfoContract {
    interface MyInfoView extends BaseView {
        void showMyInfo(MyInfoBean myInfoBean);

        void onGenderSaved();

        void onAvatarSaved();

        void onLoggedOut();
    }
}
