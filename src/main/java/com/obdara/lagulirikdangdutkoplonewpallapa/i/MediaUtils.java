/*
 * Static helpers for the player and the downloader: finding a song's position by id, formatting
 * durations, dropping null entries from a list, converting between playback time and percent,
 * checking connectivity, and creating a folder on external storage.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.i;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class MediaUtils {

    // Returns 0 when the track is not in the list.
    public static int indexOfTrack(ArrayList<Song> trackList, Song item) {
        // Ids are compared null-safely, so two songs with null ids count as a match. The item
        // itself must not be null.
        for (int i = 0; i < trackList.size(); i++) {
            if (trackList.get(i).getId() == null ? item.getId() == null
                    : trackList.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return 0;
    }


    public static String formatDuration(long milliseconds) {
        StringBuffer buffer = new StringBuffer();
        // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, formatted as "01:02:05".
        // 125,000 ms has no hours and gives "02:05".
        int hours = (int)(milliseconds / (1000 * 60 * 60));
        int minutes = (int)((milliseconds % (1000*60*60)) / (1000*60));
        int seconds = (int)(((milliseconds % (1000*60*60)) % (1000*60)) / 1000);

        if (hours > 0) {
            buffer.append(String.format("%02d", hours)).append(":");
        }

        buffer.append(String.format("%02d", minutes))
                .append(":").append(String.format("%02d", seconds));

        return buffer.toString();
    }

    public static ArrayList<Song> removeNullTracks(ArrayList<Song> origList) {
        ArrayList<Song> list = new ArrayList<Song>();
        for (int i=0; i < origList.size(); i++) {
            if (origList.get(i) !=  null) {
                list.add(origList.get(i));
            }
        }
        return list;
    }

    public static int percentOf(long globalTime, long duration) {
        Double percentage = 0.0;

        // Both values are cut to whole seconds before dividing. For example, 45,500 of 180,000 ms
        // becomes 45/180, which gives 25. A duration under 1000 ms makes durationSecs 0, and the
        // double division then yields NaN or Infinity, which intValue turns into 0 or
        // Integer.MAX_VALUE.
        long globalTimeSecs = (int)(globalTime / 1000);
        long durationSecs = (int)(duration / 1000);
        double progress =  ( (double)globalTimeSecs / (double)durationSecs);
        percentage = (progress) * 100.00;

        return percentage.intValue();
    }

    public static int durationOfPercent(long percent, long duration) {
        int durationOfPercent=0;

        double progress =   (double)percent / 100.00;
        // The result is whole seconds in milliseconds. For example, 25 percent of 180,500 ms gives
        // 180 × 0.25 = 45, which returns 45000.
        durationOfPercent = (int)((int)(duration / 1000) * progress) * 1000;

        return durationOfPercent;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null){
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true as soon as any network reports CONNECTED. It returns false when
                    // the service or the list is null.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean createFolder(String name) {
        // Reports success when the folder already exists. mkdir creates only the last path level,
        // so the parent must already exist.
        boolean isSuccess = true;
        File folder = new File(
                Environment.getExternalStorageDirectory() + "/" + name);
        if (!folder.exists()) {
            isSuccess = folder.mkdir();
        }

        return isSuccess;
    }
}
