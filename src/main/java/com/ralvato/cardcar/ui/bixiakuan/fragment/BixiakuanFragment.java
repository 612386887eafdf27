/*
 * Shows a web page inside the fragment through AgentWeb. buildUrl appends account, channel,
 * version and device query parameters. initData reads the midUrl argument first and then builds
 * the web view. A no-network bar and a cache mode chosen at setup cover offline use. EventBus is
 * registered in onViewCreated and unregistered in onDestroyView; while registered, events reload
 * the page or call a JS function. onHiddenChanged records how long the tab was visible and reports
 * it to analytics.
 */
package com.ralvato.cardcar.ui.bixiakuan.fragment;

import android.os.Bundle;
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

public class BixiakuanFragment extends BaseFragment {
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    private String url = "";
    private AgentWeb agentWeb;
    public static BixiakuanFragment instance;
    /**
     * Reset in initData and each time the fragment is shown again, so each visible span is timed
     * separately.
     */
    private long startTime;
    private long endTime;


    private void setupWebView() {
        agentWeb = AgentWeb.with(BixiakuanFragment.this)
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebViewClient(new BaseWebViewClient(activity)) // 设置WebViewClient
                .createAgentWeb()
                .ready()
                .go(buildUrl());
        // Passes the created web view to the analytics SDK.
        SensorsDataAPI.sharedInstance().showUpWebView(agentWeb.getWebCreator().getWebView(), false, true);
        // Cache mode is chosen only once. The refresh button does not change it, so a page opened
        // offline keeps LOAD_CACHE_ELSE_NETWORK after the network returns.
        if (NetworkUtils.isNetworkAvailable(context)) {  //有网络
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        } else {
            agentWeb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//断网后优先使用缓存
        }
    }

    private String buildUrl() {
        return (url.contains("?") ? url + "&accountId=" : url + "?accountId=") +
                PreferenceUtils.getString("uid")
                + "&phoneNum=" + PreferenceUtils.getString("mobileNumber")
                + "&appChannelName=" + PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME")
                + "&versionName=" + AppUtils.getVersionName()//App版本号
                + "&marketId=" + AppUtils.getMarketId(App.getAppContext())
                + "&deviceId=" + DeviceUtils.getDeviceId(App.getAppContext())
                + "&cid=" + DeviceUtils.getDeviceId(App.getAppContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bixiakuan_layout;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        startTime = System.currentTimeMillis();
        // url must be set before setupWebView, because buildUrl and canGoBackInWeb read it. A missing
        // argument gives "".
        url = getArguments().getString("midUrl", "");
        final LinearLayout noWifiLayout = rootView.findViewById(R.id.ll_no_wifi);
        rootView.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It reloads either way. When offline, the reload lets the cached copy show.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    noWifiLayout.setVisibility(View.GONE);
                } else {
                    noWifiLayout.setVisibility(View.VISIBLE);
                }
                agentWeb.getWebCreator().getWebView().loadUrl(buildUrl());//没网情况加载之前的缓存
            }
        });
        // Sets the bar's state once at start; after that it changes only when refresh is tapped.
        noWifiLayout.setVisibility(NetworkUtils.isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
        setupWebView();
    }

    /**
     * 是否可以返回前一页
     *
     * @return 网页可后退且当前页面不是初始地址时为true
     */
    public boolean canGoBackInWeb() {

        // Uses a substring test, so any page whose address contains the base url counts as the
        // start page. This includes the built url with its query string, and on such pages back is
        // handled outside the web view.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            //当前页面仍是初始地址时不在网页内返回
            return !(agentWeb.getWebCreator().getWebView().getUrl().contains(url));
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //不可见fragment
            endTime = System.currentTimeMillis();
            // Spans of 1 s or less are not reported; longer ones are truncated to whole seconds,
            // so 2 900 ms reports 2.
            if (endTime - startTime > 1000) {
                SensorsTracker.trackBottomStayTime("活动", (endTime - startTime) / 1000);
            }
        } else {
            startTime = System.currentTimeMillis();
        }
    }

    public void goBackInWeb() {
        agentWeb.getWebCreator().getWebView().goBack();//返回上一页面

    }

    public void refreshWeb() {
        // The extra parameter tells the page that the app triggered the reload.
        agentWeb.getWebCreator().getWebView().loadUrl(buildUrl() + "&isAppRefresh=1");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogOutThread(CodeEvent event) {
        if (event == null) return;
        // This method and the CodeEvent handler below both receive every CodeEvent; code 23
        // reloads the page and code 34 calls localRefresh.
        if (event.getCode() == 23) {
            refreshWeb();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        if (event == null) return;
        // Any StatusEvent, whatever its content, reloads the page with fresh parameters.
        refreshWeb();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeEvent event) {
        if (event == null) return;
        if (event.getCode() == 34) {
            // Updates the page through its own localRefresh function instead of reloading it.
            agentWeb.getJsAccessEntrace().quickCallJs("localRefresh");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay matched.
        EventBus.getDefault().register(this);
    }
}
