/*
 * Builds the "takePhoto" command. It always includes a delay, adds GPS fields only when both
 * coordinates are given, and adds optional text as Base64. The constructor encodes the text before
 * calling buildCommand.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

public class TakePhotoCommand extends BaseCommand {
    public TakePhotoCommand(int delayTime, String latitude, String longitude, int altitude, String info)
    {
        mDelayTime = delayTime;
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;

        // Null or empty info skips encoding, so mPhotoInfo ends up null or "" and photoInfo is
        // left out of the parameters.
        if (!TextUtils.isEmpty(info)) {
            byte[] infoBytes = CameraUtils.toUtf8Bytes(info);
            // The limit is applied to the UTF-8 bytes, not to characters. For example, 2000 bytes
            // are cut to 1536, which encodes to 2048 Base64 characters.
            if (infoBytes.length > 1536) {
                infoBytes = CameraUtils.subBytes(infoBytes, 0, 1536);
                Log.w("TakePhoto", "The extension text too long.(0~1536 bytes)");
            }
            // NO_WRAP keeps the Base64 text free of line breaks, so it fits in one quoted value.
            info = Base64.encodeToString(infoBytes, Base64.NO_WRAP);
        }
        mPhotoInfo = info;

        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "takePhoto";
    }

    @Override
    protected String buildParams() {
        // mPhotoInfo: Base64-encoded string.
        String params = String.format(", \"delayTime\": %d", mDelayTime);
        // Latitude and longitude must both be non-empty. Once they are, the altitude is always
        // added as a number, including 0.
        if (mLatitude != null && !TextUtils.isEmpty(mLatitude) && mLongitude != null && !TextUtils.isEmpty(mLongitude))
        {
            params = String.format("%s, \"au32GPSLatitude\": \"%s\", \"au32GPSLongitude\": \"%s\", \"au32GPSAltitude\": %d",
                                    params, mLatitude, mLongitude, mAltitude);
        }
        if (mPhotoInfo != null && !TextUtils.isEmpty(mPhotoInfo))
        {
            params = String.format("%s, \"photoInfo\": \"%s\"", params, mPhotoInfo);
        }

        // With no GPS and no info, the result is only the delay; for example, a delay of 3 gives ,
        // "delayTime": 3.
        return params;
    }

    private int mDelayTime;
    private String mLatitude;
    private String mLongitude;
    private int mAltitude;
    private String mPhotoInfo = "";
}
