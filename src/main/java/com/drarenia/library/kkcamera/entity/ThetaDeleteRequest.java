/*
 * Command named "camera.delete" carrying the given file URLs; the array reference is stored
 * without copying or checking.
 */
package com.drarenia.library.kkcamera.entity;

public class ThetaDeleteRequest extends ThetaComandRequest {


    public ThetaDeleteRequest(String[] fileUrls) {
        this.parameters.setFileUrls(fileUrls);
    }

    @Override
    protected String getName() {
        return "camera.delete";
    }
}
