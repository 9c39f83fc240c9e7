/*
 * Models the camera's system report: battery percentage, memory sizes in megabytes, free-space
 * percentage and charging state, filled by fromResponse from a JSON reply. The two memory getters
 * turn the megabyte counts into gigabyte values for display.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

public class HZSystemInfoModel {

    public enum ChargingState {

        kReady(1),

        kCharging(2),

        kChargingCompleted(3),

        kCalculating(4);

        private final int mValue;

        private ChargingState(int state) {
            this.mValue = state;
        }

        /**
         * Values 1 to 3 map to their own states; anything else, including a missing key read as 4,
         * becomes kCalculating.
         */
        public static ChargingState fromValue(int value) {
            if (value == ChargingState.kReady.getValue())
                return ChargingState.kReady;
            
            else if (value == ChargingState.kCharging.getValue())
                return ChargingState.kCharging;

            else if (value == ChargingState.kChargingCompleted.getValue())
                return ChargingState.kChargingCompleted;

            return ChargingState.kCalculating;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * The default of 1 applies only to objects built directly; fromResponse sets 0 when
     * StateOfCharge is missing.
     */
    public int mBatteryPercent = 1;

    /**
     * 单位M
     */
    private int freeMemorySpace = 0;

    /**
     * 单位M
     */
    private int totalMemorySpace = 0;

    /**
     * 剩余空间百分比
     */
    public int mMemoryFreeSpacePercent;

    public ChargingState mChargingState;

    public static HZSystemInfoModel fromResponse(JsonResponse resp) {
        if (resp == null || resp.json == null)
            return null;
        
        HZSystemInfoModel infoModel = new HZSystemInfoModel();
        infoModel.mBatteryPercent = resp.json.optInt("StateOfCharge", 0);
        infoModel.totalMemorySpace = resp.json.optInt("memoryfullspace", 0);
        infoModel.freeMemorySpace = resp.json.optInt("memoryfreespace", 0);
        infoModel.mMemoryFreeSpacePercent = resp.json.optInt("StateOfmemory", 0);
        infoModel.mChargingState = ChargingState.fromValue(resp.json.optInt("ChargingStatus", 4));
        return infoModel;
    }

    /**
     * 格式为8,16,32,64...
     */
    public int getTotalMemorySpaceWithUnitG() {
        // Rounds up to the next power of two from 8 upward, with truncating division first: 30000
        // MB gives 29, so 8, 16, 32 and then 32 is returned; 16384 gives exactly 16 and stays 16,
        // and anything under 9 GB returns 8.
        int tmpValue = totalMemorySpace / 1024;
        int unitSize = 8;
        while (tmpValue > unitSize) {
            unitSize *= 2;
        }
        return unitSize;
    }

    public float getFreeMemorySpaceWithUnitG() {
        // Float division keeps the fraction, so 1536 MB gives 1.5.
        return freeMemorySpace / 1024.0f;
    }
}
