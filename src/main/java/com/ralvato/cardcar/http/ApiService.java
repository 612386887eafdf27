/*
 * Declares every backend call as a Retrofit method that POSTs a JSON RequestBody and returns an
 * RxJava Observable of BaseResponse. Callers build the body and pass the Observable through
 * RxTransformers.bindUntilEvent, which checks returnCode and hands on only the data. Each call
 * uses an absolute URL, so it ignores the base URL set in RetrofitClient and can reach several
 * hosts with one client. Every request first passes through RetrofitClient's interceptors, which
 * add the session cookie and user agent and reshape the reply so Gson can bind it.
 */
package com.ralvato.cardcar.http;

import com.ralvato.cardcar.bean.BaseResponse;
import com.ralvato.cardcar.ui.main.bean.BbsBean;
import com.ralvato.cardcar.ui.main.bean.BbsDetailBean;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;
import com.ralvato.cardcar.ui.main.bean.ExamineBean;
import com.ralvato.cardcar.ui.main.bean.UpdateBean;
import com.ralvato.cardcar.ui.product.bean.ProductBean;
import com.ralvato.cardcar.ui.usercenter.bean.CheckPhoneBean;
import com.ralvato.cardcar.ui.usercenter.bean.MyInfoBean;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Calls typed as raw BaseResponse give no type for data, so Gson fills it with generic maps or
 * lists, and callers should rely only on returnCode and errorMsg. Typed calls such as login or
 * queryBottomIcon bind data to the named bean or to a list of beans. The Content-Type header on
 * each method must match the JSON body the caller builds. A new endpoint needs the same header and
 * an absolute URL, or it resolves against the shared base URL.
 */
public interface ApiService {

    /**
     * 获取短信验证码
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/getSmsCode")
    Observable<BaseResponse> sendSmsCode(@Body RequestBody body);

    /**
     * 注册
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/register")
    Observable<BaseResponse<UserInfoBean>> register(@Body RequestBody requestBody);

    /**
     * 登录
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/login")
    Observable<BaseResponse<UserInfoBean>> login(@Body RequestBody requestBody);

    /**
     * 登出
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/logout")
    Observable<BaseResponse> logout(@Body RequestBody requestBody);

    /**
     * 绑定微信或者QQ
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/bindVXorQQ")
    Observable<BaseResponse> bindVXorQQ(@Body RequestBody requestBody);

    /**
     * 校验手机号码
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/checkPhoneNum")
    Observable<BaseResponse<CheckPhoneBean>> checkPhoneNum(@Body RequestBody requestBody);

    /**
     * 我的信息
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/userCommunity/personalCommunityHome")
    Observable<BaseResponse<MyInfoBean>> getPersonalCommunityHome(@Body RequestBody requestBody);

    /**
     * 修改昵称
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/userCommunity/saveNickname")
    Observable<BaseResponse> saveNickname(@Body RequestBody requestBody);

    /**
     * 修改性别
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/userCommunity/saveGender")
    Observable<BaseResponse> saveGender(@Body RequestBody requestBody);

    /**
     * 获取底部信息
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://loan.service.example/loanCenter/homePage/queryBottomIcon")
    Observable<BaseResponse<List<BottomIconBean>>> queryBottomIcon(@Body RequestBody requestBody);

    /**
     * 获取产品的类型
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://loan.service.example/loanCenter/productloan/productType")
    Observable<BaseResponse<ProductBean>> getProductType(@Body RequestBody requestBody);

    /**
     * 查询更新
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/appVersion/query")
    Observable<BaseResponse<UpdateBean>> queryAppVersion(@Body RequestBody requestBody);

    /**
     * 查询验证码是否正确
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/account/checkVerifyCode")
    Observable<BaseResponse> checkVerifyCode(@Body RequestBody requestBody);

    /**
     * 查询android传给后台的参数,审核
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://usercenter.service.example/userCenter/app/param/android")
    Observable<BaseResponse<ExamineBean>> getAndroidParams(@Body RequestBody requestBody);

    /**
     * 分享文章
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/articlePostloan/sharePost")
    Observable<BaseResponse> sharePost(@Body RequestBody requestBody);

    /**
     * 查询社区的推荐列表
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/articlePostloan/queryCommunityRecommendArticle")
    Observable<BaseResponse<BbsBean>> queryRecommendArticles(@Body RequestBody requestBody);

    /**
     * 查询帖子详情
     */
    @Headers({"Content-Type:application/json"})
    @POST("https://community.service.example/communityCenter/articlePostloan/articlePostDetail")
    Observable<BaseResponse<BbsDetailBean>> getArticlePostDetail(@Body RequestBody requestBody);

    /**
     * 保存产品下载用户信息
     */

    @Headers({"Content-Type:application/json"})
    @POST("https://loan.service.example/loanCenter/homePage/saveProductDownloadUserInfo")
    Observable<BaseResponse> saveProductDownloadUserInfo(@Body RequestBody requestBody);

    /**
     * 保存活跃用户
     */

    @Headers({"Content-Type:application/json"})
    @POST("https://loan.service.example/loanCenter/homePage/saveActiveUser")
    Observable<BaseResponse> saveActiveUser(@Body RequestBody requestBody);


}
