/*
 * Frames a control command body for sending by joining the start marker, type byte 5, the given
 * bytes and the end marker, then storing the result as the request data.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;

import java.util.ArrayList;

public abstract class ControlCommand extends Request2 {

    @Override
    protected void setData(byte[] data) {
        ArrayList<byte[]> byteList = new ArrayList<>();
        byte[] typeByte = new byte[]{5};
        byteList.add(Protocol.startMarker);
        byteList.add(typeByte);
        byteList.add(data);
        byteList.add(Protocol.endMarker);
        super.setData(CameraUtils.joinByteArrays(byteList));
    }
}
