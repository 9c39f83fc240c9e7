/*
 * Checked exception that carries only a message, with no cause.
 */
package com.bralelor.camera.library.connection;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
