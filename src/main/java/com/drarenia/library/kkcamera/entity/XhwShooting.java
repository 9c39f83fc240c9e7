/*
 * Describes one shooting step with a status string, a light position, a name and a capture
 * position, and defines the three status strings as constants. Status is free text, so any string,
 * including null, is accepted.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class XhwShooting extends BaseBean {

    public static final String PREPARE = "prepare";
    public static final String CAPTURED = "captured";
    public static final String VALIDATED = "validated";

    private String status;
    private int lightPosition;
    private String name;
    private int capturePosition;

    public XhwShooting(String status, int lightPosition, String name, int capturePosition) {
        this.status = status;
        this.lightPosition = lightPosition;
        this.name = name;
        this.capturePosition = capturePosition;
    }

    /**
     * Leaves status and name null and both positions 0.
     */
    public XhwShooting() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLightPosition() {
        return lightPosition;
    }

    public void setLightPosition(int lightPosition) {
        this.lightPosition = lightPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCapturePosition() {
        return capturePosition;
    }

    public void setCapturePosition(int capturePosition) {
        this.capturePosition = capturePosition;
    }

    /**
     * Source-only retention drops this annotation from class files, so it has no effect at run
     * time and does not itself restrict status values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status{}
}
