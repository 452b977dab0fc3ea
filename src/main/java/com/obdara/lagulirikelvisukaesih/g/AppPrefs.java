/*
 * Static getters and setters over one private SharedPreferences file, holding app-wide flags and
 * counters: rating and message flags, a launch count, a download count, player repeat and shuffle
 * settings, a fragment tag, a player API string, a last-played time and a loading flag. Each call
 * looks the preferences file up again by name, so the methods share no state except that file.
 * Each setter writes one key, commits, and returns the success result of commit. Each getter
 * supplies its own default when the key is absent. In this class, StartAppID and StartAppID_IsUse
 * are only read, while tag_fragment and save_LoadingMp3 are only written.
 */
package com.obdara.lagulirikelvisukaesih.g;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * commit writes to disk synchronously on the calling thread and returns false if the write
     * fails; isMessageShown reads the same key.
     */
    public static boolean setMessageShown(Context context,boolean is_show){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("showMessageToAPP", is_show);
        return editor.commit();
    }
    /**
     * Returns false until set5Stars stores a value.
     */
    public static boolean is5Stars(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        return pref.getBoolean("is_5_stars",false);
    }
    public static boolean set5Stars(Context context,boolean is_rate){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_5_stars",is_rate);
        return editor.commit();
    }

    /**
     * Returns 0 before setNumLaunch has stored anything.
     */
    public static int getNumLaunch(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        return pref.getInt("num_launch",0);
    }

    public static boolean setNumLaunch(Context context,int num_launch){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("num_launch",num_launch);
        return editor.commit();
    }

    public static boolean isMessageShown(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        return pref.getBoolean("showMessageToAPP",false);
    }

    public static boolean setNumberOfExistsDownload(Context context,int count){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
    // The key spelling must stay exactly as it is in both this setter and
    // getNumberOfExistsDownload, or the two methods stop sharing a value.
    editor.putInt("NeumberOfExistsDownload",count);
        return editor.commit();
    }

    public static int getNumberOfExistsDownload(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        // Returns 10 when no count has been stored yet.
        return pref.getInt("NeumberOfExistsDownload",10);

    }

    public static String getStartAppId(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        // Returns null when no id is stored; nothing in this class writes this key.
        return pref.getString("StartAppID",null);
    }
    public static boolean isStartAppUsed(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        // Returns false by default; this class has no setter for this key.
        return pref.getBoolean("StartAppID_IsUse",false);
    }

    public static boolean setReplayingPlay(Context context,int replaying){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("is_replaying_play", replaying);
        return editor.commit();
    }

    public static int getReplayingPlay(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        // Returns 1 until setReplayingPlay stores a different value.
        return pref.getInt("is_replaying_play",1);
    }

    public static boolean setShufflePlay(Context context,boolean is_Shuffle){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_shuffle_play",is_Shuffle);
        return editor.commit();
    }

    public static boolean isShufflePlay(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        return pref.getBoolean("is_shuffle_play",false);
    }

    /**
     * Only written here; this class has no getter for tag_fragment.
     */
    public static boolean setTagFragment(Context context,int tag){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tag_fragment",tag);
        return editor.commit();
    }

    public static boolean setSoundcloudApi(Context context,String api){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
    editor.putString("api_player_soundcloud",api);
        return editor.commit();
    }

    public static String getSoundcloudApi(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        // Returns null until setSoundcloudApi stores a string.
        return pref.getString("api_player_soundcloud",null);
    }

    /**
     * The time is stored as an int; getLastPlayedDate returns 0 when nothing has been saved.
     */
    public static boolean setLastPlayedDate(Context context,int unix_date){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("last_played_date",unix_date);
        return editor.commit();
    }

    public static int getLastPlayedDate(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        return pref.getInt("last_played_date",0);
    }

    /**
     * ListMainMp3Fragment calls this with false once a usable song reply is stored; this class has
     * no getter for the key.
     */
    public static boolean setSaveLoadingMp3(Context context,boolean is_saving){
        SharedPreferences pref = context.getSharedPreferences("com.obdara.lagulirikelvisukaesih", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("save_LoadingMp3",is_saving);
        return editor.commit();
    }
}
