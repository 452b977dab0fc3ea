/*
 * Holds the app's persistent settings, among them replay mode, shuffle, launch count, rating flag,
 * download count, a player API string and ad ids, as typed values under string keys. Each getter
 * passes its own default, which is returned while a key was never written.
 */
package com.obdara.lagulirikdewipersik.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over one private SharedPreferences file that always uses the same name.
 * Every setter uses commit(), which writes synchronously and returns whether it succeeded, so
 * calls block the caller until the write ends.
 */
public class AppPreferences {

    /**
     * Saved values live under these literal strings, spelling included, so renaming a key leaves
     * anything stored under the old name unread.
     */
    public static final String showMessageToAPP = "showMessageToAPP";
    
    
    /**
     * ListMainMp3Fragment sets this to false after caching a song response; this class has no
     * getter for it.
     */
    public static final String SAVE_LOADING_MP3 = "save_LoadingMp3";
    
    public static final String api_player_soundcloud = "api_player_soundcloud";
    

    /**
     * This key and StartAppID_IsUse are only read here, through getStartAppId and isStartAppUsed,
     * because the class has no setter for either.
     */
    public static final String StartAppID = "StartAppID";

    public static final String StartAppID_IsUse = "StartAppID_IsUse";

    /**
     * This key stores the value behind getExistingDownloadCount and setExistingDownloadCount,
     * which defaults to 10.
     */
    public static final String NeumberOfExistsDownload = "NeumberOfExistsDownload";
    
    /**
     * Written by setTagFragment; this class has no getter for it.
     */
    public static final String tag_fragment = "tag_fragment";

	/**
	 * This key, is_5_stars, is_shuffle_play and is_replaying_play are private, so they can be
	 * reached only through the accessors below.
	 */
	private static final String num_launch = "num_launch";
	
	private static final String is_5_stars = "is_5_stars";
	
	private static final String is_shuffle_play = "is_shuffle_play";
	
	private static final String is_replaying_play = "is_replaying_play";
	
	/**
	 * Stored as an int, not a date object, and read back as 0 when unset.
	 */
	public static final String last_played_date = "last_played_date";
	
	

	
	/**
	 * Stores any int without a range check; getReplayMode returns 1 until this is first called.
	 */
	public static boolean setReplayMode(Context context , int value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(is_replaying_play, value);
		return editor.commit();
	}
	


	public static int getReplayMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getInt(is_replaying_play, 1);
	}
	/**
	 * The value is stored as a plain int, so its meaning rests with the callers.
	 */
	public static boolean setLastPlayedDate(Context context , int value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(last_played_date, value);
		return editor.commit();
	}
	public static int getLastPlayedDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getInt(last_played_date, 0);
	}
	

	public static boolean isShufflePlay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getBoolean(is_shuffle_play, false);
	}
	
	public static boolean setShufflePlay(Context context , boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(is_shuffle_play, value);
		return editor.commit();
	}
	
	/**
	 * Always writes a boolean under SAVE_LOADING_MP3, replacing any earlier value.
	 */
	public static boolean setSaveLoadingMp3(Context context , boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SAVE_LOADING_MP3, value);
		return editor.commit();
	}

	public static boolean setExistingDownloadCount(Context context , int value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(NeumberOfExistsDownload, value);
		return editor.commit();
	}
	
	public static boolean setTagFragment(Context context , int value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(tag_fragment, value);
		return editor.commit();
	}
	
	public static boolean setShowMessageToApp(Context context , boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(showMessageToAPP, value);
		return editor.commit();
	}

	public static boolean set5Stars(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(is_5_stars, value);
		return editor.commit();
	}
	

	/**
	 * Returns 0 before setLaunchCount has ever been called, so the first launch reads 0.
	 */
	public static int getLaunchCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getInt(num_launch, 0);
	}
	
	/**
	 * Stores the count it is given; any incrementing is left to the caller, which reads with
	 * getLaunchCount first.
	 */
	public static boolean setLaunchCount(Context context , int value) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(num_launch, value);
		return editor.commit();
	}
	

	/**
	 * Per SharedPreferences, putString with null removes the key, after which getSoundcloudApi
	 * returns null again.
	 */
	public static boolean setSoundcloudApi(Context context , String api) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(api_player_soundcloud, api);
		return editor.commit();
	}
	

	public static boolean is5Stars(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getBoolean(is_5_stars, false);
	}
	

	public static String getSoundcloudApi(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getString(api_player_soundcloud, null);
	}



	/**
	 * Returns 10, not 0, when no count was ever stored.
	 */
	public static  int getExistingDownloadCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getInt(NeumberOfExistsDownload, 10);
	}
	
	public static String getStartAppId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getString(StartAppID, null);
	}


	/**
	 * Returns false while the key is unset, since no setter here writes it.
	 */
	public static boolean isStartAppUsed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getBoolean(StartAppID_IsUse, false);
	}
	
	/**
	 * Returns false until setShowMessageToApp stores true.
	 */
	public static boolean isShowMessageToApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdewipersik", Context.MODE_PRIVATE);
		return prefs.getBoolean(showMessageToAPP, false);
	}

	
}
