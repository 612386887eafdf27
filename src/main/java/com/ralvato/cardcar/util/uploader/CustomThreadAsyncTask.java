/*
 * A minimal task runner: every execute call starts a new thread for doInBackground, and both
 * publishProgress and the result are posted to the main looper, so onProgressUpdate and
 * onPostExecute always run on the main thread.
 */
package com.ralvato.cardcar.util.uploader;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台线程执行doInBackground，进度和结果交回主线程
 */
public abstract class CustomThreadAsyncTask<Params, Progress, Result> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected final void publishProgress(final Progress... values) {
        // Progress goes through the same handler as the result, so every update posted before
        // doInBackground returns runs before onPostExecute.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    /**
     * Each call starts its own thread, with no queue and no cancellation; if doInBackground
     * throws, that thread ends and onPostExecute is never called.
     */
    public final void execute(final Params... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, "CustomThreadAsyncTask").start();
    }
}
