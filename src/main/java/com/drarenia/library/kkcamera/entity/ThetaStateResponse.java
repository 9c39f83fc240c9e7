/*
 * Holds a state reply made of a fingerprint string and a nested State with battery, capture,
 * recording, storage, plugin and error details. Gson's SerializedName maps the underscore-prefixed
 * keys onto plain field names, while fields without it take their key from the field name. State
 * is a non-static inner class, so each instance belongs to an enclosing response.
 */
package com.drarenia.library.kkcamera.entity;

import com.google.gson.annotations.SerializedName;
import com.drarenia.library.kkcamera.base.BaseBean;

public class ThetaStateResponse extends BaseBean {

    /**
     * Kept as an opaque string and never parsed here.
     */
    private String fingerprint;

    private State state;

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Because State is non-static, it can only be constructed through an enclosing instance, as in
     * response.new State().
     */
    public class State extends BaseBean{

        /**
         * Mapped from the JSON key _apiVersion; if the key is absent, the field stays 0.
         */
        @SerializedName("_apiVersion")
        private int apiVersion;

        /**
         * This field has no SerializedName, so Gson reads it from the key batteryLevel. It is a
         * float, so it can hold a fractional level such as 0.67.
         */
        private float batteryLevel;

        @SerializedName("_batteryState")
        private String batteryState;

        @SerializedName("_captureStatus")
        private String captureStatus;

        /**
         * Recorded and recordable times are long counts, and each stays 0 when its key is absent.
         */
        @SerializedName("_recordedTime")
        private long recordedTime;

        @SerializedName("_recordableTime")
        private long recordableTime;

        /**
         * Null when the reply has no _latestFileUrl key.
         */
        @SerializedName("_latestFileUrl")
        private String latestFileUrl;

        /**
         * Both plugin flags read false when their keys are absent, the same as an explicit false.
         */
        @SerializedName("_pluginRunning")
        private boolean pluginRunning;

        @SerializedName("_pluginWebServer")
        private boolean pluginWebServer;

        /**
         * Like batteryLevel, read from a key equal to the field name.
         */
        private String storageUri;

        /**
         * Error codes arrive as a string array. When the key is missing, the field is null rather
         * than empty, so callers must check for null before looping.
         */
        @SerializedName("_cameraError")
        private String[] cameraError;

        /**
         * The elapsed time is kept as a string and not parsed.
         */
        @SerializedName("_compositeShootingElapsedTime")
        private String compositeShootingElapsedTime;

        public float getBatteryLevel() {
            return batteryLevel;
        }

        public void setBatteryLevel(float batteryLevel) {
            this.batteryLevel = batteryLevel;
        }

        public String getStorageUri() {
            return storageUri;
        }

        public void setStorageUri(String storageUri) {
            this.storageUri = storageUri;
        }

        public String getCaptureStatus() {
            return captureStatus;
        }

        public void setCaptureStatus(String captureStatus) {
            this.captureStatus = captureStatus;
        }

        public long getRecordedTime() {
            return recordedTime;
        }

        public void setRecordedTime(long recordedTime) {
            this.recordedTime = recordedTime;
        }

        public long getRecordableTime() {
            return recordableTime;
        }

        public void setRecordableTime(long recordableTime) {
            this.recordableTime = recordableTime;
        }

        public String getCompositeShootingElapsedTime() {
            return compositeShootingElapsedTime;
        }

        public void setCompositeShootingElapsedTime(String compositeShootingElapsedTime) {
            this.compositeShootingElapsedTime = compositeShootingElapsedTime;
        }

        public String getLatestFileUrl() {
            return latestFileUrl;
        }

        public void setLatestFileUrl(String latestFileUrl) {
            this.latestFileUrl = latestFileUrl;
        }

        public String getBatteryState() {
            return batteryState;
        }

        public void setBatteryState(String batteryState) {
            this.batteryState = batteryState;
        }

        public int getApiVersion() {
            return apiVersion;
        }

        public void setApiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
        }

        public boolean isPluginRunning() {
            return pluginRunning;
        }

        public void setPluginRunning(boolean pluginRunning) {
            this.pluginRunning = pluginRunning;
        }

        public boolean isPluginWebServer() {
            return pluginWebServer;
        }

        public void setPluginWebServer(boolean pluginWebServer) {
            this.pluginWebServer = pluginWebServer;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getCameraError() {
            return cameraError;
        }

        public void setCameraError(String[] cameraError) {
            this.cameraError = cameraError;
        }
    }
}
