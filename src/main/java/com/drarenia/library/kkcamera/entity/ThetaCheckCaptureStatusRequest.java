/*
 * Request holding one capture id, set in the constructor and exposed by no accessor.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

public class ThetaCheckCaptureStatusRequest extends BaseBean {

    public ThetaCheckCaptureStatusRequest(String id) {
        this.id = id;
    }

    private String id;
}
