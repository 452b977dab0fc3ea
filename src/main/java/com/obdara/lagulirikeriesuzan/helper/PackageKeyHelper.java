package com.obdara.lagulirikeriesuzan.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key that the song requests send as "cat_ext": a digest of the package name, in hex.
 */
public class PackageKeyHelper
{
    /**
     * SHA-256 gives 32 bytes, so encode turns the key into 64 hex characters.
     */
    public byte[] buildKey(String packageName) throws NoSuchAlgorithmException
    { return MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8)); }

    public static String encode(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        // "%02x" keeps leading zeros and prints negative bytes unsigned: 10 is "0a", -1 is "ff".
        for (byte b : bytes) { hex.append(String.format("%02x", b)); }
        return hex.toString();
    }
}
