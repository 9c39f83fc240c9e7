/*
 * Forwards a firmware-info read to an optional receiver after keeping the configure object in
 * step. A received model is stored first and then passed on. A null model or a read failure is
 * reported as a failure under the kGetFirmwareInfo event.
 */
package com.bralelor.camera.library.cameramanager;

class ConfigureFirmwareInfoCallback implements HZFirmwareManager.HZIReadFirmwareInfoCallback {

    final HZCameraConfigure configure;
    final HZCameraConfigure.IFirmwareInfoReceived receiver;

    ConfigureFirmwareInfoCallback(HZCameraConfigure configure,
                                  HZCameraConfigure.IFirmwareInfoReceived receiver) {
        this.configure = configure;
        this.receiver = receiver;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfoModel) {
        // A null model is still handed to setFirmwareInfo before it is turned into a
        // kGetFirmwareFailed failure below.
        configure.setFirmwareInfo(firmwareInfoModel);
        if (receiver != null) {
            if (firmwareInfoModel != null) {
                receiver.onFirmwareInfoReceived(firmwareInfoModel);
            } else {
                receiver.onFailed(HZCameraEvent.kGetFirmwareInfo,
                        HZILocalErrorCode.kGetFirmwareFailed);
            }
        }
    }

    @Override
    public void onFailed(HZCameraEvent event, int failureCode) {
        // Stored info is cleared on failure, so configure does not keep a model from an earlier
        // successful read.
        configure.clearFirmwareInfo();
        if (receiver != null) {
            // The incoming event is replaced by kGetFirmwareInfo; only the failure code passes
            // through unchanged.
            receiver.onFailed(HZCameraEvent.kGetFirmwareInfo, failureCode);
        }
    }

    @Override
    public void onSucceed(HZCameraEvent event) {

    }
}
