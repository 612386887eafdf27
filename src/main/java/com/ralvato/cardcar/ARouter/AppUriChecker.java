/*
 * Tells whether a URL taken from a web page opens this app, by comparing its parsed scheme with
 * SCHEME while ignoring case.
 */
package com.ralvato.cardcar.ARouter;

import android.net.Uri;

/**
 * 判断网页中的链接是否为本应用的链接(scheme同User-Agent中的xulukk)
 */
public class AppUriChecker {

    public static final String SCHEME = "xulukk";

    public static boolean isAppUri(String url) {
        if (url == null) {
            return false;
        }
        return SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }
}
