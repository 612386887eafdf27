package com.ralvato.cardcar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.account.LoginSuccess;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.activity.BbsDetailActivity;
import com.ralvato.cardcar.ui.main.activity.ExamineActivity;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.main.activity.WebViewActivity;
import com.ralvato.cardcar.ui.product.activity.ProductDetailActivity;
import com.ralvato.cardcar.ui.usercenter.activity.ModifyNicknameActivity;
import com.ralvato.cardcar.ui.usercenter.activity.MyInfoActivity;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.widget.previewpicture.GPreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail, my info, nickname, posts list, post detail, image preview. */
public class ContentScreensTest extends AppTestCase {

    private static int nextPhone = 1;
    /**
     * Codes from every CodeEvent posted while this test is registered with EventBus.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        // Registered per test and removed in stopListening, so an earlier test instance stops
        // collecting the next test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCode(CodeEvent event) {
        codes.add(event.getCode());
    }

    /** Signs a new phone up at the stand-in and hands the account to AccountManager as the login screen does. */
    private UserInfoBean signUp() throws Exception {
        // Makes 11-digit numbers: the first call gives 13913130001, the second 13913130002.
        String phone = String.format("1391313%04d", nextPhone++);
        // toBlocking().single() waits for the reply on the test thread, so the code exists before
        // it is read back.
        RetrofitClient.getApi().sendSmsCode(body("phoneNum", phone, "codeType", "2")).toBlocking().single();
        UserInfoBean user = RetrofitClient.getApi().register(body("phoneNum", phone,
                "verifyCode", server.smsCode(phone, "2"))).toBlocking().single().data;
        EventBus.getDefault().post(new LoginSuccess(app, user));
        // Proves a LoginSuccess subscriber ran and stored the token under "sessionid" before any
        // screen is opened.
        assertEquals(user.token, PreferenceUtils.getString("sessionid"));
        return user;
    }

    /**
     * Builds a JSON body from key, value pairs; a trailing key without a value is dropped, because
     * kv.length / 2 rounds down (5 strings give 2 pairs).
     */
    private static RequestBody body(String... kv) {
        Pair[] pairs = new Pair[kv.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = Pair.create(kv[2 * i], kv[2 * i + 1]);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(pairs));
    }

