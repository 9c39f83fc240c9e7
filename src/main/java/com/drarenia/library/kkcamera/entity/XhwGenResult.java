/*
 * Result carrying a PanoramaEntity, plus an int progress and status code 2 named STITCH. Progress
 * is set only by the third constructor or setProgress and is 0 otherwise.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

public class XhwGenResult extends Result<PanoramaEntity> {

    private int progress;

    public static final int STITCH = 2;

    public XhwGenResult(int status, String message, PanoramaEntity panoramaEntity) {
        super(status, message, panoramaEntity);
    }

    public XhwGenResult(int status, String message) {
        super(status, message);
    }

    /**
     * A bare null third argument selects the PanoramaEntity constructor, because an int cannot be
     * null.
     */
    public XhwGenResult(int status, String message, int progress) {
        super(status, message);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
