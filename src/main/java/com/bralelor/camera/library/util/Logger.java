package com.bralelor.camera.library.util;

/**
 * Message builder for log lines; callers also use the result as a plain string (paths, keys).
 */
public class Logger {
    public static StringBuilder newBuilder(String message) {
        return new StringBuilder(message);
    }
}
