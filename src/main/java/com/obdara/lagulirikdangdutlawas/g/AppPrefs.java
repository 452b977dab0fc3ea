/*
 * Reads and writes app settings as single keys in one private SharedPreferences file named by
 * APP_SHARED_PREFS. Each setter opens an editor, puts one value and commits it, returning commit's
 * success flag. Each getter reads one key and returns a fixed default when the key is absent. The
 * class holds no state of its own, so every call fetches the preferences again through the passed
 * Context. A getter and a setter only see the same value when they use the exact same key string.
 */
package com.obdara.lagulirikdangdutlawas.g;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Every method passes this name with MODE_PRIVATE, so all keys below share one file that
     * belongs to the app alone.
     */
    private static final String APP_SHARED_PREFS = "com.obdara.lagulirikdangdutlawas";

    public static boolean isShufflePlay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Returns false until setShufflePlay has stored a value under the same "is_shuffle_play"
        // key.
        return preferences.getBoolean("is_shuffle_play", false);
    }

    public static boolean setReplayMode(Context context, int replaying) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("is_replaying_play", replaying);
        // commit writes synchronously and returns whether the write reached storage, so a call on
        // the main thread waits for the disk write.
        return editor.commit();
    }

    public static boolean setSoundcloudApi(Context context, String api) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("api_player_soundcloud", api);
        return editor.commit();
    }

    /**
     * The fragment's loadSongs sets this to false just before it saves a server response longer
     * than 25 characters into LocalDataStore.
     */
    public static boolean setSaveLoadingMp3(Context context, boolean save) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("save_LoadingMp3", save);
        return editor.commit();
    }

    public static int getReplayMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // With no stored value this returns 1, so replay mode starts at 1 on a fresh install
        // rather than 0.
        return preferences.getInt("is_replaying_play", 1);
    }

    public static boolean setLastPlayedDate(Context context, int date) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The int is stored as given; getLastPlayedDate returns 0 when nothing was written.
        editor.putInt("last_played_date", date);
        return editor.commit();
    }

    public static boolean setShufflePlay(Context context, boolean shuffle) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_shuffle_play", shuffle);
        return editor.commit();
    }

    public static int getLastPlayedDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        return preferences.getInt("last_played_date", 0);
    }

    public static boolean setTagFragment(Context context, int tag) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tag_fragment", tag);
        return editor.commit();
    }

    public static boolean set5Stars(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_5_stars", value);
        return editor.commit();
    }

    public static int getNumLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Returns 0 until setNumLaunch has stored a count.
        return preferences.getInt("num_launch", 0);
    }

    public static boolean setNumLaunch(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("num_launch", num);
        return editor.commit();
    }


    /**
     * Writes the "showMessageToAPP" key, whose capitalisation differs from the method name;
     * isShowMessageToApp reads the same spelling.
     */
    public static boolean setShowMessageToApp(Context context,boolean value){
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showMessageToAPP", value);
        return editor.commit();
    }

    public static boolean is5Stars(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        return preferences.getBoolean("is_5_stars", false);
    }

    public static boolean setNumberOfExistsDownload(Context context, int val) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is spelled "NeumberOfExistsDownload" here and in the getter; renaming it in only
        // one place would make the getter fall back to its default.
        editor.putInt("NeumberOfExistsDownload", val);
        return editor.commit();
    }

    public static String getSoundcloudApi(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Returns null when no API value has been saved, so callers must handle a null result.
        return preferences.getString("api_player_soundcloud", null);
    }


    public static int getNumberOfExistsDownload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Defaults to 10 when no value was saved, unlike the other int getters, which default to 0
        // or 1.
        return preferences.getInt("NeumberOfExistsDownload", 10);
    }

    public static String getStartAppId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Returns null when "StartAppID" is absent.
        return preferences.getString("StartAppID", null);
    }

    public static boolean isStartAppUsed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // False when not set
        return preferences.getBoolean("StartAppID_IsUse", false);
    }

    public static boolean isShowMessageToApp(Context context){
        SharedPreferences preferences = context.getSharedPreferences(APP_SHARED_PREFS,
                Activity.MODE_PRIVATE);
        // Returns false until setShowMessageToApp has stored a value.
        return preferences.getBoolean("showMessageToAPP", false);
    }
}
