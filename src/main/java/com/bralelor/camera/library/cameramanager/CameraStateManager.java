/*
 * Reads the camera's device status and re-syncs its taking-photo mode. readCameraState sends a
 * device-status command whose reply CameraStateReadHandler parses. refreshTakingPhotoMode starts a
 * chain: it fetches the supported modes, reads the state only when more than one mode is
 * supported, and switches a camera not in kNormal to kBLC.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.command.DeviceStatusCommand;
import com.bralelor.camera.library.connection.DeviceConnector;

class CameraStateManager {
    static String TAG = "HZCameraStateManager";
    private static CameraStateManager instance = null;

    private CameraStateManager() {

    }

    /**
     * Lazily creates the single instance, with the null check inside the class lock so two threads
     * cannot each build one.
     */
    static CameraStateManager getInstance() {
        synchronized (CameraStateManager.class) {
            if (instance == null) {
                instance = new CameraStateManager();
            }
        }

        return instance;
    }

    void readCameraState(HZCameraSettings.HZIReadCameraStateCallback callback, DeviceConnector connector) {
        DeviceStatusCommand command = new DeviceStatusCommand();

        // With no connector the caller still gets one answer, an immediate failure, instead of
        // silence.
        if (connector == null) {
            Log.w(TAG, "Cannot read camera state.");
            callback.onFailed(HZCameraEvent.kRequestCameraInfo, HZILocalErrorCode.kCameraDisconnected);
            return;
        }

        // The same callback object is passed as both the failure and the read callback, so it
        // receives either the state plus success or a failure.
        connector.sendCommand(command, new CameraStateReadHandler(this, callback, callback));
    }

    void refreshTakingPhotoMode(DeviceConnector connector) {
        HZCameraTakingPhotoModeManager manager = HZCameraTakingPhotoModeManager.sharedManager();
        manager.requestSupportedModes(new SupportedModesRefresher(this, manager, connector));
    }
}
