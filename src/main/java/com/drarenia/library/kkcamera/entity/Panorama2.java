/*
 * Album item bean, built empty or copied from a PanoramaEntity. Equality and hash both use only
 * type and name, so items that differ in path, scene or time still collapse to one in sets and
 * lookups.
 */
package com.drarenia.library.kkcamera.entity;

import android.text.TextUtils;

import com.drarenia.library.kkcamera.base.BaseBean;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import java.util.Objects;

/**
 * An album item. Equal by type and name, so a placeholder without a path matches its downloaded
 * copy.
 */
public class Panorama2 extends BaseBean {

    private String type;
    private String name;
    private String path;
    private String scene;
    private long time;

    /**
     * All fields stay null or 0 until set.
     */
    public Panorama2() {
    }

    /**
     * The time is the entity's modify date, or 0 without one.
     */
    public Panorama2(PanoramaEntity entity) {
        type = entity.type;
        name = entity.name;
        path = entity.path;
        scene = entity.scene;
        // Date.getTime gives epoch milliseconds, so a missing modifyDate sorts as the earliest
        // time.
        time = entity.modifyDate == null ? 0 : entity.modifyDate.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Panorama2 that = (Panorama2) o;
        // TextUtils.equals treats two nulls as equal, so two items with null type and null name
        // match each other.
        return TextUtils.equals(type, that.type) && TextUtils.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal items in one bucket;
        // Objects.hash accepts null fields.
        return Objects.hash(type, name);
    }

    public String getType() {
        return type;
    }

    /**
     * Changing type or name changes equality and hash, so do it before the item goes into a hashed
     * collection.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
