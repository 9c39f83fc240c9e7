/*
 * Request for the camera.takePicture command, adding nothing beyond that name to its base request.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaTakePictureRequest extends ThetaComandRequest {

    public ThetaTakePictureRequest() {
        super();
    }

    @Override
    protected String getName() {
        return "camera.takePicture";
    }
}
