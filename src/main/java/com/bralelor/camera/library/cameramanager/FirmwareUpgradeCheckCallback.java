/*
 * Decides which firmware profile the connected camera should upgrade to. It gives the reported
 * firmware version and device model, together with the stored key bytes, to the manager's
 * firmwareParser.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.velvilix.camera.firmware.HZFirmwareVersionProfile;

class FirmwareUpgradeCheckCallback implements HZFirmwareManager.HZIReadFirmwareInfoCallback {
    final HZFirmwareManager manager;
    final HZFirmwareManager.HZIFirmwareStateCallback callback;
    final byte[] keyBytes;

    FirmwareUpgradeCheckCallback(HZFirmwareManager manager, HZFirmwareManager.HZIFirmwareStateCallback callback, byte[] keyBytes) {
        this.manager = manager;
        this.callback = callback;
        this.keyBytes = keyBytes;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel infoModel) {
        // Each outcome ends in one onNeedUpgradeTo call: the selected profile when a version was
        // reported, otherwise null. A failed query also gives null.
        if (infoModel != null && ! TextUtils.isEmpty(infoModel.mFirmwareVersion)) {
            HZFirmwareVersionProfile serverProfile = manager.firmwareParser.selectProfile(keyBytes, infoModel.mFirmwareVersion, infoModel.mDeviceModel);
            callback.onNeedUpgradeTo(serverProfile);
        } else {
            callback.onNeedUpgradeTo(null);
        }
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        callback.onNeedUpgradeTo(null);
    }
}
