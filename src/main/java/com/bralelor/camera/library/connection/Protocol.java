/*
 * Framing constants shared by requests and responses. Each packet begins with startMarker followed
 * by a type byte and ends with endMarker.
 */
package com.bralelor.camera.library.connection;

public interface Protocol {
    static byte[] startMarker = new byte[]{0x02, 0x02, 0x02, 0x02, 0x07};
    static byte[] endMarker = new byte[]{0x0F, 0x0F, 0x0F, 0x0F, 0x07, 0x07};

    public interface Incoming {}

    public interface Outgoing {
        String getKey();
    }
}
