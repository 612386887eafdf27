/*
 * Lazily builds two Retrofit-backed ApiService instances on one OkHttp setup and serves them
 * through static getters. createOkHttpClient wires a chain of interceptors in order. They add a
 * session cookie while the user is logged in, add a user-agent header, and rewrite each JSON reply
 * into the returnCode, errorMsg and data shape that BaseResponse expects. Responses are cached on
 * disk, cookies are kept in memory, and the full body is logged. The login session id shared
 * through PreferenceUtils links this class to RxTransformers, which clears it when the server
 * reports code 5001.
 */
package com.ralvato.cardcar.http;

import android.text.TextUtils;

import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.network.AppInterceptor;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit封装单例类,实现网络请求
 */
public class RetrofitClient {

    private ApiService api;
    private ApiService wxApi;
    private static RetrofitClient instance;
    private static RetrofitClient wxInstance;
    private static OkHttpClient okHttpClient;

    //构造方法私有
    private RetrofitClient() {
        // The base URL only fills in relative paths, and every ApiService method uses an absolute
        // URL. Each call to createOkHttpClient makes a new client and cache.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://usercenter.service.example/")
                .client(createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        api = retrofit.create(ApiService.class);

    }

    /**
     * The argument only selects this overload and is otherwise ignored; it fills wxApi instead of
     * api.
     */
    private RetrofitClient(String wx) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://usercenter.service.example/")
                .client(createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        wxApi = retrofit.create(ApiService.class);
    }

    //默认加载ApiService
    public static RetrofitClient getInstance() {
        // Created on first use and reused after that. There is no locking, so the first call is
        // expected from a single thread.
        if (null == instance) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public static RetrofitClient getWxInstance() {
        if (null == wxInstance) {
            wxInstance = new RetrofitClient("wx");
        }
        return wxInstance;
    }

    public static ApiService getApi() {
        return getInstance().api;
    }

    public static ApiService getWxApi() {
        return getWxInstance().wxApi;
    }

    /**
     * Delegates each check to the platform's default HttpsURLConnection verifier.
     */
    public static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    public OkHttpClient createOkHttpClient() {
        // Disk cache in the app cache directory, capped at 1024 * 1024 * 100 = 104,857,600 bytes
        // (100 MiB).
        Cache cache = new Cache(new File(App.getAppContext().getCacheDir(), "xnsudaiCache"),
                1024 * 1024 * 100);
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                String sessionId = PreferenceUtils.getString("sessionid");
                // The cookie is added only when the session reports a login and the stored session
                // id is non-empty. After RxTransformers clears the id on code 5001, later requests
                // go out with no cookie.
                if (App.getUserSession().isLoggedIn() && !TextUtils.isEmpty(sessionId)) {
                    requestBuilder.addHeader("Cookie", "SESSIONID=" + sessionId);
                }
                return chain.proceed(requestBuilder.build());
            }
        };

        Interceptor userAgentInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                // Rebuilds the request with its own URL unchanged and adds the user-agent header
                // from AppUtils to every call.
                Request.Builder requestBuilder = request.newBuilder().url(url);
                requestBuilder.addHeader("UserAgent", AppUtils.getUserAgent(App.getAppContext()));
                return chain.proceed(requestBuilder.build());
            }
        };

        Interceptor responseInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String showDialog = request.header("showDialog");
                // The response body can be read only once, so it is turned into a string here.
                // Every return path must then build a new body from that string.
                Response response = chain.proceed(chain.request());
                String result = response.body().string();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    //不是微信的接口，需要转成JSON对象
                    if (!request.toString().contains("api.weixin")) {
                        //包装成返回bean类
                        com.alibaba.fastjson.JSONObject returnObject = new com.alibaba.fastjson.JSONObject();
                        // An empty data value becomes an empty object, so Gson can still build the
                        // typed bean instead of failing on a string where an object is expected.
                        if(TextUtils.isEmpty(obj.getString("data"))){
                            returnObject.put("data", new com.alibaba.fastjson.JSONObject());
                            returnObject.put("returnCode", obj.getString("returnCode"));
                            returnObject.put("errorMsg", obj.getString("errorMsg"));

                            return response.newBuilder()
                                    .body(ResponseBody.create(response.body().contentType(), returnObject.toString()))
                                    .build();
                        }else {
                            // Looks at the first token of the data string to choose the parser.
                            // For example, "[1,2]" gives a JSONArray, so it is parsed as an array,
                            // while "{\"a\":1}" is parsed as an object.
                            boolean isJson = new JSONTokener(obj.getString("data")).nextValue() instanceof JSONArray;
                            Object json;
                            if (isJson) {
                                json = com.alibaba.fastjson.JSONArray.parseArray(obj.getString("data"));
                            } else {
                                json = com.alibaba.fastjson.JSONObject.parseObject(obj.getString("data"));
                            }

                            returnObject.put("data", json);
                            returnObject.put("returnCode", obj.getString("returnCode"));
                            returnObject.put("errorMsg", obj.getString("errorMsg"));

                            return response.newBuilder()
                                    .body(ResponseBody.create(response.body().contentType(), returnObject.toString()))
                                    .build();
                        }
                    } else {
                        // Requests whose text contains the marker string keep their reply as
                        // parsed, with no reshaping.
                        return response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(), obj.toString()))
                                .build();
                    }
                } catch (JSONException e) {
                    // Falls through to the return below. obj is still null when the body was not
                    // JSON at all, and then the raw text is sent on as it was received.
                    e.printStackTrace();
                }
                // 响应体不是JSON时原样返回
                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), obj == null ? result : obj.toString()))
                        .build();
            }
        };

        //log拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.t("http").d(message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // In-memory cookie store that accepts every cookie. It lives only as long as this client,
        // alongside the manual session cookie header added above.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Application interceptors run in the order added on the way out and in reverse on the way
        // back. So logging, added after responseInterceptor, sees the raw server body before it is
        // rewrapped. Connect, read and write each time out after 20 seconds.
        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(headerInterceptor)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(new AppInterceptor())
                .addInterceptor(responseInterceptor)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

}
