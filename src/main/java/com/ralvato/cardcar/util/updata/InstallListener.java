/*
 * Dialog click handler that hands a downloaded APK to the system installer through a FileProvider
 * content URI.
 */
package com.ralvato.cardcar.util.updata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ralvato.cardcar.R;

import java.io.File;

/**
 * 安装下载好的APK(经FileProvider授权给安装程序)
 */
public class InstallListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final File apk;

    public InstallListener(Context context, File apk) {
        this.context = context;
        this.apk = apk;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The authority is read from R.string.filepath and must match a provider declared in the
        // manifest whose paths include the APK, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.filepath), apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because
        // context is not guaranteed to be an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
