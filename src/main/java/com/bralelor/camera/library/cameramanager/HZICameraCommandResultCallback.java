/*
 * Holds IFailureCallback, the failure half that the success, timeout and progress callbacks
 * extend.
 */
package com.bralelor.camera.library.cameramanager;

public interface HZICameraCommandResultCallback {

    interface IFailureCallback {
        void onFailed(HZCameraEvent event, int errorCode);
    }
}
