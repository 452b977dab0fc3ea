/*
 * Reads and writes single values in one private SharedPreferences file named after the package,
 * with one static setter or getter per key. Every setter writes through commit(), so it blocks
 * until the value is written and returns whether the write succeeded. Every getter supplies its
 * own default for a key that was never written. A setter and its getter must use the identical key
 * string, because a mismatch silently yields the default.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for storing app preferences
 */
public class AppPreferences {

    /**
     * Returns false if the write fails, and the old value then stays in place.
     */
    public static boolean setShufflePlay(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_shuffle_play", value);
        return editor.commit();
    }

    /**
     * Returns false until setShufflePlay has stored a value.
     */
    public static boolean isShufflePlay(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getBoolean("is_shuffle_play", false);
    }

    /**
     * The key is named like a flag but holds an int, and getReplayingPlay reads it back as an int.
     */
    public static boolean setReplayingPlay(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("is_replaying_play", value);
        return editor.commit();
    }

    /**
     * Returns 1 when nothing has been stored.
     */
    public static int getReplayingPlay(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getInt("is_replaying_play", 1);
    }

    /**
     * Stores the value as a plain int, so the caller chooses how it is encoded.
     */
    public static boolean setLastPlayedDate(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_played_date", value);
        return editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public static int getLastPlayedDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getInt("last_played_date", 0);
    }
    /**
     * Stores an int under the tag_fragment key.
     */
    public static boolean setTagFragment(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("tag_fragment", value);
        return editor.commit();
    }
    /**
     * Writes the is_5_stars key, which is5Stars reads.
     */
    public static boolean setIs5Stars(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_5_stars", value);
        return editor.commit();
    }
    /**
     * Returns 0 before the first setNumLaunch call.
     */
    public static int getNumLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getInt("num_launch", 0);
    }
    /**
     * Overwrites the stored count rather than adding to it, so a caller that counts launches must
     * read getNumLaunch first and write back the new total.
     */
    public static boolean setNumLaunch(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("num_launch", value);
        return editor.commit();
    }
    /**
     * The key showMessageToAPP is case sensitive and must match the one in isShowMessageToApp
     * exactly.
     */
    public static boolean setShowMessageToApp(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showMessageToAPP", value);
        return editor.commit();
    }
    public static boolean isShowMessageToApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getBoolean("showMessageToAPP", false);
    }
    /**
     * Returns false until setIs5Stars has stored true.
     */
    public static boolean is5Stars(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getBoolean("is_5_stars", false);
    }
    /**
     * Passing null to putString removes the key, and getApiPlayerSoundcloud then returns its null
     * default.
     */
    public static boolean setApiPlayerSoundcloud(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("api_player_soundcloud", value);
        return editor.commit();
    }
    /**
     * Stores a flag under the save_LoadingMp3 key.
     */
    public static boolean setSaveLoadingMp3(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("save_LoadingMp3", value);
        return editor.commit();
    }
    /**
     * The key is spelled NeumberOfExistsDownload and must stay identical to the one in
     * getNumberOfExistsDownload.
     */
    public static boolean setNumberOfExistsDownload(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("NeumberOfExistsDownload", value);
        return editor.commit();
    }
    /**
     * Returns null when no value has been stored, so callers must handle a missing value.
     */
    public static String getApiPlayerSoundcloud(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getString("api_player_soundcloud", null);
    }
    /**
     * Returns 10 when no value has been stored.
     */
    public static int getNumberOfExistsDownload(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getInt("NeumberOfExistsDownload", 10);
    }
    /**
     * Returns null when the StartAppID key has never been written.
     */
    public static String getStartAppId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getString("StartAppID", null);
    }
    /**
     * Defaults to false, whether or not getStartAppId returns a value.
     */
    public static boolean isStartAppIdUse(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.obdara.lagulirikduetdangdutnewpallapa", Context.MODE_PRIVATE);
        return settings.getBoolean("StartAppID_IsUse", false);
    }
}
