/*
 * Holds the camera's current exposure settings, each paired with the array of values the camera
 * accepts for it, such as iso with isoSupport. The pairs match option names that
 * ThetaGetOptionsRequest asks for by default. All fields are primitives or arrays, so a value
 * never set reads as 0, 0f or null and cannot be told apart from a real zero.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

public class OptionInfo extends BaseBean {

    /**
     * A whole-number ISO; CameraDeviceInfo prints an ISO of 0 as "auto".
     */
    private long iso;
    private long[] isoSupport;
    private String whiteBalance;
    private String[] whiteBalanceSupport;
    private float exposureCompensation;
    private float[] exposureCompensationSupport;
    /**
     * The same float form that CameraDeviceInfo formats, where values below 1 print as
     * reciprocals.
     */
    private float shutterSpeed;
    private float[] shutterSpeedSupport;
    private int exposureProgram;
    private int[] exposureProgramSupport;

    public long getIso() {
        return iso;
    }

    public void setIso(long iso) {
        this.iso = iso;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes it changes this
     * object; the same holds for every Support getter.
     */
    public long[] getIsoSupport() {
        return isoSupport;
    }

    public void setIsoSupport(long[] isoSupport) {
        this.isoSupport = isoSupport;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public String[] getWhiteBalanceSupport() {
        return whiteBalanceSupport;
    }

    public void setWhiteBalanceSupport(String[] whiteBalanceSupport) {
        this.whiteBalanceSupport = whiteBalanceSupport;
    }

    public float getExposureCompensation() {
        return exposureCompensation;
    }

    public void setExposureCompensation(float exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public float[] getExposureCompensationSupport() {
        return exposureCompensationSupport;
    }

    public void setExposureCompensationSupport(float[] exposureCompensationSupport) {
        this.exposureCompensationSupport = exposureCompensationSupport;
    }

    public float getShutterSpeed() {
        return shutterSpeed;
    }

    public void setShutterSpeed(float shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
    }

    public float[] getShutterSpeedSupport() {
        return shutterSpeedSupport;
    }

    public void setShutterSpeedSupport(float[] shutterSpeedSupport) {
        this.shutterSpeedSupport = shutterSpeedSupport;
    }

    public int getExposureProgram() {
        return exposureProgram;
    }

    public void setExposureProgram(int exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    public int[] getExposureProgramSupport() {
        return exposureProgramSupport;
    }

    public void setExposureProgramSupport(int[] exposureProgramSupport) {
        this.exposureProgramSupport = exposureProgramSupport;
    }
}
