/*
 * Keeps a list of Expirable tasks and polls them once a second on a background thread. Each poll
 * calls tick on every task and drops any task whose start time is more than two minutes old. track
 * adds a task and makes sure a monitor thread is running, replacing one that has died. getInstance
 * gives one shared instance, but the constructor is public too, and each instance tracks only its
 * own tasks.
 */
package com.velvilix.camera.basic.helper.tools;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TimeoutMonitor {
    private ThreadSafeList<Expirable> trackedTasks;
    private static TimeoutMonitor instance;
    private TimeoutMonitorThread monitorThread;

    public interface Expirable {
        void reset();
        long getStartTime();
        int tick();
    }

    /**
     * Holds the monitor through a weak reference. It loops over a snapshot, so untrack can remove
     * tasks from the live list during the loop.
     */
    private static class TimeoutMonitorThread extends Thread {
        private WeakReference<TimeoutMonitor> monitorRef;
        private boolean running = true;

        TimeoutMonitorThread(TimeoutMonitor monitor, MonitorTag tag) {
            if (monitor != null) {
                monitorRef = new WeakReference<>(monitor);
            }
            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    // An interrupt is only logged, and the loop keeps polling.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w("HZTimeoutMonitor", "Timeout monitor error.");
                }
                if (monitorRef != null) {
                    TimeoutMonitor monitor = monitorRef.get();
                    if (monitor != null && monitor.trackedTasks != null) {
                        ArrayList<Expirable> tasks = monitor.trackedTasks.snapshot();
                        for (Expirable task : tasks) {
                            if (!running) {
                                break;
                            }
                            if (task == null) {
                                continue;
                            }
                            // A start time of 0 or less leaves duration at 0, so that task is
                            // ticked but never dropped. Example: a task started 121000 ms ago
                            // gives 121000 > 120000, so it is untracked and then reset.
                            long duration = 0;
                            long startTime = task.getStartTime();
                            if (startTime > 0) {
                                duration = System.currentTimeMillis() - startTime;
                            }
                            task.tick();

                            // Tasks running longer than two minutes are dropped
                            if (duration > 120000) {
                                monitor.untrack(task);
                                task.reset();
                            }
                        }
                    }
                }
            }

        }
    }

    public void untrack(Expirable task) {
        trackedTasks.remove(task);
    }

    /**
     * Creation is locked on the class, so concurrent first calls share one instance.
     */
    public static TimeoutMonitor getInstance() {
        synchronized (TimeoutMonitor.class) {
            if (instance == null) {
                instance = new TimeoutMonitor();
            }
        }
        return instance;
    }

    public TimeoutMonitor() {
        trackedTasks = new ThreadSafeList<>();
    }

    /**
     * Synchronized, so concurrent track calls start only one thread. A thread that has finished,
     * or has its interrupt flag set, is discarded and replaced.
     */
    private synchronized void ensureMonitorRunning() {
        if (monitorThread != null && (monitorThread.isInterrupted() || !monitorThread.isAlive())) {
            monitorThread = null;
        }
        if (monitorThread == null) {
            monitorThread = new TimeoutMonitorThread(this, null);
            monitorThread.start();
        }
    }

    /**
     * Null is ignored. The task joins the list before the thread check, so the next poll, at most
     * about a second later, already sees it.
     */
    public void track(Expirable task) {
        if (task == null) {
            return;
        } else {
            trackedTasks.add(task);
            ensureMonitorRunning();
        }
    }
}
