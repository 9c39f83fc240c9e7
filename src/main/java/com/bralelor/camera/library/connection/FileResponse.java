/*
 * Reads a type-6 response whose payload starts with a 1024-byte header of 128-byte text fields for
 * the message name, request id, file name and checksum. The file content follows the header.
 */
package com.bralelor.camera.library.connection;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

public class FileResponse extends Response2 {

    public String fileName;
    public String checksum;
    public byte[] fileData;

    public FileResponse(byte[] raw) {
        super(raw);
    }

    @Override
    void onJsonPayload(byte[] data) {
        // never been called.
    }

    @Override
    void onFilePayload(byte[] data) {
        int dataLength = data.length;

        // A payload shorter than the header leaves every field null. Example: a 1500-byte payload
        // yields 476 bytes of file data.
        if (dataLength < 1024) {
            Log.e("HZFileResponse", "File payload invalid.");
            return;
        }

        this.setMessageName(CameraUtils.bytesToString(CameraUtils.subBytes(data, 0, 128)));
        this.setRequestId(CameraUtils.bytesToString(CameraUtils.subBytes(data, 128, 128)));
        this.fileName = CameraUtils.bytesToString(CameraUtils.subBytes(data, 256, 128));
        this.checksum = CameraUtils.bytesToString(CameraUtils.subBytes(data, 384, 128));
        this.fileData = CameraUtils.subBytes(data, 1024, dataLength - 1024);
    }
}
