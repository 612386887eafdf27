/*
 * Handles callbacks from the push SDK. A pass-through payload arrives in onReceiveMessageData, is
 * turned into a string and goes to handleTransmitMessage. That method parses the payload as JSON.
 * When isTransparent is "1" it reports feedback 90003 and posts a local notification; tapping it
 * opens the intent from PushHelper.buildWebIntent. Otherwise it passes the JSON to
 * PushHelper.openUrl, which navigates at once. The notification-bar callbacks report arrival
 * (90002) and click (90001). The two static counters are shared by every instance of the service.
 */
package com.ralvato.cardcar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralvato.cardcar.R;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
      /**
       * Read as the PendingIntent request code before being incremented for notify(). With the
       * start value 1, the first message uses request code 1 and notification id 2. Because each
       * message gets a different request code, FLAG_UPDATE_CURRENT does not overwrite the extras
       * of earlier notifications.
       */
      public static int notificationId = 1; // 推送的通知ID，每条通知递增
    /**
     * Incremented once per onReceiveMessageData call, including calls with a null payload.
     */
    public static int receivedCount = 0; // 接受推送计数
    private void checkTaskId(Context context, String place, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
        }

    }

    private void handleTransmitMessage(Context context, String transmitMessage, String taskId, String msgId) {

        checkTaskId(context, "1", taskId);

        try {

            // A null payload arrives here as "" from onReceiveMessageData, so it stops here
            // without sending feedback.
            if (TextUtils.isEmpty(transmitMessage)) {
                return;
            }

            // Malformed JSON throws here and is caught below, so neither a notification nor
            // navigation happens.
            JSONObject jsonRet = new JSONObject(transmitMessage);
            // optString turns a numeric 1 into "1", so both "1" and 1 count as transparent. Any
            // other value, or a missing key, takes the navigation branch.
            boolean transparent = jsonRet.has("isTransparent") && TextUtils.equals("1", jsonRet.optString("isTransparent"));
            if (transparent) {

                // 发回个推服务器
                boolean sendResult = PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 90003);
                // The feedback result is only logged; a failed send does not stop the
                // notification.
                Log.d("NotificationReceiver", "call sendFeedbackMessage = " + (sendResult ? "success" : "failed"));


                boolean isRing = jsonRet.has("isRing") && TextUtils.equals("1", jsonRet.optString("isRing"));
                // Missing title or alert keys become empty strings, not null.
                String title = jsonRet.optString("title");
                String alert = jsonRet.optString("alert");

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // Carries the message and task ids so PushHelper.handleActivityIntent can send
                // click feedback when the page opens.
                Intent intent = PushHelper.getInstance().buildWebIntent(context, jsonRet, msgId, taskId);
                PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(title)
                        .setContentText(alert)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push))
                        .setSmallIcon(R.drawable.push_small)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
                Notification notification = builder.build();
                // The ring branch swaps the default sound for the bundled raw sound.
                if (isRing) {
                    // The ring path has no DEFAULT_SOUND flag, so the custom sound set below is
                    // the one that plays. The other path adds default sound but not vibration.
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bg);
                } else {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                }

                // Incrementing before notify gives each message a new id, so later notifications
                // do not replace earlier ones.
                notificationId++;
                manager.notify(notificationId, notification);
            } else {
                // Non-transparent payloads show nothing; the url field is opened through the
                // router straight away.
                PushHelper.getInstance().openUrl(context, jsonRet);
            }
        } catch (Exception e) {
            Log.e("777", "---", e);
        }

    }


    /**
     * 点击通知时调用
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.d("GetuiSdkDemo", "onNotificationMessageClicked -> " + "appid = " + gtNotificationMessage.getAppid() + "\ntaskid = " + gtNotificationMessage.getTaskId() + "\nmessageid = " + gtNotificationMessage.getMessageId() + "\npkg = "
                + gtNotificationMessage.getPkgName() + "\ncid = " + gtNotificationMessage.getClientId() + "\ntitle = " + gtNotificationMessage.getTitle() + "\ncontent = " + gtNotificationMessage.getContent());

        // 发回个推服务器，统计点击通知栏消息状态
        boolean sendResult = PushManager.getInstance().sendFeedbackMessage(context, gtNotificationMessage.getTaskId(),
                gtNotificationMessage.getMessageId(), 90001);

        Log.d("GetuiSdkDemo", "call sendFeedbackMessage = " + (sendResult ? "success" : "failed"));

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d("GetuiSdkDemo", "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());

        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();

        checkTaskId(context, "2", taskid);

        // 发回个推服务器
        boolean sendResult = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90002);

        Log.d("GetuiSdkDemo", "call sendFeedbackMessage = " + (sendResult ? "success" : "failed"));

    }


    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        receivedCount++;

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();

        Log.d("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId());

        // Starting at "" lets a null payload reach handleTransmitMessage, where the empty check
        // returns early.
        String data = "";
        if (payload == null) {
            Log.e("GetuiSdkDemo", "receiver payload = null");
        } else {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            data = new String(payload);
            Log.d("GetuiSdkDemo", "receiver payload = " + data);
        }
        handleTransmitMessage(context, data, taskid, messageid);

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is only logged here; PushHelper.getClientId reads it back from PushManager
        // when needed.
        Log.e("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + clientid);


    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GetuiSdkDemo", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GetuiSdkDemo", "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }
}
