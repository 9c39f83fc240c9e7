/*
 * Receives the state read started by SupportedModesRefresher, and asks the taking-photo mode
 * manager to set kBLC over the refresher's connector when the camera reports a mode other than
 * kNormal.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

class CameraStateRefreshCallback implements HZCameraSettings.HZIReadCameraStateCallback {
    final SupportedModesRefresher parent;

    CameraStateRefreshCallback(SupportedModesRefresher refresher) {
        this.parent = refresher;
    }

    @Override
    public void onCameraStateReceived(HZCameraStateModel stateModel) {
        // A null model or kNormal leaves the mode alone, and a failed read is only logged, so the
        // refresh chain ends quietly.
        if (stateModel != null && stateModel.mTakingPhotoMode != HZCameraStateModel.HZTakingPhotoMode.kNormal) {
            parent.takingPhotoModeManager.setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode.kBLC, new TakingPhotoModeRefreshCallback(this), parent.connector);
        }
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        Log.w(CameraStateManager.TAG, "Read camera state failed.");
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
    }
}
