/*
 * Loads and edits the signed-in user's profile for a MyInfoView and handles logout. Each call
 * reads its identity from preferences: "uid" is the accountId for gender, avatar and info, and
 * "sessionid" is the logout token. Both values must be stored before these calls are made.
 * Requests go out as UTF-8 JSON through the shared API client via the inherited request helper. On
 * success the matching view callback runs, and on failure the server message is toasted, except in
 * logout.
 */
package com.ralvato.cardcar.ui.usercenter.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.usercenter.bean.MyInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.MyInfoContract;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProfilePresenter extends BasePresenter<MyInfoContract.MyInfoView> {

    /**
     * The gender string is sent exactly as given, with no check on its value. Success only
     * triggers onGenderSaved, and the response is ignored.
     */
    public void updateGender(String gender) {
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("gender", gender));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().saveGender(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.onGenderSaved();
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

    public void updateAvatar(String avatar) {
        // The avatar goes through the nickname endpoint. nickName is set to an empty string, and
        // only userAvatar carries the new value.
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("nickName", ""), Pair.create("userAvatar", avatar));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().saveNickname(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.onAvatarSaved();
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

    public void loadMyInfo() {
        // The same stored "uid" fills both accountId and loginAccountId, so the personal community
        // home is requested for the user's own account.
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("loginAccountId", PreferenceUtils.getString("uid")));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().getPersonalCommunityHome(body), new HttpCallback<MyInfoBean>() {
            @Override
            protected void onSuccess(MyInfoBean bean) {
                view.showMyInfo(bean);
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

    // The view is notified whether or not the server accepts the logout
    public void logout() {
        // The stored "sessionid" preference is sent under the key "token".
        String json = JsonUtils.toJson(Pair.create("token", PreferenceUtils.getString("sessionid")));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().logout(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.onLoggedOut();
            }

            @Override
            protected void onError(String message, int code) {
                // Any cleanup tied to onLoggedOut therefore runs even when the network call fails,
                // and the error message is never shown to the user.
                view.onLoggedOut();
            }

            @Override
            protected void onStart() {
            }
        });
    }
}
