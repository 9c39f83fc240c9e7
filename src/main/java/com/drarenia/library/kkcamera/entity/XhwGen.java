package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * A step of the HZ panorama generation: status "downloaded", "stitch" (with progress) or
 * "success" (with the stitched path).
 */
public class XhwGen extends BaseBean {

    private String status;
    private int progress;
    private String path;

    public XhwGen(String status, int progress, String path) {
        this.status = status;
        this.progress = progress;
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }
}
