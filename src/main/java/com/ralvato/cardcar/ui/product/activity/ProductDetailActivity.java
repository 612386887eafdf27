/*
 * Shows one product's detail screen. It reads a productId from the intent and asks the presenter
 * for the product. When showProduct is called back, it fills in the name, the logo, an overlapping
 * image row, up to three strategy links, and an embedded web page loaded from the product URL.
 * Downloads started inside that page are reported to the presenter twice, once on start and once
 * when queued. Back navigation first walks the page's own history, and leaving the screen posts
 * CodeEvent(34) on EventBus. Stay time is measured from onCreate to onDestroy and tracked when it
 * exceeds one second.
 */
package com.ralvato.cardcar.ui.product.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.ui.product.bean.ProductBean;
import com.ralvato.cardcar.ui.product.contract.ProductContract;
import com.ralvato.cardcar.ui.product.presenter.ProductDetailPresenter;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.ImageLoader;
import com.ralvato.cardcar.util.KeyboardWorkaround;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.SensorsTracker;
import com.ralvato.cardcar.util.ShareUtils;
import com.ralvato.cardcar.widget.CircleImageView;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/product/ProductDetail")
public class ProductDetailActivity extends BaseActivity<ProductDetailPresenter> implements ProductContract.ProductView {

    @BindView(R.id.product_logo_iv)
    CircleImageView mProductLogo;
    @BindView(R.id.product_name_tv)
    TextView mTvProductName;
    @BindView(R.id.ll_new_pro)
    LinearLayout mProductContent;
    @BindView(R.id.webContent)
    LinearLayout mWebContent;
    @BindView(R.id.tv_one)
    TextView mTvOne;
    @BindView(R.id.tv_two)
    TextView mTvTwo;
    @BindView(R.id.tv_thr)
    TextView mTvThr;
    @BindView(R.id.ll_go_bxk)
    LinearLayout mGoBxk;
    /**
     * Filled from the same "productId" extra by both the router's injector and handleIntent.
     */
    @Autowired(name = "productId")
    public String productId;
    private AgentWeb agentWeb;
    /**
     * Stays null until showProduct runs, which is why onBackPressed and onDestroy check it.
     */
    private WebView webView;
    /**
     * Starts as an empty list so the click handlers have a non-null list before showProduct
     * replaces it.
     */
    private List<String> strategyIds = new ArrayList<>();
    private String downloadUrl = "";
    private long startTime, endTime;
    private String productUrl; //产品详情URL
    /**
     * Set at the start of showProduct, before the web view and its download listener exist, so the
     * listener always sees it as non-null.
     */
    private ProductBean productBean;

    private LinearLayout.LayoutParams iconLayoutParams;

    private void handleIntent(Intent intent) {
        // Overwrites productId only when the extra is present, so a missing extra keeps any value
        // already set.
        if (intent != null) {
            if (intent.hasExtra("productId")) {
                productId = intent.getStringExtra("productId");
            }
        }
    }

    private void downloadFile(String url) {
        try {
            // Falls back to the current time in milliseconds as the download id when productId is
            // empty.
            String id = !TextUtils.isEmpty(productId) ? productId : "" + System.currentTimeMillis();
            // Uses at most the first four characters of the page title, so "Loan Offer" becomes
            // "Loan". An empty title gives an empty string.
            String title = !TextUtils.isEmpty(webView.getTitle()) ? webView.getTitle().length() > 4 ? webView.getTitle().substring(0, 4) : webView.getTitle() : "";
            ShareUtils.download(ProductDetailActivity.this, title, id, url, new ShareUtils.DownloadCallback() {
                @Override
                public void onQueued() {
                    // Reports operation "1" once the download is queued, after the "0" that was
                    // sent when it started.
                    presenter.reportOperation(productId, productBean.productDetail.productName, "1");
                }
            });
        } catch (Exception e) {
        }
    }

    private class ProductDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Remembers the last requested download URL before reporting and starting the
            // download.
            downloadUrl = url;

