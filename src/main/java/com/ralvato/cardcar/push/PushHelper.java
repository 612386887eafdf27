/*
 * Links the app to the push SDK through one shared instance. initPush registers DemoPushService
 * and DemoIntentService as the receivers of SDK callbacks. When a transparent message is shown,
 * buildWebIntent writes the message and task ids into the notification's tap intent. When
 * WebViewActivity opens, handleActivityIntent reads those ids back and calls sendFeedback with
 * code 90004. openUrl navigates through ARouter, and getClientId returns the SDK client id or "".
 */
package com.ralvato.cardcar.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.ui.main.activity.WebViewActivity;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

public class PushHelper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static PushHelper instance = new PushHelper();

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        return instance;
    }


    public Intent buildWebIntent(Context context, JSONObject jsonRet, String msgId, String taskId) {
        Intent intent = new Intent();
        // The intent is launched from a notification rather than from an activity, so it needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ids are added only in pairs; handleActivityIntent likewise requires both extras before
        // it sends feedback.
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(taskId)) {
            intent.putExtra("extra_message_id", msgId);
            intent.putExtra("extra_task_id", taskId);
        }
        if (jsonRet != null) {
            try {
                intent.setClass(context, WebViewActivity.class);
                // Missing url or needHeader keys are passed on as empty strings.
                intent.putExtra("url", jsonRet.optString("url"));
                intent.putExtra("NEED_HEADER", jsonRet.optString("needHeader"));
            } catch (Exception e) {
                Log.e("777", e.getMessage());
            }
        }

        return intent;
    }

    public void handleActivityIntent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (activity.isFinishing()) {
                return;
            }
            Intent intent = activity.getIntent();
            // Activities not opened from a push notification lack these extras and return here
            // silently.
            if (intent == null || !intent.hasExtra("extra_task_id") || !intent.hasExtra("extra_message_id")) {
                return;
            }

            String taskId = intent.getStringExtra("extra_task_id");
            String msgId = intent.getStringExtra("extra_message_id");

            if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(msgId)) {
                return;
            }

            getInstance().sendFeedback(activity, taskId, msgId);

        } catch (Exception e) {
        }
    }

    public void initPush(Context context) {
        if (context == null) {
            return;
        }
        // 初始化个推
        PushManager.getInstance().initialize(context.getApplicationContext(), DemoPushService.class);
        // 注册个推
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), DemoIntentService.class);

    }

    public void sendFeedback(Context context, String taskId, String msgId) {
        try {
            if (TextUtils.isEmpty(msgId)) {
                return;
            }
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            // 90004 marks that the notification's target page was opened.
            boolean sendResult = PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 90004);
            Log.d("NotificationReceiver", "call sendFeedbackMessage = " + (sendResult ? "success" : "failed"));
        } catch (Exception e) {

        }
    }

    public void openUrl(Context context, JSONObject jsonRet) {
        if (jsonRet != null) {
            try {
                String uri = jsonRet.optString("url");
                // Any exception from parsing or routing is swallowed, so a bad url simply does
                // nothing.
                ARouter.getInstance().build(Uri.parse(uri)).navigation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取客户端id
     *
     * @return 客户端id，未获取到时为空字符串
     */
    public String getClientId() {
        // Both null and empty client ids come back as "", so callers never receive null.
        if (TextUtils.isEmpty(PushManager.getInstance().getClientid(App.getAppContext()))) {
            return "";
        }
        return PushManager.getInstance().getClientid(App.getAppContext());
    }
}
