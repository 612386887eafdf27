/*
 * Holds the signed-in account in memory for this process and answers whether the user is logged
 * in. It falls back to the stored session id, so a user who signed in on an earlier launch counts
 * as logged in before userInfo is set again.
 */
package com.ralvato.cardcar.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.PreferenceUtils;

/**
 * 当前用户会话
 */
public class UserSession {

    private UserInfoBean userInfo;

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 本次登录的用户，或上次启动时保存的会话(AccountManager存下的sessionid)
     */
    public boolean isLoggedIn() {
        return userInfo != null || !TextUtils.isEmpty(PreferenceUtils.getString("sessionid"));
    }

    /**
     * 清单中meta-data UMENG_CHANNEL的渠道
     */
    public static String getUmengChannel(Context context) {
        return AppUtils.getChannel(context);
    }
}
