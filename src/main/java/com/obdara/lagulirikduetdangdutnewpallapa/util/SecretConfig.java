/*
 * Holds an AES ciphertext and the expected string that PackageVerifier compares against.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.util;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class SecretConfig {

    public static String cipherText = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";
    public static String packageSeed = "com.muzBa4PuJlgU3LlL55OgGhzw===llapaExt==";

    /**
     * Decrypts cipherText with PackageVerifier.middle as the password. If decryption fails, it
     * prints the stack trace and returns null.
     */
    public static String decryptKey(){
        String decrypted = null;
        try {
            decrypted = AESCrypt.decrypt(PackageVerifier.middle, cipherText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

}
