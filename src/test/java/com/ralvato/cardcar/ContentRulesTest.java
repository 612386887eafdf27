package com.ralvato.cardcar;

import com.ralvato.cardcar.util.uploader.FileUploader;
import com.ralvato.cardcar.util.uploader.ProgressListener;
import com.ralvato.cardcar.util.uploader.ProgressMultipartEntity;
import com.ralvato.cardcar.widget.CountDownTextView;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules sign-in and the avatar upload rest on: upload byte counting and progress, the code button's countdown. */
public class ContentRulesTest extends AppTestCase {

    /** Collects what an upload reports. */
    private static class Recorder implements ProgressListener {
        /**
         * Copy-on-write list and volatile fields, so the test thread polling in waitFor sees
         * values written from whatever thread reports them.
         */
        final List<Long> progress = new CopyOnWriteArrayList<>();
        volatile byte[] response;
        volatile boolean failed;

        @Override
        public void onSuccess(byte[] returnBytes) {
            response = returnBytes;
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        @Override
        public void onProgress(long value) {
            progress.add(value);
        }
    }

    /**
     * Makes a file of the given length without writing data; the upload test then expects its
     * contents to come back as zero bytes.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    @Test
    public void multipartCountsEveryByteOncePerTarget() throws Exception {
        Recorder counted = new Recorder();
        ProgressMultipartEntity entity = new ProgressMultipartEntity(counted);
        entity.addPart("file", new FileBody(file("part.jpg", 20000)));
        entity.addPart("type", new StringBody("1"));
        // Writing the same entity a second time must restart the count; with counting carried over
        // from round one, the last value would be double the size.
        for (int round = 0; round < 2; round++) {
            counted.progress.clear();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            assertEquals(entity.getContentLength(), out.size());
            long last = 0;
            for (long p : counted.progress) {
                // Each report must be strictly above the previous one: the first must be above 0,
                // and no byte may be counted twice.
                assertTrue(p > last);
                last = p;
            }
            // The last report equals the bytes actually written, so every byte was counted.
            assertEquals(out.size(), last);
        }
    }

    @Test
    public void uploaderReportsPercentThenUrlOrFailure() throws Exception {
        final Recorder ok = new Recorder();
        File picture = file("small.jpg", 150000);
        FileUploader.upload("http://communitycenter.dev.example/communityCenter/upload/image", picture, "1", ok);
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ok.response != null || ok.failed;
            }
        });
        // Lets progress callbacks that arrive after the success report be collected before the
        // last value is checked.
        settle();
        JSONObject answer = new JSONObject(new String(ok.response, "UTF-8"));
        assertEquals("200", answer.getString("returnCode"));
        assertArrayEquals(new byte[150000], server.file(answer.getJSONObject("data").getString("url")));
        // Progress here is in percent, so it must end at exactly 100 and stay within 0 to 100.
        assertEquals(Long.valueOf(100), ok.progress.get(ok.progress.size() - 1));
        for (long p : ok.progress) {
            assertTrue(p >= 0 && p <= 100);
        }

        final Recorder tooBig = new Recorder();
        FileUploader.upload("http://communitycenter.dev.example/communityCenter/upload/image",
                file("big.jpg", 2 * 1024 * 1024 + 1), "1", tooBig);
        waitFor("the refused upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tooBig.failed;
            }
        });
        assertEquals(null, tooBig.response);
    }

    @Test
    public void countdownTicksAndReenablesAtTheEnd() {
        CountDownTextView button = new CountDownTextView(app);
        final int[] stops = new int[1];
        button.setOnCountDownStopListeners(new CountDownTextView.OnCountDownStopListener() {
            @Override
            public void onCountDownStop() {
                stops[0]++;
            }
        });
        // The first round leaves the button allowed, the second calls setEnable(false) during the
        // count; the button ends in that state either way.
        for (boolean allowed : new boolean[]{true, false}) {
            button.startCountDown();
            assertFalse(button.isEnabled());
            assertEquals("60s后重新获取", button.getText().toString());
            // One second of looper time is one tick: 60s becomes 59s.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("59s后重新获取", button.getText().toString());
            // Calling start again mid-count does not reset it: 59 − 58 = 1, as checked two lines
            // down.
            button.startCountDown();
            // Applied only when the count ends; the button stays disabled throughout the count
            // even when true is passed.
            button.setEnable(allowed);
            ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
            assertEquals("1s后重新获取", button.getText().toString());
            assertFalse(button.isEnabled());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("重新发送", button.getText().toString());
            assertEquals(allowed, button.isEnabled());
        }
        // One stop per full count: the second start call inside each round added no extra stop.
        assertEquals(2, stops[0]);
    }
}
