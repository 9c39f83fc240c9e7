/*
 * Maps a Wi-Fi SSID to a CameraDevice tagged "theta" or "xhw" by its prefix and suffix, and
 * returns null for a null or unmatched name.
 */
package com.drarenia.library.kkcamera.utils;

import android.content.Context;

import com.drarenia.library.kkcamera.entity.CameraDevice;
import com.fenmenex.library.appkit.wifi.SdkWifiUtils;

public class CameraDeviceUtils {

    public static CameraDevice getCameraDevice(String ssid) {
        if (ssid == null) {
            return null;
        }
        CameraDevice camera = null;
        // For example, "THETA123.OSC" yields a "theta" device, while "THETA123" matches neither
        // branch and gives null.
        if (ssid.startsWith("THETA") && ssid.endsWith(".OSC")) {
            camera = new CameraDevice("theta", ssid);
        } else if (ssid.startsWith("XHW")) {
            camera = new CameraDevice("xhw", ssid);
        }
        return camera;
    }

    public static CameraDevice getCameraDevice(Context context) {
        return getCameraDevice(SdkWifiUtils.getSsid(context));
    }

}
