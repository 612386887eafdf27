/*
 * Exercises WebViewActivity and the WebViews inside MainActivity's tabs. It covers opening a page
 * by ARouter route or by intent, titles, the keyboard bridge, back presses, the file-chooser
 * sheet, downloads, app links inside pages, and the long-press save of a watermarked picture. The
 * @Before stores uid 10001 and a phone number so every page loads signed in. open builds the
 * activity with the url and header extras, and web and chooseFile reach the WebView through the
 * window's decor view. Server effects are read from the inherited server's recorded bodies and
 * polled with waitFor, because they arrive asynchronously.
 */
package com.ralvato.cardcar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.main.activity.WebViewActivity;
import com.ralvato.cardcar.ui.product.activity.ProductDetailActivity;
import com.ralvato.cardcar.util.ImageWatermarkUtils;
import com.ralvato.cardcar.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.ralvato.cardcar.MainTabsTest.findWeb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen, app links inside pages, saving a picture with a watermark. */
public class WebPageTest extends AppTestCase {
    /**
     * The articlePostId 501 is what the share record must carry back.
     */
    private static final String PAGE = "http://h5.example/html/post.html?articlePostId=501";

    @Before
    public void signIn() {
        PreferenceUtils.putString("uid", "10001");
        PreferenceUtils.putString("mobileNumber", "13800138000");
    }

