/*
 * Bridges GLSurfaceView rendering to native code: surface creation, resizing and every draw call
 * go to native GLES routines, while a ThreadExecutor worker runs ReadStreamTask to start native
 * stream reading. startTask and stopTask are synchronized and keep at most MAX_COUNT reader tasks
 * queued. Native code calls onFrame with each frame, which goes to the raw-frame callback and,
 * when a calibrated callback is set, through HZPhotoProcessor calibration to that callback.
 */
package com.bralelor.camera.library.previewer;

import android.opengl.GLSurfaceView;

import com.velvilix.camera.basic.helper.tools.ThreadExecutor;
import com.velvilix.camera.photoprocessor.HZPhotoProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class HZGLFrameRenderer implements GLSurfaceView.Renderer {

    /**
     * startTask adds no reader while the executor's queue size is at least this value, so with 1,
     * repeated resumes do not stack readers behind a waiting one.
     */
    final static private int MAX_COUNT = 1;

    private ThreadExecutor processor;

    private HZIFrameCallback frameCallback;
    private HZICalibratedFrameCallback calibratedCallback;

    HZGLFrameRenderer(HZIFrameCallback callback) {
        frameCallback = callback;
    }

    synchronized void stopTask() {
        if (null != processor) {
            // Pending reader tasks are cleared before native reading stops, so a queued task does
            // not start reading again right after the stop.
            processor.clearQueue();
        }
        nativeStopReadStream();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeGLESRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeGLESResize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        initGles();
    }

    public void release() {
        nativeRelease();

        if (null != processor) {
            // The executor is shut down and set to null so that a later startTask creates a fresh
            // one.
            processor.shutdown();
            processor = null;
        }
    }

    void setFrameCallback(HZIFrameCallback callback) {
        frameCallback = callback;
    }

    void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
        calibratedCallback = callback;
    }

    void initGles() {
        nativeGLESInit(3.0f);
    }

    synchronized void startTask() {

        if (null == processor) {
            processor = new ThreadExecutor("HZPreviewer");
        }

        if (processor.getQueueSize() >= MAX_COUNT) {
            return;
        }

        ReadStreamTask reader = new ReadStreamTask(this);
        processor.execute(reader);
    }

    /**
     * Call by jni method
     */
    final private void onFrame(byte[] data, int length, int width, int height) {

        if (null != frameCallback) {
            frameCallback.onFrame(data, length, width, height);
        }

        if (null != calibratedCallback) {
            HZPhotoProcessor.sharedProcessor().calibratePreview(data, new HZPhotoProcessor.IProcessorCalibrationResult() {
                @Override
                public void onPreviewCalibrated(byte[] data, int logoX, int logoY) {
                    // The calibrated callback is checked again when the result arrives. A calibrated
                    // frame is delivered only while it is still set.
                    if (null != calibratedCallback) {
                        calibratedCallback.onCalibratedFrame(data, logoX, logoY);
                    }
                }
            });
        }
    }


    final native void nativeStartReadStream(String url);
    private native void nativeStopReadStream();

    private native void nativeGLESInit(float version);
    private native void nativeGLESResize(int width, int height);
    private native void nativeGLESRender();
    private native void nativeRelease();
}
