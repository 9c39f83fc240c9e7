/*
 * Receives one calibrated frame's bytes with the logo's x and y position in it.
 */
package com.bralelor.camera.library.previewer;

public interface HZICalibratedFrameCallback {
    void onCalibratedFrame(byte[] data, int logoX, int logoY);
}
