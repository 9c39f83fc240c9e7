/*
 * Keeps one shared cache of the camera's firmware info and calibration table version.
 * requestFirmwareInfo answers from the cache when it is filled, and otherwise asks the firmware
 * manager through a wrapper that holds this instance and the caller's callback. setFirmwareInfo
 * fills both fields, and clearFirmwareInfo empties them both.
 */
package com.bralelor.camera.library.cameramanager;

public class HZCameraConfigure {
    interface IFirmwareInfoReceived {
        void onFirmwareInfoReceived(HZFirmwareInfoModel firmwareInfo);
        void onFailed(HZCameraEvent event, int error);
    }

    interface ICalibrationTableInfoUpdated {
        void onCaliTableVersionReceived(String version);
        void onUpdateCaliTableVersionFailed();
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static HZCameraConfigure sharedConfigure() {
        synchronized(HZCameraConfigure.class) {
            if (sharedInstance == null)
                sharedInstance = new HZCameraConfigure();
        }
        return sharedInstance;
    }

    synchronized void clearFirmwareInfo() {
        firmwareInfo = null;
        calibrationTableVersion = null;
    }

    public HZFirmwareInfoModel getCurrentFirmwareInfo() { return this.firmwareInfo; }
    String getCalibrationTableVersion() { return this.calibrationTableVersion; }

    /**
     * A null callback returns at once without any firmware request.
     */
    void requestFirmwareInfo(IFirmwareInfoReceived callback) {
        if (callback == null)
            return;

        // Reads the field once into a local, so the null check and the callback see the same
        // object even if clearFirmwareInfo runs in between.
        HZFirmwareInfoModel info = this.firmwareInfo;
        if (info != null) {
            callback.onFirmwareInfoReceived(info);
        } else {
            fetchFirmwareInfo(callback);
        }
    }

    void fetchFirmwareInfo(IFirmwareInfoReceived callback) {
        HZFirmwareManager fm = HZFirmwareManager.sharedManager();
        fm.getFirmwareInfo(new ConfigureFirmwareInfoCallback(this, callback));
    }

    // --------------------------------------------------------------------------
    private static HZCameraConfigure sharedInstance = null;

    private HZCameraConfigure() { }

    private HZFirmwareInfoModel firmwareInfo = null;
    String calibrationTableVersion = null;

    /**
     * A null info clears the firmware info but keeps the earlier calibration version; only
     * clearFirmwareInfo resets both.
     */
    synchronized void setFirmwareInfo(HZFirmwareInfoModel info) {
        this.firmwareInfo = info;
        if (info != null) {
            this.calibrationTableVersion = info.caliTableVersion;
        }
    }

    /**
     * Always asks the firmware manager and skips any cached version.
     */
    void requestCalibrationTableVersion(ICalibrationTableInfoUpdated callback) {
        HZFirmwareManager fm = HZFirmwareManager.sharedManager();
        fm.getFirmwareInfo(new CalibrationTableVersionCallback(this, callback));
    }
}
