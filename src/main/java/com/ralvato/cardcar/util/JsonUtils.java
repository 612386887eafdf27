/*
 * Builds flat, one-level JSON request bodies from key-value pairs.
 */
package com.ralvato.cardcar.util;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求体JSON
 */
public class JsonUtils {

    /**
     * 由键值对组成的一层JSON对象，如 {"phoneNum":"138...","codeType":"2"}
     */
    public static String toJson(Pair... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (Pair pair : pairs) {
                // Keys go through String.valueOf, so a null key becomes "null"; a null value is
                // written as JSON null rather than dropped, which is what put(key, null) would do.
                object.put(String.valueOf(pair.first), pair.second == null ? JSONObject.NULL : pair.second);
            }
        } catch (JSONException e) {
            // A JSONException, for example one caused by a NaN or infinite number, is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
