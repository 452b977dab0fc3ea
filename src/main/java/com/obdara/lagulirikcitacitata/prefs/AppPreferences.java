/*
 * Static helpers that read and write single values in one private SharedPreferences file named
 * "com.obdara.lagulirikcitacitata", covering playback options, launch and rating counters, a
 * download count and some stored ids. Each method opens the file through the given Context.
 * Setters write with commit(), which blocks the calling thread until the write finishes and
 * returns true on success. Getters return a fixed default when the key is absent. A getter and its
 * setter only work together while their key strings match exactly.
 */
package com.obdara.lagulirikcitacitata.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static boolean isShufflePlay(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Defaults to false, so shuffle stays off until setShufflePlay(true) has stored a value.
        return  prefs.getBoolean("is_shuffle_play", false);
    }

    public static boolean setReplayingPlay(Context context, int replayingPlay) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putInt("is_replaying_play", replayingPlay).commit();
    }

    public static boolean setSoundCloudPlayerApi(Context context, String api) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putString("api_player_soundcloud", api).commit();
    }

    public static boolean setSaveLoadingMp3(Context context, boolean val) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        // This class has no getter for "save_LoadingMp3"; ListMainMp3Fragment sets it to false
        // after it caches a long enough server reply.
        return editor.putBoolean("save_LoadingMp3", val).commit();
    }

    public static int getReplayingPlay(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Returns 1, not 0, when no value was ever saved.
        return  prefs.getInt("is_replaying_play", 1);
    }

    public static boolean setLastPlayedDate(Context context, int lastPlayedDate) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putInt("last_played_date", lastPlayedDate).commit();
    }

    public static boolean setShufflePlay(Context context, boolean status) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putBoolean("is_shuffle_play", status).commit();
    }

    public static int getLastPlayedDate(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Returns 0 if setLastPlayedDate has never stored a value.
        return  prefs.getInt("last_played_date", 0);
    }

    // set to know current Tab Fragment
    public static boolean setTagFragment(Context context, int tag_fragment) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putInt("tag_fragment", tag_fragment).commit();
    }

    // set to know has user got 5 stars
    public static boolean setFiveStars(Context context, boolean fiveStars) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putBoolean("is_5_stars", fiveStars).commit();
    }

    public static int getNumLaunch(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Returns 0 before setNumLaunch has stored a value.
        return  prefs.getInt("num_launch", 0);
    }

    public static boolean setNumLaunch(Context context, int numLaunch) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putInt("num_launch", numLaunch).commit();
    }

    public static boolean setShowMessageToApp(Context context,boolean val) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        return editor.putBoolean("showMessageToAPP", val).commit();
    }

    public static boolean isFiveStars(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        return  prefs.getBoolean("is_5_stars", false);
    }

    public static boolean setNumberOfExistsDownload(Context context, int count) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        // The key string "NeumberOfExistsDownload" is shared with getNumberOfExistsDownload.
        // Changing it in only one place would make the getter always fall back to 10.
        return editor.putInt("NeumberOfExistsDownload", count).commit();
    }

    public static String getSoundCloudPlayerApi(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Returns null until setSoundCloudPlayerApi stores a string.
        return prefs.getString("api_player_soundcloud", null);
    }

    public static int getNumberOfExistsDownload(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Returns 10, not 0, when no count has been saved.
        return prefs.getInt("NeumberOfExistsDownload", 10);
    }

    public static String getStartAppId(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // No method in this class writes "StartAppID" or "StartAppID_IsUse", so through this class
        // alone these getters return null and false.
        return prefs.getString("StartAppID", null);
    }

    public static boolean isStartAppIdInUse(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        return  prefs.getBoolean("StartAppID_IsUse", false);
    }

    public static boolean isShowMessageToApp(Context context) {
        SharedPreferences prefs= context.getSharedPreferences("com.obdara.lagulirikcitacitata", Context.MODE_PRIVATE);
        // Reads the same "showMessageToAPP" key that setShowMessageToApp writes, and returns false
        // when it is unset.
        return  prefs.getBoolean("showMessageToAPP", false);
    }


}
