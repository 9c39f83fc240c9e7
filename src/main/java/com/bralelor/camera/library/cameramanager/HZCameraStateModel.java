/*
 * Holds a camera's settings (delayed-shot interval, prompt-tone volume and switch, Wi-Fi channel,
 * photo mode) and builds them from a JSON reply. fromResponse reads raw integers, maps them
 * through the two enums' lookup methods and derives the two boolean flags from the volume and the
 * channel instead of reading them.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

public class HZCameraStateModel {

    public enum HZTakePhotoDelayInterval {

        kDelaySec3(3),
        kDelaySec5(5),
        kDelaySec10(10);

        private final int mValue;

        private HZTakePhotoDelayInterval(int value) {
            this.mValue = value;
        }

        /**
         * Any value other than 3, 5 or 10 falls back to kDelaySec3, so a reply carrying 7 reads as
         * a 3-second delay.
         */
        public static HZTakePhotoDelayInterval intervalForValue(int value) {
            if (value == HZTakePhotoDelayInterval.kDelaySec3.getValue())
                return HZTakePhotoDelayInterval.kDelaySec3;
            else if (value == HZTakePhotoDelayInterval.kDelaySec5.getValue())
                return HZTakePhotoDelayInterval.kDelaySec5;
            else if (value == HZTakePhotoDelayInterval.kDelaySec10.getValue())
                return HZTakePhotoDelayInterval.kDelaySec10;
            else
                return HZTakePhotoDelayInterval.kDelaySec3;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum HZTakingPhotoMode {

        kNormal(1),
        kBLC(2);

        private final int mValue;

        private HZTakingPhotoMode(int value) {
            this.mValue = value;
        }

        /**
         * Only 1 maps to kNormal; every other value, including 0 or 5, maps to kBLC.
         */
        public static HZTakingPhotoMode modeForValue(int value) {
            if (value == HZTakingPhotoMode.kNormal.getValue())
                return HZTakingPhotoMode.kNormal;
            else
                return HZTakingPhotoMode.kBLC;
        }

        public int getValue() {
            return mValue;
        }
    }
    
    /**
     * 延时拍照间隔
     */
    public HZTakePhotoDelayInterval mTakePhotoDelayInterval = HZTakePhotoDelayInterval.kDelaySec3;

    /**
     * 相机提示音音量, 0 表示静音
     */
    public int mPromptToneVolume = 0;

    /**
     * 相机提示音控制开关
     * true为开;false为关闭
     */
    public boolean mPromptToneVolumeOn = true;

    /**
     * wifi信道
     */
    public int mSignalChannel = 6;

    /**
     * 是否自动选择信道
     * true为自动;false为固定
     */
    public boolean mAutoSwitchSignalChannel = false;

    /**
     * 相机拍照模式
     */
    public HZTakingPhotoMode mTakingPhotoMode = HZTakingPhotoMode.kNormal;

    /**
     * Returns null when the response or its JSON is missing; otherwise each absent key takes the
     * default given to optInt.
     */
    public static HZCameraStateModel fromResponse(JsonResponse resp) {
        if (resp == null || resp.json == null)
            return null;
        HZCameraStateModel stateModel = new HZCameraStateModel();
        stateModel.mTakePhotoDelayInterval = HZTakePhotoDelayInterval.intervalForValue(resp.json.optInt("keyTime", 3));
        stateModel.mPromptToneVolume = resp.json.optInt("audioVolume", 0);
        // The switch is derived from the volume: 0 means off and any positive volume means on.
        stateModel.mPromptToneVolumeOn = (stateModel.mPromptToneVolume > 0);
        // A missing wifiChannel reads as 0, not the field default 6, and 0 sets automatic channel
        // selection below; for example, 11 gives channel 11 with automatic selection off.
        stateModel.mSignalChannel = resp.json.optInt("wifiChannel", 0);
        stateModel.mAutoSwitchSignalChannel = (stateModel.mSignalChannel == 0);
        stateModel.mTakingPhotoMode = HZTakingPhotoMode.modeForValue(resp.json.optInt("takePhotoType", 1));

        return stateModel;
    }
}
