/*
 * Reports a calibration-table update to a camera-switch delegate for one camera key. Success
 * stores the received version under that key and then notifies. Failure notifies without storing,
 * so the delegate hears the switch result either way.
 */
package com.bralelor.camera.library.cameramanager;

class EnvSwitchCallback implements HZCameraConfigure.ICalibrationTableInfoUpdated {

    final String cameraKey;
    final HZCameraEnv.ISwitchCameraDelegate delegate;

    EnvSwitchCallback(HZCameraEnv cameraEnv, 
                      String cameraKey, 
                      HZCameraEnv.ISwitchCameraDelegate delegate) {
        this.cameraKey = cameraKey;
        this.delegate = delegate;
    }

    @Override
    public void onCaliTableVersionReceived(String caliTableVersion) {
        // The version is stored before notifySwitchResult runs, so the store is complete by the
        // time the delegate is told.
        HZCameraEnv.storeLatestVersion(cameraKey, caliTableVersion);
        HZCameraEnv.notifySwitchResult(cameraKey, delegate);
    }

    @Override
    public void onUpdateCaliTableVersionFailed() {
        HZCameraEnv.notifySwitchResult(cameraKey, delegate);
    }
}
