/*
 * Builds firmware download locations and picks the firmware package a camera should be offered.
 * selectProfile decodes a JSON version list into HZFirmwareVersionProfile entries and keeps only
 * those whose standard model equals the device's normalized model. It then chooses a target in two
 * passes: the nearest newer compatible release, otherwise the highest release for the model. It
 * returns null unless that pick is newer than the current firmware, and it marks the pick as
 * forced when a newer force-upgrade release exists for the model. All version ordering comes from
 * CameraUtils.isVersionNewerThan.
 */
package com.velvilix.camera.firmware;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareVersionManager {
    private static final String TAG = "HZFirmwareVersionManager";
    
    /// 获取版本列表的URL.
    public String getVersionListUrl() {
        return "https://firmware.example/camera_firmware_2022/firmware_pkg_version.json";
    }

    /// 获取升级包的URL.
    /// @param fileName 升级包名.
    public String buildPackageUrl(String fileName) {
        // The name is used as is, with no trimming or encoding, and .zip is appended; an empty
        // name gives null.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        return "https://firmware.example/camera_firmware_2022/" + fileName + ".zip";
    }

    /// 根据版本列表和当前设备信息，选取合适的版本.
    /// @param data 版本列表数据.
    /// @param currentFirmwareVersion 当前固件版本.
    /// @param currentDeviceModel 当前相机型号.
    /// @return 成功的话，返回 HZFirmwareVersionProfile ， 否则返回 null.
    public HZFirmwareVersionProfile selectProfile(byte[] data,
                                                  String currentFirmwareVersion,
                                                  String currentDeviceModel) {
        // A model made only of spaces passes this check but normalizes to null, so every later
        // pass is skipped and the method returns null.
        if (TextUtils.isEmpty(currentFirmwareVersion) || TextUtils.isEmpty(currentDeviceModel)) {
            return null;
        }

        currentFirmwareVersion = currentFirmwareVersion.trim();
        // The device model is normalized with the current firmware version, so an S8-family camera
        // on major version 1 only matches entries that normalize to S8_1.
        currentDeviceModel = FirmwareModelNormalizer.normalizeModel(currentDeviceModel,
                currentFirmwareVersion);

        // 解析版本列表数据
        ArrayList<HZFirmwareVersionProfile> profiles = null;
        if (null != data && data.length > 0) {
            String json = new String(data, StandardCharsets.UTF_8).trim();
            // The do/while(false) lets a parse failure break out with profiles still null; a
            // missing or non-array xhw_firmware_version key also throws JSONException here.
            do {
                JSONArray versions;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    versions = jsonObject.getJSONArray("xhw_firmware_version");
                } catch (JSONException ignored) {
                    Log.w(TAG, "Parse firmware version list failed.");
                    break;
                }

                // An empty array leaves profiles null; entries that are not JSON objects make
                // fromJson return null and are dropped.
                if (null != versions && versions.length() > 0) {
                    int size = versions.length();
                    profiles = new ArrayList<>();

                    for (int index = 0; index < size; index++) {
                        JSONObject versionObject = versions.optJSONObject(index);
                        HZFirmwareVersionProfile profile =
                                HZFirmwareVersionProfile.fromJson(versionObject);
                        if (null != profile) {
                            profiles.add(profile);
                        }
                    }
                }
            } while (false);
        }

        // 选择更高的可兼容版本
        HZFirmwareVersionProfile higherCompatibleVersion = null;
        if (profiles != null && profiles.size() > 0 &&
                !TextUtils.isEmpty(currentDeviceModel) &&
                !TextUtils.isEmpty(currentFirmwareVersion)) {
            // The held candidate is replaced only when isVersionNewerThan(held, entry) is true,
            // and only compatible entries are assigned. Reading that call as "a newer than b", the
            // loop ends with the lowest compatible version above the current one: with current 1.0
            // and compatible 1.2 and 1.5, it keeps 1.2 in either order.
            for (HZFirmwareVersionProfile profile : profiles) {
                String firmwareVersion = profile.mVersion;
                String standardModel = profile.mStandardModel;
                if (!TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(standardModel)) {
                    firmwareVersion = firmwareVersion.trim();
                    if (standardModel.equals(currentDeviceModel)
                            && CameraUtils.isVersionNewerThan(firmwareVersion,
                            currentFirmwareVersion)) {
                        if (null == higherCompatibleVersion
                                || CameraUtils.isVersionNewerThan(
                                        higherCompatibleVersion.mVersion,
                                        firmwareVersion)) {
                            if (profile.mIsCompatibleVersion) {
                                higherCompatibleVersion = profile;
                            }
                        }
                    }
                }
            }
        }

        // 选择更高的版本
        if (higherCompatibleVersion == null) {
            if (profiles != null && profiles.size() > 0 &&
                    !TextUtils.isEmpty(currentDeviceModel)) {
                for (HZFirmwareVersionProfile profile : profiles) {
                    String firmwareVersion = profile.mVersion;
                    String standardModel = profile.mStandardModel;
                    if (!TextUtils.isEmpty(firmwareVersion)
                            && !TextUtils.isEmpty(standardModel)) {
                        firmwareVersion = firmwareVersion.trim();
                        if (standardModel.equals(currentDeviceModel)
                                && (null == higherCompatibleVersion
                                ||
                                CameraUtils.isVersionNewerThan(firmwareVersion,
                                        higherCompatibleVersion.mVersion))) {
                            higherCompatibleVersion = profile;
                        }
                    }
                }
            }
        }

        /// 下一版本不是更高的版本
        if (null == higherCompatibleVersion ||
                !CameraUtils.isVersionNewerThan(higherCompatibleVersion.mVersion,
                currentFirmwareVersion)) {
            return null;
        }

        /// 存在比当前版本更高的强制升级版本时，标记为强制升级
        HZFirmwareVersionProfile mandatoryUpgradeVersion = null;
        // Entries are compared only against a held force-upgrade entry, so this finds the highest
        // force-upgrade version for the model, whichever profile was chosen above.
        if (profiles != null && profiles.size() > 0 &&
                !TextUtils.isEmpty(currentDeviceModel)) {
            for (HZFirmwareVersionProfile profile : profiles) {
                String firmwareVersion = profile.mVersion;
                String standardModel = profile.mStandardModel;
                if (!TextUtils.isEmpty(firmwareVersion) &&
                        !TextUtils.isEmpty(standardModel)) {
                    firmwareVersion = firmwareVersion.trim();
                    if (standardModel.equals(currentDeviceModel)
                            && (null == mandatoryUpgradeVersion
                            ||
                            CameraUtils.isVersionNewerThan(firmwareVersion,
                                    mandatoryUpgradeVersion.mVersion))) {
                        if (profile.mIsForceUpgrade) {
                            mandatoryUpgradeVersion = profile;
                        }
                    }
                }
            }
        }
        if ((null != mandatoryUpgradeVersion)
                && CameraUtils.isVersionNewerThan(mandatoryUpgradeVersion.mVersion,
                currentFirmwareVersion)) {
            // This mutates the returned profile. For example, with current 1.0, a chosen
            // compatible 1.2 and a forced 1.5, version 1.2 is returned flagged as a forced
            // upgrade.
            higherCompatibleVersion.mIsForceUpgrade = mandatoryUpgradeVersion.mIsForceUpgrade;
        }

        return higherCompatibleVersion;
    }
}
