/*
 * Builds the list of supported snap types from a firmware-info reply and publishes it through
 * HZCameraTakingPhotoModeManager. The reported supportedSnapTypes are added first. Value 2 is then
 * appended for the normalized models S8_1 at or above 1.4.0 and S8_2 at or above 2.3.4. The list
 * is stored with updateSupportedModes, and the manager's resulting supportedModes go to the result
 * callback.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.velvilix.camera.basic.helper.tools.ThreadSafeList;
import com.velvilix.camera.firmware.FirmwareModelNormalizer;

class SupportedModesFirmwareCallback implements HZCameraConfigure.IFirmwareInfoReceived {
    final HZCameraTakingPhotoModeManager manager;
    final ThreadSafeList supportedModesSink;
    final HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult result;

    SupportedModesFirmwareCallback(HZCameraTakingPhotoModeManager manager, ThreadSafeList list, HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult callback) {
        this.manager = manager;
        this.supportedModesSink = list;
        this.result = callback;
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel infoModel) {
        if (infoModel.supportedSnapTypes != null) {
            supportedModesSink.addAll(infoModel.supportedSnapTypes);
        }

        // Both version and model must be non-empty, since the normalizer and the threshold checks
        // need each of them.
        if (!TextUtils.isEmpty(infoModel.mFirmwareVersion) && ! TextUtils.isEmpty(infoModel.mDeviceModel)) {
            String correctedModel = FirmwareModelNormalizer.normalizeModel(infoModel.mDeviceModel, infoModel.mFirmwareVersion);
            if (!TextUtils.isEmpty(correctedModel)) {
                // The equality checks let the threshold release itself qualify, so S8_2 on exactly
                // 2.3.4 gets value 2, alongside every version isVersionNewerThan accepts.
                if ((correctedModel.equals("S8_1") && (CameraUtils.isVersionNewerThan(infoModel.mFirmwareVersion, "1.4.0") || "1.4.0".equals(infoModel.mFirmwareVersion)))
                    || (correctedModel.equals("S8_2") && (CameraUtils.isVersionNewerThan(infoModel.mFirmwareVersion, "2.3.4") || "2.3.4".equals(infoModel.mFirmwareVersion)))){
                    supportedModesSink.add(Integer.valueOf(2));
                }
            }
        }

        // This must run before the callback reads manager.supportedModes, or the callback would
        // see the previous list.
        manager.updateSupportedModes(supportedModesSink);

        if (result != null) {
            result.onSupported(manager.supportedModes);
        }
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        Log.e("HZCameraTakingPhotoModeManager", "Load support mode failed.");

        // On failure the manager's list is left unchanged and still reported, so the callback
        // fires on both paths.
        if (result != null) {
            result.onSupported(manager.supportedModes);
        }
    }
}
