/*
 * Receives one frame's bytes with a length, a width and a height.
 */
package com.bralelor.camera.library.previewer;

public interface HZIFrameCallback {
    void onFrame(byte[] data, int length, int width, int height);
}
