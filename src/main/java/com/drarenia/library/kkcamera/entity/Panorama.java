package com.drarenia.library.kkcamera.entity;

import android.text.TextUtils;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * A photo picked for upload. Two items are the same photo when their paths match, whatever their
 * scene or time.
 */
public class Panorama extends BaseBean {

    public String path;
    public String scene;
    public long time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(path, ((Panorama) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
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
