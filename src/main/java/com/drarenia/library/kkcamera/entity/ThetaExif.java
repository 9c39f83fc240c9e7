/*
 * Holds the EXIF tags of one camera image, filled from JSON by Gson: each @SerializedName maps a
 * capitalised EXIF tag key onto a lower-camel field. Fields are primitives or strings, so a tag
 * missing from the JSON leaves 0, 0.0 or null. The getters and setters only read and write the
 * stored values.
 */
package com.drarenia.library.kkcamera.entity;

import com.google.gson.annotations.SerializedName;
import com.drarenia.library.kkcamera.base.BaseBean;

public class ThetaExif extends BaseBean {

    /**
     * The key must match the JSON exactly, including case; renaming the Java field keeps working
     * because Gson uses this name instead.
     */
    @SerializedName("ExifVersion")
    private String exifVersion;
    @SerializedName("ImageDescription")
    private String imageDescription;
    /**
     * Kept as the raw string from the JSON and never parsed here.
     */
    @SerializedName("DateTime")
    private String dateTime;
    @SerializedName("ImageWidth")
    private long imageWidth;
    /**
     * ImageLength is the EXIF term for the height in pixels, paired with ImageWidth.
     */
    @SerializedName("ImageLength")
    private long imageLength;
    /**
     * ColorSpace, Compression, Orientation and Flash are EXIF code numbers kept undecoded; an
     * Orientation of 1 means no rotation.
     */
    @SerializedName("ColorSpace")
    private int colorSpace;
    @SerializedName("Compression")
    private int compression;
    @SerializedName("Orientation")
    private int orientation;
    @SerializedName("Flash")
    private int flash;
    /**
     * Focal length in millimetres as a plain double, not as an EXIF rational.
     */
    @SerializedName("FocalLength")
    private double focalLength;
    /**
     * EXIF WhiteBalance code (0 auto, 1 manual), an int, unlike the string whiteBalance in
     * OptionInfo.
     */
    @SerializedName("WhiteBalance")
    private int whiteBalance;
    /**
     * Exposure time in seconds, so 0.004 stands for 1/250 s.
     */
    @SerializedName("ExposureTime")
    private double exposureTime;
    /**
     * The field starts with a lowercase f, so its accessors are getfNumber and setfNumber.
     */
    @SerializedName("FNumber")
    private double fNumber;
    /**
     * EXIF exposure program code, the same int type as OptionInfo's exposureProgram.
     */
    @SerializedName("ExposureProgram")
    private int exposureProgram;
    /**
     * Held as one long, so the JSON must give a single number for this tag.
     */
    @SerializedName("ISOSpeedRatings")
    private long iSOSpeedRatings;
    /**
     * ApertureValue and BrightnessValue are APEX values as EXIF defines them, separate from
     * fNumber and exposureTime.
     */
    @SerializedName("ApertureValue")
    private double apertureValue;
    @SerializedName("BrightnessValue")
    private double brightnessValue;
    /**
     * Exposure bias in EV steps, negative for darker.
     */
    @SerializedName("ExposureBiasValue")
    private double exposureBiasValue;
    @SerializedName("Make")
    private String make;
    @SerializedName("Model")
    private String model;
    @SerializedName("Software")
    private String software;
    @SerializedName("Copyright")
    private String copyright;
    /**
     * MakerNote is kept as an opaque string and never interpreted here.
     */
    @SerializedName("MakerNote")
    private String makerNote;
    /**
     * The Ref string names the hemisphere, N or S here and E or W for longitude, alongside the
     * numeric coordinate.
     */
    @SerializedName("GPSLatitudeRef")
    private String gPSLatitudeRef;
    /**
     * A single double, so the JSON must supply one number rather than a degrees-minutes-seconds
     * triple.
     */
    @SerializedName("GPSLatitude")
    private double gPSLatitude;
    @SerializedName("GPSLongitudeRef")
    private String gPSLongitudeRef;
    @SerializedName("GPSLongitude")
    private double gPSLongitude;

    public String getExifVersion() {
        return exifVersion;
    }

    public void setExifVersion(String exifVersion) {
        this.exifVersion = exifVersion;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(long imageWidth) {
        this.imageWidth = imageWidth;
    }

    public long getImageLength() {
        return imageLength;
    }

    public void setImageLength(long imageLength) {
        this.imageLength = imageLength;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public int getCompression() {
        return compression;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        this.focalLength = focalLength;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public double getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(double exposureTime) {
        this.exposureTime = exposureTime;
    }

    public double getfNumber() {
        return fNumber;
    }

    public void setfNumber(double fNumber) {
        this.fNumber = fNumber;
    }

    public int getExposureProgram() {
        return exposureProgram;
    }

    public void setExposureProgram(int exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    /**
     * Named after the field iSOSpeedRatings, hence the lowercase i after "get".
     */
    public long getiSOSpeedRatings() {
        return iSOSpeedRatings;
    }

    public void setiSOSpeedRatings(long iSOSpeedRatings) {
        this.iSOSpeedRatings = iSOSpeedRatings;
    }

    public double getApertureValue() {
        return apertureValue;
    }

    public void setApertureValue(double apertureValue) {
        this.apertureValue = apertureValue;
    }

    public double getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(double brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public double getExposureBiasValue() {
        return exposureBiasValue;
    }

    public void setExposureBiasValue(double exposureBiasValue) {
        this.exposureBiasValue = exposureBiasValue;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getMakerNote() {
        return makerNote;
    }

    public void setMakerNote(String makerNote) {
        this.makerNote = makerNote;
    }

    /**
     * The accessor names keep the field's lowercase g, as the other GPS accessors do.
     */
    public String getgPSLatitudeRef() {
        return gPSLatitudeRef;
    }

    public void setgPSLatitudeRef(String gPSLatitudeRef) {
        this.gPSLatitudeRef = gPSLatitudeRef;
    }

    public double getgPSLatitude() {
        return gPSLatitude;
    }

    public void setgPSLatitude(double gPSLatitude) {
        this.gPSLatitude = gPSLatitude;
    }

    public String getgPSLongitudeRef() {
        return gPSLongitudeRef;
    }

    public void setgPSLongitudeRef(String gPSLongitudeRef) {
        this.gPSLongitudeRef = gPSLongitudeRef;
    }

    /**
     * Returns the stored longitude as it is; its hemisphere comes from getgPSLongitudeRef.
     */
    public double getgPSLongitude() {
        return gPSLongitude;
    }

    public void setgPSLongitude(double gPSLongitude) {
        this.gPSLongitude = gPSLongitude;
    }
}
