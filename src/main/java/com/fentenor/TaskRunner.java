/*
 * Shared background executor for SDK work, with two daemon threads named adhoc-sdk, so they don't
 * keep the process's JVM alive on their own. execute runs a task once. schedule repeats a task
 * with a fixed delay between the end of one run and the start of the next, and the first run comes
 * after one full period.
 */
package com.fentenor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * SDK 的后台线程: 网络请求和初始化都在这里运行.
 */
public final class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "adhoc-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    void schedule(Runnable task, long periodMs) {
        executor.scheduleWithFixedDelay(task, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
