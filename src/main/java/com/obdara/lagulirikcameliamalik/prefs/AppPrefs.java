/*
 * Reads and writes app settings in the private SharedPreferences file
 * "com.obdara.lagulirikcameliamalik" through static methods that each take a Context. Each getter
 * returns a fixed default when its key has never been written. Each setter writes one key with
 * commit, which saves synchronously and returns whether the write succeeded. Getters and setters
 * are paired only by sharing the same key string, so a key's spelling must match exactly in both.
 */
package com.obdara.lagulirikcameliamalik.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for one private SharedPreferences file named after the app package.
 */
public class AppPrefs
{
	public static int getLastPlayedDate(Context context)
	{
		// Returns 0 until setLastPlayedDate has stored a value.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getInt("last_played_date", 0);
	}
	public static int getNumberOfExistsDownload(Context context)
	{
		// Unlike the other int values, this defaults to 10. The key is spelled
		// "NeumberOfExistsDownload", and setNumberOfExistsDownload writes the same spelling.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getInt("NeumberOfExistsDownload", 10);
	}
	
	public static int getNumLaunch(Context context)
	{
		// Returns 0 on first use, before setNumLaunch has stored a count.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getInt("num_launch", 0);
	}
	
	public static int getReplayingPlay(Context context)
	{
		// Defaults to 1, not 0, so replaying counts as on until setReplayingPlay stores another
		// value.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getInt("is_replaying_play", 1);
	}

	public static String getSoundcloudApi(Context context)
	{
		// Returns null until setSoundcloudApi stores a value, so callers must handle null.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getString("api_player_soundcloud", null);
	}
	public static String getStartAppId(Context context)
	{
		// No method in this class writes "StartAppID" or "StartAppID_IsUse". Without another
		// writer to the same file, these return null and false.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getString("StartAppID", null);
	}

	public static boolean is5Stars(Context context)
	{
		// This and the other boolean flags default to false when the key is absent.
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getBoolean("is_5_stars", false);
	}

	public static boolean isShowMessageToApp(Context context)
	{
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getBoolean("showMessageToAPP", false);
	}

	public static boolean isShufflePlay(Context context)
	{
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getBoolean("is_shuffle_play", false);
	}

	public static boolean isStartAppIdUsed(Context context)
	{
		return context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE).getBoolean("StartAppID_IsUse", false);
	}
	
	public static boolean set5Stars(Context context, boolean fiveStars)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_5_stars", fiveStars);
		// commit writes to disk on the calling thread and returns false if the write failed, so a
		// caller on the main thread waits for the disk.
		return editor.commit();
	}
	public static boolean setLastPlayedDate(Context context, int date)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_played_date", date);
		// The int is stored as given, so later reads through getLastPlayedDate return exactly this
		// value.
		return editor.commit();
	}
	public static boolean setNumLaunch(Context context, int numLaunch)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("num_launch", numLaunch);
		return editor.commit();
	}
	public static boolean setNumberOfExistsDownload(Context context, int count)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NeumberOfExistsDownload", count);
		return editor.commit();
	}
	
	public static boolean setReplayingPlay(Context context, int replaying)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("is_replaying_play", replaying);
		return editor.commit();
	}
	public static boolean setTagFragment(Context context, int tag)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tag_fragment", tag);
		return editor.commit();
	}

	public static boolean setShufflePlay(Context context, boolean shuffle)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_shuffle_play", shuffle);
		return editor.commit();

	}

	public static boolean setShowMessageToApp(Context context, boolean show)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showMessageToAPP", show);
		return editor.commit();
	}
	
	public static boolean setSaveLoadingMp3(Context context, boolean save)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// ListMainMp3Fragment sets this to false just before it caches a downloaded song list.
		editor.putBoolean("save_LoadingMp3", save);
		return editor.commit();
	}
	
	public static boolean setSoundcloudApi(Context context, String api)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikcameliamalik", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Passing null removes the key, so getSoundcloudApi then returns its null default.
		editor.putString("api_player_soundcloud", api);
		return editor.commit();
	}
}
