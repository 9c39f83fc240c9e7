/*
 * Battery percentage and free storage in gigabytes, held as primitives, so unset values read as 0;
 * CameraDeviceInfo carries the same two readings as nullable fields.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

public class SystemInfo extends BaseBean {

    private int batteryPercent;

    private float freeMemorySpaceWithUnitG;

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public float getFreeMemorySpaceWithUnitG() {
        return freeMemorySpaceWithUnitG;
    }

    public void setFreeMemorySpaceWithUnitG(float freeMemorySpaceWithUnitG) {
        this.freeMemorySpaceWithUnitG = freeMemorySpaceWithUnitG;
    }
}
