/*
 * Login outcome whose user bean AccountManager saves the same way as LoginSuccess, but without
 * posting CodeEvent 0.
 */
package com.ralvato.cardcar.account;

import android.content.Context;

import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;

public class UserLoginResult extends LoginResult {

    private UserInfoBean userInfo;
    private Context context;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public Context getContext() {
        return context;
    }


}
