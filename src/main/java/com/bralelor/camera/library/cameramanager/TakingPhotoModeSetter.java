/*
 * Completes a set-mode request once the supported snap types arrive. The command result goes to
 * the caller's callback through CommonCommandHandler, and a mode with no usable snap type fails at
 * once with kTakingPhotoModeUnsupported.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import java.util.ArrayList;

import com.bralelor.camera.library.command.TakePhotoTypeCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.handler.CommonCommandHandler;

/**
 * Maps the requested mode to a snap type and sends it. connector and callback must be non-null.
 */
class TakingPhotoModeSetter implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    final HZCameraStateModel.HZTakingPhotoMode mode;
    final HZICommandCommonResultCallback callback;
    final DeviceConnector connector;

    TakingPhotoModeSetter(HZCameraTakingPhotoModeManager takingPhotoModeManager,
                          HZCameraStateModel.HZTakingPhotoMode takingPhotoMode,
                          HZICommandCommonResultCallback resultCallback,
                          DeviceConnector connector) {
        this.mode = takingPhotoMode;
        this.callback = resultCallback;
        this.connector = connector;
    }

    @Override
    public void onSupported(ArrayList<Integer> supportedModeValues) {
        // -1 marks that no usable snap type was found and selects the failure branch.
        int snapType = -1;

        if (mode == HZCameraStateModel.HZTakingPhotoMode.kBLC) {
            if (supportedModeValues != null) {
                // kBLC needs some type besides 1: with 1 present the list must hold at least two
                // entries, without it at least one. The last entry is used, so [1, 3] gives 3 and
                // [4] gives 4, while [1] or an empty list leaves -1.
                if (supportedModeValues.contains(Integer.valueOf(1)) && supportedModeValues.size() > 1
                        || !supportedModeValues.contains(Integer.valueOf(1)) && supportedModeValues.size() > 0) {
                    ArrayList<Integer> supportedModeValuesCopy = new ArrayList<>(supportedModeValues);
                    snapType = supportedModeValuesCopy.get(supportedModeValuesCopy.size() - 1);
                }
            }
        } else if (mode == HZCameraStateModel.HZTakingPhotoMode.kNormal){
            // kNormal always maps to snap type 1; any other mode stays at -1.
            snapType = 1;
        }

        if (snapType == -1) {
            Log.w("HZCameraTakingPhotoModeManager", "Unsupported mode, using normal mode.");
            // No command is sent in this branch; the callback alone reports the failure.
            callback.onFailed(HZCameraEvent.kSetTakingPhotoMode, HZILocalErrorCode.kTakingPhotoModeUnsupported);
        } else {
            TakePhotoTypeCommand command = new TakePhotoTypeCommand(snapType);
            connector.sendCommand(command, new CommonCommandHandler(callback));
        }
    }
}
