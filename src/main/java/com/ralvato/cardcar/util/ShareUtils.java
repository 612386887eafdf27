package com.ralvato.cardcar.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }

        try {
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }


    public static void share2(Activity activity, String platform, String title, String imageUrl, String desc, String url, UMShareListener listener) {
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        if (activity.getResources() == null) {
            return;
        }
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        // 分享的图片
        UMImage thumb;
        String defaultImageUrl = "http://images.company.example/user/app/1537513838810.png";
        if (!TextUtils.isEmpty(imageUrl)) {
            thumb = new UMImage(activity, imageUrl);
        } else {
            thumb = new UMImage(activity, defaultImageUrl);
        }
        SHARE_MEDIA targetMedia = SHARE_MEDIA.WEIXIN;
        if (TextUtils.equals("weixin", platform)) {
            targetMedia = SHARE_MEDIA.WEIXIN;
        } else if (TextUtils.equals("weixin_circle", platform)) {
            targetMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (TextUtils.equals("qq", platform)) {
            targetMedia = SHARE_MEDIA.QQ;
        } else if (TextUtils.equals("qzone", platform)) {
            targetMedia = SHARE_MEDIA.QZONE;
        }

        new ShareAction(activity).setPlatform(targetMedia).withTitle(ShareTextFormatter.format(title)).withText(ShareTextFormatter.format(desc)).withTargetUrl(url).withMedia(thumb).setCallback(listener).share();
    }
}
