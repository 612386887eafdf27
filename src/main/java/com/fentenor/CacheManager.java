/*
 * Keeps events that are waiting to be sent as one JSON array string in the SDK preferences. The
 * array is parsed on first use and then kept in memory. add appends an event and rewrites the
 * whole string, pending hands out a copy, and remove drops the leading entries that were sent. All
 * entry points are synchronized on the singleton, so the memory copy and the stored string change
 * together.
 */
package com.fentenor;

import com.fentenor.tracker.AdhocTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未发送成功的事件, 保存在本地, 下次启动后继续发送.
 */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private static final String KEY = "pending_events";

    private JSONArray events;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** 读回上次运行留下的事件 */
    public synchronized void start() throws JSONException {
        load();
    }

    synchronized void add(JSONObject event) throws JSONException {
        load();
        events.put(event);
        save();
    }

    synchronized JSONArray pending() throws JSONException {
        load();
        // The copy goes through a string round trip, so events added while a send is in flight
        // don't change the array the sender holds and counts.
        return new JSONArray(events.toString());
    }

    /** 去掉已发送的前 count 条 */
    synchronized void remove(int count) throws JSONException {
        JSONArray rest = new JSONArray();
        // Starting at count keeps entries appended after the pending copy was taken; a count at or
        // beyond the length leaves an empty array.
        for (int i = count; i < events.length(); i++) {
            rest.put(events.get(i));
        }
        events = rest;
        save();
    }

    private void load() throws JSONException {
        if (events == null) {
            events = new JSONArray(SdkUtils.prefs(AdhocTracker.appContext).getString(KEY, "[]"));
        }
    }

    private void save() {
        SdkUtils.prefs(AdhocTracker.appContext).edit().putString(KEY, events.toString()).apply();
    }
}
