/*
 * Turns an Rx observer into success, error and finish hooks: onNext goes to onSuccess, and both
 * terminal events end in onFinish, so onFinish runs once per request whichever way the request
 * ends.
 */
package com.ralvato.cardcar.http;

import rx.Observer;

/**
 * 请求回调(BasePresenter.request订阅)。ApiException给出服务端的信息和错误码，其他失败为网络错误和-1。
 * rx.Subscriber的onStart是public，子类的protected onStart不能覆盖它，所以这里实现Observer:
 * 回调随请求创建并立即被订阅，onStart在创建时调用。
 */
public abstract class HttpCallback<T> implements Observer<T> {

    public static final String NETWORK_ERROR = "网络连接失败，请检查网络";

    public HttpCallback() {
        onStart();
    }

    protected void onStart() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(String msg, int code);

    /** 请求结束(成功或失败) */
    protected void onFinish() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        // Only ApiException keeps the server's message and code; any other throwable is reported
        // as NETWORK_ERROR with code -1.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            onError(apiException.getMessage(), apiException.getCode());
        } else {
            onError(NETWORK_ERROR, -1);
        }
        // Runs after the error hook, matching onCompleted, so any cleanup in onFinish happens
        // after the error has been reported.
        onFinish();
    }
}
