package com.bralelor.camera.library.cameramanager;

import android.util.Log;

/**
 * Bridges the firmware-info request to the photo download, so the download always runs once the
 * firmware query ends, whether it succeeded or failed.
 */
class FirmwareInfoForwarder implements HZCameraConfigure.IFirmwareInfoReceived {
    final HZCameraManager manager;
    final String commandName;
    final String commandParam;
    final HZICommandWithTimeoutResultCallback callback;

    FirmwareInfoForwarder(HZCameraManager manager, String commandName, String commandParam, HZICommandWithTimeoutResultCallback callback) {
        this.manager = manager;
        this.commandName = commandName;
        this.commandParam = commandParam;
        this.callback = callback;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel infoModel) {
        manager.downloadPhotos(infoModel, commandName, commandParam, callback);
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        // A failed firmware query does not cancel the download. It continues with null info, so
        // downloadPhotos must accept a null model.
        manager.downloadPhotos(null, commandName, commandParam, callback);
        Log.w("HZCameraManager", "Get firmware info failed.");
    }
}
