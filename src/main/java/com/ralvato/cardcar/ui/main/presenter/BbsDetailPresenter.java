/*
 * Loads one forum post for the current account and hands it to the BbsDetailView. loadDetail posts
 * the account id from the "uid" preference and the post id as a JSON body, then on success passes
 * the parsed BbsDetailBean to view.showDetail.
 */
package com.ralvato.cardcar.ui.main.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.bean.BbsDetailBean;
import com.ralvato.cardcar.ui.main.contract.BbsDetailContract;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BbsDetailPresenter extends BasePresenter<BbsDetailContract.BbsDetailView> {
    public void loadDetail(String articlePostId) {
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("articlePostId", articlePostId));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().getArticlePostDetail(body),
                new HttpCallback<BbsDetailBean>() {
                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void onSuccess(BbsDetailBean data) {
                        view.showDetail(data);
                    }

                    // Failures are dropped, so the view keeps whatever it displayed before and the
                    // user sees no message.
                    @Override
                    protected void onError(String msg, int code) {

                    }
                });
    }
}
