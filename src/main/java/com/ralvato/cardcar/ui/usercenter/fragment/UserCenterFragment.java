/*
 * Shows a web page inside the fragment's root layout through AgentWeb and keeps it in step with
 * account and visibility changes. initData reads the page address from the arguments, wires the
 * no-network banner and then calls setupWebView. Every load, whether from the retry button, an
 * EventBus event or the fragment becoming visible again, goes through buildUrl, which appends
 * account, channel, version, market and device values as query parameters. A one-shot clearAccount
 * flag, set by a CodeEvent, blanks the account fields for the next built URL only. The fragment
 * registers with EventBus in onViewCreated and unregisters in onDestroyView.
 */
package com.ralvato.cardcar.ui.usercenter.fragment;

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

public class UserCenterFragment extends BaseFragment {

    @BindView(R.id.root_view)
    LinearLayout mRootView;
    private AgentWeb agentWeb;
    /**
     * Starting value only: initData replaces it with the "midUrl" argument, or an empty string
     * when that argument is missing, before any URL is built.
     */
    private String baseUrl = "http://h5.company.example/html/userCenter/index.html";
    /**
     * Time in milliseconds when the tab last became visible; onHiddenChanged subtracts it to get
     * the stay time.
     */
    private long startTime;
    private long hiddenTime;
    /**
     * When true, the next buildUrl call sends empty accountId and phoneNum and resets the flag, so
     * only one load is affected.
     */
    private boolean clearAccount;

    public static UserCenterFragment instance;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_center_layout;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // getArguments() returns null for a fragment created without an arguments bundle, so this
        // fragment must always be given one.
        baseUrl = getArguments().getString("midUrl", "");
        startTime = System.currentTimeMillis();
        final LinearLayout noWifiLayout = rootView.findViewById(R.id.ll_no_wifi);
        TextView textView = rootView.findViewById(R.id.tv_refresh);
        // The retry button updates the banner from the current network state but reloads the page
        // in both cases.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    noWifiLayout.setVisibility(View.GONE);
                } else {
                    noWifiLayout.setVisibility(View.VISIBLE);
                }
                agentWeb.getWebCreator().getWebView().loadUrl(buildUrl());
            }
        });
        noWifiLayout.setVisibility(NetworkUtils.isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
        // setupWebView runs last, so agentWeb is assigned before any click on the retry button can
        // reach it.
        setupWebView();

    }

    private void setupWebView() {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebViewClient(new BaseWebViewClient(activity))
                .createAgentWeb()
                .ready()
                .go(buildUrl());
        // Hands the WebView to the SensorsData SDK right after the first page load is started.
        SensorsDataAPI.sharedInstance().showUpWebView(agentWeb.getWebCreator().getWebView(), false, true);
        agentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
        //缓存设置
        if (NetworkUtils.isNetworkAvailable(context)) {
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Builds the full page URL from baseUrl and stored values. With clearAccount set, the query
     * begins "?accountId=&phoneNum=&appChannelName=" followed by the cached channel name;
     * otherwise uid and mobileNumber from preferences are filled in. deviceId and cid both carry
     * the same device id.
     */
    private String buildUrl() {
        String url;
        if (clearAccount) {
            clearAccount = false;
            url = baseUrl + "?accountId=" + "" + "&phoneNum=" + "" + "&appChannelName=";
        } else {
            clearAccount = false;
            url = baseUrl + "?accountId=" + PreferenceUtils.getString("uid") + "&phoneNum=" + PreferenceUtils.getString("mobileNumber") + "&appChannelName=";
        }
        return url + PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME")
                + "&versionName=" + AppUtils.getVersionName()
                + "&marketId=" + AppUtils.getMarketId(App.getAppContext())
                + "&deviceId=" + DeviceUtils.getDeviceId(App.getAppContext())
                + "&cid=" + DeviceUtils.getDeviceId(App.getAppContext());
    }

    /**
     * Lets the host decide where a back press goes: true only when the WebView has history and its
     * current URL does not contain baseUrl, so on the start page the back press is left to the
     * host.
     */
    public boolean canGoBackInWeb() {
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            if (url.contains(baseUrl)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void goBackInWeb() {
        agentWeb.getWebCreator().getWebView().goBack();
    }


    /**
     * Appending "&isAppRefresh=1" works because buildUrl always returns a URL that already has a
     * query string.
     */
    public void refresh() {
        agentWeb.getWebCreator().getWebView().loadUrl(buildUrl() + "&isAppRefresh=1");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    /**
     * Handles only code 23: it sets clearAccount before refresh so that reload goes out without
     * account fields. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogOutThread(CodeEvent codeEvent) {
        if (codeEvent != null) {
            switch (codeEvent.getCode()) {
                case 23:
                    clearAccount = true;
                    refresh();
                    break;
            }
        }
    }

    /**
     * Any non-null StatusEvent reloads the page with the current account values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent statusEvent) {
        if (statusEvent != null) {
            refresh();
        }
    }

    /**
     * On hide, reports the visible time in whole seconds, and only when it exceeds one second; for
     * example, 2500 ms is reported as 2. On show, reloads the page and restarts the timer.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hiddenTime = System.currentTimeMillis();
            if (hiddenTime - startTime > 1000) {
                SensorsTracker.trackBottomStayTime("我的", (hiddenTime - startTime) / 1000);
            }
        } else {
            agentWeb.getWebCreator().getWebView().loadUrl(buildUrl());
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's JavaScript function localRefresh on every resume instead of reloading
        // the page.
        agentWeb.getJsAccessEntrace().quickCallJs("localRefresh");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
    }
}
