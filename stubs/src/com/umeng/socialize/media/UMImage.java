// Stand-in for Umeng social SDK's com.umeng.socialize.media.UMImage (a shared picture given by url).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
