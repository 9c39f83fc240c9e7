package com.drarenia.library.kkcamera.view.theta;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads the JPEG frames of a multipart MJPEG stream. A frame starts at the JPEG start marker; its
 * size comes from the part's Content-Length header, or without one the frame ends at the JPEG end
 * marker.
 */
public class MJpegInputStream extends DataInputStream {

    private static final byte[] SOI = {(byte) 0xFF, (byte) 0xD8};
    private static final byte[] EOI = {(byte) 0xFF, (byte) 0xD9};

    public MJpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * Blocks for the next frame. Returns null for a frame that does not decode; throws
     * EOFException at the end of the stream.
     */
    public Bitmap readFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        readUntil(SOI, header);
        int length = contentLength(header.toString("ISO-8859-1"));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(SOI);
        if (length > SOI.length) {
            byte[] rest = new byte[length - SOI.length];
            readFully(rest);
            frame.write(rest);
        } else {
            readUntil(EOI, frame);
        }
        return BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
    }

    /**
     * Copies bytes to out up to and including the marker.
     */
    private void readUntil(byte[] marker, ByteArrayOutputStream out) throws IOException {
        int matched = 0;
        while (matched < marker.length) {
            int b = read();
            if (b < 0) {
                throw new EOFException();
            }
            out.write(b);
            if (b == (marker[matched] & 0xFF)) {
                matched++;
            } else {
                matched = b == (marker[0] & 0xFF) ? 1 : 0;
            }
        }
    }

    /**
     * The last Content-Length in the part headers, or -1.
     */
    private static int contentLength(String header) {
        String lower = header.toLowerCase(Locale.ROOT);
        int start = lower.lastIndexOf("content-length:");
        if (start < 0) {
            return -1;
        }
        int end = lower.indexOf('\n', start);
        try {
            return Integer.parseInt(lower.substring(start + "content-length:".length(), end < 0 ? lower.length() : end).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
