/*
 * Holds stateless helpers that convert between playback positions and percentages in whole
 * seconds, format durations, find or filter songs in lists, check connectivity and create the
 * download folder under external storage.
 */
package com.obdara.lagulirikdiananictarling.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {
    /**
     * Both values are cut to whole seconds first. For example, position 30000 and duration 60000 give 30 /
     * 60 * 100 = 50.
     */
    public static int percentOf(long position, long duration) {
        Double percent = 0.0;
        position /= 1000;
        duration /= 1000;
        // The division is in double, so a duration under one second gives infinity or NaN rather
        // than an exception, and intValue turns these into Integer.MAX_VALUE or 0.
        percent = ((double) (int) position / (int) duration) * 100.0;
        return percent.intValue();
    }

    /**
     * Ids match when equal or both null. With no match it returns 0, the same result as a match at
     * the first position.
     */
    public static int indexOfTrack(ArrayList<Song> songs, Song song) {
        for (int i = 0, len = songs.size(); i < len; i++) {
            if (songs.get(i).getId() == null ? song.getId() == null : songs.get(i).getId().equals(song.getId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Hours show only when nonzero. For example, 3725000 ms gives 1 h, 2 min, 5 s, so "01:02:05",
     * and 65000 ms gives "01:05".
     */
    public static String formatDuration(long milliseconds) {
        StringBuffer time = new StringBuffer();

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if (hours > 0) {
            time.append(String.format("%02d", hours)).append(":");

        }
        time.append(String.format("%02d", minutes)).append(":")
                .append(String.format("%02d", seconds));
        return time.toString();
    }

    /**
     * Builds a new list, so the input list is left as it is.
     */
    public static ArrayList<Song> removeNullTracks(ArrayList<Song> items) {
        ArrayList<Song> newList = new ArrayList<Song>();
        for (int i = 0, len = items.size(); i < len; i++) {
            if (items.get(i) != null) {
                newList.add(items.get(i));
            }
        }
        return newList;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false if the manager or its list
     * is missing.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            final NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if (networkInfoArray != null) {
                for (int i = 0; i < networkInfoArray.length; i++) {
                    if (networkInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * mkdir makes only the last level, and an existing path counts as success.
     */
    public static boolean createDirectory(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    /**
     * Whole seconds are scaled, then truncated. For example, 50 percent of 61500 ms gives 61 * 0.5
     * = 30.5, so 30 and then 30000 ms.
     */
    public static int durationOfPercent(long percent, long duration) {
        duration = (int) (duration / 1000);

        return ((int) (duration * (percent / 100.0))) * 1000;
    }
}
