/*
 * Base for the handlers that receive a device's replies to one command. It turns disconnects,
 * non-OK statuses, send failures and timeouts into calls on one optional failure callback. The
 * connector reaches it through onRespond, onSendRequestFailed and onTimeout, and only a reply not
 * reported as a failure is passed on to the subclass's handleResponse. The event in each report
 * comes from the reply's message name or the request key, converted by CameraUtils.toCameraEvent.
 */
package com.bralelor.camera.library.handler;

import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.cameramanager.HZILocalErrorCode;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;

/**
 * 命令结果回调处理
 * <p/>
 */
public abstract class CommandResultHandler extends DeviceConnector.TimedCallback {
    /**
     * May be null; then nothing is reported as a failure and every reply, including a disconnect,
     * goes to handleResponse.
     */
    private HZICameraCommandResultCallback.IFailureCallback failureCallback = null;

    public CommandResultHandler(HZICameraCommandResultCallback.IFailureCallback cb) {
        failureCallback = cb;
    }

    @Override
    public boolean onRespond(Protocol.Incoming incoming) {
        // Assumes every incoming object is a Response2; type 5 replies are further cast to
        // JsonResponse.
        Response2 resp = (Response2) incoming;
        HZCameraEvent event = CameraUtils.toCameraEvent(resp.getMessageName());

        // 判断成功与否
        if (failureCallback != null) {
            // 0: 连接已断开
            if (resp.getType() == 0) {
                failureCallback.onFailed(event, HZILocalErrorCode.kCameraDisconnected);
                Log.w("HZEventHandler", "Camera disconnect when send command. (" + event + ").");
                // Returning here skips handleResponse, so when a failure callback is set,
                // subclasses never see a disconnect or a non-OK reply.
                return true;
            }

            // 5: 消息回复
            if (resp.getType() == 5) {
                // A reply with no status field counts as OK and falls through to handleResponse.
                int status = ((JsonResponse) resp).json.optInt("status", HZICameraStatus.kOK);
                if (status != HZICameraStatus.kOK) {
                    failureCallback.onFailed(event, status);
                    Log.w("HZEventHandler", "Event (" + event + ") failed: " + status);
                    return true;
                }
            }
        }

        return this.handleResponse(resp);
    }

    @Override
    public void onSendRequestFailed(Protocol.Outgoing outgoing) {
        // A send failure with a null outgoing request is ignored.
        if (failureCallback != null && outgoing != null) {
            failureCallback.onFailed(CameraUtils.toCameraEvent(outgoing.getKey()), HZILocalErrorCode.kSendRequestFailed);
        }
    }

    @Override
    public void onTimeout(String key) {
        HZCameraEvent event = CameraUtils.toCameraEvent(key);
        if (failureCallback != null) {
            failureCallback.onFailed(event, HZILocalErrorCode.kRequestTimeout);
        }
    }

    public abstract boolean handleResponse(Protocol.Incoming incoming);
}
