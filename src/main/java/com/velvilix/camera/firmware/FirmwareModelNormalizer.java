/*
 * Maps a raw camera model string, plus its firmware version, to the standard model key that
 * firmware entries are matched on. The input is trimmed, upper-cased and compared against fixed
 * upper-cased aliases, which group models into S8_1, S8_2, LINGLONG, LINGDONG or TRISIO. Any other
 * model comes back upper-cased as given, and null or blank input yields null.
 */
package com.velvilix.camera.firmware;

import android.text.TextUtils;

public class FirmwareModelNormalizer {
    /**
     * Each constant is upper-cased once at class load, so every comparison below is a plain equals
     * against the upper-cased input.
     */
    private static final String MODEL_S8 = "S8".toUpperCase();
    private static final String ALIAS_XIAOHONGWU_S8 = "xiaohongwu s8".toUpperCase();
    private static final String MODEL_S9 = "S9".toUpperCase();
    private static final String MODEL_S8II = "S8II".toUpperCase();
    private static final String MODEL_LINGLONG2 = "linglong2".toUpperCase();
    private static final String ALIAS_XIAOHONGWU_LINGLONG2 = "xiaohongwu linglong2".toUpperCase();
    private static final String ALIAS_XIAOHONGWU_LINGDONG = "xiaohongwu lingdong".toUpperCase();
    private static final String ALIAS_TRISIO_LITE2 = "trisio lite2".toUpperCase();
    private static final String ALIAS_LITE2 = "lite2".toUpperCase();

    public static String normalizeModel(String deviceModel, String firmwareVersion){
        if (TextUtils.isEmpty(deviceModel)){
            return null;
        }

        deviceModel = deviceModel.trim();
        // Trimming after the first emptiness check means a model made only of spaces also returns
        // null.
        if (TextUtils.isEmpty(deviceModel)) {
            return null;
        }

        String upperCaseModel = deviceModel.toUpperCase();
        String standardModel;
        if ((upperCaseModel.equals(MODEL_S8)) || (upperCaseModel.equals(ALIAS_XIAOHONGWU_S8))
                || (upperCaseModel.equals(MODEL_S9))) {
            // 按固件主版本号区分 S8_1 / S8_2
            String splits[] = null;
            // A null or blank firmware version leaves splits null, which falls through to S8_2
            // below.
            if (!TextUtils.isEmpty(firmwareVersion)) {
                firmwareVersion = firmwareVersion.trim();
                if (!TextUtils.isEmpty(firmwareVersion)) {
                    splits = firmwareVersion.split("\\.");
                }
            }
            String majorVersion = null;
            if (null != splits && splits.length >= 1) {
                majorVersion = splits[0];
            }
            // Only a first dot-separated segment exactly equal to "1" gives S8_1. For example,
            // "1.4.2" splits into 1, 4 and 2 and gives S8_1, while "10.1", ".5" (empty first
            // segment) or no version all give S8_2.
            if (!TextUtils.isEmpty(majorVersion) && (majorVersion.equals("1"))) {
                standardModel = "S8_1";
            } else {
                standardModel = "S8_2";
            }
        } else if ((upperCaseModel.equals(MODEL_S8II))
                || (upperCaseModel.equals(MODEL_LINGLONG2))
                || (upperCaseModel.equals(ALIAS_XIAOHONGWU_LINGLONG2))) {
            standardModel = "LINGLONG";
        } else if ((upperCaseModel.equals(ALIAS_XIAOHONGWU_LINGDONG))) {
            standardModel = "LINGDONG";
        } else if ((upperCaseModel.equals(ALIAS_TRISIO_LITE2))
                || (upperCaseModel.equals(ALIAS_LITE2))) {
            standardModel = "TRISIO";
        } else {
            // Unknown models pass through upper-cased, so a device and an entry naming the same
            // unknown model still match regardless of case.
            standardModel = upperCaseModel;
        }

        return standardModel;
    }
}
