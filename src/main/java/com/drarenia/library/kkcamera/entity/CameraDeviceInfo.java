/*
 * Holds optional camera readings and renders them as one status line; boxed fields let null mean
 * "unknown", and toString skips each null reading.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.text.DecimalFormat;

public class CameraDeviceInfo extends BaseBean {

    /**
     * Nullable boxed values, unlike SystemInfo and OptionInfo, whose primitive fields default to
     * 0.
     */
    private Integer batteryPercent;
    private Float freeMemorySpaceWithUnitG;
    private Long iso;
    private Float shutterSpeed;

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (iso != null) {
            // An ISO of 0 prints as "auto"; any other value prints as its number, so 400 gives
            // "ISO 400 ".
            stringBuffer.append(String.format("ISO %s ", iso == 0 ? "auto" : "" + iso));
        }
        if (shutterSpeed != null) {
            String result = "" + shutterSpeed;
            if (shutterSpeed != 0) {
                // Fractions print as a reciprocal: 0.004 gives 1/0.004 = 250, formatted "250.0"
                // and trimmed below to "1/250", while 0.3 gives "1/3.3".
                if (shutterSpeed < 1) {
                    result = "1/" + new DecimalFormat("0.0").format(1F / shutterSpeed);
                }
                // Also trims whole speeds of one second or more, so 2.0 prints as "2" while 2.5
                // keeps its decimal.
                if (result.endsWith(".0")) {
                    result = result.substring(0, result.length() - ".0".length());
                }
            } else {
                result = "auto";
            }
            // 快门 means shutter; each section ends with a space so the sections join cleanly.
            stringBuffer.append(String.format("快门 %s ", result));
        }
        if (freeMemorySpaceWithUnitG != null) {
            // 内存 (memory) is shown to two decimals, so 3.456 gives "内存 3.46G ".
            stringBuffer.append(String.format("内存 %.2fG ", freeMemorySpaceWithUnitG));
        }
        if (batteryPercent != null) {
            // 电量 (battery) comes last with no trailing space; %% emits a literal percent sign.
            stringBuffer.append(String.format("电量 %d%%", batteryPercent));
        }
        return stringBuffer.toString();
    }

    public Integer getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(Integer batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public Float getFreeMemorySpaceWithUnitG() {
        return freeMemorySpaceWithUnitG;
    }

    public void setFreeMemorySpaceWithUnitG(Float freeMemorySpaceWithUnitG) {
        this.freeMemorySpaceWithUnitG = freeMemorySpaceWithUnitG;
    }

    public Long getIso() {
        return iso;
    }

    public void setIso(Long iso) {
        this.iso = iso;
    }

    public Float getShutterSpeed() {
        return shutterSpeed;
    }

    public void setShutterSpeed(Float shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
    }
}
