/*
 * Feeds the result of a firmware-info request into the camera manager's photo-name list request.
 * Success passes the model and failure passes null, so the list is requested in both cases; a
 * failure is logged only after that request has been made.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

class PhotoNameListFirmwareCallback implements HZCameraConfigure.IFirmwareInfoReceived {

    final HZCameraManager manager;
    final HZCameraManager.HZIPhotoNameObjListCallback callback;

    PhotoNameListFirmwareCallback(HZCameraManager cameraManager,
                                 HZCameraManager.HZIPhotoNameObjListCallback photoListCallback) {
        manager = cameraManager;
        callback = photoListCallback;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfoModel) {
        manager.requestPhotoResNameObjListByFirmware(firmwareInfoModel, callback);
    }

    @Override
    public void onFailed(HZCameraEvent event, int failureCode) {
        manager.requestPhotoResNameObjListByFirmware(null, callback);
        Log.w("HZCameraManager", "Get firmware info failed.");
    }
}
