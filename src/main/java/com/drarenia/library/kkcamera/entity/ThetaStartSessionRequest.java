/*
 * Request for the camera.startSession command, adding nothing beyond that name to its base
 * request.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaStartSessionRequest extends ThetaComandRequest {

    public ThetaStartSessionRequest() {
        super();
    }

    @Override
    protected String getName() {
        return "camera.startSession";
    }
}
