/*
 * Handles sharing through the UMeng share SDK and file downloads through the system
 * DownloadManager. share shows a list dialog, and the chosen row picks a platform key. shareTo
 * then checks the activity, picks a thumbnail and maps the key to a SHARE_MEDIA value before
 * sending. handleActivityResult passes the host's activity results on to the SDK.
 */
package com.ralvato.cardcar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {

    /** 分享面板的平台，与share2的platform对应 */
    private static final String[] BOARD_NAMES = {"微信好友", "微信朋友圈", "QQ", "QQ空间"};
    /**
     * Matched to BOARD_NAMES by index: the dialog row index selects the platform here, so both
     * arrays must keep the same length and order.
     */
    private static final String[] BOARD_PLATFORMS = {"weixin", "weixin_circle", "qq", "qzone"};

    /** 下载已交给系统下载 */
    public interface DownloadCallback {
        void onQueued();
    }

    /**
     * 网页中的下载交给系统下载管理器: title为通知标题，id(产品id或时间戳)作文件名前缀；加入队列后回调
     */
    public static void download(Activity activity, String title, String id, String url, DownloadCallback callback) {
        // The file goes to this app's external Downloads directory, named id, underscore and the
        // name guessed from the URL; id 42 and a URL ending in report.pdf give 42_report.pdf. The
        // callback runs as soon as the request is queued, not when the download finishes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
                id + "_" + URLUtil.guessFileName(url, null, null));
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        if (callback != null) {
            callback.onQueued();
        }
    }

    /**
     * 分享面板: 选择平台后经share2分享，结果交给listener。type为分享的内容(0 网页, 1 产品)，各类都提供这四个平台
     */
    public static void share(final Activity activity, final String title, final String content, final String imageUrl,
                             final String url, int type, final UMShareListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(BOARD_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(activity, BOARD_PLATFORMS[which], title, imageUrl, content, url, listener);
                    }
                })
                .show();
    }
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }

        // Exceptions from the SDK are swallowed, so a failed hand-off does not reach the host.
        try {
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }


    public static void shareTo(Activity activity, String platform, String title, String imageUrl, String desc, String url, UMShareListener listener) {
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
        // A fixed image is used when no image URL is given.
        String defaultImageUrl = "http://images.company.example/user/app/1537513838810.png";
        if (!TextUtils.isEmpty(imageUrl)) {
            thumb = new UMImage(activity, imageUrl);
        } else {
            thumb = new UMImage(activity, defaultImageUrl);
        }
        // An unrecognised platform key leaves WEIXIN as the target.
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
