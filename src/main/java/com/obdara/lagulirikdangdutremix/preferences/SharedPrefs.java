/*
 * Static helpers read and write single values in one private SharedPreferences file named by
 * SHARED_PREFS_NAME. Each setter opens an editor, puts one key and calls commit(), which writes
 * synchronously and returns whether the write succeeded. Each getter reads the same key with a
 * fixed default that applies until the matching setter has run. A setter and its getter only pair
 * up because they share the same literal key string, so renaming one without the other makes reads
 * fall back to the default.
 */
package com.obdara.lagulirikdangdutremix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	/**
	 * Every method opens this same file in MODE_PRIVATE, so all keys below share one namespace.
	 */
	private static final String SHARED_PREFS_NAME = "com.obdara.lagulirikdangdutremix";

	/**
	 * Stores the index under "tag_fragment"; no getter for it is shown here.
	 */
	public static boolean setTagFragment(Context context, int index) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("tag_fragment", index);
		return editor.commit();
	}

	/**
	 * The setter and getter both use the key "NeumberOfExistsDownload", so changing its spelling
	 * in only one place breaks the pair.
	 */
	public static boolean setNumberOfExistsDownload(Context context, int count) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("NeumberOfExistsDownload", count);
		return editor.commit();
	}
	public static int getNumberOfExistsDownload(Context context) {
		// Returns 10 when no count has been stored.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				"NeumberOfExistsDownload", 10);
	}

	public static boolean setSoundcloudApi(Context context, String api) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("api_player_soundcloud", api);
		return editor.commit();
	}
	public static String getSoundcloudApi(Context ctx) {
		// Returns null until setSoundcloudApi has stored a value, so callers must handle a missing
		// value.
		return ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(
				"api_player_soundcloud", null);
	}
	public static boolean setReplayingPlay(Context context, int replay_play) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("is_replaying_play", replay_play);
		return editor.commit();
	}

	/**
	 * Defaults to false, so a fresh install reports no five-star rating.
	 */
	public static boolean is5Stars(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
				"is_5_stars", false);
	}

	public static boolean set5Stars(Context context, boolean fiveStars) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_5_stars", fiveStars);
		return editor.commit();
	}

	public static int getReplayingPlay(Context context) {
		// Defaults to 1 when no replay mode has been stored.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				"is_replaying_play", 1);
	}
	public static boolean isShufflePlay(Context context) {
		// Shuffle is off until setShufflePlay(true) is committed.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
				"is_shuffle_play", false);
	}
	public static boolean setShufflePlay(Context context, boolean shuffle_play) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_shuffle_play", shuffle_play);
		return editor.commit();
	}
	public static int getNumLaunch(Context context) {
		// Starts at 0; callers increment it by reading the count and writing it back through
		// setNumLaunch.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				"num_launch", 0);
	}

	public static boolean setNumLaunch(Context context, int numLaunch) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("num_launch", numLaunch);
		return editor.commit();
	}

	public static int getLastPlayedDate(Context context) {
		// The date is kept as an int, with 0 meaning nothing has been stored yet.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(
				"last_played_date", 0);
	}

	public static boolean setLastPlayedDate(Context context, int lastPlayedDate) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("last_played_date", lastPlayedDate);
		return editor.commit();
	}

	public static boolean isShowMessageToApp(Context context) {
		// Defaults to false until setShowMessageToApp stores true.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
				"showMessageToAPP", false);
	}

	public static boolean setShowMessageToApp(Context context, boolean isShow) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("showMessageToAPP", isShow);
		return editor.commit();
	}
	
	public static boolean isStartAppIdUsed(Context context){
		// Reads "StartAppID_IsUse" with a default of false; none of the setters shown writes this
		// key.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("StartAppID_IsUse", false);
	}
	
	public static String getStartAppId(Context context) {
		// Returns null when "StartAppID" has not been stored.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("StartAppID", null);
	}
	
	/**
	 * ListMainMp3Fragment sets this to false each time it caches a new song list.
	 */
	public static boolean setLoadingMp3Saved(Context context, boolean val) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("save_LoadingMp3", val);
		return editor.commit();
	}
}
