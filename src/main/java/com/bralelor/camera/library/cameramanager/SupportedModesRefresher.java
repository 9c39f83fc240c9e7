/*
 * Middle step of CameraStateManager.refreshTakingPhotoMode: receives the supported mode list and
 * decides whether the camera state needs reading.
 */
package com.bralelor.camera.library.cameramanager;

import java.util.ArrayList;

import com.bralelor.camera.library.connection.DeviceConnector;

class SupportedModesRefresher implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    final CameraStateManager stateManager;
    final HZCameraTakingPhotoModeManager takingPhotoModeManager;
    final DeviceConnector connector;

    SupportedModesRefresher(CameraStateManager stateManager,
                            HZCameraTakingPhotoModeManager takingPhotoModeManager,
                            DeviceConnector connector) {
        this.stateManager = stateManager;
        this.takingPhotoModeManager = takingPhotoModeManager;
        this.connector = connector;
    }

    @Override
    public void onSupported(ArrayList<Integer> supportedModes) {
        // More than one mode is required: [1] stops here while [1, 3] triggers a state read, and a
        // null list also ends the chain.
        if (supportedModes != null && supportedModes.size() > 1) {
            stateManager.readCameraState(new CameraStateRefreshCallback(this), connector);
        }
    }
}
