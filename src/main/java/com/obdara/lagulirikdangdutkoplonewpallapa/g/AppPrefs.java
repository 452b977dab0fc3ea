/*
 * Saves and reads app settings in one private SharedPreferences file named by PREFS_NAME. Each
 * setter opens the file, writes a single key through an editor and commits it synchronously,
 * returning whether the write succeeded. Each getter reads one key and falls back to a fixed
 * default when that key was never written. A setter and its getter are paired only by the key
 * string, so the spelling must match exactly on both sides. In this class, tag_fragment and
 * save_LoadingMp3 have only setters, and StartAppID_IsUse and StartAppID have only getters.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.g;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	/**
	 * Every method passes this file name to getSharedPreferences, so changing it makes all values
	 * saved earlier unreadable.
	 */
	private static final String PREFS_NAME = "com.obdara.lagulirikdangdutkoplonewpallapa";

	public static boolean setTagFragment(Context context, int tag) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("tag_fragment", tag);
		// commit blocks until the write finishes and returns false if it fails, which lets callers
		// check the result.
		return editor.commit();
	}

	public static boolean setSaveLoadingMp3(Context mContext, boolean result) {
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("save_LoadingMp3", result);
		return editor.commit();

	}

	public static boolean setSoundcloudPlayerApi(Context context,
			String soundcloudApi) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("api_player_soundcloud", soundcloudApi);
		return editor.commit();
	}

	public static boolean setLastPlayedDate(Context context, int last) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_played_date", last);
		return editor.commit();
	}

	public static boolean setReplayingPlay(Context context, int mode) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("is_replaying_play", mode);
		return editor.commit();
	}

	public static boolean setShufflePlay(Context context,
			boolean isShufflePlaying) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_shuffle_play", isShufflePlaying);
		return editor.commit();
	}

	public static boolean set5Stars(Context context, boolean fiveStars) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_5_stars", fiveStars);
		return editor.commit();
	}

	public static boolean setNumLaunch(Context context, int NumLaunch) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("num_launch", NumLaunch);
		return editor.commit();
	}

	public static boolean setShowMessageToApp(Context context, boolean isRate) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("showMessageToAPP", isRate);
		return editor.commit();
	}

	public static boolean setExistingDownloadCount(Context context, int count) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The misspelled key "NeumberOfExistsDownload" must stay identical to the one in
		// getExistingDownloadCount, or the count is lost.
		editor.putInt("NeumberOfExistsDownload", count);
		return editor.commit();
	}

	public static int getNumLaunch(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 0 before the first setNumLaunch, so a fresh install reads zero launches.
		return pref.getInt("num_launch", 0);
	}

	public static int getLastPlayedDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt("last_played_date", 0);
	}

	public static int getReplayingPlay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 1 instead of 0, unlike the other int getters here, so an unset replay mode
		// reads as 1.
		return prefs.getInt("is_replaying_play", 1);
	}

	public static String getSoundcloudPlayerApi(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns null until setSoundcloudPlayerApi has stored a value, so callers must handle
		// null.
		return pref.getString("api_player_soundcloud", null);
	}

	public static int getExistingDownloadCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 10 when no count has been stored.
		return prefs.getInt("NeumberOfExistsDownload", 10);
	}

	public static boolean isShufflePlay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("is_shuffle_play", false);
	}

	public static boolean is5Stars(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("is_5_stars", false);
	}

	public static boolean isStartAppIdUsed(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// No setter in this class writes this key, so it reads false until the key is written
		// somewhere else.
		return pref.getBoolean("StartAppID_IsUse", false);
	}

	public static String getStartAppId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// Returns null when the key has never been written.
		return pref.getString("StartAppID", null);
	}

	public static boolean isShowMessageToApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("showMessageToAPP", false);
	}

}