            presenter.reportOperation(productId, productBean.productDetail.productName, "0");
            downloadFile(url);
        }
    }

    private void openStrategy(String strategyId) {
        // Opens the in-app web view route with a strategy page URL built from the strategy id,
        // this productId and the stored "uid" preference.
        ARouter.getInstance().build("/main/webView")
                .withString("url",
                        "http://h5.app.example/html/index/strategy.html?strategyId=" + strategyId
                                + "&productId=" + productId
                                + "&accountId=" + PreferenceUtils.getString("uid"))
                .navigation();
    }

    /**
     * 显示图片列表
     */
    private void showProductImages() {
        // Nothing changes when productBean is null or the image list is empty, so any earlier
        // icons stay in place.
        if (productBean != null && productBean.productImgList.size() > 0) {
            mProductContent.removeAllViews();
            for (int i = 0; i < productBean.productImgList.size(); i++) {
                CircleImageView view = new CircleImageView(this);
                if (i == 0) {
                    // The first icon sits flush, and each later one gets a -5dp left margin so the
                    // icons overlap. For example, three 24dp icons span 24 + 19 + 19 = 62dp.
                    iconLayoutParams = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 24.0F), AppUtils.dp2px(this, 24.0F));
                    iconLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    iconLayoutParams = new LinearLayout.LayoutParams(AppUtils.dp2px(this, 24.0F), AppUtils.dp2px(this, 24.0F));
                    iconLayoutParams.setMargins(-AppUtils.dp2px(this, 5.0F), 0, 0, 0);
                }
                view.setLayoutParams(iconLayoutParams);
                view.setBorderColor(0xff16b5fc);
                view.setBorderWidth(AppUtils.dp2px(this, 1.0F));
                ImageLoader.load(productBean.productImgList.get(i), view, null);
                mProductContent.addView(view);
            }
        }
    }

    private void shareProduct() {
        // These defaults are used when productBean is null or its fields are empty.
        String productName = "示例贷";
        String shareContent = "放款更快，费率更低，黑户可贷3000元";
        String iconUrl = "";
        String linkUrl = "";
        if (productBean != null) {
            productName = TextUtils.isEmpty(productBean.productDetail.productName) ? productName : productBean.productDetail.productName;
            // A non-empty shareContent is prefixed with the maximum loan amount; an empty one
            // keeps the hard-coded default text.
            shareContent = TextUtils.isEmpty(productBean.productDetail.shareContent) ? shareContent : "最高可贷" + productBean.productDetail.loanRangeMax + "元，" + productBean.productDetail.shareContent;
            linkUrl = TextUtils.isEmpty(productBean.productDetail.productUrl) ? "" : productBean.productDetail.productUrl.trim();
            iconUrl = TextUtils.isEmpty(productBean.productDetail.productImg) ? "" : productBean.productDetail.productImg;
        }

        // An empty link stops sharing after the toast, even when the rest of the share data is
        // present.
        if (TextUtils.isEmpty(linkUrl)) {
            ToastUtil.show("分享链接不能为空");
            return;
        }
        // A link with no "?" gets "?&" appended, so "a/b" becomes "a/b?&".
        if (!linkUrl.contains("?")) {
            linkUrl = linkUrl+"?&";
        }
        // The link, the product name and the stored mobile number are concatenated into the share
        // page URL as they are, with no encoding here.
        ShareUtils.share(ProductDetailActivity.this, productName,
                shareContent,
                iconUrl,
                "http://h5.app.example/html/page/share2.html?phoneNum=" + PreferenceUtils.getString("mobileNumber") + "&marketName=" + productName + "&linkUrl=" + linkUrl,
                1, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_detail_layout;
    }

    @Override
    public void showProduct(ProductBean productBean) {
        this.productBean = productBean;
        // Visibility is only ever turned on, never off, for the first one to three strategy
        // labels. A list of more than three falls to default and shows none of them.
        if (productBean.strategyIds != null && productBean.strategyIds.size() > 0) {
            strategyIds = this.productBean.strategyIds;
            switch (productBean.strategyIds.size()) {
                case 1:
                    mTvOne.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mTvOne.setVisibility(View.VISIBLE);
                    mTvTwo.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTvOne.setVisibility(View.VISIBLE);
                    mTvTwo.setVisibility(View.VISIBLE);
                    mTvThr.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Kept so onBackPressed can tell whether the page is back at its starting URL.
        productUrl = productBean.productDetail.productUrl;
        mTvProductName.setText(productBean.productDetail.productName);
        ImageLoader.load(productBean.productDetail.productImg, mProductLogo, null);
        showProductImages();

        // Each call builds a new AgentWeb inside mWebContent and loads productUrl.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(productUrl);
        webView = agentWeb.getWebCreator().getWebView();
        // The listener is attached only after productBean is set above, and its report call
        // depends on that.
        webView.setDownloadListener(new ProductDownloadListener());
    }

    @Override
    public void initView() {
        // Attaches this view so the presenter's showProduct callback has a target.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        // Passes productId, which may be null if neither the injector nor handleIntent found the
        // extra.
        presenter.loadProductDetail(productId);
    }

    @Override
    public void onBackPressed() {
        // When the page can go back and is not at productUrl, it steps back and the screen stays
        // open. In every other case it posts CodeEvent(34) and finishes.
        if (webView != null) {
            if (webView.canGoBack()) {
                if (webView.getUrl().equals(productUrl)) {
                    EventBus.getDefault().post(new CodeEvent(34));
                } else {
                    webView.goBack();
                    return;
                }
            } else {
                EventBus.getDefault().post(new CodeEvent(34));
            }
        } else {
            EventBus.getDefault().post(new CodeEvent(34));
        }
        finish();
    }

    @OnClick({R.id.iv_back, R.id.ll_go_bxk, R.id.sharePro, R.id.tv_one, R.id.tv_two, R.id.tv_thr})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                EventBus.getDefault().post(new CodeEvent(34));
                finish();
                break;
            case R.id.ll_go_bxk:
                // Tracking needs productDetail, but navigation to the main route with select=2
                // happens regardless.
                if (productBean != null && productBean.productDetail != null) {
                    SensorsTracker.trackProductTab(productBean.productDetail.productName, "更多口子");
                }
                ARouter.getInstance().build("/main/Main").withInt("select", 2).navigation(ProductDetailActivity.this);
                break;
            case R.id.sharePro:
                shareProduct();
                break;
            case R.id.tv_one:
                //跳转攻略
                if (strategyIds != null && strategyIds.size() > 0) {
                    SensorsTracker.trackStrategyClick("0", strategyIds.get(0));
                    openStrategy(strategyIds.get(0));
                }
                break;
            case R.id.tv_two:
                if (strategyIds != null && strategyIds.size() > 0) {
                    SensorsTracker.trackStrategyClick("1", strategyIds.get(1));
                    openStrategy(strategyIds.get(1));
                }
                break;
            case R.id.tv_thr:
                if (strategyIds != null && strategyIds.size() > 0) {
                    SensorsTracker.trackStrategyClick("2", strategyIds.get(2));
                    openStrategy(strategyIds.get(2));
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        // The light status bar and layout-fullscreen flags are applied only on API 23 (M) or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Reads productId before super.onCreate, so any setup the base class starts already sees
        // it.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        KeyboardWorkaround.assist(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets AgentWeb release its web view only when showProduct actually created one.
        if (agentWeb != null && webView != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        endTime = System.currentTimeMillis();
        // Stays of one second or less are not tracked. Longer stays are sent in whole seconds, so
        // 4500 ms reports 4.
        if (endTime - startTime > 1000) {
            // Tracking is also skipped when the product never loaded or its name is empty.
            if (productBean!=null && !TextUtils.isEmpty(productBean.productDetail.productName)) {
                SensorsTracker.trackH5StayTime(productBean.productDetail.productName, (endTime - startTime) / 1000);
            }
        }
    }

}
