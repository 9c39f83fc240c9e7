/*
 * Hosts a full-size MJpegView and feeds it a live MJPEG preview that an AsyncTask fetches in the
 * background. The host must call onResume and onPause from its own lifecycle. onResume starts
 * playback and replaces any running fetch with a new one, and onPause stops playback and tears the
 * fetch down. The task opens the preview stream through HttpConnector off the main thread and
 * hands it to the view in onPostExecute. If no stream was returned, it disconnects instead.
 */
package com.drarenia.library.kkcamera.view.theta;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class ThetaPreviewView extends FrameLayout {

    private MJpegView surfaceView;
    private ShowLiveTask showLiveTask;

    public ThetaPreviewView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ThetaPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThetaPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        surfaceView = new MJpegView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(layoutParams);
        addView(surfaceView);
    }

    public void onResume() {
        surfaceView.play();
        // Cancelling first means a repeated onResume starts a fresh task. Without it,
        // startLiveTask would see the old task and do nothing.
        cancelLiveTask();
        startLiveTask();
    }

    public void onPause() {
        surfaceView.stopPlay();
        cancelLiveTask();
    }

    public boolean isPreviewing() {
        return surfaceView.isPreviewing();
    }

    private void startLiveTask() {
        if (showLiveTask == null) {
            showLiveTask = new ShowLiveTask();
            showLiveTask.execute();
        }
    }

    private void cancelLiveTask() {
        if (showLiveTask != null) {
            // Both the task's connector and the task are shut down. A cancelled AsyncTask skips
            // onPostExecute, so its stream never reaches the view. Clearing the field lets
            // startLiveTask create a new task.
            showLiveTask.disconnect();
            showLiveTask.cancel(true);
            showLiveTask = null;
        }
    }

    private class ShowLiveTask extends AsyncTask<Void, Void, MJpegInputStream> {

        /**
         * Each task owns its own connector, so disconnecting an old task does not touch the one a
         * newer task uses.
         */
        HttpConnector httpConnector = new HttpConnector();

        @Override
        protected MJpegInputStream doInBackground(Void... voids) {
            InputStream previewInputStream = httpConnector.getLivePreview();
            if (previewInputStream == null) {
                // No stream means no preview; onPostExecute receives null and closes the
                // connector.
                return null;
            }
            return new MJpegInputStream(previewInputStream);
        }

        @Override
        protected void onPostExecute(MJpegInputStream mJpegInputStream) {
            super.onPostExecute(mJpegInputStream);

            // This runs on the main thread, where setSource on the view can be called.
            if (mJpegInputStream == null) {
                httpConnector.disconnect();
            } else {
                if (surfaceView != null) {
                    surfaceView.setSource(mJpegInputStream);
                }
            }
        }

        public void disconnect() {
            if (httpConnector != null) {
                httpConnector.disconnect();
            }
        }
    }
}
