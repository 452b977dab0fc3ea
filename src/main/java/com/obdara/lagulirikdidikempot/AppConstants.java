package com.obdara.lagulirikdidikempot;

/**
 * Names shared by the download service and its callers.
 */
public class AppConstants {
    /** The extra that carries the song to download. */
    public static final String A_DATA_MP3 = "A_DATA_MP3";
}
