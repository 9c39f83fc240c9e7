/*
 * Keeps the latest and current version strings for each camera type in a private shared
 * preferences file, through one process-wide instance.
 */
package com.bralelor.camera.library.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 存储
 */

public class VersionStore {

    private static VersionStore instance;
    private SharedPreferences prefs;

    private VersionStore(Context context) {
        prefs = context.getSharedPreferences("hz_camera_info", Context.MODE_PRIVATE);
    }

    /**
     * Built from the first context passed in; later contexts are ignored.
     */
    public static VersionStore getInstance(Context context) {
        synchronized (VersionStore.class) {
            if (instance == null) {
                instance = new VersionStore(context);
            }
        }
        return instance;
    }

    /**
     * Joins the prefix and the camera type into a key. A null or empty camera type gives an empty
     * key instead of the bare prefix.
     */
    private String buildKey(String base, String key) {
        if (TextUtils.isEmpty(base)) {
            base = "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return base + key;
    }

    public void setLatestVersion(String cameraType, String version) {
        String key = this.buildKey("hzcamera_version_latest_", cameraType);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, version);
        // apply writes to disk in the background, but getters see the new value at once.
        editor.apply();
    }

    public String getLatestVersion(String cameraType) {
        String key = this.buildKey("hzcamera_version_latest_", cameraType);
        // Returns an empty string when nothing has been stored for this type.
        return prefs.getString(key, "");
    }

    public void setCurrentVersion(String cameraType, String version) {
        String key = this.buildKey("hzcamera_version_current_", cameraType);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, version);
        editor.apply();
    }

    public String getCurrentVersion(String cameraType) {
        String key = this.buildKey("hzcamera_version_current_", cameraType);
        return prefs.getString(key, "");
    }
}
