/*
 * Loads a URL into an ImageView through Glide, tied to the view's context, and adds a placeholder
 * only when a real one is given.
 */
package com.ralvato.cardcar.util;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * 图片加载(Glide)
 */
public class ImageLoader {

    /**
     * @param placeholder 加载中显示的图片资源，null或0表示没有
     */
    public static void load(String url, ImageView imageView, Integer placeholder) {
        DrawableRequestBuilder<String> request = Glide.with(imageView.getContext()).load(url);
        // Both null and 0 mean no placeholder, because 0 is never a valid Android resource id.
        if (placeholder != null && placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        request.into(imageView);
    }
}
