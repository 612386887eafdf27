/*
 * Shows a web page in an embedded WebView and bridges it to native features. The address comes
 * from the launch intent and gets the stored uid appended as accountId before loading. A
 * no-network panel, an optional title bar and a connectivity-based cache mode surround the page.
 * File inputs in the page open a camera-or-gallery sheet whose result comes back through
 * onActivityResult to filePathCallback. Long-pressing an image saves it after a permission check,
 * and downloads go to ShareUtils while the presenter hears of shares and downloads.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.BaseEvent;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.base.BaseWebViewClient;
import com.ralvato.cardcar.base.PermissionCallback;
import com.ralvato.cardcar.base.SoftKeyboardHelper;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.main.contract.RefreshView;
import com.ralvato.cardcar.ui.main.presenter.ArticlePresenter;
import com.ralvato.cardcar.util.KeyboardWorkaround;
import com.ralvato.cardcar.util.NetworkUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.ShareUtils;
import com.ralvato.cardcar.util.SoftKeyboardResizer;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.ralvato.cardcar.util.UriUtils;
import com.ralvato.cardcar.util.UrlParams;
import com.ralvato.cardcar.util.UrlParser;
import com.ralvato.cardcar.util.ImageWatermarkUtils;
import com.ralvato.cardcar.widget.ActionSheetDialog;
import com.just.agentweb.AgentWeb;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/webView")
public class WebViewActivity extends BaseActivity<ArticlePresenter> implements SoftKeyboardHelper.OnSoftKeyBoardChangeListener, RefreshView {
    @Autowired(name = "url")
    public String url;

    @Autowired(name = "accountId")
    public String accountId;

    @Autowired(name = "phoneNum")
    public String phoneNum;

    @Autowired(name = "articlePostId")
    public String articlePostId;

    /**
     * A value of "1" shows the title bar and any other non-empty value hides it; null or empty
     * leaves the layout's own visibility.
     */
    @Autowired(name = "needHeader")
    public String needHeader;

    @BindView(R.id.rl_title)
    RelativeLayout mRlTitle;

    @BindView(R.id.rootView)
    LinearLayout mRootView;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Created in initData; the keyboard and lifecycle callbacks use it, so they depend on initData
     * having run.
     */
    private AgentWeb agentWeb;

    private WebView webView;

    /**
     * The file the camera is told to write into; handleCameraResult turns it into the Uri returned
     * to the page.
     */
    private File cameraImageFile;

    /**
     * The last height from onKeyboardShown, which H5PageBridge hands to page script; it stays 0
     * until the keyboard first shows and is not cleared on hide.
     */
    private int keyboardHeight;

    /**
     * The image address picked by a long press, later read on the thread started by
     * storagePermissionCallback.
     */
    private String downloadUrl = "";
    /**
     * downloadTitle and shareTitle hold the first four characters of the page title and keep an
     * earlier value if the current title is empty.
     */
    String downloadTitle = "";
    String shareTitle = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; this subscription is what lets
        // onEventMainThread reload the page.
        EventBus.getDefault().register(this);
        // On API 23 and up, content is laid out under the status bar and the status bar icons are
        // asked to be dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Intent inIntent = getIntent();
        if (inIntent != null) {
            // An explicit url extra replaces any injected value, and a NEED_HEADER extra of any
            // value forces the header flag to "1".
            if (inIntent.hasExtra("url")) {
                url = inIntent.getStringExtra("url");
            }
            if (inIntent.hasExtra("NEED_HEADER")) {
                needHeader = "1";
            }
        }
        super.onCreate(savedInstanceState);
        PushHelper.getInstance().handleActivityIntent(this);
        KeyboardWorkaround.assist(this);
        SoftKeyboardResizer.assist(mRootView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    @Override
    public void onKeyboardHidden(int keyboardHeight) {
        agentWeb.getJsAccessEntrace().quickCallJs("keyboardHide");
    }

    @Override
    public void initView() {
        // Connects the presenter to this activity as its RefreshView.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        // url must be non-null here. If it already contains the text accountId anywhere it is left
        // alone; otherwise the uid is appended, e.g. "page" becomes "page?accountId=42" and
        // "page?a=1" becomes "page?a=1&accountId=42".
        if (!this.url.contains("accountId")) {

            if (this.url.contains("?")) {
                this.url = this.url + "&accountId=" + PreferenceUtils.getString("uid");
            } else {
                this.url = this.url + "?accountId=" + PreferenceUtils.getString("uid");
            }
        }


        noWifiLayout = findViewById(R.id.ll_no_wifi);
        refreshView = findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads url only once the network is back; otherwise the panel stays
                // visible.
                if (NetworkUtils.isNetworkAvailable(WebViewActivity.this)) {
                    noWifiLayout.setVisibility(View.GONE);
                    webView.loadUrl(url);
                } else {
                    noWifiLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // This only sets the panel's first state; the page load below starts either way.
        if (NetworkUtils.isNetworkAvailable(this)) {
            noWifiLayout.setVisibility(View.GONE);

        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
        }
        // Registers for keyboard show and hide callbacks, which feed keyboardHeight and the
        // keyboardHide script call.
        SoftKeyboardHelper.attach(this, this);

        if (!TextUtils.isEmpty(needHeader)) {

            if (needHeader.equals("1")) {
                mRlTitle.setVisibility(View.VISIBLE);
            } else {
                mRlTitle.setVisibility(View.GONE);
            }
        }

        // Reports successful shares to the presenter; errors are ignored and a cancel only shows a
        // toast.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {

                String shareWay = "";

                // Maps the platform to the codes "1" to "4"; any other platform sends an empty
                // shareWay.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    shareWay = "1";
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    shareWay = "2";
                } else if (platform == SHARE_MEDIA.QQ) {
                    shareWay = "3";
                } else if (platform == SHARE_MEDIA.QZONE) {
                    shareWay = "4";
                }

                // Parses the url field, which keeps the first loaded address even after the user
                // navigates inside the page.
                UrlParams urlparam = UrlParser.parse(url);


                String articlePostIdParam = "";
                String shareId = "";
                String strategyId = urlparam.getParam("strategyId");

                // strategyId takes precedence over articlePostId, and with neither present shareId
                // stays empty; e.g. "page?articlePostId=7" shared to QQ calls shareArticle("7",
                // "3").
                if (!TextUtils.isEmpty(strategyId)) {
                    articlePostIdParam = "strategyId";

                    shareId = urlparam.getParam(articlePostIdParam);
                } else {
                    String postId = urlparam.getParam("articlePostId");
                    if (!TextUtils.isEmpty(postId)) {
                        articlePostIdParam = "articlePostId";

                        shareId = urlparam.getParam(articlePostIdParam);
                    }
                }


                presenter.shareArticle(shareId, shareWay);


            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtil.show("分享取消啦");
            }
        };

        // Puts the web view inside mRootView at full size, with the handler for titles and file
        // choosers, and starts loading url at once.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebChromeClient(new WebChromeHandler())
                .createAgentWeb()
                .ready()
                .go(url);
        webView = agentWeb.getWebCreator().getWebView();
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
        // Set after go(url), so it replaces the client that was in place when loading began.
        webView.setWebViewClient(new BaseWebViewClient(this, umShareListener, agentWeb));
        // When online, content is always fetched fresh; when offline, cached copies are used
        // before trying the network.
        if (NetworkUtils.isNetworkAvailable(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, an https page may also load http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // Exposes H5PageBridge to page script as the global object h5Page.
        webView.addJavascriptInterface(new H5PageBridge(), "h5Page");
        webView.setDownloadListener(new DownloadHandler());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Read inside the handler so it describes the element under this press.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                //判断获取类型是不是图片
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For image hits getExtra holds the image address; it is copied only
                            // on confirm, and saveImage then asks for write permission.
                            downloadUrl = hitTestResult.getExtra();
                            saveImage();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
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
     * Found with findViewById in initData rather than bound, so both are null until initData runs.
     */
    TextView refreshView;
    LinearLayout noWifiLayout;


    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the web history until the current address equals url; at that page,
        // or with no history, the activity finishes.
        if (webView.canGoBack() && !webView.getUrl().equals(url)) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * A raw callback for the page's pending file request: it takes Uri[] on newer API levels and a
     * single Uri on older ones, and is null when nothing is pending.
     */
    protected ValueCallback filePathCallback;

    private class WebChromeHandler extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                // A blank title leaves the previous text in place.
                mTvTitle.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true promises an answer through filePathCallback. It is stored right after
            // show, before any sheet tap can arrive on the main thread, and every path ends in
            // onReceiveValue, with null meaning cancelled.
            showPickerDialog();
            WebViewActivity.this.filePathCallback = filePathCallback;
            return true;
        }
    }

    public class H5PageBridge {
        @JavascriptInterface
        public String openKeyboard() {
            // Page script calls this on a WebView background thread and gets the height as text,
            // "0" before the keyboard has shown.
            return keyboardHeight + "";
        }
    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // The title is cut to four characters, e.g. "ABCDEFG" becomes "ABCD"; shorter titles
            // are used whole.
            if (!TextUtils.isEmpty(webView.getTitle())) {

                if (webView.getTitle().length() > 4) {
                    downloadTitle = webView.getTitle().substring(0, 4);
                } else {
                    downloadTitle = webView.getTitle();
                }
            }

            // Reported with "0" when the download starts and with "1" from download once
            // ShareUtils has queued it.
            presenter.submitProductOperation("", downloadTitle, "0");

            // Passes the file address; this parameter hides the url field inside the method.
            download(url);
        }
    }

    private void download(String url) {
        try {
            // productId comes from the page url, not from the download address; without one, the
            // current time in milliseconds is used instead.
            UrlParams params = UrlParser.parse(this.url);
            String productId = params.getParam("productId");
            if (TextUtils.isEmpty(productId)) {
                productId = System.currentTimeMillis() + "";
            }

            if (!TextUtils.isEmpty(webView.getTitle())) {

                if (webView.getTitle().length() > 4) {
                    shareTitle = webView.getTitle().substring(0, 4);
                } else {
                    shareTitle = webView.getTitle();
                }
            }


            ShareUtils.download(this, shareTitle, productId, url, new ShareUtils.DownloadCallback() {
                @Override
                public void onQueued() {
                    presenter.submitProductOperation("", shareTitle, "1");
                }
            });
        } catch (Exception e) {

        }
    }

    private void handleGalleryResult(int resultCode, Intent data) {
        // With no pending request the result is dropped.
        if (filePathCallback == null) {
            return;
        }

        Uri imageUri = null;

        // A cancelled pick or missing data leaves imageUri null, which reports cancellation below.
        if (data != null && resultCode == RESULT_OK) {
            imageUri = data.getData();
        }

        if (imageUri != null) {

            // Resolves the content Uri to a file path and hands it back as a file Uri.
            String path = UriUtils.getPath(this, imageUri);
            Uri uri = Uri.fromFile(new File(path));
            // Above API 18 the callback expects Uri[]; older WebViews take a single Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                filePathCallback.onReceiveValue(uri);
            }
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void handleCameraResult(int resultCode) {
        if (filePathCallback == null) {
            return;
        }

        // On success it returns cameraImageFile, set in openCamera before the capture began; any
        // other result code reports cancellation.
        if (resultCode == RESULT_OK) {
            Uri uri = Uri.fromFile(cameraImageFile);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                filePathCallback.onReceiveValue(uri);
            }
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void showPickerDialog() {
        // Back presses and outside taps cannot close the sheet, so it ends only through camera,
        // gallery or a click on the dialog's own listener, which cancels the request.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
                .setup()
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.SheetItemCallback() {
                    @Override
                    public void onItemClick(int which) {
                        // The camera needs camera access plus both storage permissions because the
                        // photo goes to shared Pictures storage. A denial cancels the pending
                        // request, with toasts only when the user chose never to be asked again.
                        checkPermissions(
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        openCamera();
                                    }

                                    @Override
                                    public void onPermissionDenied(List<String> deniedPermissions, boolean neverAsked) {
                                        if (neverAsked) {
                                            ToastUtil.show("权限已被禁止");
                                            ToastUtil.show("拍照或储存权限已被禁止");
                                        }
                                        cancelFileChooser();
                                    }
                                }
                        );
                    }
                }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.SheetItemCallback() {
                    @Override
                    public void onItemClick(int which) {

                        // The gallery needs only read access to storage.
                        checkPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        openGallery();
                                    }

                                    @Override
                                    public void onPermissionDenied(List<String> deniedPermissions, boolean neverAsked) {
                                        if (neverAsked) {
                                            ToastUtil.show("权限已被禁止");
                                            ToastUtil.show("读取存储权限已被禁止");
                                        }
                                        cancelFileChooser();
                                    }
                                }
                        );
                    }
                }).setCancelable(false)
                .setCanceledOnTouchOutside(false);

        actionSheetDialog.show();
        actionSheetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFileChooser();
            }
        });
    }

    /**
     * Reports cancellation and clears the field; with nothing pending it does nothing, so repeated
     * calls are harmless.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 12 sends the result to handleGalleryResult.
        startActivityForResult(pickIntent, 12);

    }

    private void openCamera() {
        // Photos go to a MyPictures folder under public Pictures and are named IvMG_ followed by
        // the milliseconds and .jpg.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyPictures");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        cameraImageFile = new File(imageStorageDir + File.separator + "IvMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 24 on, a file Uri cannot be passed to another app, so a FileProvider Uri is
        // used, with the authority read from R.string.filepath; older versions get the plain file
        // Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(this, getResources().getString(R.string.filepath), cameraImageFile);
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }
        // Request code 11 sends the result to handleCameraResult.
        startActivityForResult(takePictureIntent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShareUtils sees every result first; after that only codes 11 and 12 are handled here.
        ShareUtils.handleActivityResult(this, requestCode, resultCode, data);

        switch (requestCode) {
            case 11: {
                handleCameraResult(resultCode);

                break;
            }

            case 12: {
                handleGalleryResult(resultCode, data);

                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {

        if (event instanceof CodeEvent) {
            // Only a CodeEvent with code 102 reloads url, and delivery on the main thread is what
            // loadUrl needs.
            if (((CodeEvent) event).getCode() == 102) {
                webView.loadUrl(url);
            }

        }
    }


    @Override
    protected void onPause() {
        // onPause, onResume and onDestroy forward the activity lifecycle to AgentWeb's web view.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the web view is destroyed, so no event can reach it after that.
        EventBus.getDefault().unregister(this);
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }


    private PermissionCallback storagePermissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            // The download and save run off the main thread and read downloadUrl when the thread
            // starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageWatermarkUtils.downloadAndSaveImage(activity, downloadUrl);
                }
            }).start();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions, boolean neverAsked) {
            // Only a denied write permission shows a toast.
            for (String deniedPermission : deniedPermissions) {
                if (deniedPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtil.show("请打开存储权限");
                }
            }
        }
    };

    /**
     * Asks for write access, and storagePermissionCallback then starts the download or shows the
     * toast.
     */
    private void saveImage() {
        checkPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storagePermissionCallback
        );

    }
}
