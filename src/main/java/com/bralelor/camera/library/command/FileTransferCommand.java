package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.StreamCommand;

import java.io.InputStream;

/**
 * Streams a firmware package to the camera as one type-6 "recvUpgradePatch" packet.
 */
public class FileTransferCommand extends StreamCommand {
    public FileTransferCommand(InputStream stream, long length) {
        super("firmware.bin", length);
        setStream(stream);
    }

    @Override
    public String getKey() {
        return "recvUpgradePatch";
    }
}
