/*
 * Turns replies to a camera-position reset into rotation start and end calls on a delegate; the
 * same delegate also receives failures through the base class.
 */
package com.bralelor.camera.library.handler;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;

/**
 * Handles the reset camera position command.
 * <p/>
 */

public class ResetPositionHandler extends CommandResultHandler {
    private HZCameraManager.HZIResetCameraPositionDelegate positionDelegate;

    public ResetPositionHandler(HZCameraManager.HZIResetCameraPositionDelegate delegate) {
        super(delegate);
        this.positionDelegate = delegate;
    }

    @Override
    public boolean handleResponse(Protocol.Incoming incoming) {
        // Without a delegate, every reply returns false.
        if (this.positionDelegate == null) {
            return false;
        }

        Response2 resp = (Response2) incoming;
        boolean isLast = false;

        if (resp.getType() != 5) {
            return false;
        }

        JsonResponse jsonResp = (JsonResponse) resp;
        // Only setSteeringPosition replies are acted on; all other message names return false.
        if (jsonResp.getMessageName().equals("setSteeringPosition")) {
            int state = jsonResp.json.optInt("tagSteering");
            // 1028: 开始转动
            if (state == HZICameraStatus.kStartAction) {
                this.positionDelegate.onRotateStart();
            } else {
                this.positionDelegate.onRotateEnd();
                isLast = true;
            }
        }

        // True only for the reply that triggered onRotateEnd; start notices and unrelated messages
        // return false.
        return isLast;
    }
}
