/*
 * Queues events in the local cache and sends them in batches. track always writes to the cache
 * first. Once ready is set, track also queues a flush on the background runner. flush sends every
 * pending event together with the current context, and it is synchronized, so overlapping runs
 * can't send the same entries.
 */
package com.fentenor;

import com.fentenor.tracker.AdhocTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 事件先进本地缓存, 初始化完成后在后台发往 SDK 服务器, 服务器收下后才从缓存删除.
 */
public final class EventTracker {
    private static final int TIMEOUT = 15000;
    private static volatile boolean ready;

    private static final Runnable FLUSH = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    private EventTracker() {
    }

    public static void init() {
        // Events tracked before init stay in the cache only; this call sends them at once, on the
        // caller's thread.
        ready = true;
        flush();
    }

    public static void track(String eventId, Number value, HashMap<String, String> params) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("event", eventId);
        event.put("value", value);
        event.put("time", System.currentTimeMillis());
        if (params != null) {
            event.put("params", new JSONObject(params));
        }
        CacheManager.getInstance().add(event);
        if (ready) {
            TaskRunner.getInstance().execute(FLUSH);
        }
    }

    /** 发送缓存中的事件; 失败时留在缓存里等下次 */
    static synchronized void flush() {
        if (!ready || AdhocTracker.appContext == null) {
            return;
        }
        try {
            JSONArray events = CacheManager.getInstance().pending();
            if (events.length() == 0) {
                return;
            }
            JSONObject body = new JSONObject();
            body.put("context", ContextManager.getInstance().getContext());
            body.put("events", events);
            SdkUtils.request("POST", "events", body, TIMEOUT);
            // Removal goes by count, not content, and runs only after the request returns: events
            // added during the request sit after the sent ones and stay cached, and a failed send
            // removes nothing.
            CacheManager.getInstance().remove(events.length());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
