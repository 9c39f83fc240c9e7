/*
 * Result subclass adding status code 2, named UPLOADING.
 */
package com.drarenia.library.kkcamera.entity;

public class UploadResult extends Result {

    public static final int UPLOADING = 2;

    public UploadResult(int status, String message) {
        super(status, message);
    }
}
