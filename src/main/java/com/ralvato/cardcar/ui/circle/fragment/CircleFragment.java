/*
 * Shows the community web page inside the fragment's root layout through AgentWeb, with account,
 * phone, channel, version, market and device details appended to the address. initData reads the
 * base address from the "midUrl" argument, wires the offline banner's refresh button and then
 * builds the web view; loadTab, reloadPage, onResume and the back-navigation methods all depend on
 * that having run. Long-pressing an image offers to save it: confirming stores the image address
 * and asks for storage permission, and the permission callback downloads it on a worker thread.
 * EventBus events reload the page, and hide/show changes report how long the tab stayed visible.
 */
package com.ralvato.cardcar.ui.circle.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.account.StatusEvent;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BaseFragment;
import com.ralvato.cardcar.base.BaseWebViewClient;
import com.ralvato.cardcar.base.PermissionCallback;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.DeviceUtils;
import com.ralvato.cardcar.util.ImageWatermarkUtils;
import com.ralvato.cardcar.util.NetworkUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleFragment extends BaseFragment{
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    /**
     * Created in initWebView; every method that touches the page goes through it or through
     * webView, so none of them may run before initData.
     */
    private AgentWeb agentWeb;
    private WebView webView;
    /**
     * Address of the last image the user agreed to save; it is set just before the permission
     * request, so the granted callback downloads that image.
     */
    private String imageUrl = "";
    /**
     * Replaced in initData by the "midUrl" argument; buildUrl uses it as the prefix and
     * canGoBackInWeb compares loaded addresses against it.
     */
    private String url ="http://h5.example/html/community/index.html";
    /**
     * Receives the result of requestStoragePermission.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            // The download runs on its own thread so network and disk work stay off the main
            // thread; it reads imageUrl when the thread runs, not when it is created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageWatermarkUtils.downloadAndSaveImage(activity,
                            imageUrl);
                }
            }).start();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions, boolean neverAsk) {
            // One toast is shown for each denied entry that is the write-storage permission; other
            // denied permissions produce nothing.
            for (String deniedPermission : deniedPermissions) {
                if (deniedPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtil.show("请打开存储权限");
                }
            }

        }
    };
    /**
     * Static reference that onDestroyView resets to null.
     */
    public static CircleFragment instance;
    //页面显示/隐藏时间戳（毫秒）
    private long showTime = 0;
    /**
     * Set when the fragment is hidden and compared with showTime to get the stay time.
     */
    private long hideTime = 0;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_circle_layout;
    }


    @Override
    public void initView() {

    }

    /**
     * Reloads the page with a tab selector, e.g. tab "2" loads buildUrl() +
     * "&tabNum=2&isAppRefresh=1"; webView must already exist, so this only works after initData.
     */
    public  void loadTab(String tab){
        webView.loadUrl(buildUrl() + "&tabNum="+tab+"&isAppRefresh=1");
    }
    private void initWebView() {
        // AgentWeb is bound to this fragment, inserts its WebView into mRootView filling it, and
        // starts loading buildUrl() right away.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebViewClient(new BaseWebViewClient(activity))
                .createAgentWeb()
                .ready()
                .go(buildUrl());
        // Kept in a field so later loads and the long-press listener reuse the same WebView.
        webView = agentWeb.getWebCreator().getWebView();
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cache mode is chosen once here: online always fetches fresh content, offline uses a
        // cached copy before trying the network.
        if(NetworkUtils.isNetworkAvailable(context)){
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitResult = webView.getHitTestResult();
                // Only plain images and linked images open the save dialog; returning true
                // consumes the press so the WebView's own long-press handling does not run, while
                // false for other hits leaves it untouched.
                if (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // hitResult is captured at press time, so the address saved is the one
                            // under the finger when the press happened, not wherever the page is
                            // when the user confirms.
                            imageUrl = hitResult.getExtra();
                            requestStoragePermission();
                        }
                    });
                    // Cancel only dismisses the dialog.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * checkPermissions reports back through permissionCallback, which performs the download.
     */
    private void requestStoragePermission() {
        checkPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, permissionCallback);
    }
    @Override
    public void initData() {
        // Starts the first stay-time interval that onHiddenChanged later closes.
        showTime = System.currentTimeMillis();
        Bundle bundle = getArguments();
        // The argument must be read before initWebView runs, because buildUrl reads url; with no
        // "midUrl" key an empty default is used.
        url = bundle.getString("midUrl","");
        final LinearLayout llNoWifi = rootView.findViewById(R.id.ll_no_wifi);
        TextView tvRefresh = rootView.findViewById(R.id.tv_refresh);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is re-checked on each tap, but the page reload below is attempted
                // whether or not the network is back.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    llNoWifi.setVisibility(View.GONE);
                } else {
                    llNoWifi.setVisibility(View.VISIBLE);
                }
                // agentWeb is assigned by initWebView later in initData, which finishes before any
                // click can arrive.
                agentWeb.getWebCreator().getWebView().loadUrl(buildUrl());
            }
        });
        // Initial banner state: hidden when online, shown when offline.
        llNoWifi.setVisibility(NetworkUtils.isNetworkAvailable(activity) ? View.GONE:View.VISIBLE);
        // Must come after url is set above, since it starts loading buildUrl() immediately.
        initWebView();
    }

    /**
     * Values are read anew on each call, so a reload after an account change carries the current
     * account id and phone number; the device id fills both deviceId and cid, giving
     * url?accountId=..&phoneNum=..&appChannelName=..&versionName=..&marketId=..&deviceId=..&cid=...
     */
    private String buildUrl() {
        return url + "?accountId=" + PreferenceUtils.getString("uid") + "&" + "phoneNum="+ PreferenceUtils.getString("mobileNumber")+ "&" + "appChannelName=" + PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME") + "&" + "versionName=" + AppUtils.getVersionName()+"&"+"marketId="+AppUtils.getMarketId(App.getAppContext())+"&"+"deviceId="+DeviceUtils.getDeviceId(App.getAppContext())
                + "&" + "cid=" + DeviceUtils.getDeviceId(App.getAppContext());
    }

    /**
     * 网页能否在子页面内后退（已在首页地址时返回false）
     */
    public boolean canGoBackInWeb() {
        // True only when history exists and the current address does not contain the base url; the
        // home page with its appended query still contains it, so it yields false there.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            if (!url.contains(this.url)) {
                return true;
            }
        }
        return false;
    }


    public void goBackWeb() {
        agentWeb.getWebCreator().getWebView().goBack();
    }

    /**
     * Rebuilds the address from current preferences and marks it with isAppRefresh=1; both event
     * handlers below call this.
     */
    public void reloadPage() {
        webView.loadUrl(buildUrl() + "&isAppRefresh=1");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance =null;
        // Pairs with the registration in onViewCreated, so a recreated view registers again
        // without a duplicate subscription.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogOutThread(CodeEvent event) {
        // Only code 23 triggers a reload; all other codes are ignored.
        if (event != null && event.getCode() == 23) {
            reloadPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        // Any non-null status event reloads the page.
        if (event != null) {
            reloadPage();
        }
    }
    /**
     * 从底部切出时，埋点统计所在界面驻留时间
     *
     * @param hidden true 表示离开该界面，false表示切入该界面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideTime = System.currentTimeMillis();
            // Stays of one second or less are not reported, and the value sent is whole seconds:
            // shown at 10000 ms and hidden at 13500 ms gives 3500 ms, tracked as 3; a stay of
            // exactly 1000 ms is dropped.
            if (hideTime - showTime > 1000) {
                SensorsTracker.trackBottomStayTime("社区", (hideTime - showTime) / 1000);
            }
        } else {
            // Showing again starts a new interval.
            showTime = System.currentTimeMillis();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's localRefresh JavaScript function on every resume; agentWeb must already
        // have been built by initData.
        agentWeb.getJsAccessEntrace().quickCallJs("localRefresh");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the @Subscribe handlers; EventBus throws if the same object is registered
        // twice, which the unregister in onDestroyView prevents.
        EventBus.getDefault().register(this);
    }
}
