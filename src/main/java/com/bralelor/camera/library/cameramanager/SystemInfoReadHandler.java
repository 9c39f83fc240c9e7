/*
 * Converts the camera's reply to a system-info request, message name sendInfoCmd, into an
 * HZSystemInfoModel for the read callback. Failures go to the failure callback supplied to
 * CommandResultHandler.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.connection.Protocol.Incoming;
import com.bralelor.camera.library.handler.CommandResultHandler;

class SystemInfoReadHandler extends CommandResultHandler {
    final HZCameraSettings.HZIReadSystemInfoCallback readCallback;

    SystemInfoReadHandler(HZCameraSettings settings,
                          final HZICameraCommandResultCallback.IFailureCallback failureCallback,
                          final HZCameraSettings.HZIReadSystemInfoCallback callback) {
        super(failureCallback);
        this.readCallback = callback;
    }

    @Override
    public boolean handleResponse(Incoming resp) {
        Response2 response = (Response2)resp;

        HZCameraEvent cameraEvent = CameraUtils.toCameraEvent(response.getMessageName());

        // Replies with other message names notify nobody but still return true.
        if (response.getMessageName().equals("sendInfoCmd")) {
            HZSystemInfoModel infoModel = HZSystemInfoModel.fromResponse((JsonResponse)response);
            // The model is delivered before onSucceed; with no callback the parsed result is
            // dropped.
            if (readCallback != null) {
                readCallback.onSystemInfoReceived(infoModel);
                readCallback.onSucceed(cameraEvent);
            }
        }

        return true;
    }
}
