package com.bralelor.camera.library.info;

import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.velvilix.camera.photoprocessor.HZICameraInfoLoader;

/**
 * Loads one calibration table at a time. A second loadCameraInfo call replaces the stored
 * callback, version and save directory, so any earlier pending result is reported with the newer
 * values.
 */
public class CameraInfoLoader implements HZICameraInfoLoader, HZICommandCommonResultCallback {

    private String tag = "HZCameraInfoLoader";
    private LoadedCallback loadedCallback;
    private String saveDir = "";
    private String version = "";

    @Override
    public void loadCameraInfo(String zipVersion, String saveDir, LoadedCallback callback) {
        this.saveDir = saveDir;
        this.loadedCallback = callback;
        HZCameraManager manager = HZCameraManager.sharedManager();
        this.version = zipVersion;
        manager.requestCalibrationTable(this.saveDir, zipVersion, this);
    }

    @Override
    public void onFailed(HZCameraEvent hzCameraEvent, int errorCode) {
        Log.w(tag, "Download camera info failed.");
        loadedCallback.onLoadCameraInfoFailed(version, errorCode);
    }

    @Override
    public void onSucceed(HZCameraEvent hzCameraEvent) {
        // Reports the save directory given to loadCameraInfo as the result.
        loadedCallback.onLoadCameraInfoSucceed(version, saveDir);
    }
}
