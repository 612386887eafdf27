/*
 * Reports the installed app to the server as an active user. reportDevice gathers the account id
 * and phone number from preferences, plus the device id, channel name, package name and version,
 * sends them as a JSON body to saveActiveUser, and ignores the reply.
 */
package com.ralvato.cardcar.ui.main.presenter;

import android.util.Pair;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.contract.ProgressView;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DeviceReportPresenter extends BasePresenter<ProgressView> {
    public void reportDevice() {
        // appType is the fixed value "2". Every other field is read at call time, so values stored
        // after login are only sent if this runs afterwards.
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("phoneNum", PreferenceUtils.getString("mobileNumber")),
                Pair.create("deviceId", DeviceUtils.getDeviceId(App.getAppContext())),
                Pair.create("appChannelName", AppUtils.getChannelName(context)),
                Pair.create("appName", App.getAppContext().getPackageName()),
                Pair.create("appType", "2"), Pair.create("appVersion", AppUtils.getVersionName()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        request(RetrofitClient.getApi().saveActiveUser(body),
                new HttpCallback() {
                    @Override
                    protected void onFinish() {

                    }

                    // Success and failure are both silent; the ProgressView is never touched.
                    @Override
                    protected void onSuccess(Object data) {

                    }

                    @Override
                    protected void onError(String msg, int code) {
                    }
                });
    }
}
