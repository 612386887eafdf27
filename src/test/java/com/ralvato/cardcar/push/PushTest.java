/*
 * Feeds push messages to DemoIntentService the way the push SDK delivers them, then checks the
 * notifications, opened screens and feedback reports that follow. startPush runs before each test:
 * it initialises PushHelper, empties PushManager's recorded feedbacks and creates the service.
 * deliver wraps a task id, a message id and a payload into a GTTransmitMessage. feedbacks flattens
 * the recorded reports into "task/message/action" strings, so each test can compare the whole
 * sequence at once. The expected action ids are 90003 (a transparent message was received), 90004
 * (its screen was opened), 90002 (a notification arrived) and 90001 (a notification was clicked).
 */
package com.ralvato.cardcar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ralvato.cardcar.AppTestCase;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.ui.main.activity.WebViewActivity;
import com.ralvato.cardcar.ui.product.activity.ProductDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach DemoIntentService; PushHelper builds and routes what they open. */
public class PushTest extends AppTestCase {

    private DemoIntentService service;
    private ShadowNotificationManager notifications;

    @Before
    public void startPush() throws Exception {
        PushHelper.getInstance().initPush(app);
        // The list is emptied so that each test compares only the reports its own deliveries
        // cause.
        PushManager.getInstance().getFeedbacks().clear();
        service = Robolectric.buildService(DemoIntentService.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void deliver(String task, String msg, String payload) {
        // A null payload is passed on as null rather than as empty bytes, so
        // emptyPayloadShowsNothing can try both forms.
        service.onReceiveMessageData(app, new GTTransmitMessage("app", app.getPackageName(), "cid", task, msg,
                payload == null ? null : payload.getBytes()));
    }

    private String feedbacks() {
        StringBuilder out = new StringBuilder();
        for (PushManager.Feedback f : PushManager.getInstance().getFeedbacks()) {
            out.append(f.taskId).append('/').append(f.messageId).append('/').append(f.actionId).append(' ');
        }
        // trim removes the trailing space, and an empty list gives "".
        return out.toString().trim();
    }

    @Test
    public void transparentPayloadNotifiesOthersRoute() throws Exception {
        deliver("t1", "m1", "{\"isTransparent\":\"1\",\"isRing\":\"1\",\"title\":\"新活动\",\"alert\":\"点击查看\","
                + "\"url\":\"http://h5.example/a\",\"needHeader\":\"1\"}");
        // This message has no isRing field, so it should be posted as the quiet notification.
        deliver("t2", "m2", "{\"isTransparent\":\"1\",\"title\":\"静音\",\"url\":\"http://h5.example/b\"}");
        // Both transparent messages are reported as received, in the order they were delivered.
        assertEquals("t1/m1/90003 t2/m2/90003", feedbacks());

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        // The two notifications are told apart by title, so the checks do not depend on the order
        // they were posted in.
        Notification ring = posted.get(0).extras.getString(Notification.EXTRA_TITLE).equals("新活动") ? posted.get(0) : posted.get(1);
        Notification quiet = ring == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("点击查看", ring.extras.getString(Notification.EXTRA_TEXT));
        // isRing "1" gives the raw bg sound together with vibrate and lights. Without it there is
        // no custom sound, and the default sound is used instead.
        assertEquals("android.resource://com.ralvato.cardcar/" + R.raw.bg, String.valueOf(ring.sound));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, ring.defaults);
        assertNull(quiet.sound);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, quiet.defaults);

        // The tap intent carries the url, needHeader as NEED_HEADER, and the message and task ids,
        // so that the opened screen can report 90004.
        Intent open = shadowOf(ring.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://h5.example/a", open.getStringExtra("url"));
        assertEquals("1", open.getStringExtra("NEED_HEADER"));
        assertEquals("m1", open.getStringExtra("extra_message_id"));
        assertEquals("t1", open.getStringExtra("extra_task_id"));
        assertEquals("http://h5.example/b", shadowOf(quiet.contentIntent).getSavedIntent().getStringExtra("url"));
        Robolectric.buildActivity(WebViewActivity.class, open).setup();
        assertTrue(feedbacks().endsWith("t1/m1/90004"));

        // This payload is not transparent and its url is an app link, so it opens
        // ProductDetailActivity directly with productId 1001. The count staying at 2 shows that no
        // notification was posted.
        deliver("t3", "m3", "{\"url\":\"xulukk://cardcar/product/ProductDetail?productId=1001\"}");
        assertEquals("1001", nextScreen(ProductDetailActivity.class).getIntent().getStringExtra("productId"));
        assertEquals(2, notifications.size());

        // Notification messages take the arrived and clicked callbacks instead of
        // onReceiveMessageData.
        GTNotificationMessage shown = new GTNotificationMessage("app", app.getPackageName(), "cid", "t4", "m4", "标题", "内容");
        service.onNotificationMessageArrived(app, shown);
        service.onNotificationMessageClicked(app, shown);
        assertTrue(feedbacks().endsWith("t4/m4/90002 t4/m4/90001"));
    }

    @Test
    public void emptyPayloadShowsNothing() throws Exception {
        // receivedCount is static and keeps counting across tests, so only the increase from this
        // starting value is checked.
        int received = DemoIntentService.receivedCount;
        deliver("t5", "m5", null);
        deliver("t6", "m6", "");
        assertEquals(received + 2, DemoIntentService.receivedCount);
        assertEquals(0, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both empty forms are counted as received, but they post nothing, open no screen and send
        // no feedback.
        assertEquals("", feedbacks());
    }
}
