/*
 * Holds one entry of the firmware version list. fromJson copies the JSON fields, using empty,
 * false or 0 when a field is missing, and derives mStandardModel from camera_model and
 * firmware_version through FirmwareModelNormalizer; selectProfile matches on that standard model.
 */
package com.velvilix.camera.firmware;

import org.json.JSONObject;

public class HZFirmwareVersionProfile {
    /**
     * Dot-separated version text from firmware_version; for S8-family entries it also decides
     * between S8_1 and S8_2.
     */
    public String mVersion;
    public String mFirmwareReleaseNotes;
    /// 标准化的相机型号，S8_1/S8_2/LINGLONG/...
    public String mStandardModel;
    public String mDeviceModel;
    /// 是否强制升级
    public boolean mIsForceUpgrade;
    /// 是否与当前版本兼容
    public boolean mIsCompatibleVersion;
    /// 固件文件名
    public String mFileName;
    /// 固件文件大小
    public long mFileLength;
    
    public HZFirmwareVersionProfile() {
        mIsForceUpgrade = false;
        mIsCompatibleVersion = false;
        mFileLength = 0;
    }
    
    static HZFirmwareVersionProfile fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        
        HZFirmwareVersionProfile profile = new HZFirmwareVersionProfile();
        json.optString("fid", "");
        profile.mVersion = json.optString("firmware_version", "");
        profile.mIsForceUpgrade = json.optBoolean("is_force_upgrade", false);
        profile.mIsCompatibleVersion = json.optBoolean("is_compatible_version", false);
        profile.mFirmwareReleaseNotes = json.optString("release_note", "");
        profile.mFileName = json.optString("firmware_file_name", "");
        profile.mFileLength = json.optLong("firmware_file_size", 0);
        
        profile.mDeviceModel = json.optString("camera_model", "");
        // A blank camera_model gives a null standard model, and selectProfile then skips the
        // entry.
        profile.mStandardModel = FirmwareModelNormalizer.normalizeModel(profile.mDeviceModel,
                profile.mVersion);
        return profile;
    }
}
