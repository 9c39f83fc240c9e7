/*
 * Adds a success callback to IFailureCallback, so one object hears a command's success or failure.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICommandCommonResultCallback extends HZICameraCommandResultCallback.IFailureCallback {
    void onSucceed(HZCameraEvent event);
}
