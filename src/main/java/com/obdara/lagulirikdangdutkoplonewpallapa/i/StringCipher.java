/*
 * Holds two fixed strings and decrypts one of them with AESCrypt. PackageVerifier.prefix serves as
 * the password and encryptedKey as the ciphertext. On a GeneralSecurityException, decryptValue
 * prints the stack trace and returns null.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.i;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class StringCipher {

    public static String encryptedValue = "com.muzBa4PuJlgU3LlL55OgGhzw===llapaExt==";

    public static String encryptedKey = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    public static String decryptValue() {
        String originalPassword = null;

        try {
            originalPassword = AESCrypt.decrypt(PackageVerifier.prefix, encryptedKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return originalPassword;
    }
}
