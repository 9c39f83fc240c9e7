/*
 * Opens a file as a decrypting stream. decryptStream opens the file through openCipherStream,
 * which hashes the caller's key together with CipherConfig's salt into a 16-byte AES key. It
 * hashes CipherConfig's IV seed into a 16-byte IV, initialises the tool's single Cipher with both,
 * and wraps the file stream with it. Because every call re-initialises that one Cipher, all
 * streams returned by the same EncryptTool share it.
 */
package com.velvilix.camera.basic.helper.tools;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptTool {

    private Cipher cipher;

    /**
     * A missing padding scheme is reported as NoSuchAlgorithmException, so callers handle one
     * checked exception type for an unusable cipher.
     */
    public EncryptTool() throws NoSuchAlgorithmException {
        try {
            cipher = CipherConfig.getInstance().createCipher();
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException();
        }
    }

    /**
     * Returns null when the file can't be opened or the key setup fails with one of the three
     * caught exceptions. A KeyLengthException from an empty or over-long key string is unchecked,
     * so it is not caught here and reaches the caller.
     */
    public CipherInputStream decryptStream(String file, String key) {
        CipherInputStream cipherStream = null;
        try {
            cipherStream = openCipherStream(Cipher.DECRYPT_MODE, file, key);
        } catch (InvalidAlgorithmParameterException e) {
            Log.w("HZETool", "Invalid algorithm parameter.");
        } catch (NoSuchAlgorithmException e) {
            Log.w("HZETool", "Algorithm not support.");
        } catch (InvalidKeyException e) {
            Log.w("HZETool", "Invalid decrypt key.");
        }

        return cipherStream;
    }

    private CipherInputStream openCipherStream(int mode, String file, String key) throws
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
        FileInputStream sourceStream = null;
        CipherInputStream cipherStream = null;
        // The path must be non-blank and is trimmed before use, so " /a/b.bin " opens /a/b.bin.
        if (file != null && !TextUtils.isEmpty(file) && !TextUtils.isEmpty(file.trim())) {
            file = file.trim();
            File sourceFile = new File(file);
            if (sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead()) {
                try {
                    sourceStream = new FileInputStream(sourceFile);
                } catch (FileNotFoundException e) {
                    Log.w("HZETool", "File not found.");
                }
            }
        } else {
            Log.w("HZETool", "Invalid file name.");
        }
        // This covers a blank path and also a file that is missing, is not a regular file, or
        // can't be read.
        if (sourceStream == null) {
            Log.w("HZETool", "Invalid source file");
            return null;
        }
        try {
            sourceStream.available();
        } catch (IOException e) {
        }

        try {
            // Key and IV are the MD5 digests of the salted key and of the IV seed.
            String keyString = Logger.newBuilder(key).append(CipherConfig.getInstance().getKeySalt()).toString();
            // MD5 yields 16 bytes, which makes this an AES-128 key and an IV of exactly one
            // 16-byte AES block, the size CBC mode needs.
            byte[] keyByte = md5Digest(keyString);
            byte[] ivSeedByte = md5Digest(CipherConfig.getInstance().getIvSeed());
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, CipherConfig.getInstance().getAlgorithm());
            IvParameterSpec ivSpec = new IvParameterSpec(ivSeedByte);
            cipher.init(mode, keySpec, ivSpec);
            cipherStream = new CipherInputStream(sourceStream, cipher);
        } catch (GeneralSecurityException | RuntimeException e) {
            // The opened file is closed before the failure goes on to the caller.
            try {
                sourceStream.close();
            } catch (IOException ignore) {
            }
            throw e;
        }

        return cipherStream;
    }

    /**
     * Rejects blank input and input longer than 1024 characters with KeyLengthException before
     * hashing the UTF-8 bytes. For example, a 1025-character string is refused while a
     * 1024-character one is hashed.
     */
    private byte[] md5Digest(String input) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
            throw new KeyLengthException();
        }
        if (input.length() > 1024) {
            throw new KeyLengthException();
        }
        byte[] retArray = null;
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        retArray = md5Digest.digest(input.getBytes(StandardCharsets.UTF_8));
        String digestHex = retArray != null && retArray.length > 0 ? byte2hexString(retArray) : "";
        Logger.newBuilder("md5: ").append(digestHex).toString();

        return retArray;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking after int promotion
     * keeps negative bytes in range, so (byte) 0xFF gives indexes 15 and 15, "FF", and 0x3C gives
     * "3C".
     */
    private String byte2hexString(byte[] bytes) {
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        int length = bytes.length;
        StringBuffer hexBuf = new StringBuffer();
        for (int index = 0; index < length; ++index) {
            byte c = bytes[index];
            hexBuf.append(hexDigits[(c & 0xf0) >> 4]);
            hexBuf.append(hexDigits[(c & 0xf)]);
        }

        return hexBuf.toString();
    }

    private class KeyLengthException extends RuntimeException {
        KeyLengthException() {
            super("Invalid key for e-tool. Need length 1 ~ 1024.");
        }
    }
}
