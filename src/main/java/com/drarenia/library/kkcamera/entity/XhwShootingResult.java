/*
 * Result carrying either a PanoramaEntity or, in its own field, an XhwShooting step, with status
 * code 2 named SHOOTING.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

public class XhwShootingResult extends Result<PanoramaEntity> {

    public static final int SHOOTING = 2;

    private XhwShooting xhwShooting;

    public XhwShootingResult(int status, String message, PanoramaEntity panoramaEntity) {
        super(status, message, panoramaEntity);
    }

    public XhwShootingResult(int status, String message) {
        super(status, message);
    }

    /**
     * A bare null third argument matches both this constructor and the PanoramaEntity one, so the
     * call does not compile without a cast.
     */
    public XhwShootingResult(int status, String message, XhwShooting xhwShooting) {
        super(status, message);
        this.xhwShooting = xhwShooting;
    }

    public XhwShooting getXhwShooting() {
        return xhwShooting;
    }

    public void setXhwShooting(XhwShooting xhwShooting) {
        this.xhwShooting = xhwShooting;
    }
}
