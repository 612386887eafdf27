/*
 * Shared helpers: the SDK preferences file, manifest meta-data flags, version comparison, and the
 * JSON HTTP call used by the event, config, experiment and editor code. request adds client_id and
 * device_id to every URL and writes a JSON body when one is given. It returns the response text
 * for 2xx. Any other status becomes an IOException whose message is the server's error field or
 * "HTTP <code>".
 */
package com.fentenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fentenor.tracker.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SDK 的公共工具: 本地存储, 版本比较, 和 SDK 服务器的 JSON 请求.
 */
public final class SdkUtils {
    private static final String SERVER = "http://adhoc.service.example/adhoc/";

    private SdkUtils() {
    }

    /** 宿主 manifest 的 meta-data 里是否打开了这个开关 */
    public static boolean hasFlag(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both read as false.
            return info.metaData != null && info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAutoTrackEnabled() {
        return TrackSettings.isAutoTrackEnabled();
    }

    /** 低于上次从服务器得到的最低版本号时被停用 */
    public static boolean isVersionBlocked(String version) {
        // With no stored minimum the empty string compares as 0, so for example "1.2" against ""
        // gives 1 and is not blocked.
        return compareVersion(version, VersionChecker.getMinVersion(AdhocTracker.appContext)) < 0;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adhoc_sdk", Context.MODE_PRIVATE);
    }

    /** 按点分的数字逐段比较, 缺的段按 0 */
    public static int compareVersion(String a, String b) {
        // Returns the first nonzero segment difference, not just -1, 0 or 1, and callers test only
        // the sign. "1.10" against "1.9" gives 1; "2.0" against "2" gives 0, because the missing
        // segment counts as 0.
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Only the leading digits are kept: "3-beta" gives 3, and "rc1" gives 0 because its first
        // character is not a digit. A digit run too large for an int makes parseInt throw
        // NumberFormatException.
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * 请求 SDK 服务器, 附带 client_id 和 device_id; 非 2xx 时抛出服务器给的原因.
     */
    public static String request(String method, String path, JSONObject body, int timeoutMs) throws IOException {
        Context context = AdhocTracker.appContext;
        // The separator depends on whether path already has a query: "flags" gets "?client_id=",
        // while a path such as "a?b=1" gets "&client_id=".
        String url = SERVER + path + (path.contains("?") ? "&" : "?")
                + "client_id=" + URLEncoder.encode(AdhocTracker.clientId, "UTF-8")
                + "&device_id=" + URLEncoder.encode(DeviceInfo.get(context).getDeviceId(), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method);
            if (body != null) {
                String text = body.toString();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(text.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Below 400 the body comes from getInputStream, from 400 up from getErrorStream;
            // getErrorStream can return null, which read turns into an empty string.
            String answer = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code < 200 || code >= 300) {
                String reason = "HTTP " + code;
                try {
                    // A JSON body without an error field keeps the "HTTP <code>" text as the
                    // fallback.
                    reason = new JSONObject(answer).optString("error", reason);
                } catch (JSONException ignored) {
                    // 不是 JSON 时用 HTTP 状态码
                }
                throw new IOException(reason);
            }
            return answer;
        } finally {
            // disconnect runs after a success and after every throw, including the IOException for
            // a non-2xx status.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // The bytes are always decoded as UTF-8, whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
