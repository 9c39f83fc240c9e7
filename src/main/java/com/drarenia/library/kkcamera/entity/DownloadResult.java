/*
 * Download outcome with a code, a message and an optional payload T; DOWNLOADING equals 2, like
 * ConnectResult.CONNECTING.
 */
package com.drarenia.library.kkcamera.entity;

public class DownloadResult<T> extends Result<T> {

    public DownloadResult(int code, String msg, T t) {
        super(code, msg, t);
    }

    public DownloadResult(int code, String msg) {
        super(code, msg);
    }

    public static final int DOWNLOADING = 1 << 1;
}
