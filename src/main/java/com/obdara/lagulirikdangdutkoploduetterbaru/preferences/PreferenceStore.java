/*
 * Reads and writes the app's persisted settings in one private SharedPreferences file, with static
 * setters and getters per key. Each call fetches the preferences again from the given Context, so
 * the class holds no state and every Context of the app sees the same values. Setters return the
 * boolean from commit(), and getters return a fixed default when the key is absent. A key must be
 * read with the same type it was written with, or SharedPreferences throws ClassCastException.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * Every accessor opens this one file, so all keys below share one namespace, and changing this
     * string would hide every value already stored.
     */
    public static final String PREFS_NAME = "com.obdara.lagulirikdangdutkoploduetterbaru";
    public static final String LAST_PLAYED_DATE = "last_played_date";
    public static final String IS_REPLAYING_PLAY = "is_replaying_play";
    /**
     * The stored key is this string value, not the constant's name, so editing the string would
     * leave values saved under the old key unread.
     */
    public static final String NUMBER_DOWNLOAD_ALLOW = "NeumberOfExistsDownload";
    public static final String PREF_START_APP_ID = "StartAppID";
    public static final String PREF_START_APP_ID_IS_USE = "StartAppID_IsUse";
    public static final String API_PLAYER_SOUNDCLOUD = "api_player_soundcloud";
    public static final String IS_SHUFFLE_PLAY = "is_shuffle_play";
    public static final String TAG_FRAGMENT = "tag_fragment";
    public static final String NUM_LAUNCH = "num_launch";
    public static final String IS_5_STARS = "is_5_stars";
    public static final String SHOWMESSAGETOAPP = "showMessageToAPP";
    public static final String SAVE_LOADINGMP3 = "save_LoadingMp3";


    /**
     * commit() writes synchronously and reports success, unlike apply(); every setter here follows
     * this pattern, so calling one on the main thread performs disk I/O there.
     */
    public static boolean setShowMessageToApp(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOWMESSAGETOAPP, value);
        return editor.commit();
    }

    /**
     * Returns false until a value has been saved.
     */
    public static boolean isShowMessageToApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOWMESSAGETOAPP, false);
    }

    public static boolean setNumLaunch(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NUM_LAUNCH, value);
        return editor.commit();
    }

    /**
     * Falls back to 0 when the key has never been written.
     */
    public static int getNumLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(NUM_LAUNCH, 0);
    }

    public static boolean set5Stars(Context context, boolean fiveStars) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_5_STARS, fiveStars);
        return editor.commit();
    }

    public static boolean isFiveStars(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_5_STARS, false);
    }

    /**
     * Stores an int, so any read of TAG_FRAGMENT has to use getInt.
     */
    public static boolean setTagFragment(Context context, int tagpos) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TAG_FRAGMENT, tagpos);
        return editor.commit();
    }

    public static boolean setSaveLoadingMp3(Context context, boolean save) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVE_LOADINGMP3, save);
        return editor.commit();
    }
    public static boolean setApiPlayerSoundcloud(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(API_PLAYER_SOUNDCLOUD, value);
        return editor.commit();
    }


    /**
     * Returns null, not an empty string, when nothing has been stored, so callers must check for
     * null before using the value.
     */
    public static String getApiPlayerSoundcloud(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(API_PLAYER_SOUNDCLOUD, null);
    }

    public static boolean setNumberOfExistsDownload(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(NUMBER_DOWNLOAD_ALLOW, count);
        return editor.commit();
    }


    /**
     * Unlike the other int getters, this one falls back to 10, so an unset count reads as 10
     * rather than 0.
     */
    public static int getNumberOfExistsDownload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(NUMBER_DOWNLOAD_ALLOW, 10);
    }

    /**
     * Null when no ID has been saved.
     */
    public static String getStartAppId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_START_APP_ID, null);
    }

    /**
     * False until the flag has been written.
     */
    public static boolean isStartAppIdUsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_START_APP_ID_IS_USE, false);
    }

    public static boolean isShufflePlay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_SHUFFLE_PLAY, false);
    }

    public static boolean setShufflePlay(Context context, boolean shuffle) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_SHUFFLE_PLAY, shuffle);
        return editor.commit();
    }

    public static boolean setReplayingPlay(Context context, int replaying) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(IS_REPLAYING_PLAY, replaying);
        return editor.commit();
    }

    /**
     * The fallback is 1, not 0, so an unset value reads as 1.
     */
    public static int getReplayingPlay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(IS_REPLAYING_PLAY, 1);
    }

    /**
     * Stores whatever int the caller passes; no date conversion happens here.
     */
    public static boolean setLastPlayedDate(Context context, int date) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_PLAYED_DATE, date);
        return editor.commit();
    }

    /**
     * Falls back to 0 when unset.
     */
    public static int getLastPlayedDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(LAST_PLAYED_DATE, 0);
    }
}
