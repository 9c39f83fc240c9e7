package com.bralelor.camera.library.handler;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;

import org.json.JSONObject;

/**
 * 处理设置命令的返回
 * <p/>
 */
public class CommonCommandHandler extends CommandResultHandler {
    private HZICommandCommonResultCallback commandCallback;

    public CommonCommandHandler(HZICommandCommonResultCallback resultCallback) {
        super(resultCallback);

        // The same object is the failure callback in the base class and the success callback here.
        this.commandCallback = resultCallback;
    }

    public boolean handleResponse(Protocol.Incoming incoming) {
        Response2 resp = (Response2) incoming;

        // 判断回复类型
        if (resp.getType() == 5) {
            HZCameraEvent event = CameraUtils.toCameraEvent(resp.getMessageName());
            JSONObject json = ((JsonResponse) resp).json;
            // A missing "status" reads as 200 here, as it does in onRespond.
            int status = json.optInt("status", HZICameraStatus.kOK);
            // When the callback is set, a non-OK reply never gets here, because onRespond reports
            // it and returns first; this check keeps onSucceed limited to OK replies.
            if (this.commandCallback != null && status == HZICameraStatus.kOK) {
                this.commandCallback.onSucceed(event);
            }
        }

        // Always true, whatever the reply type.
        return true;
    }
}
