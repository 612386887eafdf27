/*
 * Hosts a loan web page inside an AgentWeb view and keeps it current. initData takes the base
 * address from the fragment arguments, shows a no-network banner when offline, and builds the web
 * view. Its first load and every reload use buildUrl, which appends account, channel, version and
 * device details. EventBus events, received between onViewCreated and onDestroyView, trigger a
 * full reload or a JavaScript call into the page. Hide and show changes report how long the page
 * stayed visible, and the host can ask canGoBackInWeb before routing a back press to goBackInWeb.
 */
package com.ralvato.cardcar.ui.loan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.account.StatusEvent;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BaseFragment;
import com.ralvato.cardcar.base.BaseWebViewClient;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.NetworkUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.just.agentweb.AgentWeb;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoanFragment extends BaseFragment {

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    private AgentWeb agentWeb;
    /**
     * Replaced in initData by the "midUrl" argument, or by an empty string when that key is
     * absent, before any URL is built, so this starting value is never what loads.
     */
    private String mBaseUrl = "http://h5.loanbooks.example/html/loanBooks/index.html";

    private void initAgentWeb() {
        // Attaches the web view to mRootView, filling its width and height, uses BaseWebViewClient
        // for navigation, and starts loading buildUrl() at once.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebViewClient(new BaseWebViewClient(activity))
                .createAgentWeb()
                .ready()
                .go(buildUrl());
        SensorsDataAPI.sharedInstance().showUpWebView(agentWeb.getWebCreator().getWebView(), false, true);
        //判断网络设置缓存模式
        if (NetworkUtils.isNetworkAvailable(context)) {
            // With a connection the page is always fetched fresh; offline, cached copies are used
            // where present so the page can still show something.
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Appends a fixed query string to mBaseUrl: a base of "p.html" with uid "7" gives
     * "p.html?accountId=7&phoneNum=...&cid=...". The deviceId and cid parameters both carry the
     * same device id. Because the result always has a "?" query, reloadPage can add a further
     * parameter with "&".
     */
    private String buildUrl() {
        String url = mBaseUrl;
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("accountId=");
        sb.append(PreferenceUtils.getString("uid"));
        sb.append("&");
        sb.append("phoneNum=");
        sb.append(PreferenceUtils.getString("mobileNumber"));
        sb.append("&");
        sb.append("appChannelName=");
        sb.append(PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME"));
        sb.append("&");
        sb.append("versionName=");
        sb.append(AppUtils.getVersionName());
        sb.append("&");
        sb.append("marketId=");
        sb.append(AppUtils.getMarketId(App.getAppContext()));
        sb.append("&");
        sb.append("deviceId=");
        sb.append(DeviceUtils.getDeviceId(App.getAppContext()));
        sb.append("&");
        sb.append("cid=");
        sb.append(DeviceUtils.getDeviceId(App.getAppContext()));
        url += sb.toString();
        return url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loan_layout;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Must run before initAgentWeb and the refresh listener call buildUrl, since it sets the
        // base they append to; getArguments() has to be non-null here.
        mBaseUrl = getArguments().getString("midUrl", "");
        // Opens the visible-time window that onHiddenChanged measures.
        mShowTime = System.currentTimeMillis();
        final LinearLayout llNoWifi = rootView.findViewById(R.id.ll_no_wifi);
        TextView tvRefresh = rootView.findViewById(R.id.tv_refresh);
        // Manual retry: updates the banner for the current connection state, then reloads the full
        // URL whether or not the network is back.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    llNoWifi.setVisibility(View.GONE);
                } else {
                    llNoWifi.setVisibility(View.VISIBLE);
                }
                agentWeb.getWebCreator().getWebView().loadUrl(buildUrl());
            }
        });
        llNoWifi.setVisibility(NetworkUtils.isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
        initAgentWeb();
    }

    /**
     * web内可回退 web内返回
     */
    public boolean canGoBackInWeb() {
        // True only when the web view has history and the current URL does not contain mBaseUrl.
        // After going from the base page to a detail page this returns true; back on the base page
        // it returns false and the host handles the back press.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            if (url.contains(mBaseUrl)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * web内返回
     */
    public void goBackInWeb() {
        // Steps back one entry in the web view's own history without checking canGoBackInWeb
        // itself.
        agentWeb.getWebCreator().getWebView().goBack();
    }

    public void reloadPage() {
        // The extra parameter is joined with "&" because buildUrl always ends in a query string.
        agentWeb.getWebCreator().getWebView().loadUrl(buildUrl() + "&isAppRefresh=1");
    }

    /**
     * Cleared in onDestroyView so this static reference does not outlive the fragment's view.
     */
    public static LoanFragment sInstance;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sInstance = null;
        // Pairs with the register call in onViewCreated, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every CodeEvent reaches both this method and the CodeEvent overload below. Each acts only on
     * its own code, 23 here, and both run on the main thread, where the web view is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogOutThread(CodeEvent event) {
        if (event != null && event.getCode() == 23) {
            reloadPage();
        }
    }

    /**
     * Any non-null StatusEvent reloads the page, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        if (event != null) {
            reloadPage();
        }
    }

    /**
     * Code 34 calls the page's localRefresh JavaScript function instead of reloading the whole
     * URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeEvent event) {
        if (event != null && event.getCode() == 34) {
            agentWeb.getJsAccessEntrace().quickCallJs("localRefresh");
        }
    }

    /**
     * Millisecond timestamps from System.currentTimeMillis for when the page was last shown and
     * last hidden.
     */
    private long mShowTime;
    private long mHideTime;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mHideTime = System.currentTimeMillis();
            // Only stays longer than one second are reported, in whole seconds by integer
            // division: shown at 10,000 ms and hidden at 13,500 ms gives 3,500 ms, reported as 3.
            if (mHideTime - mShowTime > 1000) {
                SensorsTracker.trackBottomStayTime("\u8d37\u6b3e\u5927\u5168",
                        (mHideTime - mShowTime) / 1000);
            }
        } else {
            mShowTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, which ties event delivery to the
        // view's lifetime.
        EventBus.getDefault().register(this);
    }
}
