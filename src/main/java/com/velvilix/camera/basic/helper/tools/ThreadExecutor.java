/*
 * Wraps a ThreadPoolExecutor that has one worker and an unbounded deque, so tasks run one at a
 * time in the order they were submitted. execute logs and drops a task once the executor is shut
 * down or nulled. shutdown is final: isActive stays false afterwards, while clearQueue still works
 * on the retained deque.
 */
package com.velvilix.camera.basic.helper.tools;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor {

    private ThreadPoolExecutor executor;
    private BlockingDeque<Runnable> workQueue;
    private final TimeUnit timeUnit = TimeUnit.SECONDS;
    private int corePoolSize = 0;
    private int maxPoolSize = 0;
    private ThreadFactory threadFactory;
    private ThreadSafeList<Runnable> pendingTasks;

    public ThreadExecutor(String tag) {
        this.workQueue = new LinkedBlockingDeque<>();
        this.pendingTasks = new ThreadSafeList<>();
        this.threadFactory = new ExecutorThreadFactory(tag, null);
        this.corePoolSize = 1;
        this.maxPoolSize = 1;
        if (!isActive()) {
            // With core and maximum size both 1, the 30-second keep-alive never retires the single
            // worker, since core threads do not time out by default.
            this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, 30, timeUnit, workQueue, threadFactory);
        }
        if (pendingTasks != null && pendingTasks.size() > 0) {
            ArrayList<Runnable> runnables = pendingTasks.snapshot();
            pendingTasks.clear();
            for (Runnable runnable : runnables) {
                execute(runnable);
            }
            runnables.clear();
        }
    }

    /**
     * The deque is unbounded, so the executor rejects a task only after shutdown; the catch covers
     * a task that arrives while it is shutting down.
     */
    public void execute (Runnable runnable) {
        if (!isActive()) {
            Log.e("HZThreadExecutor", "Try to send command with invalid executor.");
            return;
        }
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e("HZThreadExecutor", "Try to send command after shutdown.");
        }
    }

    /**
     * Counts waiting tasks only; the task running on the worker is not included. Returns 0 once
     * the executor is nulled.
     */
    public long getQueueSize() {
        return executor != null ? executor.getQueue().size() : 0;
    }

    public boolean isActive() {
        return executor != null &&
                (!executor.isShutdown() && !executor.isTerminating() && !executor.isTerminated());
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones. Nulling the executor makes
     * isActive false for good; nothing restarts it.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.purge();
            pendingTasks.clear();
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * workQueue is the same deque the executor takes tasks from, so this drops waiting tasks and
     * leaves the running one alone.
     */
    public void clearQueue() {
        workQueue.clear();
    }

    private class ExecutorThreadFactory implements ThreadFactory {
        private String threadName;
        private int threadCount = 0;

        ExecutorThreadFactory(String name, ThreadFactoryTag tag) {
            threadName = name;
        }

        /**
         * With no usable name, the first thread is named HZThread_0 and that name is stored in
         * threadName, so later threads reuse it rather than taking the next counter value.
         */
        @Override
        public Thread newThread(Runnable r) {
            if (TextUtils.isEmpty(threadName) || TextUtils.isEmpty(threadName.trim())) {
                threadName = Logger.newBuilder("HZThread_").append(threadCount).toString();
                ++threadCount;
            }
            return new Thread(r, threadName);
        }
    }
}
