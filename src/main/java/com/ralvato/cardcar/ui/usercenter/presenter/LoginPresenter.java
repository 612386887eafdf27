/*
 * Runs the network calls behind the login screen and reports each result to a UserInfoView. Each
 * method packs its arguments into a JSON object and wraps it as a UTF-8 JSON request body. It then
 * sends the body to one endpoint of the shared API client through the inherited request helper. On
 * success a view method runs: start the countdown, show the user info, or continue binding. On
 * failure the server message is shown as a toast. The presenter keeps no state of its own, and
 * bindThirdParty depends on a "uid" saved earlier in preferences.
 */
package com.ralvato.cardcar.ui.usercenter.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.UserInfoContract;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginPresenter extends BasePresenter<UserInfoContract.UserInfoView> {

    public void sendVerifyCode(String phoneNum, String codeType) {
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("codeType", codeType));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The callback is untyped and the response object is ignored, because only success or
        // failure matters for starting the resend countdown.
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

    // verifyCode and source are not sent; the WeChat open id is sent both as "openid" and "vxOpenId"
    public void quickLogin(String phoneNum, String verifyCode, String source, String wxOpenId, String qqOpenId) {
        // The password is sent as an empty string. The phone model, device id and push client id
        // are read at call time, so the server gets whatever PushHelper holds at that moment.
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("password", ""),
                Pair.create("phoneType", AppUtils.getDeviceModel()), Pair.create("deviceId", DeviceUtils.getDeviceId(context)),
                Pair.create("openid", wxOpenId), Pair.create("gtClientId", PushHelper.getInstance().getClientId()),
                Pair.create("vxOpenId", wxOpenId), Pair.create("qqOpenId", qqOpenId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().login(body), new HttpCallback<UserInfoBean>() {
            @Override
            protected void onSuccess(UserInfoBean bean) {
                // Analytics records the sign-up result before the view sees the data: true with a
                // fixed success text here, and false with the server message on error.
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

    public void bindThirdParty(String phoneNum, String verifyCode, String wxOpenId, String qqOpenId) {
        // The accountId comes from the stored "uid" preference. The codeType is fixed to "3" here
        // instead of being taken from the caller, unlike sendVerifyCode.
        String json = JsonUtils.toJson(Pair.create("phoneNum", phoneNum), Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("verifyCode", verifyCode), Pair.create("vxOpenId", wxOpenId),
                Pair.create("qqOpenId", qqOpenId), Pair.create("codeType", "3"));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().bindVXorQQ(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                // Success only tells the view to go on with binding, and the response body is not
                // read.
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
}
