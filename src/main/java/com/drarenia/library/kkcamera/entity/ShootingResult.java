/*
 * Capture outcome whose payload is the PanoramaEntity produced; SHOOTING equals 2, the same value
 * as ConnectResult.CONNECTING.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

public class ShootingResult extends Result<PanoramaEntity> {

    public ShootingResult(int code, String msg, PanoramaEntity panoramaEntity) {
        super(code, msg, panoramaEntity);
    }

    public ShootingResult(int code, String msg) {
        super(code, msg);
    }

    public static final int SHOOTING = 1 << 1;
}
