/*
 * Turns the camera's reply to a device-status request into an HZCameraStateModel and hands it to
 * the read callback. Failures reach the caller through the failure callback given to
 * CommandResultHandler.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.connection.Protocol.Incoming;
import com.bralelor.camera.library.handler.CommandResultHandler;

class CameraStateReadHandler extends CommandResultHandler {
    final HZCameraSettings.HZIReadCameraStateCallback readCallback;

    CameraStateReadHandler(CameraStateManager stateManager,
                           final HZICameraCommandResultCallback.IFailureCallback failureCallback,
                           final HZCameraSettings.HZIReadCameraStateCallback callback) {
        super(failureCallback);
        this.readCallback = callback;
    }

    @Override
    public boolean handleResponse(Incoming resp) {
        Response2 response = (Response2)resp;

        HZCameraEvent cameraEvent = CameraUtils.toCameraEvent(response.getMessageName());

        // Only a reply named getDeviceStatus is parsed; any other message passes without notifying
        // the callback, and the method still returns true.
        if (response.getMessageName().equals("getDeviceStatus")) {
            HZCameraStateModel stateModel = HZCameraStateModel.fromResponse((JsonResponse)response);
            // The model is delivered before onSucceed, so the callback already has the state when
            // success arrives. With a null callback the parsed result is dropped.
            if (readCallback != null) {
                readCallback.onCameraStateReceived(stateModel);
                readCallback.onSucceed(cameraEvent);
            }
        }

        return true;
    }
}
