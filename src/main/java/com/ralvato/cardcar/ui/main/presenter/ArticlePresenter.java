/*
 * Sends two fire-and-forget reports for the current account. shareArticle records that a post was
 * shared, and submitProductOperation records an action on a product together with channel, phone
 * and device details. Each builds a JSON body from key/value pairs, wraps it as a UTF-8 JSON
 * RequestBody, and passes the call to the inherited request helper with a callback. Neither method
 * updates the RefreshView; only a failed share shows its error message.
 */
package com.ralvato.cardcar.ui.main.presenter;

import android.util.Pair;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.contract.RefreshView;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ArticlePresenter extends BasePresenter<RefreshView> {
    /**
     * The account id comes from the stored preference "uid", and shareSource is always "1". The
     * call goes through getWxApi, unlike the other requests in these presenters, which use getApi.
     */
    public void shareArticle(String articlePostId, String shareTo) {
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("articlePostId", articlePostId), Pair.create("shareSource", "1"),
                Pair.create("shareTo", shareTo));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        request(RetrofitClient.getWxApi().sharePost(body),
                new HttpCallback() {
                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void onSuccess(Object data) {

                    }

                    @Override
                    protected void onError(String msg, int code) {
                        ToastUtil.show(msg);
                    }
                });
    }

    /**
     * regChannel is the channel cached in preferences, while currentChannel is read from the app
     * at call time, so both are sent and may differ. Success and failure are both ignored, so
     * nothing reaches the user.
     */
    public void submitProductOperation(String productId, String productName, String operationType) {
        String json = JsonUtils.toJson(Pair.create("productId", productId), Pair.create("productName", productName),
                Pair.create("regChannel", PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME")),
                Pair.create("currentChannel", AppUtils.getChannelName(context)),
                Pair.create("phoneNum", PreferenceUtils.getString("mobileNumber")),
                Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("deviceId", DeviceUtils.getDeviceId(App.getAppContext())),
                Pair.create("operationType", operationType));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().saveProductDownloadUserInfo(body),
                new HttpCallback() {
                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void onSuccess(Object data) {

                    }

                    @Override
                    protected void onError(String msg, int code) {
                    }
                });
    }
}
