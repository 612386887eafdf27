/*
 * Downloads an image from a URL, decodes it, scales it to the screen width and draws the app's
 * watermark drawable into its bottom-right corner. It then compresses the result to JPEG and
 * writes it under a GjWebPic folder on external storage, followed by a media-scan broadcast.
 * Control runs downloadAndSaveImage → saveWatermarkedImage → decodeResource and addWatermark →
 * notifyMediaScanner. Network and file work happen inline on the calling thread, so callers must
 * run it off the main thread. Every toast is posted back through runOnUiThread.
 */
package com.ralvato.cardcar.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.util.toast.ToastUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 原生 第一步 保存图片 生成带水印的图片
 * 水印功能的实现
 */
public class ImageWatermarkUtils {

    /**
     * 给图片添加水印
     * @param src  被添加水印的图片
     * @param watermark 水印
     */
    public static Bitmap addWatermark(Activity activity, Bitmap src, Bitmap watermark) {

        //获取原始图片与水印图片的宽与高
        int src_w = src.getWidth();
        int src_h = src.getHeight();

        Log.i("WaterMask", "原图宽: " + src_w);
        Log.i("WaterMask", "原图高: " + src_h);

        // Width ratio between the screen width reported by AppUtils and the source; a 540px-wide
        // source on a 1080px screen gives 2.0, and a 2160px source gives 0.5.
        float scaletowidth  = AppUtils.getScreenWidth(activity)/(float)src_w;

        Matrix matrix = new Matrix();
        // The y factor (src_h*s)/src_h reduces to s, so both axes scale equally and the aspect
        // ratio is kept; for example, 540x300 at 2.0 becomes 1080x600.
        matrix.postScale(scaletowidth, (src_h*scaletowidth)/(float)src_h);//长和宽放大缩小的比例
        //图片自适应屏幕宽度,保持原始宽高比
        src = Bitmap.createBitmap(src,0,0,src_w,src_h,matrix,true);

        // 原始图片宽度的1/5，未被使用
        int maxWatermarkWidth = src_w/5;
        // The width and height are read again after the identity copy below, so the position math
        // uses the bitmap that is actually drawn.
        int watermark_w = watermark.getWidth();
        int watermark_h = watermark.getHeight();
        Log.i("testUrl", watermark_w+","+watermark_h);
        // 水印图片按原尺寸复制
        Matrix watermarkMatrix = new Matrix();
        watermarkMatrix.postScale(1,1);//长和宽放大缩小的比例
        watermark = Bitmap.createBitmap(watermark,0,0,watermark_w,watermark_h,watermarkMatrix,true);
        watermark_w = watermark.getWidth();
        watermark_h = watermark.getHeight();
        Log.i("testUrl", watermark_w+","+watermark_h);
        //创建一个新的和SRC长度宽度一样的位图
        Bitmap newB = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newB);
        cv.drawBitmap(src, 0, 0, null);//在0，0坐标开始画入src

        // 在src的右下角画入水印
        cv.drawBitmap(watermark, src.getWidth() -  watermark_w -20 , src.getHeight() - watermark_h-20, null);
        cv.save();
        cv.restore();
        return newB;
    }

    /**
     * Decodes a drawable resource with density scaling and returns null on any decode exception.
     * The one exception is when opts supplied an inBitmap to reuse: a null result then becomes an
     * IllegalArgumentException.
     */
    public static Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options opts) {
        Bitmap bm = null;
        InputStream is = null;

        try {
            final TypedValue value = new TypedValue();
            is = resources.openRawResource(id, value);
            bm = BitmapFactory.decodeResourceStream(resources, value, is, null, opts);
        } catch (Exception e) {
            // 解码失败时返回 null
        } finally {
            // Closes the stream whether or not decoding succeeded; close errors are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        if (bm == null && opts != null && opts.inBitmap != null) {
            throw new IllegalArgumentException("Problem decoding into existing bitmap");
        }

        return bm;
    }

    /**
     *  保存图片 生成带水印的图片
     * @param bmp 原始图片
     * @param url 图片地址，最后一段作为文件名
     */
    private static void saveWatermarkedImage(Activity activity, Bitmap bmp, String url) {
        // Passes null options, so decodeResource can only return a bitmap or null. A null
        // watermark makes addWatermark throw a NullPointerException, which is not an IOException
        // and so reaches the caller's generic catch.
        bmp = addWatermark(activity, bmp, decodeResource(activity.getResources(), R.drawable.ic_shuiyin,
                        null));

        // The result of mkdir is ignored; if the folder cannot be made, FileOutputStream throws
        // and the failure toast below is shown.
        File pictureFiledir = new File(Environment.getExternalStorageDirectory(), "GjWebPic");
        if (!pictureFiledir.exists()) {
            pictureFiledir.mkdir();
        }

        // Names the file after the last "/"-separated segment plus ".jpg". A URL ending in
        // /img/cat.png gives cat.png.jpg. split drops trailing empty strings, so a trailing slash
        // still yields the last real segment.
        String[] names = url.split("/");
        String name = names[names.length -1];
        final File file = new File(pictureFiledir, name + ".jpg");
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // 逐步降低质量，直到不超过100KB（最低为0）
            while (baos.toByteArray().length /1024 > 100 && options > 0){
                baos.reset();
                options=options-10;
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            // The whole JPEG buffer is written in one call; try-with-resources closes the file
            // even if the write fails.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(baos.toByteArray());
                fos.flush();
            }
            // Reached only after the file is fully written, so the success toast never follows a
            // failed write.
            notifyMediaScanner(activity, file);
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("保存失败.");
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Posts a media-scanner broadcast for the new file, so gallery apps can index it, together
     * with the success toast, to the UI thread.
     */
    private static void notifyMediaScanner(final Activity activity, final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                ToastUtil.show("保存成功");
            }
        });
    }

    /**
     *  调用此方法 保存带水印的图片
     * @param url 图片地址
     */
    public static void downloadAndSaveImage(final Activity mActivity, final String url) {
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            // The cast throws ClassCastException for non-HTTP URLs, which the generic catch turns
            // into the failure toast. The length is -1 when the server sends none.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            // 服务器未返回长度时使用默认缓冲区大小
            BufferedInputStream bis = length > 0
                    ? new BufferedInputStream(inputStream, length)
                    : new BufferedInputStream(inputStream);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();
            // decodeStream returns null for data it cannot decode; nothing is saved then, and no
            // toast is shown.
            if (bitmap != null) {
                saveWatermarkedImage(mActivity, bitmap, url);
            }
        } catch (Exception e) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("保存失败");
                }
            });
            e.printStackTrace();
        }
    }
}
