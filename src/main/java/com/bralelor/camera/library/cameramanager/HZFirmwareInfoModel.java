/*
 * Parses the camera's firmware-info JSON reply into identity strings, a photo-loading mode, a list
 * of supported snap types and a calibration-table version. fromResponse fills every field from
 * optional keys, so missing data turns into defaults instead of errors. The nested
 * HZNativeTakingPhotoMode values are read elsewhere as the native photo-mode set that camera modes
 * are filtered against.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.connection.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HZFirmwareInfoModel {

    interface HZNativeTakingPhotoMode {
        /**
         * HZCameraTakingPhotoModeManager copies these values into its sorted native list when it
         * is first created.
         */
        int[] modeValues = new int[] {1, 2, 3, 4};
    }

    /**
     * 照片资源加载模式
     */
    public enum HZPhotoLoadingMode {
        kMultiple(1),
        kSingle(2);

        private final int mValue;

        private HZPhotoLoadingMode(int value) {
            this.mValue = value;
        }

        /**
         * Only 1 maps to kMultiple; any other value maps to kSingle.
         */
        public static HZPhotoLoadingMode loadingModeByValue(int value) {
            if (value == HZPhotoLoadingMode.kMultiple.getValue()) {
                return HZPhotoLoadingMode.kMultiple;
            } else {
                return HZPhotoLoadingMode.kSingle;
            }
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Stays null unless the reply contains a supportSnapType array.
     */
    ArrayList<Integer> supportedSnapTypes;
    public String mFirmwareVersion;
    public String mHardWareVersion;
    public String mSNNumber;
    public String mManufacturer;
    public String mDeviceModel;

    /**
     * 照片资源加载方式
     */
    public HZPhotoLoadingMode mPhotoLoadingMode = HZPhotoLoadingMode.kMultiple;

    /**
     * The default is kept when the calibration array is missing or empty, or when its first entry
     * has neither a House nor an old value.
     */
    String caliTableVersion = "littleChart.hz"; // 标定表版本号

    public static HZFirmwareInfoModel fromResponse(JsonResponse resp) {
        if (resp == null || resp.json == null)
            return null;
        HZFirmwareInfoModel infoModel = new HZFirmwareInfoModel();
        // Missing identity keys become empty strings rather than null.
        infoModel.mFirmwareVersion = resp.json.optString("FirmwareVersion", "");
        infoModel.mHardWareVersion = resp.json.optString("hardwareVersion", "");
        infoModel.mSNNumber = resp.json.optString("SNnum", "");
        infoModel.mManufacturer = resp.json.optString("manufacturer", "");
        infoModel.mDeviceModel = resp.json.optString("deviceModel", "");

        // kSingle wins whenever any entry maps to it: [1, 2] gives kSingle, while [1] or an empty
        // array keeps kMultiple. An entry that is not a number reads as 2 and so counts as
        // kSingle.
        JSONArray picTypeArray = resp.json.optJSONArray("supportGetPicType");
        if (picTypeArray != null) {
            ArrayList<HZPhotoLoadingMode> loadingModes = new ArrayList<>();
            for (int i = 0; i < picTypeArray.length(); ++i) {
                int value = picTypeArray.optInt(i, 2);
                HZPhotoLoadingMode loadingMode = HZPhotoLoadingMode.loadingModeByValue(value);
                // Removing duplicates does not change the result, since the list is only tested
                // with contains.
                if (!loadingModes.contains(loadingMode))
                    loadingModes.add(loadingMode);
            }
            if (loadingModes.contains(HZPhotoLoadingMode.kSingle)) {
                infoModel.mPhotoLoadingMode = HZPhotoLoadingMode.kSingle;
            }
        }

        JSONArray snapTypeArray = resp.json.optJSONArray("supportSnapType");
        if (snapTypeArray != null) {
            ArrayList<Integer> snapTypes = new ArrayList<>();
            for (int i = 0; i < snapTypeArray.length(); ++i) {
                // Non-numeric entries read as 0, and repeats are dropped while first-seen order is
                // kept, so [3, 1, 3] becomes [3, 1].
                int value = snapTypeArray.optInt(i, 0);
                if (!snapTypes.contains(value))
                    snapTypes.add(value);
            }
            infoModel.supportedSnapTypes = snapTypes;
        }

        JSONArray calibrationArray = resp.json.optJSONArray("calibration");
        if (calibrationArray != null) {
            if (calibrationArray.length() > 0) {
                // Only the first calibration entry is read; its House value is preferred, and old
                // is used only when House is empty.
                JSONObject caliTable = calibrationArray.optJSONObject(0);
                String version = caliTable.optString("House");
                if (!TextUtils.isEmpty(version)) {
                    infoModel.caliTableVersion = version;
                } else {
                    version = caliTable.optString("old");
                    if (!TextUtils.isEmpty(version))
                        infoModel.caliTableVersion = version;
                }
            }
        }

        return infoModel;
    }
}
