package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the VR SDK's panorama view (com.google.vr.sdk.widgets.pano, not served; its
 * renderer is not rebuilt): a plain view that shows the whole loaded bitmap flat, scaled to fit.
 * The touch, button and rendering switches have nothing to act on and are ignored.
 */
public class VrPanoramaView extends ImageView {

    /**
     * Wider bitmaps are scaled down before they are shown, as a view can't draw a huge bitmap.
     */
    private static final int MAX_WIDTH = 4096;

    public static class Options {
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }

    private VrPanoramaEventListener eventListener;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPureTouchTracking(boolean enabled) {
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    public void setFlingingEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setTransitionViewEnabled(boolean enabled) {
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        if (bitmap == null) {
            setImageBitmap(null);
            if (eventListener != null) {
                eventListener.onLoadError("no image");
            }
            return;
        }
        if (bitmap.getWidth() > MAX_WIDTH) {
            int height = Math.max(1, bitmap.getHeight() * MAX_WIDTH / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
        }
        setImageBitmap(bitmap);
        if (eventListener != null) {
            eventListener.onLoadSuccess();
        }
    }

    public void resumeRendering() {
    }

    public void pauseRendering() {
    }

    public void shutdown() {
        setImageBitmap(null);
    }
}
