/*
 * Static getters and setters over one private SharedPreferences file, each tying a fixed key to
 * one type and one default. Each setter writes with commit(), which saves synchronously on the
 * calling thread and returns whether the write reached storage. Each getter returns its default
 * when the key has never been written, so a default cannot be told apart from a stored value equal
 * to it. A key is matched by exact spelling, so a setter and a getter for the same setting must
 * use the same string.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.g;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Returns false if the write to storage failed; the value stays unchanged on disk in that
     * case.
     */
    public static boolean setSoundcloudApiPlayer(Context context, String api){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("api_player_soundcloud",api);
        return editor.commit();
    }

    /**
     * Null means no API value has been stored yet.
     */
    public static String getSoundcloudApiPlayer(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE).getString("api_player_soundcloud",null);
    }

    /**
     * Stores whatever int the caller passes; getLastPlayedDate reads the same key and yields 0
     * until this has been called.
     */
    public static boolean setLastPlayedDate(Context context, int date){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_played_date",date);
        return editor.commit();
    }

    /**
     * Reads false until setShowMessageToApp has stored a value.
     */
    public static boolean isShowMessageToApp(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE).getBoolean("showMessageToAPP",false);
    }

    public static boolean setShowMessageToApp(Context context,boolean show){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showMessageToAPP", show);
        return editor.commit();
    }

    /**
     * 0 is the never-stored default, so callers treat 0 as no recorded date.
     */
    public static int getLastPlayedDate(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE)
                .getInt("last_played_date",0);
    }
    /**
     * Stores the count as given; no increment happens here, so a caller counting launches must
     * read getNumLaunch, add one and write it back.
     */
    public static boolean setNumLaunch(Context context, int num){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("num_launch", num);
        return editor.commit();
    }
    public static int getNumLaunch(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE)
                .getInt("num_launch", 0);
    }
    public static boolean isFiveStars(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE)
                .getBoolean("is_5_stars", false);
    }
    public static boolean setFiveStars(Context context, boolean is_5_stars){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_5_stars", is_5_stars);
        return editor.commit();
    }
    /**
     * The key is spelled "NeumberOfExistsDownload" in both this setter and its getter; changing
     * one spelling alone would leave earlier stored values unread.
     */
    public static boolean setNumberOfExistsDownload(Context context, int num){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NeumberOfExistsDownload", num);
        return editor.commit();
    }
    /**
     * Defaults to 10, not 0, when nothing has been stored.
     */
    public static int getNumberOfExistsDownload(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE)
                .getInt("NeumberOfExistsDownload", 10);
    }
    
    /**
     * Writes under the key "save_LoadingMp3".
     */
    public static boolean setLoadingMp3(Context context, boolean save){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("save_LoadingMp3", save);
        return editor.commit();
    }

    public static boolean setShufflePlay(Context context, boolean shuffle){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_shuffle_play", shuffle);
        return editor.commit();
    }

    /**
     * Reads false until setShufflePlay has stored a value.
     */
    public static boolean isShufflePlay(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE).getBoolean("is_shuffle_play",false);
    }

    public static boolean setReplayingPlay(Context context,int replaying){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("is_replaying_play",replaying);
        return editor.commit();
    }

    /**
     * Defaults to 1 rather than 0, so a never-written setting reads as 1.
     */
    public static int getReplayingPlay(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE).getInt("is_replaying_play",1);
    }

    /**
     * Stores the int under "tag_fragment", replacing any earlier value.
     */
    public static boolean setTagFragment(Context context, int pos){
        SharedPreferences prefs = context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tag_fragment", pos);
        return editor.commit();
    }

    /**
     * Null when the key has never been written.
     */
    public static String getStartAppId(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE)
                .getString("StartAppID", null);
    }

    /**
     * False when the key has never been written.
     */
    public static boolean isStartAppIdUse(Context context){
        return context.getSharedPreferences("com.obdara.lagulirikdangdutkoploterlengkap",Context.MODE_PRIVATE)
                .getBoolean("StartAppID_IsUse", false);
    }
}
