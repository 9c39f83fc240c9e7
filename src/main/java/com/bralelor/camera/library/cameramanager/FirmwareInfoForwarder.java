/*
 * Turns a firmware-info query into a photo download: once the info arrives, the stored resolution,
 * save path and callback are forwarded to HZCameraManager.downloadPhotos.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

class FirmwareInfoForwarder implements HZCameraConfigure.IFirmwareInfoReceived {
    final HZCameraManager manager;
    final String photoRes;
    final String savePath;
    final HZICommandWithTimeoutResultCallback callback;

    FirmwareInfoForwarder(HZCameraManager manager, String photoRes, String savePath, HZICommandWithTimeoutResultCallback callback) {
        this.manager = manager;
        this.photoRes = photoRes;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel infoModel) {
        manager.downloadPhotos(infoModel, photoRes, savePath, callback);
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        // A failed query still starts the download, with null info, so the caller's callback is
        // driven either way; the warning is logged afterwards.
        manager.downloadPhotos(null, photoRes, savePath, callback);
        Log.w("HZCameraManager", "Get firmware info failed.");
    }
}
