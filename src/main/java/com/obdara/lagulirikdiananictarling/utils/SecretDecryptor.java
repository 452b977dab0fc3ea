/*
 * Holds the name that PackageValidator compares against, and decrypts encryptedToken with AESCrypt
 * using PackageValidator.secretPrefix as the password.
 */
package com.obdara.lagulirikdiananictarling.utils;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

/**
 * Decrypts the stored token.
 */

public class SecretDecryptor {

    public static String expectedPackageName = "com.muzBs7YsClkT4KeA22KiWetu===rlingExt==";
    public static String encryptedToken = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    /**
     * Returns null after printing the stack trace when decryption throws GeneralSecurityException.
     */
    public static String decryptToken() {
        String decrypted = null;

        try {
            decrypted = AESCrypt.decrypt(PackageValidator.secretPrefix, encryptedToken);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

}
