/*
 * Turns the outcome of a firmware-info read into a calibration-table-version result for an
 * optional listener. A received model is first stored through configure.setFirmwareInfo. The
 * listener then gets the configure object's calibrationTableVersion if it is non-empty, or a
 * failure otherwise. A read failure clears the stored info and also reports failure, and onSucceed
 * does nothing.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

class CalibrationTableVersionCallback implements HZCameraSettings.HZIReadFirmwareInfoCallback {

    final HZCameraConfigure configure;
    final HZCameraConfigure.ICalibrationTableInfoUpdated listener;

    CalibrationTableVersionCallback(HZCameraConfigure configure,
                                    HZCameraConfigure.ICalibrationTableInfoUpdated listener) {
        this.configure = configure;
        this.listener = listener;
    }

    @Override
    public void onFailed(HZCameraEvent event, int failureCode) {
        configure.clearFirmwareInfo();
        if (listener != null) {
            listener.onUpdateCaliTableVersionFailed();
        }
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfoModel) {
        configure.setFirmwareInfo(firmwareInfoModel);
        if (listener != null) {
            // The version is read back from configure, not from the model, so the listener sees
            // whatever setFirmwareInfo left there; an empty value counts as a failed update.
            if (!TextUtils.isEmpty(configure.calibrationTableVersion)) {
                listener.onCaliTableVersionReceived(configure.calibrationTableVersion);
            } else {
                listener.onUpdateCaliTableVersionFailed();
            }
        }
    }

    @Override
    public void onSucceed(HZCameraEvent event) {

    }
}
