/*
 * Identifies a camera by its kind and the SSID it is reached through, both set only in the
 * constructor.
 */
package com.drarenia.library.kkcamera.entity;

import androidx.annotation.StringDef;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class CameraDevice extends BaseBean {
    public static final String THETA = "theta";
    public static final String XHW = "xhw";
    /**
     * Source-retained, so only lint sees it; the constructor parameter is not annotated and
     * accepts any string.
     */
    @StringDef({THETA, XHW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * {@link Type}
     */
    private String type;
    private String ssid;

    public CameraDevice(String type, String ssid) {
        this.type = type;
        this.ssid = ssid;
    }

    /**
     * Equal when type and ssid both match, with null matching null; hashCode uses the same two
     * fields, so equal devices hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CameraDevice that = (CameraDevice) o;
        return Objects.equals(type, that.type) && Objects.equals(ssid, that.ssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ssid);
    }

    public String getType() {
        return type;
    }

    public String getSsid() {
        return ssid;
    }
}
