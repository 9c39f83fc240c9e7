/*
 * Wraps a file being sent to the device as one input stream. setStream puts the start marker, type
 * byte 6 and a 1024-byte header in front of the file and the end marker after it, so the whole
 * packet can be read in one pass. getTransferSize gives the total byte count of that stream.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.FileTransferCommand;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class StreamCommand extends Request2 {

    private String fileName;
    private long fileLength;

    public StreamCommand(String filename, long fileLength) {
        this.fileName = filename;
        this.fileLength = fileLength;
    }

    @Override
    protected void setStream(InputStream stream) {
        byte[] typeByte = new byte[]{6};
        byte[] headMarker = CameraUtils.concatBytes(Protocol.startMarker, typeByte);
        ByteArrayInputStream headStream = new ByteArrayInputStream(headMarker);

        // Only FileTransferCommand can reach this point; any other subclass fails this cast.
        FileTransferCommand upgradeCommand = (FileTransferCommand) this;
        // A zero-filled header with text fields at offsets 0, 128, 256 and 512. A field longer
        // than the gap to the next offset runs into the following field, and one that reaches past
        // 1024 bytes makes arraycopy throw.
        byte[] commandMeta = new byte[1024];
        byte[] commandCode = CameraUtils.toUtf8Bytes("recvUpgradePatch");
        byte[] requestId = CameraUtils.toUtf8Bytes(this.getRequestId());
        byte[] fileNameBytes = CameraUtils.toUtf8Bytes(this.fileName);
        byte[] fileLengthBytes = CameraUtils.toUtf8Bytes(String.valueOf(this.fileLength));

        System.arraycopy(commandCode, 0, commandMeta, 0, commandCode.length);
        System.arraycopy(
                requestId,
                0,
                commandMeta,
                128,
                requestId.length
        );
        System.arraycopy(
                fileNameBytes,
                0,
                commandMeta,
                256,
                fileNameBytes.length
        );
        System.arraycopy(
                fileLengthBytes,
                0,
                commandMeta,
                512,
                fileLengthBytes.length
        );

        ByteArrayInputStream metaStream = new ByteArrayInputStream(commandMeta);
        ByteArrayInputStream tailStream = new ByteArrayInputStream(Protocol.endMarker);

        // SequenceInputStream reads the parts in the order they are added: head, header, file,
        // then tail.
        Vector vector = new Vector();
        vector.add(headStream);
        vector.add(metaStream);
        vector.add(stream);
        vector.add(tailStream);
        Enumeration elements = vector.elements();

        super.setStream(new SequenceInputStream(elements));
    }

    /**
     * Example: a 1000-byte file gives 1000 + 5 + 6 + 1024 + 1 = 2036 bytes, where the extra 1 is
     * the type byte.
     */
    long getTransferSize() {
        return fileLength
                + Protocol.startMarker.length
                + Protocol.endMarker.length
                + 1024
                + 1;
    }

    long getFileLength() {
        return this.fileLength;
    }
}
