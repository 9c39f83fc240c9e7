/*
 * Base for a received packet. parseType finds the start marker and reads the type byte after it.
 * parse cuts out the payload between that byte and the end marker and passes it to onFilePayload
 * for type 6 or onJsonPayload for type 5. Subclasses use those hooks to set the request id and
 * message name.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;

public abstract class Response2 implements Protocol.Incoming {

    /**
     * The length of the start marker plus its type byte.
     */
    static public int minLength = Protocol.startMarker.length + 1;
    private byte[] raw;
    private byte[] payload;
    private int type;
    private String requestId;
    private String messageName;

    public Response2(byte[] raw) {
        this.raw = raw;
    }

    abstract void onJsonPayload(byte[] data);

    abstract void onFilePayload(byte[] data);

    protected void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    protected void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageName() {
        return this.messageName;
    }

    public void parse() throws InvalidResponseException {
        type = parseType(raw);

        int startIndex = CameraUtils.indexOfBytes(Protocol.startMarker, raw);
        // Example: with the start marker at 0, its 5 bytes and the type byte put the payload start
        // at 6, and an end marker at 20 gives 14 payload bytes.
        int payloadStart = startIndex + Protocol.startMarker.length + 1;
        int payloadLength;

        int endIndex = CameraUtils.indexOfBytes(Protocol.endMarker, raw);
        // Without an end marker, the payload runs to the end of the buffer.
        if (endIndex == -1) {
            payloadLength = raw.length - payloadStart;
        } else {
            payloadLength = endIndex - payloadStart;
        }
        // A negative length means the end marker was found before the payload start.
        if (payloadLength < 0 || payloadStart + payloadLength > raw.length) {
            throw new InvalidResponseException("Invalid response byte array.");
        }

        payload = CameraUtils.subBytes(raw, payloadStart, payloadLength);

        if (type == 6) {
            this.onFilePayload(payload);
        } else if (type == 5) {
            this.onJsonPayload(payload);
        }
    }

    static public int parseType(byte[] bytes) throws InvalidResponseException {
        if (bytes.length < minLength) {
            throw new InvalidResponseException("Invalid response byte array.");
        }
        int index = CameraUtils.indexOfBytes(Protocol.startMarker, bytes);
        // Also rejects a start marker at the very end of the buffer, where no type byte follows.
        if (index < 0 || index + Protocol.startMarker.length >= bytes.length) {
            throw new InvalidResponseException("Invalid response byte array.");
        }
        // byte is signed, so type values above 127 come back negative.
        byte typeCode = bytes[index + Protocol.startMarker.length];
        return typeCode;
    }

    public int getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }
}
