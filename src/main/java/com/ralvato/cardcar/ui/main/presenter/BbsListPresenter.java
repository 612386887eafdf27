/*
 * Fetches recommended forum posts for the current account and passes the parsed BbsBean to the
 * BbsListView through showBbsList.
 */
package com.ralvato.cardcar.ui.main.presenter;

import android.util.Pair;

import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.bean.BbsBean;
import com.ralvato.cardcar.ui.main.contract.BbsListContract;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BbsListPresenter extends BasePresenter<BbsListContract.BbsListView> {
    public void loadList() {
        // Page and size are fixed, so each call asks for the first 20 posts only; calling again
        // returns the same page rather than the next one.
        String json = JsonUtils.toJson(Pair.create("accountId", PreferenceUtils.getString("uid")), Pair.create("currentPage", "1"),
                Pair.create("pageSize", "20"));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        request(RetrofitClient.getApi().queryRecommendArticles(body),
                new HttpCallback<BbsBean>() {
                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void onSuccess(BbsBean data) {
                        view.showBbsList(data);
                    }

                    // Errors are dropped, so a failed load leaves the list as it was.
                    @Override
                    protected void onError(String msg, int code) {

                    }
                });
    }
}
