/*
 * Parses the camera's reply to a firmware-info request into an HZFirmwareInfoModel and passes it
 * to the read callback. Failures go to the failure callback handed to CommandResultHandler.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.connection.Protocol.Incoming;
import com.bralelor.camera.library.handler.CommandResultHandler;

class FirmwareInfoReadHandler extends CommandResultHandler {
    final HZFirmwareManager.HZIReadFirmwareInfoCallback readCallback;

    FirmwareInfoReadHandler(HZFirmwareManager firmwareManager,
                            final HZICameraCommandResultCallback.IFailureCallback failureCallback,
                            final HZFirmwareManager.HZIReadFirmwareInfoCallback callback) {
        super(failureCallback);
        this.readCallback = callback;
    }

    @Override
    public boolean handleResponse(Incoming resp) {
        Response2 response = (Response2)resp;

        HZCameraEvent cameraEvent = CameraUtils.toCameraEvent(response.getMessageName());

        // Replies with any other message name are ignored without notifying anyone, and the method
        // returns true either way.
        if (response.getMessageName().equals("getFirmwareInfo")) {
            HZFirmwareInfoModel infoModel = HZFirmwareInfoModel.fromResponse((JsonResponse)response);
            // onFirmwareInfoReceived comes before onSucceed; with a null callback the parsed model
            // is discarded.
            if (readCallback != null) {
                readCallback.onFirmwareInfoReceived(infoModel);
                readCallback.onSucceed(cameraEvent);
            }
        }

        return true;
    }
}
