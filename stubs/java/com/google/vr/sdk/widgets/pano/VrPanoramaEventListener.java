package com.google.vr.sdk.widgets.pano;

/**
 * Stand-in for the VR SDK's panorama events (com.google.vr.sdk.widgets.pano, not served): the
 * view reports whether its image loaded. Both are no-ops unless overridden.
 */
public class VrPanoramaEventListener {

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }
}
