/*
 * Handles the phone-number steps of third-party sign-in and sign-up for a BindMobileView. These
 * steps are sending an SMS code, checking a number along with its WeChat/QQ open ids, verifying
 * the code, and then logging in or registering. Each method builds a JSON body from its arguments,
 * posts it through the shared API client with the inherited request helper, and passes the result
 * to a view callback. Every failure is shown as a toast of the server message. No order is
 * enforced here, so callers chain the steps from the view callbacks: showCheckPhone, bindMobile,
 * then saveUserInfo or showUserInfo.
 */
package com.ralvato.cardcar.ui.usercenter.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.usercenter.bean.CheckPhoneBean;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.BindMobileContract;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PhoneLoginPresenter extends BasePresenter<BindMobileContract.BindMobileView> {

    /**
     * Builds the same request as LoginPresenter.sendVerifyCode, and only the view type differs.
     * Success only starts the view's countdown, and the response is ignored.
     */
    public void sendCode(String phoneNum, String codeType) {
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("codeType", codeType));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().sendSmsCode(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.startCountDown();
            }

            @Override
            protected void onError(String message, int code) {
                ToastUtil.show(message);
            }

            @Override
            protected void onStart() {
            }
        });
    }

    /**
     * Sends no verify code, only the number and the two open ids. The typed CheckPhoneBean is
     * handed to the view unchanged.
     */
    public void checkPhone(String phoneNum, String wxOpenId, String qqOpenId) {
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("vxOpenId", wxOpenId),
                Pair.create("qqOpenId", qqOpenId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().checkPhoneNum(body), new HttpCallback<CheckPhoneBean>() {
            @Override
            protected void onSuccess(CheckPhoneBean bean) {
                view.showCheckPhone(bean);
            }

            @Override
            protected void onError(String message, int code) {
                ToastUtil.show(message);
            }

            @Override
            protected void onStart() {
            }
        });
    }

    /**
     * Checks the code on the server only. On success bindMobile is called without reading the
     * response, so nothing about the account is stored by this step.
     */
    public void verifyCode(String phoneNum, String codeType, String verifyCode) {
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("codeType", codeType), Pair.create("verifyCode", verifyCode));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().checkVerifyCode(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.bindMobile();
            }

            @Override
            protected void onError(String message, int code) {
                ToastUtil.show(message);
            }

            @Override
            protected void onStart() {
            }
        });
    }

    // verifyCode and source are not sent; the WeChat open id is sent both as "openid" and "vxOpenId"
    public void thirdPartyLogin(String phoneNum, String verifyCode, String source, String wxOpenId, String qqOpenId) {
        // Builds the same login body as LoginPresenter.quickLogin and uses the same login
        // endpoint. The only difference is that success calls saveUserInfo instead of
        // showUserInfo.
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("password", ""),
                Pair.create("phoneType", AppUtils.getDeviceModel()), Pair.create("deviceId", DeviceUtils.getDeviceId(context)),
                Pair.create("openid", wxOpenId), Pair.create("gtClientId", PushHelper.getInstance().getClientId()),
                Pair.create("vxOpenId", wxOpenId), Pair.create("qqOpenId", qqOpenId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().login(body), new HttpCallback<UserInfoBean>() {
            @Override
            protected void onSuccess(UserInfoBean bean) {
                // The success label is a fixed text, and failures pass the server message to the
                // same tracker, so each login attempt is counted exactly once.
                SensorsTracker.trackSignUp(true,"成功");
                view.saveUserInfo(bean);
            }

            @Override
            protected void onError(String message, int code) {
                SensorsTracker.trackSignUp(false,message);
                ToastUtil.show(message);
            }

            @Override
            protected void onStart() {
            }
        });
    }

    /**
     * Unlike the two login paths, registration does send verifyCode and source. It also adds the
     * app channel from AppUtils, sends an empty inviteCode and password, and goes to the register
     * endpoint.
     */
    public void registerByPhone(String phoneNum, String verifyCode, String source, String wxOpenId, String qqOpenId) {
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("password", ""),
                Pair.create("verifyCode", verifyCode), Pair.create("source", source),
                Pair.create("phoneType", AppUtils.getDeviceModel()), Pair.create("deviceId", DeviceUtils.getDeviceId(context)),
                Pair.create("channel", AppUtils.getChannel(context)), Pair.create("inviteCode", ""),
                Pair.create("gtClientId", PushHelper.getInstance().getClientId()),
                Pair.create("vxOpenId", wxOpenId), Pair.create("qqOpenId", qqOpenId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().register(body), new HttpCallback<UserInfoBean>() {
            @Override
            protected void onSuccess(UserInfoBean bean) {
                // A registration is tracked with the same trackSignUp call as a login, so these
                // analytics events do not tell the two paths apart.
                SensorsTracker.trackSignUp(true,"成功");
                view.showUserInfo(bean);
            }

            @Override
            protected void onError(String message, int code) {
                SensorsTracker.trackSignUp(false,message);
                ToastUtil.show(message);
            }

            @Override
            protected void onStart() {
            }
        });
    }
}
