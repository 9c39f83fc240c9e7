/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.velvilix.camera.photoprocessor;

public class HZPhotoProcessorException extends Exception {
    public HZPhotoProcessorException(String msg) {
        super(msg);
    }
}
