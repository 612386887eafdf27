/*
 * Posts a nickname change for the account saved under "uid" and reports the result to the view.
 * updateNickname builds a UTF-8 JSON body, sends it through the shared API client, then calls the
 * view's refresh on success or shows the server message as a toast on failure.
 */
package com.ralvato.cardcar.ui.usercenter.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.usercenter.contract.SimpleContract;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Presenter for changing the nickname.
 */
public class NicknamePresenter extends BasePresenter<SimpleContract.SimpleView> {

    /**
     * Sends the new nickname with an empty userAvatar to the shared user-info update endpoint. The
     * view refreshes only when the server accepts.
     */
    public void updateNickname(String nickname) {
        // accountId is read from the "uid" preference on each call, so the change goes to
        // whichever account is currently saved.
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("nickName", nickname), Pair.create("userAvatar", ""));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // ProfilePresenter.updateAvatar uses this same endpoint, leaving nickName empty instead.
        request(RetrofitClient.getApi().saveNickname(body), new HttpCallback() {
            @Override
            protected void onSuccess(Object o) {
                view.refresh();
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
