/*
 * Tracks sessions from Activity resumes and pauses, with timing on the main looper. A pause posts
 * the end task 30 seconds later, and a resume before then removes it, so moving between Activities
 * keeps one session. When the end task runs, it resets startedAt to zero, so the next resume sends
 * $session_start for a new session.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fentenor.tracker.AdhocTracker;

import java.util.HashMap;

/**
 * 会话: 第一个页面显示时开始; 所有页面离开超过 30 秒后结束, 值为会话时长(毫秒).
 */
public final class SessionHelper {
    private static final long TIMEOUT_MS = 30000;

    private final Handler handler;
    private long startedAt;
    private long pausedAt;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            // Example: start at 1000 and last pause at 61000 give 60000; the 30-second wait after
            // the pause is not counted.
            AdhocTracker.trackEvent("$session_end", pausedAt - startedAt);
            startedAt = 0;
        }
    };

    private SessionHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static SessionHelper create(Context context) {
        return new SessionHelper(context);
    }

    public static void onResume(SessionHelper session, Activity activity) {
        session.handler.removeCallbacks(session.end);
        if (session.startedAt == 0) {
            session.startedAt = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<>();
            params.put("page", activity.getClass().getName());
            AdhocTracker.trackEventWithParams("$session_start", null, params);
        }
    }

    public static void onPause(SessionHelper session, Activity activity) {
        session.pausedAt = System.currentTimeMillis();
        session.handler.postDelayed(session.end, TIMEOUT_MS);
    }
}
