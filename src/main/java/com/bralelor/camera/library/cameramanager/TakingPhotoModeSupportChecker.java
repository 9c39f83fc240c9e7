/*
 * Answers whether a taking-photo mode is supported, given the supported snap types, by reporting a
 * boolean to the caller's callback.
 */
package com.bralelor.camera.library.cameramanager;

import java.util.ArrayList;

class TakingPhotoModeSupportChecker implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    final HZCameraStateModel.HZTakingPhotoMode mode;
    final HZCameraSettings.HZIIsTakingPhotoModeSupported supportedCallback;

    TakingPhotoModeSupportChecker(HZCameraSettings settings,
                                  final HZCameraStateModel.HZTakingPhotoMode mode,
                                  final HZCameraSettings.HZIIsTakingPhotoModeSupported supportedCallback) {
        this.mode = mode;
        this.supportedCallback = supportedCallback;
    }

    @Override
    public void onSupported(ArrayList<Integer> supportedModes) {
        boolean isSupported = false;
        ArrayList<Integer> list = new ArrayList<>(supportedModes);

        // kBLC counts as supported when the list holds a type other than 1, the same rule
        // TakingPhotoModeSetter uses to pick a snap type: [1] gives false, [1, 2] true, [] false.
        if (mode == HZCameraStateModel.HZTakingPhotoMode.kBLC) {
            isSupported = true;

            if (list.contains(Integer.valueOf(1))) {
                if (list.size() < 2) {
                    isSupported = false;
                }
            } else if (list.size() < 1){
                // 不包含kNormal，支持个数小于1代表不包含BLC模式
                isSupported = false;
            }
        } else {
            // Any other mode is supported only if its own value appears in the list.
            isSupported = list.contains(mode.getValue());
        }

        supportedCallback.isModeSupported(isSupported);
    }
}
