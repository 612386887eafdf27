/*
 * Login outcome carrying a user bean; AccountManager stores the bean and then posts CodeEvent 0.
 */
package com.ralvato.cardcar.account;

import android.content.Context;

import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;

public class LoginSuccess extends LoginResult {

    private boolean notifyEnabled = true;
    private Context context;
    private UserInfoBean userInfo;


    /**
     * Context and bean are stored as given; a null bean makes saveUserInfo return without writing
     * anything.
     */
    public LoginSuccess(Context context, UserInfoBean userInfo) {
        this.context = context;
        this.userInfo = userInfo;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public Context getContext() {
        return context;
    }

}
