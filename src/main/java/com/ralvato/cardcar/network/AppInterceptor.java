/*
 * An OkHttp application interceptor that passes every request on unchanged and returns the chain's
 * response as it is.
 */
package com.ralvato.cardcar.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 应用拦截器: 请求原样交给下一环
 */
public class AppInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
