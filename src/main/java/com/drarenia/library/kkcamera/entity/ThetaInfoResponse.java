package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * Camera info reply; only the firmware version is read.
 */
public class ThetaInfoResponse extends BaseBean {

    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
