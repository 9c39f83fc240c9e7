/*
 * Holds panorama XMP values stored under GPano-style capitalized keys, namely ProjectionType,
 * UsePanoramaViewer and the cropped-area and full-panorama pixel sizes. Gson's SerializedName maps
 * these keys onto camel-case fields. All pixel values are longs that default to 0 and are stored
 * as given.
 */
package com.drarenia.library.kkcamera.entity;

import com.google.gson.annotations.SerializedName;
import com.drarenia.library.kkcamera.base.BaseBean;

public class ThetaXmp extends BaseBean {

    @SerializedName("ProjectionType")
    private String projectionType;

    @SerializedName("UsePanoramaViewer")
    private String usePanoramaViewer;

    /**
     * The cropped width and height give the size of the stored image, while the FullPano pair give
     * the size of the whole panorama it sits in. For an image that covers the whole panorama, the
     * two pairs are equal.
     */
    @SerializedName("CroppedAreaImageWidthPixels")
    private long croppedAreaImageWidthPixels;

    @SerializedName("CroppedAreaImageHeightPixels")
    private long croppedAreaImageHeightPixels;

    @SerializedName("FullPanoWidthPixels")
    private long fullPanoWidthPixels;

    @SerializedName("FullPanoHeightPixels")
    private long fullPanoHeightPixels;

    /**
     * Left and top offsets place the cropped area within the full panorama. For an uncropped image
     * both are 0, and the crop ends at left plus cropped width, for example 0 + 5376 = 5376 when
     * the full width is also 5376.
     */
    @SerializedName("CroppedAreaLeftPixels")
    private long croppedAreaLeftPixels;

    @SerializedName("CroppedAreaTopPixels")
    private long croppedAreaTopPixels;

    public String getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(String projectionType) {
        this.projectionType = projectionType;
    }

    public String getUsePanoramaViewer() {
        return usePanoramaViewer;
    }

    public void setUsePanoramaViewer(String usePanoramaViewer) {
        this.usePanoramaViewer = usePanoramaViewer;
    }

    public long getCroppedAreaImageWidthPixels() {
        return croppedAreaImageWidthPixels;
    }

    public void setCroppedAreaImageWidthPixels(long croppedAreaImageWidthPixels) {
        this.croppedAreaImageWidthPixels = croppedAreaImageWidthPixels;
    }

    public long getCroppedAreaImageHeightPixels() {
        return croppedAreaImageHeightPixels;
    }

    public void setCroppedAreaImageHeightPixels(long croppedAreaImageHeightPixels) {
        this.croppedAreaImageHeightPixels = croppedAreaImageHeightPixels;
    }

    public long getFullPanoWidthPixels() {
        return fullPanoWidthPixels;
    }

    public void setFullPanoWidthPixels(long fullPanoWidthPixels) {
        this.fullPanoWidthPixels = fullPanoWidthPixels;
    }

    public long getFullPanoHeightPixels() {
        return fullPanoHeightPixels;
    }

    public void setFullPanoHeightPixels(long fullPanoHeightPixels) {
        this.fullPanoHeightPixels = fullPanoHeightPixels;
    }

    public long getCroppedAreaLeftPixels() {
        return croppedAreaLeftPixels;
    }

    public void setCroppedAreaLeftPixels(long croppedAreaLeftPixels) {
        this.croppedAreaLeftPixels = croppedAreaLeftPixels;
    }

    public long getCroppedAreaTopPixels() {
        return croppedAreaTopPixels;
    }

    public void setCroppedAreaTopPixels(long croppedAreaTopPixels) {
        this.croppedAreaTopPixels = croppedAreaTopPixels;
    }
}
