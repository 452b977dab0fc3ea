/*
 * Static getters and setters over one private SharedPreferences file named PREF_NAME, with one key
 * constant for each stored value. Each setter opens an editor, writes a single value and calls
 * commit(), which writes synchronously and returns whether the write succeeded. Each getter reads
 * with a fixed default that applies while the key is absent. The class holds no state of its own;
 * any Context can be passed.
 */
package com.obdara.lagulirikdangdutkoplosunda.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    /**
     * The file name on disk; changing it makes all earlier saved values unreachable.
     */
    public static final String PREF_NAME = "com.obdara.lagulirikdangdutkoplosunda";
    public static final String KEY_START_APP_ID = "StartAppID";
    public static final String KEY_MESSAGE_SHOWN_FIRST_APP = "showMessageToAPP";
    public static final String KEY_STARTAPPID_USED = "StartAppID_IsUse";
    /**
     * Constant names and stored strings differ, e.g. this one stores under
     * "NeumberOfExistsDownload"; the string, not the constant name, must stay stable to keep
     * existing data.
     */
    public static final String KEY_NUMB_DOWNLOAD = "NeumberOfExistsDownload";
    public static final String KEY_LAST_PLAYED_DATE = "last_played_date";
    public static final String KEY_NUM_LAUNCH = "num_launch";
    public static final String KEY_5_STARS = "is_5_stars";
    public static final String KEY_TAG_FRAGMENT = "tag_fragment";
    public static final String KEY_IS_SHUFFLE_PLAY = "is_shuffle_play";
    public static final String KEY_IS_REPLAYING_PLAY = "is_replaying_play";
    public static final String KEY_SOUNDCLOUD_API = "api_player_soundcloud";
    /**
     * Set to false by ListMainMp3Fragment once a downloaded list has been cached; this class has
     * no getter for it.
     */
    public static final String KEY_INFO_LOADING_MP3 = "save_LoadingMp3";
    public static boolean setLoadingMp3(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_INFO_LOADING_MP3, value);
        // commit() blocks the calling thread until the write finishes; the returned false signals
        // a failed write.
        return editor.commit();
    }
    public static boolean setReplayingPlay(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_IS_REPLAYING_PLAY, value);
        return editor.commit();
    }
    public static int getReplayingPlay(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 1 when no value has been stored yet.
        return settings.getInt(KEY_IS_REPLAYING_PLAY, 1);
    }
    public static boolean setLastPlayedDate(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_LAST_PLAYED_DATE, value);
        return editor.commit();
    }
    public static boolean isShufflePlay(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_SHUFFLE_PLAY, false);
    }
    public static boolean setShufflePlay(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_SHUFFLE_PLAY, value);
        return editor.commit();
    }

    public static int getLastPlayedDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no date has been stored yet.
        return settings.getInt(KEY_LAST_PLAYED_DATE, 0);

    }

    public static boolean setTagFragment(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_TAG_FRAGMENT, value);
        return editor.commit();
    }

    public static boolean setFiveStars(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_5_STARS, value);
        return editor.commit();
    }

    public static int getNumLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getInt(KEY_NUM_LAUNCH, 0);

    }

    public static boolean setNumLaunch(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NUM_LAUNCH, value);
        return editor.commit();
    }

    public static boolean setShowMessageToApp(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_MESSAGE_SHOWN_FIRST_APP, value);
        return editor.commit();
    }

    public static boolean setNumberOfDownloads(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NUMB_DOWNLOAD, value);
        return editor.commit();
    }

    public static boolean setSoundcloudApi(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SOUNDCLOUD_API, value);
        return editor.commit();
    }

    public static String getSoundcloudApi(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until setSoundcloudApi has stored a value.
        return settings.getString(KEY_SOUNDCLOUD_API, null);
    }

    public static int getNumberOfDownloads(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to 10 rather than 0, so a fresh install reports ten before anything is stored.
        return settings.getInt(KEY_NUMB_DOWNLOAD, 10);
    }

    public static String getStartAppId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // There is no setter for this key here; it returns the stored string or null.
        return settings.getString(KEY_START_APP_ID, null);
    }

    public static boolean isStartAppIdUsed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Like getStartAppId, read-only here, defaulting to false.
        return settings.getBoolean(KEY_STARTAPPID_USED, false);
    }

    public static boolean isShowMessageToApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // False until setShowMessageToApp stores true.
        return settings.getBoolean(KEY_MESSAGE_SHOWN_FIRST_APP, false);
    }

    public static boolean isFiveStars(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_5_STARS, false);
    }
}
