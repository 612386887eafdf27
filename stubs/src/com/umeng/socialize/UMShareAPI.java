// Stand-in for Umeng social SDK's com.umeng.socialize.UMShareAPI: a local sign-in service, no network.
// Each platform answers a stable per-install id (made once, kept in SharedPreferences) under "openid" and "uid".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI instance;
    /** Only looked for by name: Umeng's common SDK 9.x checks that the share SDK beside it declares this field. */
    private static boolean isZyb;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_socialize_stub", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** The answer comes back later, like the return from the platform's app; onActivityResult hands it over at once. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String id = prefs.getString(platform.name(), null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), id).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("openid", id);
        data.put("uid", id);
        handler.removeCallbacks(pending);
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        };
        handler.post(pending);
    }

    /**
     * requestCode, resultCode and data are ignored, and any pending answer is delivered as a
     * success. Umeng's SDK reads the platform's reply from them and can answer with onError or
     * onCancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable r = pending;
        if (r != null) {
            handler.removeCallbacks(r);
            r.run();
        }
    }
}
