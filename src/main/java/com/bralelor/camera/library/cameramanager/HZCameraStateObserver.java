/*
 * Listens to connector replies that match no request and turns the camera's unsolicited status
 * messages into callbacks. Creating the singleton registers it as the connector's default
 * callback. onRespond handles only type-5 JSON replies: it drops heartbeats, maps the message name
 * to an event, disconnects when the camera reports it is in use, and passes the status code to
 * every registered callback for system-information or camera-in-use events. It never claims a
 * reply, since every path returns false.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response2;
import com.bralelor.camera.library.connection.Protocol.Incoming;
import com.bralelor.camera.library.connection.Protocol.Outgoing;
import com.velvilix.camera.basic.helper.tools.ThreadSafeList;

import org.json.JSONObject;

public class HZCameraStateObserver extends DeviceConnector.TimedCallback {

    private static HZCameraStateObserver instance = null;

    /**
     * Listeners added and removed through registerCallback and unregisterCallback; onRespond walks
     * this list.
     */
    private ThreadSafeList<ICallback> callbacks = new ThreadSafeList<>();

    /**
     * Creating the singleton also makes it the connector's default callback, which receives the
     * replies that match no request.
     */
    private HZCameraStateObserver() {
        DeviceConnector.getInstance().setDefaultCallback(this);
    }

    public static HZCameraStateObserver sharedObserver() {
        synchronized (HZCameraStateObserver.class) {
            if (instance == null) {
                instance = new HZCameraStateObserver();
            }
        }
        return instance;
    }

    @Override
    public boolean onRespond(Incoming in) {
        Response2 resp = (Response2) in;
        // Only replies of type 5 are handled, and they are cast to JsonResponse to reach the JSON
        // body; a missing status reads as 0.
        if (resp.getType() == 5) {
            JSONObject mJSONObject = ((JsonResponse) resp).json;
            int status = mJSONObject.optInt("status");
            // Heartbeats return before event mapping, so no callback ever receives them.
            if (status == HZICameraStatus.kHeartPackageBack) {
                // 心跳包返回
                return false;
            }
            HZCameraEvent event = CameraUtils.toCameraEvent(resp.getMessageName());
            // The disconnect happens before the callbacks run, so listeners are told about
            // camera-in-use after the connection is already being dropped.
            if (event == HZCameraEvent.kCameraInUsed) {
                Log.w("HZCameraStateObserver", "Camera in used.");
                DeviceConnector.getInstance().disconnect();
            }

            // The size is read once before the loop, and null entries are skipped.
            int count = callbacks.size();
            for (int i = 0; i < count; i++) {
                ICallback callback = callbacks.get(i);
                if (callback != null) {
                    if (event == HZCameraEvent.kNotifySystemInformation
                            || event == HZCameraEvent.kCameraInUsed) {
                        // 状态通知
                        callback.onSystemStatusChanged(null, status);
                    }
                }
            }
        }
        return false;
    }

    public void registerCallback(ICallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(ICallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSendRequestFailed(Outgoing out) {

    }

    public interface ICallback {
        void onSystemStatusChanged(HZSystemInfoModel infoModel, int status);
    }
}
