/*
 * Holds a fixed expected key and an AES-encrypted fragment. decryptKey decrypts the fragment with
 * PackageChecker.headFragment as the password and returns null when AESCrypt throws
 * GeneralSecurityException.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.utils;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class LicenseKeys {
    public static String expectedKey = "com.muzBa4PuJlgU3LlL55OgGhzw===rbaruExt==";
    public static String encryptedKey = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    public static String decryptKey (){
        try {
            return AESCrypt.decrypt(PackageChecker.headFragment, encryptedKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }

    }

}
