/*
 * WebView client that intercepts in-app URIs from web pages and turns them into native actions:
 * closing the page, sharing, binding a WeChat account through UMeng OAuth, or ARouter navigation,
 * while tel: links open the dialer. shouldOverrideUrlLoading passes every URL to handleCustomUrl
 * and stops the WebView's own loading when it returns true. For /bindWx, the OAuth result arrives
 * in authListener, which hands the openid back to the page. SSL errors always cancel the load.
 */
package com.ralvato.cardcar.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvato.cardcar.ARouter.AppUriChecker;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.util.ShareUtils;
import com.ralvato.cardcar.util.UrlParams;
import com.ralvato.cardcar.util.UrlParser;
import com.just.agentweb.AgentWeb;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * webview client
 */
public class BaseWebViewClient extends WebViewClient {

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The openid goes to the page's getOpenid function; agentWeb is set only by the
            // three-argument constructor, so the one-argument form uses authWebView, stored by
            // handleCustomUrl on a /bindWx URI.
            if (agentWeb != null) {
                agentWeb.getJsAccessEntrace().quickCallJs("getOpenid", data.get("openid"));
            } else {
                authWebView.evaluateJavascript("javascript:getOpenid('" + data.get("openid") + "')", null);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancellations are only logged; the page gets no callback.
            Log.e("onError", "onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.e("onCancel", "onCancel");
        }
    };

    /**
     * Must be an Activity for /close, /share and /bindWx, since those paths cast it.
     */
    private Context context;
    private UMShareListener shareListener;
    private AgentWeb agentWeb;
    private WebView authWebView;

    /**
     * Leaves shareListener and agentWeb null, so /share passes a null listener and OAuth results
     * go through authWebView.
     */
    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    public BaseWebViewClient(Context context, UMShareListener listener, AgentWeb agentWeb) {
        this.context = context;
        this.shareListener = listener;
        this.agentWeb = agentWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("testUrlOverride", url);
        // Returning true tells the WebView the URL was handled and must not be loaded.
        if (handleCustomUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i("testUrl", url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load of any page that reports an SSL error.
        handler.cancel();

    }


    private void showShareDialog(String shareTitle, String shareContent, String shareUrl, UMShareListener listener) {
        // An empty title or content falls back to fixed default text; an empty URL stays empty.
        if (TextUtils.isEmpty(shareTitle))
            shareTitle = "示例应用";
        if (TextUtils.isEmpty(shareContent))
            shareContent = "帖子分享";
        if (TextUtils.isEmpty(shareUrl))
            shareUrl = "";
        ShareUtils.share((Activity) context, shareTitle, shareContent, "", shareUrl, 0, listener);
    }

    public void dial(String url) {
        // ACTION_DIAL only fills the number into the dialer and the user places the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse(url);
        intent.setData(data);
        context.startActivity(intent);
    }

    protected boolean handleCustomUrl(WebView webView, String url) {

        // AppUriChecker decides which URLs are in-app; any such URI returns true, whatever its
        // path.
        if (AppUriChecker.isAppUri(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            UrlParams params = UrlParser.parse(url);
            if ("/close".equals(path)) {
                String isRefresh = params.getParam("isRefresh");
                // Only isRefresh exactly "1" posts CodeEvent 102; the page closes through
                // onBackPressed either way, so in a BaseActivity with an open dialog the dialog is
                // dismissed instead.
                if (!TextUtils.isEmpty(isRefresh) && isRefresh.equals("1")) {
                    EventBus.getDefault().post(new CodeEvent(102));
                }
                ((Activity) context).onBackPressed();
            } else if ("/share".equals(path)) {
                String shareTitle = params.getParam("shareTitle");
                String shareContent = params.getParam("shareContent");
                String shareUrl = params.getParam("shareUrl");
                showShareDialog(shareTitle, shareContent, shareUrl, shareListener);

            } else if ("/bindWx".equals(path)) {
                authWebView = webView;
                UMShareAPI.get(context).doOauthVerify((Activity) context, SHARE_MEDIA.WEIXIN, authListener);
            } else {
                // Any other path is handed to ARouter as a route built from the whole URI.
                ARouter.getInstance().build(uri).navigation(context);
            }

            return true;
        } else {
            // Non-app URLs other than tel: return false and load normally.
            if (url.startsWith("tel:")) {

                dial(url);

                return true;
            }
        }
        return false;
    }

}
