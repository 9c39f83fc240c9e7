/*
 * Caches the photo modes that both the camera and the native set in HZFirmwareInfoModel support.
 * The constructor copies and sorts the native values once. requestSupportedModes answers from the
 * cache when it holds more than one mode. Otherwise it first resets the cache to kNormal alone and
 * asks HZCameraConfigure for firmware info through SupportedModesFirmwareCallback.
 * setTakingPhotoMode runs that lookup with a TakingPhotoModeSetter as the receiver, and
 * clearSupportedModes empties the cache so the next request fetches again.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.connection.DeviceConnector;
import com.velvilix.camera.basic.helper.tools.ThreadSafeList;

import java.util.ArrayList;
import java.util.Collections;

class HZCameraTakingPhotoModeManager {

    private static HZCameraTakingPhotoModeManager instance = null;

    /**
     * Sorted intersection of the camera's and the native modes; null means nothing is cached.
     */
    ArrayList<Integer> supportedModes = null;

    private ArrayList<Integer> stitchSupportedModes = null;

    private HZCameraTakingPhotoModeManager() {
        stitchSupportedModes = new ArrayList<>();
        int[] nativeSupportedModes = HZFirmwareInfoModel.HZNativeTakingPhotoMode.modeValues;
        if (nativeSupportedModes != null && nativeSupportedModes.length > 0) {
            for (int mode : nativeSupportedModes) {
                stitchSupportedModes.add(mode);
            }
            Collections.sort(stitchSupportedModes);
        }
    }

    static HZCameraTakingPhotoModeManager sharedManager() {
        synchronized (HZCameraTakingPhotoModeManager.class) {
            if (instance == null) {
                instance = new HZCameraTakingPhotoModeManager();
            }
        }
        return instance;
    }

    /**
     * The list is cleared before being dropped, so any caller still holding the list passed to
     * onSupported sees it empty.
     */
    synchronized void clearSupportedModes() {
        if (supportedModes != null) {
            supportedModes.clear();
        }
        supportedModes = null;
    }

    void setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode mode,
                            HZICommandCommonResultCallback callback,
                            DeviceConnector connector) {

        // The callback is used without a null check here, so a caller must pass one when the
        // connector can be null.
        if (connector == null) {
            Log.w("HZCameraTakingPhotoModeManager", "Cannot set taking photo mode.");
            callback.onFailed(HZCameraEvent.kSetTakingPhotoMode,
                    HZILocalErrorCode.kCameraDisconnected);
        } else {
            requestSupportedModes(new TakingPhotoModeSetter(this, mode, callback, connector));
        }
    }

    void requestSupportedModes(ISupportedTakingPhotoModesResult callback) {
        if (callback != null) {
            // A cache with one mode or fewer is treated as unknown, so a cache holding only the
            // kNormal seed set below is fetched again on every call.
            if (supportedModes == null || supportedModes.size() <= 1) {
                ThreadSafeList<Integer> modes = new ThreadSafeList<>();
                // Seeding with kNormal (value 1) leaves the cache as [1] while firmware info is
                // being fetched, since 1 is in the native set.
                modes.add(HZCameraStateModel.HZTakingPhotoMode.kNormal.getValue());
                updateSupportedModes(modes);
                HZCameraConfigure.sharedConfigure()
                        .requestFirmwareInfo(new SupportedModesFirmwareCallback(this, modes, callback));
            } else {
                // The cached list itself is passed on, so clearSupportedModes or
                // updateSupportedModes later empties what the callback received.
                callback.onSupported(supportedModes);
            }
        }
    }

    /**
     * Drops the old cache before any check, so either early return leaves supportedModes null.
     * Camera modes [4, 2, 7] sort to [2, 4, 7] and filter to [2, 4] against native [1, 2, 3, 4].
     */
    synchronized void updateSupportedModes(ThreadSafeList<Integer> cameraModes) {
        if (supportedModes != null) {
            supportedModes.clear();
            supportedModes = null;
        }

        if (stitchSupportedModes == null || stitchSupportedModes.size() <= 0) {
            Log.w("HZCameraTakingPhotoModeManager", "No taking photo mode supported by stitch SDK.");
            return;
        }

        if (cameraModes == null || cameraModes.size() <= 0) {
            Log.w("HZCameraTakingPhotoModeManager", "Update empty taking photo modes.");
            Log.w("HZCameraTakingPhotoModeManager", "No taking photo mode supported in camera.");
            return;
        }

        ArrayList<Integer> cameraSupportedModes = cameraModes.snapshot();
        Collections.sort(cameraSupportedModes);
        supportedModes = new ArrayList<>();
        for (Integer cameraMode : cameraSupportedModes) {
            if (stitchSupportedModes.contains(cameraMode)) {
                supportedModes.add(cameraMode);
            }
        }
    }

    interface ISupportedTakingPhotoModesResult {
        public void onSupported(ArrayList<Integer> modes);
    }
}
