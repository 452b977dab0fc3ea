/*
 * Decrypts a fixed Base64 payload with the key held in LicenseChecker, using AESCrypt; the result
 * is the middle piece of the signature LicenseChecker rebuilds.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.i;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class AesHelper {

    public static String encryptedSignature = "com.muzBa4PuJlgU3LlL55OgGhzw===ngkapExt==";
    public static String encryptedPayload = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    public static String decryptValue() {
        // Stays null on GeneralSecurityException, so callers receive null after the stack trace is
        // printed.
        String decryptedValue = null;
        try {
            decryptedValue = AESCrypt.decrypt(LicenseChecker.decryptionKey, encryptedPayload);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return decryptedValue;
    }
}
