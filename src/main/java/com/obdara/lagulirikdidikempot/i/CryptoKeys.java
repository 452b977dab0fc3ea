/*
 * Holds an encrypted key and an expected package key, and decrypts the first with AESCrypt, using
 * PackageVerifier.keyHead as the password.
 */
package com.obdara.lagulirikdidikempot.i;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class CryptoKeys {
    public static String expectedPackageKey = "com.muzBa4PuJlgU3LlL55OgGhzw===empotExt==";
    public static String encryptedKey = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    public static String decryptKey() {
        String decryptedKey;
        try {
            decryptedKey = AESCrypt.decrypt(PackageVerifier.keyHead, encryptedKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // If decryption fails, the stack trace is printed and the caller gets null, not an
            // exception.
            decryptedKey = null;
        }
        return decryptedKey;
    }
}