    @Test
    public void routeOpensPageWithHeaderTitleBridgeAndBack() throws Exception {
        ARouter.getInstance().build("/main/webView").withString("url", PAGE).withString("needHeader", "1").navigation(app);
        WebViewActivity page = nextScreen(WebViewActivity.class);
        WebView web = web(page);
        // PAGE already has a query, so the stored uid is appended as "&accountId=10001".
        assertEquals(PAGE + "&accountId=10001", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_title).getVisibility());
        // The chrome client copies a received title into the header's tv_title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "提额攻略");
        assertEquals("提额攻略", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The height passed to onKeyboardShown is what the h5Page JavaScript interface returns, as
        // the string "300".
        page.onKeyboardShown(300);
        assertEquals("300", ((WebViewActivity.H5PageBridge) shadowOf(web).getJavascriptInterface("h5Page")).openKeyboard());

        // With two history entries, the first back press goes back in the WebView and only the
        // second finishes the page.
        shadowOf(web).pushEntryToHistory(PAGE + "&accountId=10001");
        shadowOf(web).pushEntryToHistory("http://h5.example/html/post2.html");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserTakesPhotoOrPicksFromGallery() throws Exception {
        WebViewActivity page = open("http://h5.example/html/form.html?accountId=9");
        // A URL that already carries accountId=9 loads unchanged, unlike PAGE, which gains the
        // stored uid.
        assertEquals("http://h5.example/html/form.html?accountId=9", shadowOf(web(page)).getLastLoadedUrl());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<Uri> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Every answer, null included, adds one entry, so picked's size counts how many
                // times the chooser answered.
                picked.add(value == null ? null : value[0]);
            }
        };
        ShadowActivity screen = shadowOf(page);
        // as on a device, the public picture folder sits in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        // Item 1 starts ACTION_PICK for a result, and the returned data URI is passed to the
        // callback as is.
        chooseFile(page, callback, 1);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri photo = Uri.fromFile(new File(page.getCacheDir(), "photo.jpg"));
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked.get(0));

        // Item 0 starts ACTION_IMAGE_CAPTURE with an output URI from the app's FileProvider. A
        // result with no data intent is answered with that same file, matched by its last path
        // segment.
        chooseFile(page, callback, 0);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralvato.cardcar.fileprovider", output.getAuthority());
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(output.getLastPathSegment(), picked.get(1).getLastPathSegment());

        // Cancel answers null without starting an activity, which adds the third entry.
        chooseFile(page, callback, -1);
        assertEquals(3, picked.size());
        assertNull(picked.get(2));

        // a denied permission answers the page's file input with nothing
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each chooser is followed by a denied result for request code 1, adding entries 3 and 4
        // as null after the cancel's entry 2.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        chooseFile(page, callback, 0);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, denied);
        chooseFile(page, callback, 1);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        assertEquals(Arrays.asList(null, null, null), picked.subList(2, 5));
    }

    @Test
    public void downloadIsRecordedAndHandedToDownloads() throws Exception {
        final WebView web = web(open(PAGE));
        // Records that existed before are counted so that only the two new ones are examined.
        final int before = server.records("saveProductDownloadUserInfo").size();
        String apk = "http://download.service.example/apk/cardcar-1.1.0.apk";
        // A download start must produce two records with different operationType values. Each
        // carries the page title's first four characters as productName and the stored uid, and
        // one DownloadManager entry must be queued for the same URL.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 100);
        waitFor("both operation records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records("saveProductDownloadUserInfo").size() == before + 2;
            }
        });
        Set<String> kinds = new HashSet<>();
        for (JsonObject record : server.records("saveProductDownloadUserInfo").subList(before, before + 2)) {
            kinds.add(record.get("operationType").getAsString());
            assertEquals(web.getTitle().substring(0, 4), record.get("productName").getAsString());
            assertEquals("10001", record.get("accountId").getAsString());
        }
        assertEquals(2, kinds.size());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.getCount() == 1 && queued.moveToFirst());
        assertEquals(apk, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void appLinksShareBindOpenDialAndClose() throws Exception {
        // The opener is built first so that it lies beneath the page, and it is used later to
        // check what close does to it.
        WebViewActivity opener = open("http://h5.example/html/list.html");
        WebViewActivity page = open(PAGE);
        WebView web = web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        final int shares = server.records("sharePost").size();
        // The share link is consumed and shows a four-item board. Item 0 records a sharePost
        // carrying the page's articlePostId and a shareTo of "1".
        assertTrue(client.shouldOverrideUrlLoading(web, "xulukk://app/share?shareTitle=T&shareUrl=http%3A%2F%2Fh5.example%2Fs"));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(board).getItems().length);
        shadowOf(board).clickOnItem(0);
        waitFor("the share record", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.records("sharePost").size() == shares + 1;
            }
        });
        JsonObject share = server.records("sharePost").get(shares);
        assertEquals("501", share.get("articlePostId").getAsString());
        assertEquals("1", share.get("shareTo").getAsString());

        // After the main looper runs, the bindWx link is answered by evaluating getOpenid in the
        // page with 32 lowercase hex characters.
        assertTrue(client.shouldOverrideUrlLoading(web, "xulukk://app/bindWx"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches("javascript:getOpenid\\('[0-9a-f]{32}'\\)"));

        // The product link starts ProductDetailActivity with productId taken from the query. A
        // tel: link opens the dialer with the same URI, and a plain http link returns false so the
        // WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "xulukk://app/product/ProductDetail?productId=1001"));
        Intent product = nextIntent(ProductDetailActivity.class);
        assertEquals("1001", product.getStringExtra("productId"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://h5.example/html/next.html"));

        ShadowWebView openerWeb = shadowOf(web(opener));
        String openerUrl = openerWeb.getLastLoadedUrl();
        // Moving the opener to other.html shows that a plain close leaves the opener alone, while
        // a close with isRefresh=1 reloads the opener's original URL.
        web(opener).loadUrl("http://h5.example/html/other.html");
        assertTrue(client.shouldOverrideUrlLoading(web, "xulukk://app/close"));
        assertTrue(page.isFinishing());
        assertEquals("http://h5.example/html/other.html", openerWeb.getLastLoadedUrl());
        // Sent to the already finishing page, and its return value is not checked.
        client.shouldOverrideUrlLoading(web, "xulukk://app/close?isRefresh=1");
        assertEquals(openerUrl, openerWeb.getLastLoadedUrl());

        // a tab page has no AgentWeb: the open id goes back through the page's own WebView
        MainActivity main = MainTabsTest.open(MainTabsTest.serverTabs()).get();
        WebView userCentre = findWeb(MainTabsTest.tab(main, 4).getView());
        assertTrue(shadowOf(userCentre).getWebViewClient().shouldOverrideUrlLoading(userCentre, "xulukk://app/bindWx"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(userCentre).getLastEvaluatedJavascript().matches("javascript:getOpenid\\('[0-9a-f]{32}'\\)"));
    }

    @Test
    public void longPressInTheHomeTabSavesWatermarkedPictureOnceStorageIsGranted() throws Exception {
        MainActivity main = MainTabsTest.open(MainTabsTest.serverTabs()).get();
        WebView web = findWeb(MainTabsTest.tab(main, 0).getView());
        // An IMAGE_TYPE hit-test result makes the long-click listener consume the press and ask
        // with a dialog before saving.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://images.company.example/user/app/1537513838810.png"));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存图片到本地", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming without storage permission requests it with code 1; granting it and
        // delivering the result lets the save go on.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the saved toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The file is the image URL's last segment with ".jpg" appended, inside GjWebPic on
        // external storage, and its size must be above 0 and at most 100 KiB.
        File saved = new File(Environment.getExternalStorageDirectory(), "GjWebPic/1537513838810.png.jpg");
        assertTrue(saved.length() > 0 && saved.length() <= 100 * 1024);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(720, picture.getWidth()); // 360dp at xhdpi: the 48 px square fills the screen width
        assertEquals(720, picture.getHeight());
        // The last broadcast asks the media scanner to index the saved file's URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void watermarkKeepsItsSizeAtTheBottomRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 48 by 96 picture is scaled to the screen width of 720 px and keeps its 1:2 ratio, so
        // its height is 1440. The 60 by 24 mark lands at 720 - 60 - 20 = 640 and 1440 - 24 - 20 =
        // 1396.
        Bitmap out = ImageWatermarkUtils.addWatermark(activity, Bitmap.createBitmap(48, 96, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(60, 24, Bitmap.Config.ARGB_8888));
        assertEquals(720, out.getWidth());
        assertEquals(1440, out.getHeight());
        // Robolectric's canvas records each draw: the mark unscaled, 20 px in from the bottom-right corner
        assertTrue(((ShadowBitmap) Shadow.extract(out)).getDescription().endsWith("at (640,1396)"));
    }

    /**
     * Builds WebViewActivity directly from an intent carrying the url and the NEED_HEADER extra of
     * "1", without going through ARouter.
     */
    private WebViewActivity open(String url) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("NEED_HEADER", "1");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Searches from the decor view, so the page's WebView is found wherever the layout places it.
     */
    private static WebView web(Activity page) {
        return findWeb(page.getWindow().getDecorView());
    }

    /** Opens the page's file chooser and taps an item of the sheet (-1: its cancel button). */
    private static void chooseFile(WebViewActivity page, ValueCallback<Uri[]> callback, int item) {
        // onShowFileChooser must return true, after which the latest dialog is the sheet with its
        // two items; idling the looper runs whatever the tap posted.
        WebView web = web(page);
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = sheet.findViewById(R.id.ll_content);
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("相册", ((TextView) items.getChildAt(1)).getText().toString());
        (item < 0 ? sheet.findViewById(R.id.txt_cancel) : items.getChildAt(item)).performClick();
        ShadowLooper.idleMainLooper();
    }
}
