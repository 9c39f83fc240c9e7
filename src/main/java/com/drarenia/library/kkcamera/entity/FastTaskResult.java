/*
 * Reports a task's state for one panorama as a status string, a stitching progress number and the
 * PanoramaEntity it concerns. Equality depends only on that entity's type and name, so instances
 * for the same panorama match whatever their status or progress.
 */
package com.drarenia.library.kkcamera.entity;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.drarenia.library.kkcamera.base.BaseBean;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class FastTaskResult extends BaseBean {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String STITCH = "STITCH";

    @StringDef({SUCCESS, FAILURE, STITCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * {@link Status}
     */
    private String status;

    /**
     * Stored as given, with no range check.
     */
    private int stitchProgress;

    private PanoramaEntity panoramaEntity;

    public FastTaskResult(String status, int stitchProgress, PanoramaEntity panoramaEntity) {
        this.status = status;
        this.stitchProgress = stitchProgress;
        this.panoramaEntity = panoramaEntity;
    }

    /**
     * Leaves status null, stitchProgress 0 and panoramaEntity null until the setters run.
     */
    public FastTaskResult() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FastTaskResult that = (FastTaskResult) o;
        // An instance whose panoramaEntity is null equals only itself, through the identity check
        // above.
        return panoramaEntity != null && that.panoramaEntity != null && TextUtils.equals(panoramaEntity.type, that.panoramaEntity.type) && TextUtils.equals(panoramaEntity.name, that.panoramaEntity.name);
    }

    /**
     * Hashes only panoramaEntity, through that object's own hashCode; status and progress play no
     * part.
     */
    @Override
    public int hashCode() {
        return Objects.hash(panoramaEntity);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStitchProgress() {
        return stitchProgress;
    }

    public void setStitchProgress(int stitchProgress) {
        this.stitchProgress = stitchProgress;
    }

    public PanoramaEntity getPanoramaEntity() {
        return panoramaEntity;
    }

    public void setPanoramaEntity(PanoramaEntity panoramaEntity) {
        this.panoramaEntity = panoramaEntity;
    }
}
