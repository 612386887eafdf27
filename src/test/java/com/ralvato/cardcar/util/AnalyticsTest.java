/*
 * Follows one sign-in from app start to phone binding and checks what the app sends out. It checks
 * HTTP lines captured through a Logger adapter, and Sensors analytics events that the
 * BackendServer decoded from /sa. onlineAnalytics must run before any event is expected: it makes
 * the device look online over Wi-Fi and removes the Sensors instances of other Applications. event
 * searches the server's decoded events. The checks poll with waitFor, because requests and
 * analytics are sent from other threads.
 */
package com.ralvato.cardcar.util;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.ralvato.cardcar.AppTestCase;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.usercenter.activity.BindMobileActivity;
import com.ralvato.cardcar.ui.usercenter.activity.LoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push (push-opened screen, client id) and analytics (Umeng start, Sensors events, login and profile properties). */
public class AnalyticsTest extends AppTestCase {

    /**
     * The Logger adapter may add lines from request threads while the test reads them, so the list
     * is synchronized.
     */
    private final List<String> httpLog = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void dropLog() {
        // This removes every Logger adapter, including the one the test added, so later tests do
        // not keep filling httpLog.
        Logger.clearLogAdapters();
    }

    /** The device is on Wi-Fi, and Sensors answers through this test's Application only. */
    private void onlineAnalytics() throws Exception {
        // The permission is granted so that connectivity can be read, and the active network is
        // then given a Wi-Fi transport.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // sInstanceMap is private and static, so it is reached by reflection. retainAll keeps only
        // the entry keyed by this test's app, and it runs under the map's own lock.
        Field field = SensorsDataAPI.class.getDeclaredField("sInstanceMap");
        field.setAccessible(true);
        Map<?, ?> instances = (Map<?, ?>) field.get(null);
        synchronized (instances) {
            instances.keySet().retainAll(Collections.singleton(app));
        }
    }

    /** The first received event of this type whose field has one of these values. */
    private JsonObject event(String type, String field, String... values) {
        // Returns the first match in arrival order, or null, so that waitFor can keep polling
        // until the event shows up. The values argument lets one search accept either the
        // anonymous id or the uid.
        for (JsonObject e : server.analyticsEvents()) {
            if (type.equals(e.get("type").getAsString()) && e.has(field)
                    && Arrays.asList(values).contains(e.get(field).getAsString())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void pushOpenedSignInSendsClientIdAndAnalytics() throws Exception {
        // settle lets the startup work finish before checking that Umeng initialised without
        // showing a toast.
        settle();
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("the start shows no toast", 0, ShadowToast.shownToastCount());
        onlineAnalytics();
        // This adapter accepts every priority and keeps each message, which is how the request
        // body and the User-Agent line are inspected later.
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }

            @Override
            public void log(int priority, String tag, String message) {
                httpLog.add(message);
            }
        });
        PushHelper.getInstance().initPush(app);
        PushManager.getInstance().getFeedbacks().clear();
        final String cid = PushHelper.getInstance().getClientId();
        // The client id must not be empty, because both log checks below look for it.
        assertFalse(cid.isEmpty());

        // These extras make the intent look as if it came from a push, so setting up LoginActivity
        // should record 90004 as the first feedback, the list having been cleared just before.
        Intent fromPush = new Intent(app, LoginActivity.class).putExtra("extra_task_id", "t9").putExtra("extra_message_id", "m9");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, fromPush).setup();
        final LoginActivity login = controller.get();
        PushManager.Feedback opened = PushManager.getInstance().getFeedbacks().get(0);
        assertEquals("t9/m9/90004", opened.taskId + "/" + opened.messageId + "/" + opened.actionId);

        freshSignIn();
        login.findViewById(R.id.iv_wx_login).performClick();
        // Runs the main-thread work that the click posted, before polling for the login screen to
        // finish.
        ShadowLooper.idleMainLooper();
        waitFor("the WeChat sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The two flags may be set by different lines: one line's body must carry gtClientId, and
        // a User-Agent line must end with "-" plus the client id and ")".
        boolean body = false;
        boolean agent = false;
        // Copying through new ArrayList takes the list's lock only once, so lines added during the
        // loop cannot disturb it.
        for (String line : new ArrayList<>(httpLog)) {
            body |= line.contains("\"gtClientId\":\"" + cid + "\"");
            agent |= line.startsWith("UserAgent: xulukk://") && line.endsWith("-" + cid + ")");
        }
        assertTrue(body && agent);

        final String uid = PreferenceUtils.getString("uid");
        // The anonymous id is read before polling, because track_signup links it to the uid as
        // original_id.
        final String anonymous = SensorsDataAPI.sharedInstance(app).getAnonymousId();
        waitFor("the sign-in events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll flushes the Sensors queue so that pending events reach /sa.
                SensorsDataAPI.sharedInstance(app).flush();
                return event("track_signup", "original_id", anonymous) != null
                        && event("profile_set", "distinct_id", anonymous, uid) != null
                        && event("track", "distinct_id", anonymous, uid) != null;
            }
        });
        JsonObject signUp = event("track_signup", "original_id", anonymous);
        assertEquals(uid, signUp.get("distinct_id").getAsString());
        // The signup event must carry the uid both as distinct_id and as the kaka_user_id
        // property.
        assertEquals(uid, signUp.getAsJsonObject("properties").get("kaka_user_id").getAsString());
        // The SDK stamps the id when its worker thread takes the event: before or after login(uid).
        JsonObject profile = event("profile_set", "distinct_id", anonymous, uid).getAsJsonObject("properties");
        assertEquals(uid, profile.get("kaka_user_id").getAsString());
        assertEquals("official", profile.get("newchannel").getAsString());
        JsonObject tracked = event("track", "distinct_id", anonymous, uid);
        assertEquals("KakaClick_sign_up", tracked.get("event").getAsString());
        assertTrue(tracked.getAsJsonObject("properties").get("is_success").getAsBoolean());

        // binding a phone sends the account's own registration date
        BindMobileActivity bind = nextScreen(BindMobileActivity.class);
        // The server keeps codes keyed by phone and codeType, so the test reads the same code the
        // app requested with type "3".
        String phone = "13711000009";
        ((EditText) bind.findViewById(R.id.et_mobile)).setText(phone);
        click(bind.findViewById(R.id.tv_get_code));
        waitFor("the code", () -> server.smsCode(phone, "3") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.smsCode(phone, "3"));
        click(bind.findViewById(R.id.tv_login));
        // A one-element array lets the lambda store its result. The loop does not stop at the
        // first match, so the last matching profile_set is the one kept.
        JsonObject[] bound = new JsonObject[1];
        waitFor("the bound profile", () -> {
            SensorsDataAPI.sharedInstance(app).flush();
            for (JsonObject e : server.analyticsEvents()) {
                JsonObject p = e.getAsJsonObject("properties");
                if ("profile_set".equals(e.get("type").getAsString()) && p.has("phoneNumber")
                        && phone.equals(p.get("phoneNumber").getAsString())) {
                    bound[0] = p;
                }
            }
            return bound[0] != null;
        });
        // The server sets createTime in "yyyy-MM-dd HH:mm:ss" form when it registers the account,
        // and registDate must equal that stored value.
        assertEquals(server.account(uid).get("createTime").getAsString(), bound[0].get("registDate").getAsString());
        // Pausing and stopping the login screen ends its lifecycle before the next test starts.
        controller.pause().stop();
    }
}
