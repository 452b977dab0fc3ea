/*
 * Stores and reads the app's small settings as static calls over one SharedPreferences file opened
 * in private mode. Each method looks up that file again through the given Context, so no state is
 * held in this class and the Context must not be null. Getters return a fixed default when a key
 * was never written. Setters write one key through an Editor and commit it, returning whether the
 * write succeeded.
 */
package com.obdara.lagulirikeriesuzan.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences
{
    /**
     * Every accessor opens the file under this one name, so changing it leaves earlier values
     * behind in the old file and all getters fall back to their defaults.
     */
    private static final String PREFS_FILE_NAME = "com.obdara.lagulirikeriesuzan";
    /**
     * These strings are the keys saved on the device, so editing any one of them makes its stored
     * value unreadable and the matching getter returns its default.
     */
    private static final String START_APP_ID_Is_Use = "StartAppID_IsUse";
    private static final String START_APP_ID = "StartAppID";
    private static final String NumberOfExistsDownload = "NeumberOfExistsDownload";
    private static final String apiPlayerSoundcloud = "api_player_soundcloud";
    private static final String is_5_stars = "is_5_stars";
    private static final String showMessageToAPP = "showMessageToAPP";
    private static final String num_launch = "num_launch";
    private static final String shuffle_play = "is_shuffle_play";
    private static final String replaying_play = "is_replaying_play";
    private static final String last_played_date = "last_played_date";
    private static final String save_LoadingMp3 = "save_LoadingMp3";
    private static final String tag_fragment = "tag_fragment";

    /**
     * Returns false until the key is stored; no method in this class writes this key.
     */
    public static boolean isStartAppIdUse(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getBoolean(START_APP_ID_Is_Use,false);}


    /**
     * Returns null when the key was never stored; no method in this class writes it.
     */
    public static String getStartAppId(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getString(START_APP_ID, null);}


    /**
     * Falls back to 10 rather than 0 when no count has been saved yet.
     */
    public static int getNumberOfExistsDownload(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getInt(NumberOfExistsDownload, 10);}

    /**
     * commit writes to disk before returning and yields false if the write fails, so a call on the
     * UI thread waits for the disk.
     */
    public static boolean setNumberOfExistsDownload(Context mContext, int count)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putInt(NumberOfExistsDownload, count); return edit.commit();}



    /**
     * Returns null until setApiPlayerSoundcloud has stored a value, so callers must handle a
     * missing entry.
     */
    public static String getApiPlayerSoundcloud(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getString(apiPlayerSoundcloud, null);}

    public static boolean setApiPlayerSoundcloud(Context mContext, String api)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putString(apiPlayerSoundcloud, api); return edit.commit();}


    public static boolean is5Stars(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getBoolean(is_5_stars,false);}

    public static boolean set5Stars(Context mContext, boolean stars)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putBoolean(is_5_stars, stars); return edit.commit();}


    public static boolean isShowMessageToApp(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getBoolean(showMessageToAPP,false);}

    public static boolean setShowMessageToApp(Context mContext, boolean message)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putBoolean(showMessageToAPP, message); return edit.commit();}



    /**
     * Returns 0 before the first setNumLaunch; this class only stores the given number and never
     * increments it itself.
     */
    public static int getNumLaunch(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getInt(num_launch,0);}

    public static boolean setNumLaunch(Context mContext, int numLaunch)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putInt(num_launch, numLaunch); return edit.commit();}



    public static boolean isShufflePlay(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getBoolean(shuffle_play,false);}

    public static boolean setShufflePlay(Context mContext, boolean shuffle)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putBoolean(shuffle_play, shuffle); return edit.commit();}

    /**
     * The default here is 1, not 0, so a fresh install reads 1 until setReplayingPlay stores
     * another value.
     */
    public static int getReplayingPlay(Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getInt(replaying_play,1);}

    public static boolean setReplayingPlay(Context mContext, int replaying)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putInt(replaying_play, replaying); return edit.commit();}

    /**
     * The date is kept as a plain int with default 0; its encoding is whatever the caller passes
     * to setLastPlayedDate.
     */
    public static int getLastPlayedDate( Context mContext)
    { SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); return  settings.getInt(last_played_date,0);}

    public static boolean setLastPlayedDate(Context mContext, int date)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putInt(last_played_date, date); return edit.commit();}

    /**
     * Only written here; no getter in this class reads save_LoadingMp3 back.
     */
    public static boolean setSaveLoadingMp3(Context mContext, boolean loading)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putBoolean(save_LoadingMp3, loading); return edit.commit();}

    /**
     * Like save_LoadingMp3, this key is only written; no getter in this class returns it.
     */
    public static boolean setTagFragment(Context mContext, int tagFrag)
    { SharedPreferences preferences = mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE); Editor edit = preferences.edit();
        edit.putInt(tag_fragment, tagFrag); return edit.commit();}


}
