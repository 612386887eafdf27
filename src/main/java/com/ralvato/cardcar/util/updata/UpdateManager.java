/*
 * Runs the in-app update flow. startUpdate shows a version dialog whose update button either
 * reuses an APK already cached for that version code or downloads it on a background thread and
 * then checks its MD5 digest. Progress and the result are posted back to the main thread through
 * mainHandler. On success the caller gets the dialog and an InstallListener to start installation;
 * a bad download is deleted and the button becomes a retry, so one dialog handles every attempt.
 */
package com.ralvato.cardcar.util.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 版本更新: 更新对话框(强制更新不可取消)，后台下载APK并校验MD5，完成后交给UpdateCallback安装
 */
public class UpdateManager {

    /**
     * Both callbacks run on the main thread: onCancel comes from a dialog click, and
     * onDownloadFinished comes from the button click or from a runnable posted to mainHandler.
     */
    public interface UpdateCallback {
        /** 用户放弃了可选更新 */
        void onCancel();

        /** APK已下载且MD5一致; listener.onClick安装它 */
        void onDownloadFinished(Dialog dialog, InstallListener listener);
    }

    private static final UpdateManager instance = new UpdateManager();

    /**
     * Bound to the main looper so the download thread changes the dialog and button only through
     * posted runnables.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UpdateManager getInstance() {
        return instance;
    }

    public void startUpdate(final Activity activity, boolean force, String changeDesc, final int versionCode,
                            String versionName, final String downloadUrl, final String md5, final UpdateCallback callback) {
        // A forced update cannot be dismissed with back or an outside tap, and it gets no negative
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(changeDesc)
                .setCancelable(!force)
                // 点击后对话框保持显示，见下面的按钮监听
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // show() must come before getButton, which returns null until the dialog has been shown.
        dialog.show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The file name is keyed by version code, so version 42 becomes
        // cache/update/cardcar_42.apk and a complete earlier download of the same version is found
        // again.
        final File apk = new File(new File(activity.getCacheDir(), "update"), "cardcar_" + versionCode + ".apk");
        // A listener set directly on the button replaces the dialog's default handler, which would
        // dismiss the dialog after each click.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached file is used only if its digest matches; in that case no download
                // starts.
                if (apk.exists() && md5Matches(apk, md5)) {
                    callback.onDownloadFinished(dialog, new InstallListener(activity, apk));
                    return;
                }
                // Disabled so that repeated taps cannot start parallel downloads into the same
                // file; the result runnable enables it again.
                button.setEnabled(false);
                dialog.setMessage("正在下载 0%");
                download(dialog, button, downloadUrl, md5, apk, activity, callback);
            }
        });
    }

    private void download(final AlertDialog dialog, final Button button, final String downloadUrl, final String md5,
                          final File apk, final Activity activity, final UpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    fetch(downloadUrl, apk, dialog);
                    // The digest is checked on the worker thread after fetch has closed the file.
                    ok = md5Matches(apk, md5);
                } catch (IOException e) {
                    ok = false;
                }
                if (!ok) {
                    // A failed or mismatched file is removed so the next tap downloads again
                    // instead of using a partial file.
                    apk.delete();
                }
                final boolean finished = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                        if (finished) {
                            dialog.setMessage("下载完成");
                            button.setText("安装");
                            // The button stays enabled; a later tap finds the cached file, its
                            // digest matches, and the check at the top of the click handler
                            // reports the download as finished again.
                            callback.onDownloadFinished(dialog, new InstallListener(activity, apk));
                        } else {
                            dialog.setMessage("下载失败，请重试");
                            button.setText("重试");
                        }
                    }
                });
            }
        }, "UpdateDownload").start();
    }

    private void fetch(String downloadUrl, File apk, final AlertDialog dialog) throws IOException {
        // Creates the update directory on first use.
        apk.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any final status other than 200 throws, and download turns that into a failed
            // attempt.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length, and the percentage then
            // stays at 0.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // For example, 3,000,000 of 12,000,000 bytes gives 25; multiplying as long avoids
                // int overflow on large files.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // A runnable is posted only when the whole percentage changes, so there are at
                // most about 100 posts per download instead of one per chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("正在下载 " + percent + "%");
                        }
                    });
                }
            }
        } finally {
            // The streams and the connection are released even when the status check or a read
            // throws.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    static boolean md5Matches(File file, String md5) {
        // With no expected digest nothing can match, so a null md5 always means a failed check.
        if (md5 == null) {
            return false;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, so 0x0a gives "0a" and the whole
                // digest is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case and any spaces around the expected value.
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