    /**
     * A condition for waitFor: the TextView with this id shows exactly this text.
     */
    private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(a, id));
            }
        };
    }

    /** The stand-in keeps every test's records: this user's download records. */
    private static List<JsonObject> recordsOf(String accountId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : server.records("saveProductDownloadUserInfo")) {
            if (accountId.equals(r.get("accountId").getAsString())) {
                mine.add(r);
            }
        }
        return mine;
    }

    private JsonObject account(UserInfoBean user) {
        return server.account(user.accountId);
    }

    @Test
    public void productDetailShowsProductAndReportsDownload() throws Exception {
        UserInfoBean user = signUp();
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("productId", "1001")).setup().get();
        // The name appears only once the product request has been answered and bound.
        waitFor("the product", shows(screen, R.id.product_name_tv, "闪电贷"));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ll_new_pro)).getChildCount());
        for (int id : new int[]{R.id.tv_one, R.id.tv_two, R.id.tv_thr}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.webContent)).getChildAt(0);
        assertEquals("http://h5.app.example/html/product/1001.html", shadowOf(web).getLastLoadedUrl());

        String apk = "http://download.service.example/apk/loan.apk";
        // Simulates the page starting an APK download; the app must pass one request to
        // DownloadManager and send two operation records.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        final String accountId = user.accountId;
        waitFor("two operation records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recordsOf(accountId).size() == 2;
            }
        });
        String types = "";
        for (JsonObject r : recordsOf(accountId)) {
            assertEquals("1001", r.get("productId").getAsString());
            assertEquals(user.phoneNum, r.get("phoneNum").getAsString());
            types += r.get("operationType").getAsString();
        }
        assertTrue(types.equals("01") || types.equals("10"));

        click(screen.findViewById(R.id.tv_two));
        // The strategy link carries the product id and the signed-in account id.
        assertEquals("http://h5.app.example/html/index/strategy.html?strategyId=32&productId=1001&accountId="
                + user.accountId, nextIntent(WebViewActivity.class).getStringExtra("url"));
        click(screen.findViewById(R.id.ll_go_bxk));
        // The "go" link opens MainActivity with tab index 2 selected.
        assertEquals(2, nextIntent(MainActivity.class).getIntExtra("select", 0));

        click(screen.findViewById(R.id.sharePro));
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Four share targets are listed; item 0 must be the WEIXIN one according to the
        // ShareAction log.
        assertEquals(4, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.startsWith("WEIXIN"));
        assertTrue(shared, shared.contains("最高可贷50000元，最快10分钟到账"));
        assertTrue(shared, shared.contains("share2.html?phoneNum=" + user.phoneNum
                + "&marketName=闪电贷&linkUrl=http://h5.app.example/html/product/1001.html?&"));

        screen.onBackPressed();
        // Going back posts CodeEvent 34 and finishes the screen.
        assertTrue(codes.contains(34));
        assertTrue(screen.isFinishing());

        ProductDetailActivity unknown = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("productId", "9999")).setup().get();
        waitFor("the server's answer", () -> "产品不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(unknown.findViewById(R.id.sharePro));
        assertEquals("分享链接不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's start runs; decoding a large picture needs java.io opened
    public void myInfoShowsProfileChangesGenderAvatarAndLogsOut() throws Exception {
        UserInfoBean user = signUp();
        // the camera stays denied: picking from the gallery needs storage only
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyInfoActivity screen = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Masks the middle four digits: 13913130001 becomes 139****0001.
        String masked = user.phoneNum.substring(0, 3) + "****" + user.phoneNum.substring(7);
        waitFor("the profile", shows(screen, R.id.tv_mobile, masked));
        assertEquals(user.nickName, text(screen, R.id.tv_name));
        // The new account has no gender yet, so the field starts empty.
        assertEquals("", text(screen, R.id.tv_sex));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_shenhe).getVisibility());

        click(screen.findViewById(R.id.rl_sex));
        // The gender choice is in a popup window, not in the activity's views.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_female));
        assertEquals("女生", text(screen, R.id.tv_sex));
        waitFor("the gender toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改性别成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Choosing female is stored on the account as gender "2".
        assertEquals("2", account(user).get("gender").getAsString());

        // A noisy 400x400 PNG (about 480 KB) picked from the gallery: compressed, uploaded, saved as the avatar.
        final File picture = new File(app.getCacheDir(), "pick.png");
        // Random noise with a fixed seed gives the same large PNG on every run that compression
        // cannot shrink much; at least 200 KB is checked below.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(13);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", picture);
        assertTrue(picture.length() >= 200 * 1024);
        click(screen.findViewById(R.id.rl_modify_avatar));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pick));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the file back as if the gallery had returned it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final UserInfoBean u = user;
        waitFor("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the saved avatar and the toast are needed: the field alone could be set
                // before the screen has handled the reply.
                return !account(u).get("userAvatar").getAsString().isEmpty()
                        && "上传图片成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String avatar = account(user).get("userAvatar").getAsString();
        assertTrue(avatar, avatar.startsWith("http://communitycenter.dev.example/communityCenter/upload/files/"));
        byte[] stored = server.file(avatar);
        assertNotNull(stored);
        // The stored file must be non-empty and smaller than the picked one, so the app compressed
        // it before uploading.
        assertTrue(stored.length + " bytes", stored.length > 0 && stored.length < picture.length());
        // A new avatar is marked "1" for review.
        assertEquals("1", account(user).get("avatarAuditStatus").getAsString());

        click(screen.findViewById(R.id.tv_exit));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // CodeEvent 23 marks the logout.
                return codes.contains(23);
            }
        });
        assertTrue(screen.isFinishing());
        assertEquals("", PreferenceUtils.getString("sessionid"));
        assertEquals("", PreferenceUtils.getString("uid"));
        assertEquals("", account(user).get("token").getAsString());
    }

    @Test
    public void nicknameRulesThenSavedAndReturned() throws Exception {
        UserInfoBean user = signUp();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitFor("the profile", shows(info, R.id.tv_name, user.nickName));
        click(info.findViewById(R.id.rl_nick));
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(user.nickName, open.getStringExtra("nickName"));
        ModifyNicknameActivity screen = Robolectric.buildActivity(ModifyNicknameActivity.class, open).setup().get();
        EditText nick = screen.findViewById(R.id.et_nick);
        View save = screen.findViewById(R.id.tv_save_nick);

        // Blank text disables save; the empty text below is still tapped, and that tap gives the
        // empty-name toast.
        nick.setText("  ");
        assertFalse(save.isEnabled());
        nick.setText("");
        click(save);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Both the ASCII digit 1 and the full-width ３ are refused.
        for (String bad : new String[]{"老王1", "老王３"}) {
            nick.setText(bad);
            assertTrue(save.isEnabled());
            click(save);
            assertEquals("昵称不可以有数字哦", ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(user.nickName, account(user).get("nickName").getAsString());
        assertFalse(screen.isFinishing());

        nick.setText("老王");
        click(save);
        final Activity s = screen;
        waitFor("the saved nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.isFinishing();
            }
        });
        assertEquals("老王", account(user).get("nickName").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Feeds the edit screen's result back to the profile screen, which shows the new name
        // without reloading.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("老王", text(info, R.id.tv_name));
    }

    @Test
    public void postsListShowsRowsAndOpensDetailAndPreview() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "http://h5.example/html/list.html")).setup().get();
        WebView web = MainTabsTest.findWeb(page.getWindow().getDecorView());
        // The custom-scheme link is taken over by the app, so the WebView does not load it; it
        // starts ExamineActivity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xulukk://app/main/Examine"));
        ExamineActivity screen = nextScreen(ExamineActivity.class);
        final RecyclerView list = screen.findViewById(R.id.bbs_list);
        // The rows exist only after the posts list has been answered and laid out.
        waitFor("three rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        View first = list.getChildAt(0);
        assertEquals("信用卡提额经验", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("卡车老王", ((TextView) first.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("15", ((TextView) first.findViewById(R.id.tv_like_num)).getText().toString());
        ViewGroup grid = first.findViewById(R.id.ly_multi_img);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getChildCount());
        // The second row shows one image; the third has none, so its grid is hidden.
        assertEquals(1, ((ViewGroup) list.getChildAt(1).findViewById(R.id.ly_multi_img)).getChildCount());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ly_multi_img).getVisibility());

        click(list.getChildAt(1));
        // The second row opens post 502.
        assertEquals("502", nextIntent(BbsDetailActivity.class).getStringExtra("postId"));
        click(grid.getChildAt(2));
        Intent preview = nextIntent(GPreviewActivity.class);
        // The preview starts at the tapped image, index 2 of the post's 3.
        assertEquals(2, preview.getIntExtra("position", -1));
        assertEquals(3, preview.getParcelableArrayListExtra("imagePaths").size());
    }

    private BbsDetailActivity openPost() throws Exception {
        BbsDetailActivity screen = Robolectric.buildActivity(BbsDetailActivity.class,
                new Intent(app, BbsDetailActivity.class).putExtra("postId", "501")).setup().get();
        waitFor("the post", shows(screen, R.id.tv_title, "信用卡提额经验"));
        return screen;
    }

    @Test
    public void postDetailShowsTextLikeAndImages() throws Exception {
        BbsDetailActivity screen = openPost();
        assertEquals("卡车老王", text(screen, R.id.tv_nick));
        assertEquals("2019-03-02 10:15:00", text(screen, R.id.tv_date));
        assertEquals("按时还款，多刷多还。", text(screen, R.id.tv_content).trim());
        assertEquals("15", text(screen, R.id.tv_like_num));
        ImageView like = screen.findViewById(R.id.iv_like);
        assertEquals(R.drawable.tiezi_zan_no, shadowOf(like.getDrawable()).getCreatedFromResId());
        ViewGroup grid = screen.findViewById(R.id.ly_multi_img);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getChildCount());
        // Setting uid to an account in the post's likers makes a reopened post show the liked
        // icon.
        PreferenceUtils.putString("uid", "9002"); // an account the post lists as having liked it
        like = openPost().findViewById(R.id.iv_like);
        assertEquals(R.drawable.tiezi_zan_yes, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void previewOpensAtTappedImageWithDots() throws Exception {
        BbsDetailActivity detail = openPost();
        // The second image, so the preview opens at index 1.
        click(((ViewGroup) detail.findViewById(R.id.ly_multi_img)).getChildAt(1));
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class,
                nextIntent(GPreviewActivity.class)).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        ViewGroup dots = preview.findViewById(R.id.ll_dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertSelectedDot(dots, 1);
        pager.setCurrentItem(2);
        assertSelectedDot(dots, 2);
        // Tapping a page closes the preview.
        click(pager.getChildAt(0));
        assertTrue(preview.isFinishing());
    }

    /**
     * Exactly one dot is selected: the one at the pager's current index.
     */
    private static void assertSelectedDot(ViewGroup dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals("dot " + i, i == selected, dots.getChildAt(i).isSelected());
        }
    }
}
