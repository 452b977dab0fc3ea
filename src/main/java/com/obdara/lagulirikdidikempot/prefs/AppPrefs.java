/*
 * Static helpers that read and write single values in one private SharedPreferences file shared by
 * the app. Each setter opens an editor, writes one key and calls commit(), which writes to disk
 * synchronously and returns whether the write succeeded. Each getter returns a fixed default when
 * its key has never been written. The class keeps no state of its own; every call looks up the
 * preferences again through the given Context.
 */
package com.obdara.lagulirikdidikempot.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Name of the preferences file; every getter and setter here uses it with MODE_PRIVATE, so all
     * keys share one file.
     */
    private  static final String APP_PREFERENCES = "com.obdara.lagulirikdidikempot";
    private static final String LAST_PLAYED_DATE = "last_played_date";
    private static final String IS_SHUFFLE_PLAY = "is_shuffle_play";
    private static final String IS_REPLAY_PLAY = "is_replaying_play";
	private static final String SOUNDCLOUD_API_KEY = "api_player_soundcloud";
	private static final String SAVE_LOADING_MP3 = "save_LoadingMp3";
	
    
    public static int getLastPlayedDate(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 until setLastPlayedDate has stored a value.
        return prefs.getInt(LAST_PLAYED_DATE, 0);
    }

    public static boolean setLastPlayedDate(final Context context, final int value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(LAST_PLAYED_DATE, value);
        // commit() blocks the calling thread until the write finishes; its boolean result is
        // returned to the caller.
        return editor.commit();
    }
    
    /**
     * ListMainMp3Fragment calls this with false after it caches a song response longer than 25
     * characters.
     */
    public static boolean setSavedLoading(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SAVE_LOADING_MP3, value);
        return editor.commit();
    }
    
    public static boolean setShufflePlay(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SHUFFLE_PLAY, value);
        return editor.commit();
    }
    
    public static boolean isShufflePlay(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_SHUFFLE_PLAY, false);
    }
    
    public static boolean setReplayingPlay(final Context context, final int value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        // Despite the key name, the value is stored as an int, so it must be read back with getInt
        // as getReplayingPlay does; reading it with getBoolean would throw ClassCastException.
        editor.putInt(IS_REPLAY_PLAY, value);
        return editor.commit();
    }
    
    public static boolean setSoundcloudApi(final Context context, final String value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(SOUNDCLOUD_API_KEY, value);
        return editor.commit();
    }
    
    public static int getReplayingPlay(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to 1, not 0, when nothing has been stored.
        return prefs.getInt(IS_REPLAY_PLAY, 1);
    }
    
    public static String getSoundcloudApi(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null until setSoundcloudApi has stored a value.
        return prefs.getString(SOUNDCLOUD_API_KEY, null);
    }
    
    private static final String IS_5_STARS= "is_5_stars";
    private static final String NUM_LAUNCH= "num_launch";
    private static final String showMessageToAPP = "showMessageToAPP";
    /**
     * The stored key string differs from the constant name; renaming the string would drop values
     * already saved under the old key.
     */
    private static final String EXIST_DOWNLOAD = "NeumberOfExistsDownload";
    private static final String STARTAPP_ID = "StartAppID";
    private static final String ISUSE_STARTAPP = "StartAppID_IsUse";
    
    
    public static boolean set5Stars(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_5_STARS, value);
        return editor.commit();
    }
    
    public static boolean setShowMessage(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(showMessageToAPP, value);
        return editor.commit();
    }
    
    public static boolean isShowMessage(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(showMessageToAPP, false);
    }
    
    public static boolean is5Stars(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_5_STARS, false);
    }
    
    public static boolean setExistDownloadCount(final Context context, final int value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(EXIST_DOWNLOAD, value);
        return editor.commit();
    }
    
    public static int getExistDownloadCount(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to 10 when nothing has been stored.
        return prefs.getInt(EXIST_DOWNLOAD, 10);
    }
    
    public static boolean setNumLaunch(final Context context, final int value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(NUM_LAUNCH, value);
        return editor.commit();
    }
    
    public static int getNumLaunch(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 until setNumLaunch has stored a value.
        return prefs.getInt(NUM_LAUNCH, 0);
    }

    private static final String TAG_FRAGMENT = "tag_fragment";
    
    /**
     * Stored as an int under "tag_fragment".
     */
    public static boolean setTagFragment(final Context context, final int value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(TAG_FRAGMENT, value);
        return editor.commit();
    }

    public static String getStartAppId(final Context context){
    	final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null when no value has been stored under "StartAppID".
        return prefs.getString(STARTAPP_ID, null);
    } 
    
    public static boolean isStartAppIdUsed(final Context context){
    	final SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns false when "StartAppID_IsUse" has never been written.
        return prefs.getBoolean(ISUSE_STARTAPP, false);
    }
    
}
