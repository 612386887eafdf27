/*
 * Asks the server for the latest app version and passes the parsed UpdateBean to
 * UpdateView.showUpdate, or shows the server's message in a toast on failure.
 */
package com.ralvato.cardcar.ui.main.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.bean.UpdateBean;
import com.ralvato.cardcar.ui.main.contract.UpdateContract;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpdatePresenter extends BasePresenter<UpdateContract.UpdateView> {
    public void checkUpdate() {
        // Both fields are fixed values and no account data is sent, so the request is the same for
        // every user.
        String json = JsonUtils.toJson(Pair.create("appType", "4"), Pair.create("versionType", "3"));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().queryAppVersion(body),
                new HttpCallback<UpdateBean>() {
                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void onSuccess(UpdateBean data) {
                        view.showUpdate(data);
                    }

                    @Override
                    protected void onError(String msg, int code) {
                        ToastUtil.show(msg);
                    }
                });
    }
}
