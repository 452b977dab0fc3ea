/*
 * Static helpers for a music player. They convert between playback positions and percentages,
 * format durations, find and filter songs in a list, check connectivity and create a folder on
 * external storage. The methods share no state and can be called in any order.
 */
package com.obdara.lagulirikdidikempot.i;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class MediaUtils {
    public static int percentOfDuration ( long  percent ,  long singleSongDuration){
        /*
        *   radius  =  ( percent / 100) * songDuration ;
        * */
        Long valueDuration = (long) (int) (singleSongDuration / 1000) ;
        Double valuePercent = percent /100.0;
        int result = (int)(valueDuration*valuePercent);
        return result*1000;
    }
    /**
     * Returns how far position is through duration, as a whole percent. Both are cut to whole seconds
     * first, so 30000 and 120000 give 30 / 120 * 100 = 25.
     */
    public static int toPercent(long position, long duration){
        /*
        *  percent = (position /duration)*100 ;
        * */
        Double value = 0.0;
        int positionSecs =(int)(position/1000);
        int durationSecs =(int)(duration/1000);
        // The cast applies to positionSecs alone, so this is a floating-point division. A duration under one
        // second gives Infinity or NaN, and intValue turns those into Integer.MAX_VALUE or 0.
        value = (double) (long) positionSecs/durationSecs *100.0 ;
        return value.intValue();
    }
    public static int indexOfTrack(ArrayList<Song> mp3Tracks, Song mp3Track) {
        for (int i=0 ; i < mp3Tracks.size() ; i++){
            if (mp3Tracks.get(i).getId() == mp3Track.getId()){
                return i;
            }
        }
        // When no id matches, the result is 0, the same as a match in the first slot.
        return 0 ;
    }
    public static String formatDuration(long duration) {
        StringBuffer buf = new StringBuffer();
        // Hours appear only when nonzero, while minutes and seconds always take two digits. So
        // 3725000 gives 01:02:05 and 65000 gives 01:05.
        long hours = duration / (60 * 60 * 1000);
        long minutes = (duration / (60 * 1000) % 60);
        long seconds = (duration / 1000 % 60);
        if (hours > 0) {
            String hr = String.format("%02d", (int) hours);
            buf.append(hr).append(":");
        }
        String min = String.format("%02d", (int) minutes);
        buf.append(min).append(":");
        String sec = String.format("%02d", (int) seconds);
        buf.append(sec);
        return buf.toString();
    }
    public static ArrayList<Song> removeNulls(ArrayList<Song> tracks) {
        // Builds a new list and leaves the input unchanged, so callers must use the returned list.
        ArrayList<Song> nonNullTracks = new ArrayList<Song>();
        for (int i=0 ; i<tracks.size() ; i++){
            if (tracks.get(i) != null){
                nonNullTracks.add(tracks.get(i));
            }
        }
        return  nonNullTracks;
    }
    public static boolean isNetworkAvailable(Context context){
        // True as soon as any network reports CONNECTED; a missing ConnectivityManager or network
        // list counts as offline.
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; ++i) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        isNetworkAvailable = true;
                        break;
                    }
                }
            }
        }
        return isNetworkAvailable;
    }
    public static boolean createFolder(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory()+ "/" + folderName);
        // mkdir creates only the last path part under external storage. An existing path returns
        // true without being checked, even if it is a plain file.
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }


}
