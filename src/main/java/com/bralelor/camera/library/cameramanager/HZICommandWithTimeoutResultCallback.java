/*
 * Adds a timeout outcome to the success and failure callbacks, each given the command's event.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICommandWithTimeoutResultCallback extends HZICommandCommonResultCallback {
    void onTimeout(HZCameraEvent event);
}
