/*
 * Stateless helpers for the player and downloader: converting between positions and percentages,
 * formatting durations, finding a song by id, checking connectivity, dropping null entries and
 * creating a folder under external storage.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.i;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {

    /**
     * Works in whole seconds: position 30500, duration 120000 gives 30 / 120 * 100 = 25.
     */
    public static int calculatePercent(long position, long duration){
        // A duration under 1000 ms becomes 0 seconds; the double division then gives NaN for
        // position 0 (intValue 0) or Infinity otherwise (intValue Integer.MAX_VALUE).
        Double percent = 0d;
        int durationSecs = (int) (duration / 1000);
        int positionSecs = (int) (position / 1000);
        percent = (Double.valueOf(positionSecs) / Double.valueOf(durationSecs)) * 100;
        return percent.intValue();
    }

    /**
     * Inverse of calculatePercent, truncated to whole seconds: progress 25 of 120000 ms gives 120
     * * 0.25 = 30 seconds, returned as 30000.
     */
    public static int computeProgressMillis(long progress, long timeTotalMillis) {
        int durationSecs = (int) (timeTotalMillis / 1000);
        int positionSecs = (int) (durationSecs * (progress / 100.0));
        return positionSecs * 1000;
    }

    /**
     * Example: 3725000 ms is 3725 s, so h = 1, m = 2, s = 5 and the text is "01:02:05"; 65000 ms
     * has h = 0 and gives "01:05".
     */
    public static String formatDuration(long durationInMs) {
        long duration = durationInMs / 1000;
        long h = duration / 3600;
        long m = (duration - h * 3600) / 60;
        long s = duration - (h * 3600 + m * 60);
        String durationText;
        if (h <= 0) {
            durationText = String.format("%02d:%02d", m, s);
        } else {
            durationText = String.format("%02d:%02d:%02d", h, m, s);
        }
        return durationText;
    }

    /**
     * Matches by Integer equality with null equal to null; with no match it returns 0, the same as
     * a match at the first position.
     */
    public static int indexOfTrack(ArrayList<Song> mp3Tracks, Song mp3Track){
        for (int i = 0; i < mp3Tracks.size(); i++){
            Integer id = mp3Tracks.get(i).getId();
            if(id == null ? mp3Track.getId() == null : id.equals(mp3Track.getId())){
                return i;
            }
        }
        return 0;
    }

    /**
     * True as soon as any network reports CONNECTED; a missing service or network array gives
     * false.
     */
    public static boolean isNetworkConnected(Context context){
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMgr != null){
            final NetworkInfo[] arrayOfNetworkInfo = conMgr.getAllNetworkInfo();
            if(arrayOfNetworkInfo != null){
                for(int i = 0; i < arrayOfNetworkInfo.length; i++)
                {
                    if(arrayOfNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {

                        return true;

                    }
                }

                return false;
            }
            return false;
        }else{
            return false;
        }

    }
    /**
     * Builds a new list in the original order without the null entries; the input list is left as
     * it was.
     */
    public static ArrayList<Song> filterNonNull(ArrayList<Song> mp3tracks){
        int i = 0;
        ArrayList<Song> filtered = new ArrayList<>();

        while(i < mp3tracks.size()){
            if (mp3tracks.get(i) != null){
                filtered.add(mp3tracks.get(i));
            }
            i++;
        }

        return filtered;
    }

    /**
     * mkdir creates only the last path component, so the storage root must exist; an existing file
     * of that name also returns true.
     */
    public static boolean createDirectory(String name){
        File f = new File(Environment.getExternalStorageDirectory() + "/" + name);
        if (!f.exists()) {
           return f.mkdir();
        }else{
            return true;
        }

    }



}
