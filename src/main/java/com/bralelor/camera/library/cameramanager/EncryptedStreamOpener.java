/*
 * Opens a decrypting stream over a file through EncryptTool, using a key built by passing a fixed
 * literal through swapBytePairs.
 */
package com.bralelor.camera.library.cameramanager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.CipherInputStream;

import com.velvilix.camera.basic.helper.tools.EncryptTool;

class EncryptedStreamOpener {
    private String toolName = "HZETool";

    /**
     * Swaps each adjacent byte pair of the UTF-8 encoding and leaves a trailing odd byte in place,
     * e.g. "abcde" becomes "badce"; empty input yields an empty string.
     */
    private static String swapBytePairs(String input) {
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        byte[] swappedBytes = new byte[bytes.length];
        int length = bytes.length;
        int lastIndex = length - 1;
        int pairedLength = (length / 2) * 2;

        // Swap pairs of bytes
        for (int i = 0; i < pairedLength - 1; i += 2) {
            swappedBytes[i] = bytes[i + 1];
            swappedBytes[i + 1] = bytes[i];
        }

        // Handle the last byte if the length is odd
        if (pairedLength - 1 != lastIndex) {
            swappedBytes[lastIndex] = bytes[lastIndex];
        }

        return new String(swappedBytes, StandardCharsets.UTF_8);
    }

    InputStream openEncryptedStream(String filePath) {
        CipherInputStream cis = null;

        try {
            EncryptTool encryptTool = new EncryptTool();
            String key = "ueaFPhLPy4jGNHFhfx88syEe3y0xeuag";
            String swappedKey = swapBytePairs(key);
            cis = encryptTool.decryptStream(filePath, swappedKey);
        } catch (NoSuchAlgorithmException e) {
        }

        // If the cipher algorithm is unavailable the exception is swallowed and null is returned,
        // so callers must check for null.
        return cis;
    }
}
