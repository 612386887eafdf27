/*
 * Keeps the signed-in account's data in preferences and the app user session in step with login
 * events received over EventBus. A LoginResult posted on the default bus reaches
 * handleLoginResult, which dispatches on the concrete subtype. LoginSuccess and UserLoginResult
 * store the user bean through saveUserInfo, while TokenLoginResult posts two code events and then
 * runs the static logout. logout and saveUserInfo write the same preference keys and
 * App.getUserSession(), so they are the two ends of one session state.
 */
package com.ralvato.cardcar.account;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountManager {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance written by
     * another thread.
     */
    private static volatile AccountManager instance = null;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (null == instance) {
            synchronized (AccountManager.class) {
                if (null == instance) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }


    /**
     * 清空登录信息
     */
    public static void logout(Context context, int code) {
        // Keys are overwritten with empty strings, not removed; username, useravatar and the other
        // keys written only by saveUserInfo keep their values.
        PreferenceUtils.putString("sessionid", "");
        PreferenceUtils.putString("uid", "");
        PreferenceUtils.putString("CACHE_ACCOUNT_TOKEN", "");
        PreferenceUtils.putString("mobileNumber", "");
        EventBus.getDefault().post(new CodeEvent(23));
        App.getUserSession().setUserInfo(null);
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
        // sync then flushes the cookie removal.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

    }

    private void handleTokenLogin(TokenLoginResult event) {
        EventBus.getDefault().post(new CodeEvent(1));
        EventBus.getDefault().post(new CodeEvent(27));
        PreferenceUtils.getString("username");
        logout(App.getAppContext(), event.getCode());
    }


    private void saveUserInfo(UserInfoBean userInfo, Context context) {
        if (userInfo == null) {
            return;
        }
        // accountId is turned into a string by concatenation, since every value here is stored
        // with putString.
        PreferenceUtils.putString("mobileNumber", userInfo.phoneNum);
        PreferenceUtils.putString("username", userInfo.nickName);
        PreferenceUtils.putString("uid", userInfo.accountId + "");
        PreferenceUtils.putString("sessionid", userInfo.token);
        PreferenceUtils.putString("CACHE_APP_CHANNEL_NAME", userInfo.appChannelName);
        PreferenceUtils.putString("useravatar", userInfo.userAvatar);
        PreferenceUtils.putString("CACHE_REGISTEER_TIME", userInfo.createTime);
        App.getUserSession().setUserInfo(userInfo);
        // Posted after the session is set, so a StatusEvent subscriber already sees the new user.
        EventBus.getDefault().post(new StatusEvent(0));
    }



    /**
     * Runs only once the instance is registered on the EventBus; a result whose getEvent is
     * non-null is ignored.
     */
    @Subscribe
    public void handleLoginResult(LoginResult result) {
        if (result.getEvent() == null) {
            if (result instanceof LoginSuccess) {
                LoginSuccess success = (LoginSuccess) result;
                saveUserInfo(success.getUserInfo(), success.getContext());
                // notifyEnabled starts true and LoginSuccess has no setter for it, so CodeEvent 0
                // follows every saved success.
                if (success.isNotifyEnabled()) {
                    EventBus.getDefault().post(new CodeEvent(0));
                }

            } else if (result instanceof TokenLoginResult) {
                handleTokenLogin((TokenLoginResult) result);

            } else if (result instanceof UserLoginResult) {
                UserLoginResult userLoginResult = (UserLoginResult) result;
                saveUserInfo(userLoginResult.getUserInfo(), userLoginResult.getContext());
            }
        }
    }

}
