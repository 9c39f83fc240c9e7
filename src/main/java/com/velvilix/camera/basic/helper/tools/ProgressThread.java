/*
 * Reports progress to a callback every two seconds on its own thread, smoothing the callback's
 * value, and sends a final 100 after stopProgress. The callback is held weakly, so the thread
 * doesn't keep it alive, and reports are skipped once it is collected.
 */
package com.velvilix.camera.basic.helper.tools;

import java.lang.ref.WeakReference;

/**
 * Timer of progress of an action.
 */
public class ProgressThread extends Thread {

    public interface ProgressCallback {
        void onProgress(int progress);
        int getProgress();
    }

    private WeakReference<ProgressCallback> listenerRef;
    private String logTag = "HZProgressThread";

    private int progress = 0;
    private int displayProgress = 0;
    /**
     * Volatile so a stop set from another thread is seen; the loop notices it after the current
     * sleep, up to two seconds later.
     */
    private volatile boolean stopped = false;

    public ProgressThread(ProgressCallback callback) {
        super();
        if (callback != null) {
            listenerRef = new WeakReference<ProgressCallback>(callback);
        }
    }

    public void stopProgress() {
        stopped = true;
    }

    @Override
    public void run() {
        super.run();

        progress = 0;
        displayProgress = 0;

        // progress is clamped to at most 100, so this loop ends only through stopProgress.
        while (progress <= 100 && !stopped) {
            if (listenerRef != null) {
                ProgressCallback callback = listenerRef.get();
                if (callback != null) {
                    progress = callback.getProgress();
                    progress = Math.max(0, Math.min(100, progress));
                    // The shown value jumps up to a higher real value; otherwise it creeps by 2
                    // and holds at 99 until the real value is 100. With a real value of 40 it
                    // shows 40, 42, 44, and from 98 it shows 99 rather than 100.
                    if (displayProgress < progress) {
                        displayProgress = progress;
                    } else {
                        displayProgress += 2;
                        if (displayProgress >= 100) {
                            displayProgress = Math.max(progress, 99);
                        }
                    }
                    callback.onProgress(displayProgress);
                }
            }

            try {
                // An interrupt is swallowed and does not end the thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        if (listenerRef != null) {
            ProgressCallback callback = listenerRef.get();
            if (callback != null) {
                displayProgress = 100;
                callback.onProgress(100);
            }
        }
    }

}
