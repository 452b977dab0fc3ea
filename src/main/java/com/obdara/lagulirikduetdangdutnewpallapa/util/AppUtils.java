/*
 * Static helpers for time formatting, playback percentages, track lists, connectivity and the
 * download folder.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {

    /**
     * For example, 3,725,000 ms is 1 h 2 min 5 s and shows as 01:02:05, while 65,000 ms has no
     * hours and shows as 01:05.
     */
    public static String formatDuration(long millis) {
        StringBuffer duration = new StringBuffer();
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) (millis % (1000 * 60 * 60) / (1000 * 60));
        int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0)
            duration.append(String.format("%02d", hours)).append(":");
        duration.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        return duration.toString();
    }

    /**
     * Returns a new list with the non-null tracks in their original order and leaves src
     * unchanged.
     */
    public static ArrayList<Song> removeNulls(ArrayList<Song> src) {
        ArrayList<Song> output = new ArrayList<>();

        for (int i = 0; i < src.size(); i++) {
            if (src.get(i) != null) {
                output.add(src.get(i));
            }
        }
        return output;
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state, and false if the
     * manager or its list is missing.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mgr != null) {
            NetworkInfo[] netInfo = mgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first track with the same id, or 0 when none matches, so a miss
     * looks the same as a match at the start.
     */
    public static int indexOfTrack(ArrayList<Song> tracks, Song currentTrack) {
        int result = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == (currentTrack.getId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * mkdir creates only the last level of the path, and a folder that already exists counts as
     * success.
     */
    public static boolean createDirectory(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        return success;
    }

    /**
     * Both values are cut to whole seconds first, so 90,500 of 180,000 ms gives 90 / 180 * 100 =
     * 50. A duration under one second makes the divisor 0.
     */
    public static int calculatePercent(long position, long duration) {
        Double percent = 0.0;
        int durationSecs = (int) (duration / 1000);
        int positionSecs = (int) (position / 1000);
        percent = (double) positionSecs / durationSecs * 100;
        return percent.intValue();
    }

    /**
     * Works in whole seconds: 25 percent of 200,500 ms gives 200 * 0.25 = 50 s, returned as 50,000
     * ms.
     */
    public static int calculateSeekPosition(long percent, long duration) {
        int pos = 0;
        int durationSecs = (int) (duration / 1000);
        pos = (int) (durationSecs * (percent / 100.0));
        pos = pos * 1000;
        return pos;
    }
}
