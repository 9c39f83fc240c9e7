/*
 * Supplies the cipher settings that EncryptTool reads: a lazily created single instance hands out
 * the algorithm name, the key salt and IV seed strings, and Cipher objects for AES in CBC mode
 * with PKCS7 padding.
 */
package com.velvilix.camera.basic.helper.tools;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * A wrapper of Cipher.
 */
class CipherConfig {

    private static CipherConfig instance = null;

    private CipherConfig() {
    }

    static CipherConfig getInstance() {
        synchronized (CipherConfig.class) {
            if (instance == null) {
                instance = new CipherConfig();
            }
        }
        return instance;
    }

    String getIvSeed() {
        return "IV_SEED_PLACEHOLDER";
    }

    String getAlgorithm() {
        return "AES";
    }

    String getKeySalt() {
        return "KEY_SALT_PLACEHOLDER";
    }

    /**
     * Each call asks the provider for a new Cipher, so no Cipher is shared through this method.
     */
    Cipher createCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        return cipher;
    }
}
