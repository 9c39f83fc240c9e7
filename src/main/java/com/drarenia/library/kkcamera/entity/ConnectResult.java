/*
 * Connection outcome as a code and message, adding CONNECTING, which equals 2 (1 << 1).
 */
package com.drarenia.library.kkcamera.entity;

public class ConnectResult extends Result {

    public ConnectResult(int code, String msg) {
        super(code, msg);
    }

    public static final int CONNECTING = 1 << 1;
}
