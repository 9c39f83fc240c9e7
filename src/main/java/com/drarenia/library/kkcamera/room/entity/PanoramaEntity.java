package com.drarenia.library.kkcamera.room.entity;

import android.text.TextUtils;

import androidx.room.Entity;

import com.drarenia.library.kkcamera.base.BaseEntity;

import java.util.Objects;

/**
 * A saved panorama. type is "theta" or "xhw"; name is the Theta file URL or the HZ photo group;
 * path stays null until an HZ stitch is done. Equal by type and name.
 */
@Entity(tableName = "panorama")
public class PanoramaEntity extends BaseEntity {

    public String type;

    public String name;

    public String path;

    public String scene;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PanoramaEntity that = (PanoramaEntity) o;
        return TextUtils.equals(type, that.type) && TextUtils.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
