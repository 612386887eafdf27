/*
 * Sends product requests for the product detail screen. Each method turns named values into a JSON
 * object, wraps it as a UTF-8 JSON request body and hands the Retrofit call, together with a
 * callback, to the inherited request() helper. Detail results go to the attached view, while
 * operation reports are sent without reacting to the outcome. The view and context fields come
 * from BasePresenter, and view must be set before a detail response arrives, since onSuccess calls
 * it directly.
 */
package com.ralvato.cardcar.ui.product.presenter;

import android.util.Pair;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.product.bean.ProductBean;
import com.ralvato.cardcar.ui.product.contract.ProductContract;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProductDetailPresenter extends BasePresenter<ProductContract.ProductView> {

    public void loadProductDetail(String productId) {
        // The request carries only the product id, under the key productId.
        String json = JsonUtils.toJson(
                Pair.create("productId", productId));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The typed callback delivers the result as a ProductBean; onStart is empty, so no loading
        // state is shown from here.
        request(RetrofitClient.getApi().getProductType(requestBody), new HttpCallback<ProductBean>() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onSuccess(ProductBean bean) {
                view.showProduct(bean);
            }

            @Override
            protected void onError(String message, int errorCode) {
                // Errors surface only as a toast of the message; the view is not told, so it keeps
                // whatever it showed before.
                ToastUtil.show(message);

            }
        });
    }

    /**
     * Fire-and-forget. Both the result and any error are ignored, so a failed report is never
     * shown and never retried. regChannel comes from the cached preference, while currentChannel
     * is read fresh from AppUtils.
     */
    public void reportOperation(String productId, String productName, String operation) {
        // phoneNum and accountId come from the preference keys mobileNumber and uid, and
        // BindMobileActivity.bindMobile writes mobileNumber. deviceId uses the application
        // context, while currentChannel uses the presenter's context.
        String json = JsonUtils.toJson(
                Pair.create("productId", productId),
                Pair.create("productName", productName),
                Pair.create("regChannel", PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME")),
                Pair.create("currentChannel", AppUtils.getChannel(context)),
                Pair.create("phoneNum", PreferenceUtils.getString("mobileNumber")),
                Pair.create("accountId", PreferenceUtils.getString("uid")),
                Pair.create("deviceId", DeviceUtils.getDeviceId(App.getAppContext())),
                Pair.create("operationType", operation)
        );
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The raw HttpCallback leaves the result untyped, and the response body is never read.
        request(RetrofitClient.getApi().saveProductDownloadUserInfo(requestBody), new HttpCallback() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onSuccess(Object o) {
            }

            @Override
            protected void onError(String message, int errorCode) {
            }
        });
    }
}
