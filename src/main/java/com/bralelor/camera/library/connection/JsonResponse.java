package com.bralelor.camera.library.connection;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends Response2 {

    public JSONObject json;

    public JsonResponse(byte[] raw) {
        super(raw);
    }

    @Override
    public void onJsonPayload(byte[] data) {
        String jsonString = CameraUtils.bytesToString(data);
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException jsonErr) {
            Log.e("HZJsonResponse", "Parse json payload failed.");
            this.json = new JSONObject();
            return;
        }
        // Missing fields default to empty strings, and an empty request id matches no pending
        // request.
        String messageName = this.json.optString("messageName", "");
        String requestId = this.json.optString("requestId", "");

        this.setRequestId(requestId);
        this.setMessageName(messageName);
    }

    @Override
    void onFilePayload(byte[] data) {
        // this function is never used so the body is empty.
    }

    /**
     * Type 0 takes neither payload branch, so the notice has an empty payload and json stays
     * null.
     */
    static public JsonResponse createDisconnectNotice() {
        byte[] typeBytes = new byte[]{0};
        byte[] body = CameraUtils.concatBytes(Protocol.startMarker, typeBytes);
        body = CameraUtils.concatBytes(body, Protocol.endMarker);
        JsonResponse response = new JsonResponse(body);
        try {
            response.parse();
        } catch (InvalidResponseException e) {
            // The packet built above is always long enough to parse.
        }
        return response;
    }
}
