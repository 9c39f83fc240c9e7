/*
 * Turns the stream of replies during a photo capture into progress calls on a delegate. These
 * cover steering position changes, each captured picture, and the start and end of the whole
 * capture. Replies are told apart by message name, and only a takePhoto reply that is not a start
 * notice returns true. Failures reach the same delegate through the base class.
 */
package com.bralelor.camera.library.handler;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraConfigure;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;

/**
 * 拍照结果处理
 * <p/>
 */
public class TakePhotoHandler extends CommandResultHandler {
    private HZCameraManager.HZITakePhotoProgressDelegate progressDelegate;

    public TakePhotoHandler(HZCameraManager.HZITakePhotoProgressDelegate delegate) {
        super(delegate);
        this.progressDelegate = delegate;
    }

    @Override
    public boolean handleResponse(Protocol.Incoming incoming) {
        // Without a delegate, no reply is handled and false is returned.
        if (this.progressDelegate == null) {
            return false;
        }

        Response2 resp = (Response2) incoming;
        boolean isLast = false;

        if (resp.getType() != 5) {
            return false;
        }

        JsonResponse jsonResp = (JsonResponse) resp;
        if (jsonResp.getMessageName().equals("setSteeringInfo")) {
            int iPosition = jsonResp.json.optInt("turnPosition");
            // A turnPosition that matches none of the four position values is reported as
            // kUnknown.
            HZCameraSettings.HZSteeringEnginePosition position = HZCameraSettings.HZSteeringEnginePosition.kUnknown;
            if (iPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue()) {
                position = HZCameraSettings.HZSteeringEnginePosition.kPosition1;
            } else if (iPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition2.getValue()) {
                position = HZCameraSettings.HZSteeringEnginePosition.kPosition2;
            } else if (iPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition3.getValue()) {
                position = HZCameraSettings.HZSteeringEnginePosition.kPosition3;
            } else if (iPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition4.getValue()) {
                position = HZCameraSettings.HZSteeringEnginePosition.kPosition4;
            }
            this.progressDelegate.onValidateLight(position);
        } else if (jsonResp.getMessageName().equals("setPictureStatus")) {
            String filePath = jsonResp.json.optString("pictureAddress");
            String fileName = jsonResp.json.optString("pictureName");
            // Only a pictureStatus of exactly 1 counts as success; a missing field reads as 0,
            // which counts as failure.
            int iSuccess = jsonResp.json.optInt("pictureStatus", 0);
            boolean success = iSuccess == 1;
            // Uses the panorama naming, so IMG_2 gives index 1 and a name that cannot be parsed
            // gives -1.
            int photoIndex = PanoramaPhotoResource.parseFileIndex(fileName);
            this.progressDelegate.onCapture(filePath, photoIndex, success);
        } else if (jsonResp.getMessageName().equals("takePhoto")) {
            int tagPhoto = jsonResp.json.optInt("tagPhoto");
            // 1028: 开始拍照
            if (tagPhoto == HZICameraStatus.kStartAction) {
                this.progressDelegate.onTakePhotoStart();
            } else {
                HZFirmwareInfoModel firmwareInfo = HZCameraConfigure.sharedConfigure().getCurrentFirmwareInfo();
                // When the firmware version is unknown, empty or starts with 2.6.0, the calling
                // thread is blocked for 150 ms before the end is reported; other versions report
                // the end at once.
                if (firmwareInfo == null || TextUtils.isEmpty(firmwareInfo.mFirmwareVersion) || firmwareInfo.mFirmwareVersion.startsWith("2.6.0")) {
                    // 等待固件通知完成拍照
                    try {
                        Thread.sleep(150);
                        Log.w("HZCallback", "Wait finish taking photo.");
                    } catch (InterruptedException e) {
                        Log.w("HZCallback", "Wait finish taking photo failed.");
                    }
                }

                this.progressDelegate.onTakePhotoEnd();
                // The only true result in this handler, set right after onTakePhotoEnd.
                isLast = true;
            }
        }

        return isLast;
    }
}
