// Stand-in for Getui push SDK's com.igexin.sdk.PushManager: a local push service, no network.
// The client id is a stable per-install id; feedback messages are kept in getFeedbacks().
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Here the client id is a dashless random UUID, stored in "getui_stub" preferences on first
 * request, not one the push server assigns.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
    private Context appContext;
    private Class<? extends GTIntentService> intentService;

    public static class Feedback {
        public final String taskId;
        public final String messageId;
        public final int actionId;

        Feedback(String taskId, String messageId, int actionId) {
            this.taskId = taskId;
            this.messageId = messageId;
            this.actionId = actionId;
        }
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        appContext = context.getApplicationContext();
        appContext.startService(new Intent(appContext, userServiceClass));
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        deliverClientId();
    }

    /** Null until initialize has started the push service. */
    public String getClientid(Context context) {
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Feedback is only recorded: false before initialize or with an empty task or message id,
        // true otherwise.
        if (appContext == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(messageId)) {
            return false;
        }
        feedbacks.add(new Feedback(taskId, messageId, actionId));
        return true;
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }

    private void deliverClientId() {
        if (appContext != null && intentService != null) {
            appContext.startService(new Intent(appContext, intentService)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(appContext)));
        }
    }
}
