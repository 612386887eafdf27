/*
 * Extracts query parameters from a URL into a UrlParams. parse takes the text between '?' and '#'
 * and hands it to parseQuery, which splits on '&' and then on '='. For example, "a?x=1&y=%20b#top"
 * yields x = "1" and y = " b". A null URL, or one without '?', yields an empty UrlParams.
 */
package com.ralvato.cardcar.util;

import java.net.URLDecoder;

public class UrlParser {
    public static UrlParams parse(String url) {
        UrlParams result = null;
        if (!(url == null || url.indexOf('?') <= -1)) {
            url = url.substring(url.indexOf('?') + 1);
            int fragmentIndex = url.indexOf('#');
            if (fragmentIndex > -1) {
                url = url.substring(0, fragmentIndex);
            }
            result = parseQuery(url);
        }
        return result == null ? new UrlParams() : result;
    }

    public static UrlParams parseQuery(String query) {
        UrlParams result = new UrlParams();
        String[] kvs = query.split("&");
        if (kvs != null && kvs.length > 0) {
            for (String kv : kvs) {
                // The limit of 2 keeps any further '=' in the value. "k=" gives an empty value,
                // while a piece with no '=' is skipped.
                String[] arr = kv.split("=", 2);
                String key;
                String value;
                if (arr == null || arr.length != 2) {
                    continue;
                }
                key = arr[0];
                value = arr[1];
                try {
                    result.put(URLDecoder.decode(key), URLDecoder.decode(value));
                } catch (IllegalArgumentException e) {
                    // A '%' without two hex digits after it: the pair is kept as written.
                    result.put(key, value);
                }
            }
        }
        return result;
    }
}
