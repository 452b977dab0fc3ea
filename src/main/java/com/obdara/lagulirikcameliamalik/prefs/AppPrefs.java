package com.obdara.lagulirikcameliamalik.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for one private SharedPreferences file named after the app package; mode 0 is
 * Context.MODE_PRIVATE.
 */
public class AppPrefs
{
	public static int getLastPlayedDate(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getInt("last_played_date", 0);
	}
	public static int getNumberOfExistsDownload(Context paramContext)
	{
		// The key is spelled "NeumberOfExistsDownload", and the setter uses the same spelling, so
		// both must change together. The default is 10.
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getInt("NeumberOfExistsDownload", 10);
	}
	
	public static int getNumLaunch(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getInt("num_launch", 0);
	}
	
	public static int getReplayingPlay(Context paramContext)
	{
		// Defaults to 1 when unset, unlike the other int settings, which default to 0.
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getInt("is_replaying_play", 1);
	}

	public static String getSoundcloudApi(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getString("api_player_soundcloud", null);
	}
	public static String getStartAppId(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getString("StartAppID", null);
	}

	public static boolean is5Stars(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getBoolean("is_5_stars", false);
	}

	public static boolean isShowMessageToApp(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getBoolean("showMessageToAPP", false);
	}

	public static boolean isShufflePlay(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getBoolean("is_shuffle_play", false);
	}

	public static boolean isStartAppIdUsed(Context paramContext)
	{
		return paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0).getBoolean("StartAppID_IsUse", false);
	}
	
	/**
	 * Setters use commit(), which writes synchronously and returns whether the write succeeded, so
	 * they block the calling thread.
	 */
	public static boolean set5Stars(Context paramContext, boolean paramBoolean)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putBoolean("is_5_stars", paramBoolean);
		return localEditor.commit();
	}
	public static boolean setLastPlayedDate(Context paramContext, int paramInt)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("last_played_date", paramInt);
		return localEditor.commit();
	}
	public static boolean setNumLaunch(Context paramContext, int paramInt)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("num_launch", paramInt);
		return localEditor.commit();
	}
	public static boolean setNumberOfExistsDownload(Context paramContext, int paramInt)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("NeumberOfExistsDownload", paramInt);
		return localEditor.commit();
	}
	
	public static boolean setReplayingPlay(Context paramContext, int paramInt)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("is_replaying_play", paramInt);
		return localEditor.commit();
	}
	/**
	 * No getter for "tag_fragment" appears here, so readers must use this literal key.
	 */
	public static boolean setTagFragment(Context paramContext, int paramInt)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("tag_fragment", paramInt);
		return localEditor.commit();
	}

	public static boolean setShufflePlay(Context paramContext, boolean paramBoolean)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putBoolean("is_shuffle_play", paramBoolean);
		return localEditor.commit();

	}

	public static boolean setShowMessageToApp(Context paramContext, boolean paramBoolean)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putBoolean("showMessageToAPP", paramBoolean);
		return localEditor.commit();
	}
	
	/**
	 * Shares its key with no getter in this class. ListMainMp3Fragment clears it after caching a
	 * song list.
	 */
	public static boolean setSaveLoadingMp3(Context paramContext, boolean paramBoolean)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putBoolean("save_LoadingMp3", paramBoolean);
		return localEditor.commit();
	}
	
	public static boolean setSoundcloudApi(Context paramContext, String paramString)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("com.obdara.lagulirikcameliamalik", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putString("api_player_soundcloud", paramString);
		return localEditor.commit();
	}
}
