/*
 * Reads a photo's detailed EXIF data as JSON text through ExifReader and turns it into an
 * HZPhotoProfile. The profile holds the Wi-Fi name, the stitched time and the shooting time, with
 * each time kept both as text and as epoch milliseconds. The shooting time sits in a nested JSON
 * string under PhotoInfo. A failure before the top-level JSON parses gives null, while later
 * failures only leave fields at their defaults; one shared parser is created lazily.
 */
package com.velvilix.camera.photoprocessor;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.jni.ExifReader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HZPhotoProfileParser {
    private static HZPhotoProfileParser instance;

    public static HZPhotoProfileParser sharedParser(){
        synchronized (HZPhotoProfileParser.class){
            if (null == instance){
                instance = new HZPhotoProfileParser();
            }
        }

        return instance;
    }

    /// 获取照片对应的规格.
    /// @param photoFilePath 照片文件路径.
    public HZPhotoProfile getPhotoProfile(String photoFilePath) {
        if (TextUtils.isEmpty(photoFilePath)) {
            Log.w("PhotoProfileParser", "Invalid photo file path.");
            return null;
        }

        File photoFile = new File(photoFilePath);
        if (!photoFile.exists() || !photoFile.isFile() || (!photoFile.canRead())) {
            Log.w("PhotoProfileParser", "Invalid photo file.");
            return null;
        }

        String profileInfo =
                ExifReader.getInstance().getExif(photoFilePath, ExifReader.ExifFormat.kDetail);
        if (TextUtils.isEmpty(profileInfo)) {
            Log.w("PhotoProfileParser", "Photo's profile is empty.");
            return null;
        }

        // 解析照片规格
        JSONObject photoProfile = null;
        do {
            try {
                // A parse failure leaves photoProfile null, so the method returns null rather than
                // an empty profile.
                photoProfile = new JSONObject(profileInfo);
            } catch (JSONException ignored) {
                Log.w("PhotoProfileParser", "Parse photo profile failed.");
            }
        } while (false);

        HZPhotoProfile profile = null;
        if (photoProfile != null) {
            profile = new HZPhotoProfile();

            // 相机关联的WIFI
            profile.mWifiName = photoProfile.optString("WifiName");
            // 拼接的时间
            profile.mStitchedTimeStr = photoProfile.optString("DateTime");
            // optString gives an empty string for a missing key, so trim is safe, and a missing
            // DateTime leaves the timestamp at 0.
            String stitchedTimeStr = profile.mStitchedTimeStr.trim();
            if (!TextUtils.isEmpty(stitchedTimeStr)) {
                // The stitched time carries no zone, so it is read in the device's default zone
                // and the resulting timestamp shifts with that setting.
                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                Date date = null;
                try {
                    date = format.parse(stitchedTimeStr);
                } catch (ParseException ignored) {
                    Log.e("PhotoProfileParser", "Parse stitched time failed.");
                }
                if (null != date) {
                    profile.mStitchedTimestamp = date.getTime();
                }
            }
            // 照片信息内容，包括生成时间等
            String photoProfileInfo = photoProfile.optString("PhotoInfo");
            JSONObject photoInfo = null;
            do {
                try {
                    // A missing PhotoInfo key gives an empty string, which fails to parse and
                    // leaves both shooting fields at their defaults.
                    photoInfo = new JSONObject(photoProfileInfo);
                } catch (JSONException ignored) {
                    Log.w("PhotoProfileParser", "Parse photo info failed.");
                }
            } while (false);
            if (null != photoInfo) {
                // 拍摄的时间
                profile.mShootingTimeStr = photoInfo.optString("dateTimeZone");
                String shootingTimeStr = profile.mShootingTimeStr.trim();
                if (!TextUtils.isEmpty(shootingTimeStr)) {
                    // XXX reads an ISO offset such as +08:00 after the seconds, so this timestamp
                    // does not depend on the device's zone; a value without an offset fails to
                    // parse and stays 0.
                    SimpleDateFormat format =
                            new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX");
                    Date date = null;
                    do {
                        try {
                            date = format.parse(shootingTimeStr);
                        } catch (ParseException ignored) {
                            Log.e("PhotoProfileParser", "Parse shooting time failed.");
                            break;
                        }
                    } while (false);
                    if (null != date) {
                        profile.mShootingTimestamp = date.getTime();
                    }
                }
            }
        }

        return profile;
    }

    /// 照片规格.
    public static class HZPhotoProfile {
        /// WIFI名称.
        public String mWifiName;
        /// 拼接时间字符串形式.
        public String mStitchedTimeStr;
        /// 拼接时间时间戳.
        public long mStitchedTimestamp;
        /// 拍摄时间字符串形式.
        public String mShootingTimeStr;
        /// 拍摄时间的时间戳.
        public long mShootingTimestamp;

        /**
         * Callers see empty strings and zero timestamps for any field the parser could not fill.
         */
        public HZPhotoProfile() {
            mWifiName = "";
            mStitchedTimeStr = "";
            mStitchedTimestamp = 0;
            mShootingTimeStr = "";
            mShootingTimestamp = 0;
        }
    }
}
