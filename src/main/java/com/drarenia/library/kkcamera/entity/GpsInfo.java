/*
 * Bean for the camera's gpsInfo option. Latitude and longitude keep their field names in JSON,
 * while altitude, time zone and datum map to underscore-prefixed keys through Gson's
 * SerializedName.
 */
package com.drarenia.library.kkcamera.entity;

import com.google.gson.annotations.SerializedName;
import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * The camera's gpsInfo option.
 */
public class GpsInfo extends BaseBean {

    private double lat;
    private double lng;

    @SerializedName("_altitude")
    private double altitude;

    @SerializedName("_dateTimeZone")
    private String dateTimeZone;

    @SerializedName("_datum")
    private String datum;
}
