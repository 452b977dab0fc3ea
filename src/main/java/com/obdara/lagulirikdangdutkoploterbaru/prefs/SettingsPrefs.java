/*
 * Reads and writes app settings and counters as separate keys in one private SharedPreferences
 * file named after the package, fetching that file from the Context on every call. Getters fall
 * back to fixed defaults when a key was never written. Every setter applies its single change with
 * commit(), which writes synchronously and returns whether the write succeeded, so a caller on the
 * main thread waits on disk I/O.
 */
package com.obdara.lagulirikdangdutkoploterbaru.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

	/**
	 * Returns 0 until setLastPlayedDate has stored a value, so a first-run comparison against a
	 * stored day always sees a mismatch.
	 */
	public static int getLastPlayedDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getInt("last_played_date", 0);
	}

	public static boolean setLastPlayedDate(Context context, int dayInYear) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putInt("last_played_date", dayInYear);
		return e.commit();
	}

	/**
	 * Defaults to 1, not 0, so a fresh install reads as mode 1; any int passed to setReplayingPlay
	 * is stored unchanged.
	 */
	public static int getReplayingPlay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getInt("is_replaying_play", 1);
	}

	public static boolean setReplayingPlay(Context context, int mode) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putInt("is_replaying_play", mode);
		return e.commit();
	}

	/**
	 * Shuffle and the two flags below read as false until a setter has written them.
	 */
	public static boolean getShufflePlay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getBoolean("is_shuffle_play", false);
	}

	public static boolean setShufflePlay(Context context, boolean shuffle) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putBoolean("is_shuffle_play", shuffle);
		return e.commit();
	}

	public static boolean getShowMessageToApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getBoolean("showMessageToAPP", false);
	}

	public static boolean setShowMessageToApp(Context context, boolean show) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putBoolean("showMessageToAPP", show);
		return e.commit();
	}
	
	public static boolean get5Stars(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getBoolean("is_5_stars", false);
	}

	public static boolean set5Stars(Context context, boolean fiveStars) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putBoolean("is_5_stars", fiveStars);
		return e.commit();
	}
	/**
	 * The launch count starts at 0 and has no increment method, so callers read it, add to it and
	 * write it back.
	 */
	public static int getNumLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru",Context.MODE_PRIVATE);
		return prefs.getInt("num_launch", 0);
	}

	public static boolean setNumLaunch(Context context, int num) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru",Context.MODE_PRIVATE).edit();
		e.putInt("num_launch", num);
		return e.commit();
	}	
	
	/**
	 * Stores a list position under tag_fragment; this class offers no matching getter.
	 */
	public static boolean setTagFragment(Context context,int itemPosition) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putInt("tag_fragment", itemPosition);
		return e.commit();
	}
	
	/**
	 * Returns null when nothing was saved, so callers must handle a missing value.
	 */
	public static String getSoundcloudPlayerApi(Context context){
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getString("api_player_soundcloud", null);
	}
	
	public static boolean setSoundcloudPlayerApi(Context context,String api) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putString("api_player_soundcloud", api);
		return e.commit();
	}	
	
	/**
	 * Both StartAppID keys are only read in this class, and no setter here writes them, so they
	 * return null and false until written.
	 */
	public static String getStartAppId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getString("StartAppID", null);
	}

	public static boolean getStartAppIdUse(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getBoolean("StartAppID_IsUse", false);
	}
	
	/**
	 * Unlike the other counters this one defaults to 10 when unset; the key is spelled
	 * NeumberOfExistsDownload and must stay identical in getter and setter.
	 */
	public static int getExistingDownloadCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE);
		return prefs.getInt("NeumberOfExistsDownload", 10);
	}

	public static boolean setExistingDownloadCount(Context context, int num) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru",
				Context.MODE_PRIVATE).edit();
		e.putInt("NeumberOfExistsDownload", num);
		return e.commit();
	}
	
	/**
	 * Stores the save_LoadingMp3 flag; as with tag_fragment, this class has no getter for it.
	 */
	public static boolean setSaveLoadingMp3(Context context,boolean saveFile) {
		SharedPreferences.Editor e = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterbaru", Context.MODE_PRIVATE).edit();
		e.putBoolean("save_LoadingMp3", saveFile);
		return e.commit();
	}	
	
}
