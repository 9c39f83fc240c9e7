/*
 * Reports whether the GPS location provider is enabled, using the application from Utils; it
 * returns false when no location service is available.
 */
package com.fenmenex.library.appkit.utilcode.subutils;

import android.content.Context;
import android.location.LocationManager;

import com.blankj.utilcode.util.Utils;

/**
 * 定位信息
 * isGpsEnabled   GPS是否打开
 */
public final class LocationUtils {

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
