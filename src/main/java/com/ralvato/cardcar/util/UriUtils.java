/*
 * Turns picked or captured images into readable file paths. File URIs give their path directly,
 * content URIs are first looked up in the media store's data column, and anything that cannot be
 * read there is copied into the cache directory. Camera results without a URI carry a bitmap,
 * which is saved as a JPEG in the cache. Every failure gives null instead of throwing.
 */
package com.ralvato.cardcar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图/拍照结果的本地文件路径
 */
public class UriUtils {

    /**
     * file: 直接取路径; content: 媒体库的文件路径，查不到时复制到缓存目录。失败时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, is not handled and gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the first row is read; a URI for a single item yields one row.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A stored path may be empty or point to a file this process cannot read, so it is
                // used only after canRead succeeds; otherwise the content is copied.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // 无_data列的提供者，改为复制
        } finally {
            // The cursor is closed on every path, including the early return of a readable path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query returned no row, gave no usable path, or threw.
        return copyToCache(context, uri);
    }

    /**
     * 拍照结果: 带Uri时同getPath(Context, Uri)；否则图片在"data"附加数据中，存为文件后返回其路径
     */
    public static String getPath(Context context, Intent data) {
        if (data.getData() != null) {
            return getPath(context, data.getData());
        }
        Bundle extras = data.getExtras();
        // A camera result that has no URI puts its small picture in the "data" extra as a Bitmap;
        // any other type gives null.
        Object picture = extras == null ? null : extras.get("data");
        if (!(picture instanceof Bitmap)) {
            return null;
        }
        // The millisecond timestamp gives each capture its own file name in the cache directory.
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Quality 100 is the highest JPEG quality that compress accepts.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        // The copy has no extension, because the source type is not known here.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider can return no stream, and that counts as failure.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the returned path or an exception already
     * in flight.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
