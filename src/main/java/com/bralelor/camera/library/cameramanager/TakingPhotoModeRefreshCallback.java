/*
 * Last callback of the mode-refresh chain: success is ignored and a failed kBLC switch is only
 * logged.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

class TakingPhotoModeRefreshCallback implements HZICommandCommonResultCallback {
    TakingPhotoModeRefreshCallback(CameraStateRefreshCallback callback) {
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        Log.w(CameraStateManager.TAG, "Refresh taking photo mode failed.");
    }
}
