/*
 * GL surface view that shows the camera's live stream. It requires GLES 2.0 or later, creates an
 * HZGLFrameRenderer that draws only when a render is requested, and ties the renderer's
 * stream-reading task to the view lifecycle, starting it on resume and stopping it on pause. Frame
 * callbacks set here are forwarded to the renderer, and releasePreview releases the renderer's
 * native resources and its worker.
 */
package com.bralelor.camera.library.previewer;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class HZCameraPreviewer extends GLSurfaceView {

    private HZIFrameCallback frameCallback;
    private HZGLFrameRenderer renderer;

    public HZCameraPreviewer(Context context) {
        super(context);
        initRenderer();
    }

    public HZCameraPreviewer(Context context, HZIFrameCallback callback) {
        super(context);
        initRenderer();
        // initRenderer ran before the callback was stored, so the renderer was built with a null
        // callback and receives it here.
        setFrameCallback(callback);
    }

    public HZCameraPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    private boolean initRenderer() {

        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int reqGlEsVersion = am.getDeviceConfigurationInfo().reqGlEsVersion;

        if (reqGlEsVersion < 0x20000) {
            // Only support GLES 2.0 (0x20000) or later version.
            throw new RuntimeException("HZCameraPreviewer just support GLES 2.0 or later version.");
        }

        setEGLContextClientVersion(2);

        renderer = new HZGLFrameRenderer(frameCallback);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Asks GLSurfaceView to keep the EGL context across onPause so GL state need not be
        // rebuilt on resume.
        setPreserveEGLContextOnPause(true);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

    public void releasePreview() {
        renderer.release();
    }

    public void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
        if (null != renderer) {
            renderer.setCalibratedFrameCallback(callback);
        }
    }

    public void setFrameCallback(HZIFrameCallback callback) {
        frameCallback = callback;
        if (null != renderer) {
            renderer.setFrameCallback(frameCallback);
        }
    }

    public void startPreview() {
        renderer.startTask();
    }

    public void stopPreview() {
        renderer.stopTask();
    }
}
