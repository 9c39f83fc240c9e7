/*
 * Holds one snapshot of camera option values, pairing most current values with an array or list of
 * the values that may be chosen for it. Every member is a plain field with a getter and setter and
 * no checks, so the object carries whatever a caller puts in. Primitive fields read 0 until set,
 * so a 0 cannot be told apart from a value never filled in.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.util.List;

public class ThetaOptions extends BaseBean {

    /**
     * Current file format; unlike the primitive fields below, it is null until set.
     */
    private ThetaFileFormat fileFormat;
    /**
     * The supported formats are a List, while the other support sets below are arrays. Setters
     * store the given reference, so later changes to the caller's collection show through here.
     */
    private List<ThetaFileFormat> fileFormatSupport;

    /**
     * ISO is a long, the same type as the elements of isoSupport, so a value can be compared
     * directly with its entries.
     */
    private long iso;
    private long[] isoSupport;

    /**
     * Storage figures start at 0, so a 0 may mean either no room left or never set.
     */
    private long remainingPictures;
    private long remainingSpace;
    private long totalSpace;

    /**
     * White balance is kept as text, and keeping it among the strings in whiteBalanceSupport is
     * left to callers.
     */
    private String whiteBalance;
    private String[] whiteBalanceSupport;

    /**
     * Exposure compensation and shutter speed are each held as a float, beside a float array of
     * allowed values.
     */
    private float exposureCompensation;
    private float[] exposureCompensationSupport;

    private float shutterSpeed;
    private float[] shutterSpeedSupport;

    /**
     * Exposure program is an int code with an int array of allowed codes; this class gives no
     * meaning to the codes.
     */
    private int exposureProgram;
    private int[] exposureProgramSupport;

    /**
     * GPS information is an object reference and stays null until set.
     */
    private GpsInfo gpsInfo;

    /**
     * Date, time and zone are held together in one string, stored unparsed.
     */
    private String dateTimeZone;

    public ThetaFileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(ThetaFileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public List<ThetaFileFormat> getFileFormatSupport() {
        return fileFormatSupport;
    }

    public void setFileFormatSupport(List<ThetaFileFormat> fileFormatSupport) {
        this.fileFormatSupport = fileFormatSupport;
    }

    public long getIso() {
        return iso;
    }

    public void setIso(long iso) {
        this.iso = iso;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object's supported
     * ISO values.
     */
    public long[] getIsoSupport() {
        return isoSupport;
    }

    public void setIsoSupport(long[] isoSupport) {
        this.isoSupport = isoSupport;
    }

    public long getRemainingPictures() {
        return remainingPictures;
    }

    public void setRemainingPictures(long remainingPictures) {
        this.remainingPictures = remainingPictures;
    }

    public long getRemainingSpace() {
        return remainingSpace;
    }

    public void setRemainingSpace(long remainingSpace) {
        this.remainingSpace = remainingSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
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

    public GpsInfo getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(GpsInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getDateTimeZone() {
        return dateTimeZone;
    }

    public void setDateTimeZone(String dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
    }
}
