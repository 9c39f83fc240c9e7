/*
 * Base for outgoing requests. It holds either framed bytes or a stream, plus a request id that
 * later identifies the matching response.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;

import java.io.InputStream;

abstract class Request2 implements Protocol.Outgoing {

    private byte[] data;
    private String requestId;
    private InputStream stream;

    protected void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Generated on first use from the current milliseconds, an underscore and a random number from
     * 0 to 999, then kept. Two requests created in the same millisecond can still get the same id.
     */
    public String getRequestId() {
        if (TextUtils.isEmpty(requestId)) {
            requestId = String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf((int) (Math.random() * 1000.0f));
        }
        return requestId;
    }

    public InputStream getStream() {
        return stream;
    }

    /**
     * Two requests are equal when both their ids and their keys match; otherwise the check falls
     * back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Request2) {
            Request2 other = (Request2) obj;
            if (TextUtils.isEmpty(this.getRequestId()) || TextUtils.isEmpty(other.getRequestId())) {
                return false;
            }
            if (TextUtils.isEmpty(this.getKey()) || TextUtils.isEmpty(other.getKey())) {
                return false;
            }
            if (this.getRequestId().equals(other.getRequestId()) && this.getKey().equals(other.getKey())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    protected void setStream(InputStream stream) {
        this.stream = stream;
    }
}
