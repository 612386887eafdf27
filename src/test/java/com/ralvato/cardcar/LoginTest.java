/*
 * Runs the sign-in flows end to end through real activities and checks the results against the
 * accounts and request bodies held by the inherited server. The flows are the splash in review
 * mode, phone-code sign-up and repeat sign-in, a signed-in LoginActivity with and without a
 * redirect, QQ and WeChat sign-in leading to phone binding, and a stale session. Each flow types
 * into the screen's views and taps through click, then compares what landed in PreferenceUtils
 * with the server's account. requestCode and signIn share the get-code-then-submit sequence, so a
 * code is read back only after the countdown shows its first label.
 */
package com.ralvato.cardcar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.config.ServerConfig;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.main.activity.SplashActivity;
import com.ralvato.cardcar.ui.usercenter.activity.BindMobileActivity;
import com.ralvato.cardcar.ui.usercenter.activity.LoginActivity;
import com.ralvato.cardcar.ui.usercenter.activity.MyInfoActivity;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.widget.CountDownTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch (review mode, stored user), phone sign-up / sign-in, QQ, WeChat + bind, session expiry. */
public class LoginTest extends AppTestCase {

    @Test
    public void reviewModeAndStoredUserGoToMainReportingOncePerDay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceUtils.putString("uid", "99011");
        PreferenceUtils.putString("mobileNumber", "13711009011");
        // Setting the server's Android parameters to a flag of "0" with the app's own version name
        // is followed by reviewMode turning true. The finally block restores "1" and "1.0.0" and
        // clears the static flag, so later tests start outside review mode.
        server.setAndroidParams("official", "0", AppUtils.getVersionName());
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor("review mode", () -> ServerConfig.reviewMode && PreferenceUtils.getBottomIconList() != null);
            // With a stored uid, the splash reports the device once; reports counts the
            // saveActiveUser bodies for that uid.
            waitFor("the device report", () -> reports("99011") == 1);
            nextIntent(MainActivity.class);
            // A second launch still routes to MainActivity, but the count staying at 1 proves it
            // sent no second report.
            Robolectric.buildActivity(SplashActivity.class).setup();
            nextIntent(MainActivity.class);
            assertEquals(1, reports("99011"));
        } finally {
            server.setAndroidParams("official", "1", "1.0.0");
            ServerConfig.reviewMode = false;
        }
    }

    @Test
    public void phoneSignsUpThenSignsInAndStoresTheAccount() throws Exception {
        String phone = "13711000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.et_mobile);
        TextView getCode = login.findViewById(R.id.tv_get_code);
        TextView button = login.findViewById(R.id.tv_login);
        ShadowLooper.idleMainLooper();
        // Ten of the eleven digits leave the get-code button disabled.
        mobile.setText(phone.substring(0, 10));
        assertFalse(getCode.isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText("123456");
        // A full-length code with an incomplete phone number still keeps the sign-in button
        // disabled.
        assertFalse(button.isEnabled());
        // The type string is only passed on to the server's code lookup; this first request is for
        // a number that has no account yet.
        String code = requestCode(login, phone, "2");
        assertFalse(getCode.isEnabled());
        // a stopped countdown no longer holds the view disabled
        ((CountDownTextView) getCode).stopCountDown();
        ((CountDownTextView) getCode).setEnable(true);
        assertTrue(getCode.isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(code.substring(0, 3));
        assertFalse(button.isEnabled());
        signIn(login, code);
        // The account that sign-up created on the server supplies the expected uid and token.
        JsonObject account = server.accountByPhone(phone);
        assertEquals(account.get("accountId").getAsString(), PreferenceUtils.getString("uid"));
        assertEquals(phone, PreferenceUtils.getString("mobileNumber"));
        assertEquals("official", PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME"));
        String session = PreferenceUtils.getString("sessionid");
        assertEquals(account.get("token").getAsString(), session);

        // With the uid cleared, the next LoginActivity stays open instead of finishing at once
        // during setup.
        PreferenceUtils.putString("uid", "");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, requestCode(login, phone, "8"));
        assertEquals(account.get("accountId").getAsString(), PreferenceUtils.getString("uid"));
        // Signing in again keeps the same account id, but the server issues a fresh token, which
        // replaces the stored session.
        assertNotEquals(session, PreferenceUtils.getString("sessionid"));
        assertEquals(server.accountByPhone(phone).get("token").getAsString(), PreferenceUtils.getString("sessionid"));
    }

    @Test
    public void countDownLaysOutInAPopupWindow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Inflates the login layout, including its countdown view, into a 360 by 640 popup shown
        // over the decor view, so the layout is measured outside the activity's own content.
        PopupWindow popup = new PopupWindow(LayoutInflater.from(login).inflate(R.layout.activity_login_layout, null), 360, 640);
        popup.showAtLocation(login.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
    }

    @Test
    public void signedInLoginRoutesTheRedirectOrCloses() throws Exception {
        PreferenceUtils.putString("uid", "99012");
        PreferenceUtils.putString("mobileNumber", "13711009012");
        // With a uid and a mobile number stored and no redirect extra, LoginActivity finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        // The redirect path is URI-encoded into the extra; LoginActivity starts MyInfoActivity for
        // it and finishes.
        Intent withRedirect = new Intent(app, LoginActivity.class).putExtra("redirect", Uri.encode("/user/MyInfo"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, withRedirect).setup().get();
        nextIntent(MyInfoActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqAccountWithoutPhoneRegistersThenLogsInAndGoesToBind() throws Exception {
        freshSignIn();
        String uid = null;
        String session = null;
        // The first round registers the QQ account and the second signs the same account in again:
        // the uid must match across rounds while the session must change.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login.findViewById(R.id.iv_qq_login));
            Intent bind = nextIntent(BindMobileActivity.class);
            assertEquals(2, bind.getIntExtra("loginType", 0));
            JsonObject account = server.account(PreferenceUtils.getString("uid"));
            // The bind screen receives the open id that the server stored on the account, and that
            // account has an empty phone number.
            assertEquals(bind.getStringExtra("qqOpenId"), account.get("qqOpenId").getAsString());
            assertEquals("", account.get("phoneNum").getAsString());
            assertEquals("3", account.get("source").getAsString());
            assertEquals(account.get("token").getAsString(), PreferenceUtils.getString("sessionid"));
            // In the first round session is still null, so this only checks that a session was
            // stored; in the second round it proves a new token was issued.
            assertNotEquals(session, PreferenceUtils.getString("sessionid"));
            assertTrue(uid == null || uid.equals(PreferenceUtils.getString("uid")));
            uid = PreferenceUtils.getString("uid");
            session = PreferenceUtils.getString("sessionid");
        }
    }

    @Test
    public void weChatAccountBindsAPhoneThenSignsIn() throws Exception {
        freshSignIn();
        String phone = "13711000004";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.iv_wx_login));
        BindMobileActivity bind = nextScreen(BindMobileActivity.class);
        String openid = bind.getIntent().getStringExtra("wxOpenId");
        // The uid stored after the WeChat tap must belong to the account that ends up bound to the
        // phone.
        String uid = PreferenceUtils.getString("uid");
        ((EditText) bind.findViewById(R.id.et_code)).setText(requestCode(bind, phone, "3"));
        click(bind.findViewById(R.id.tv_login));
        nextIntent(MainActivity.class);
        JsonObject account = server.accountByPhone(phone);
        assertEquals(uid, account.get("accountId").getAsString());
        assertEquals(openid, account.get("vxOpenId").getAsString());
        assertEquals(phone, PreferenceUtils.getString("mobileNumber"));
        assertEquals(account.get("token").getAsString(), PreferenceUtils.getString("sessionid"));
    }

    @Test
    public void staleSessionIsClearedAndPostsCodeEvent23() throws Exception {
        // A stored uid paired with a session of "stale" must lead, once MyInfoActivity makes its
        // request, to a cleared session, a CodeEvent carrying 23 and a toast.
        PreferenceUtils.putString("uid", "99013");
        PreferenceUtils.putString("sessionid", "stale");
        Receiver receiver = new Receiver();
        // Registered before the activity is built so the event cannot be missed, and unregistered
        // in finally so the default bus keeps no receiver after the test.
        EventBus.getDefault().register(receiver);
        try {
            Robolectric.buildActivity(MyInfoActivity.class).setup();
            waitFor("CodeEvent 23", () -> receiver.codes.contains(23));
            assertEquals("", PreferenceUtils.getString("sessionid"));
            waitFor("the toast", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
    }

    public static class Receiver {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CodeEvent event) {
            codes.add(event.getCode());
        }
    }

    /** Types the phone, taps "get code" and answers the code the stand-in issued once the countdown runs. */
    private String requestCode(Activity screen, String phone, String type) throws Exception {
        TextView getCode = screen.findViewById(R.id.tv_get_code);
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(phone);
        assertTrue(getCode.isEnabled());
        click(getCode);
        // Waiting for the countdown's first label ensures the code request has been sent before
        // the code is looked up.
        waitFor("the countdown", () -> "60s后重新获取".equals(getCode.getText().toString()));
        // The server looks up the issued code by the phone number and type string.
        return server.smsCode(phone, type);
    }

    /**
     * Enters the code, requires the sign-in button to be enabled, taps it, and expects
     * MainActivity to start next with the login screen finishing.
     */
    private void signIn(LoginActivity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        TextView button = login.findViewById(R.id.tv_login);
        assertTrue(button.isEnabled());
        click(button);
        nextIntent(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    /**
     * Counts the saveActiveUser bodies whose accountId equals uid; the result is 0 when none were
     * recorded.
     */
    private int reports(String uid) {
        int n = 0;
        for (JsonObject body : server.records("saveActiveUser")) {
            n += uid.equals(body.get("accountId").getAsString()) ? 1 : 0;
        }
        return n;
    }
}
