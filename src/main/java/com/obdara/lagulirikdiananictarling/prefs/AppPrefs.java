/*
 * Persists booleans, ints and strings under fixed keys and reads them back with a fixed default
 * per key when a key was never written. Each setter writes exactly one key. The song list screen
 * calls setSaveLoading(false) after it stores a fetched list. This class has only readers for
 * START_APP_ID and IS_START_APP_ENABLED, and only writers for SAVE_LOADING_MP3 and TAG_FRAGMENT.
 */
package com.obdara.lagulirikdiananictarling.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static getters and setters over a single SharedPreferences file named PREFS_NAME, opened in
 * private mode. Each setter commits synchronously and returns whether the write succeeded, so it
 * blocks the calling thread until the write finishes.
 */
public class AppPrefs {
    /**
     * Values are looked up by these literal strings, not by the constant names; changing a string
     * makes earlier saved values unreachable, and getters then return their defaults.
     */
    public static final String API_PLAYER_SOUND_CLOUD = "api_player_soundcloud";
    public static final String IS_REPLAYING_PLAY = "is_replaying_play";
    public static final String IS_SHUFFLE_PLAY = "is_shuffle_play";
    public static final String IS_START_APP_ENABLED = "StartAppID_IsUse";
    public static final String IS_SHOW_MESSAGE = "showMessageToAPP";
    public static final String LAST_PLAYED_DATE = "last_played_date";
    public static final String EXISTING_DOWNLOAD_COUNT = "NeumberOfExistsDownload";
    public static final String NUM_LAUNCH = "num_launch";
    public static final String SAVE_LOADING_MP3 = "save_LoadingMp3";
    public static final String START_APP_ID = "StartAppID";
    public static final String TAG_FRAGMENT = "tag_fragment";
    public static final String IS_5_STARS = "is_5_stars";
    /**
     * Every method uses this one file name, so renaming it makes all getters fall back to their
     * defaults.
     */
    private static final String PREFS_NAME = "com.obdara.lagulirikdiananictarling";
    public static boolean set5Stars(Context context, boolean fiveStars) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_5_STARS, fiveStars);
        // commit returns false if the write could not be persisted, and that result is passed back
        // unchanged to the caller.
        return edit.commit();
    }

    public static boolean setExistingDownloadCount(Context context, int count) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(EXISTING_DOWNLOAD_COUNT, count);
        return edit.commit();
    }

    public static boolean setLastPlayedDate(Context context, int date) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(LAST_PLAYED_DATE, date);
        return edit.commit();
    }

    public static boolean setNumLaunch(Context context, int numLaunch) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(NUM_LAUNCH, numLaunch);
        return edit.commit();
    }

    /**
     * Stored as an int even though the key reads like a flag, and it pairs with getReplayingPlay,
     * which defaults to 1.
     */
    public static boolean setReplayingPlay(Context context, int replaying) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(IS_REPLAYING_PLAY, replaying);
        return edit.commit();
    }

    public static boolean setSaveLoading(Context context, boolean save) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(SAVE_LOADING_MP3, save);
        return edit.commit();
    }

    public static boolean setShowMessage(Context context, boolean show) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_SHOW_MESSAGE, show);
        return edit.commit();
    }

    public static boolean setShufflePlay(Context context, boolean shuffle) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_SHUFFLE_PLAY, shuffle);
        return edit.commit();
    }

    /**
     * A null api is stored through putString just like any other value.
     */
    public static boolean setSoundcloudApi(Context context, String api) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(API_PLAYER_SOUND_CLOUD, api);
        return edit.commit();
    }

    public static boolean setTagFragment(Context context, int tag) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(TAG_FRAGMENT, tag);
        return edit.commit();
    }

    public static boolean is5Stars(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_5_STARS, false);
    }

    public static int getExistingDownloadCount(Context context) {
        // The default is 10, not 0, so on a fresh install this returns 10 until
        // setExistingDownloadCount writes a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(EXISTING_DOWNLOAD_COUNT, 10);
    }

    public static int getLastPlayedDate(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(LAST_PLAYED_DATE, 0);
    }

    public static int getNumLaunch(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(NUM_LAUNCH, 0);
    }

    public static int getReplayingPlay(Context context) {
        // Returns 1 when nothing was stored, which differs from the 0 default used by the other
        // int getters.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(IS_REPLAYING_PLAY, 1);
    }

    public static String getSoundcloudApi(Context context) {
        // Returns null until setSoundcloudApi stores a value, so callers have to handle null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(API_PLAYER_SOUND_CLOUD, null);
    }

    public static String getStartAppId(Context context) {
        // Returns null when the key is absent, because no setter for START_APP_ID exists in this
        // class.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(START_APP_ID, null);
    }

    public static boolean isShowMessage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_SHOW_MESSAGE, false);
    }

    public static boolean isShufflePlay(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_SHUFFLE_PLAY, false);
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isStartAppEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_START_APP_ENABLED, false);
    }
}
