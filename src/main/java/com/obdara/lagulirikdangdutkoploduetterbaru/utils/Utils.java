/*
 * Holds stateless static helpers: conversions between millisecond positions and whole-number
 * percents, duration formatting, Song list search and filtering, a connectivity check, and folder
 * creation under external storage. AudioDownloadService relies on the last two.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class Utils {



    /**
     * Both values are cut to whole seconds before dividing; for example, pos 90,500 and dur
     * 180,999 ms become 90 / 180, which gives 50.
     */
    public static int getPercent(long pos, long dur) {

        Double percent = 0.0;

        int progress = (int) (pos / 1000);
        int duration = (int) (dur / 1000);
        percent = (((double) progress) / ((double) duration)) * 100;

        return percent.intValue();
    }

    /**
     * The inverse of getPercent at whole-second precision: duration 180,999 ms and percent 50 give
     * 180 * 0.5 = 90 seconds, returned as 90,000 ms.
     */
    public static int getPositionFromPercent(long percent, long duration){
        int totalDuration = (int) (duration / 1000);


        totalDuration = (int) ( (totalDuration * (percent/100.0))) * 1000;

        return totalDuration;


    }



    /**
     * Matches by id and treats two null ids as equal. It returns 0 when nothing matches, the same
     * value as a match at position 0.
     */
    public static int indexOfTrack(
            ArrayList<Song> results, Song track){

        int index = 0;

        for(int x = 0; x < results.size(); x++){

            if(results.get(x).getId() == null ? track.getId() == null
                    : results.get(x).getId().equals(track.getId())){
                index = x;
                break;
            }
        }

        return index;
    }

    /**
     * For example, 3,725,000 ms gives 01:02:05, and 125,000 ms gives 02:05 because the hour field
     * is left out when it is zero.
     */
    public static String formatDuration(long millis) {
        StringBuffer buf = new StringBuffer();

        int hours = (int)(millis / (1000 * 60 * 60));
        int minutes = (int)((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int)(((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if(hours > 0) {
            buf
                    .append(String.format("%02d", hours))
                    .append(":");
        }

        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));

        return buf.toString();
    }

    /**
     * Builds a new list, so the input list is left unchanged.
     */
    public static ArrayList<Song> removeNulls(ArrayList<Song> list){

        ArrayList<Song> results =
                new ArrayList<Song>();

        for(int i = 0; i < list.size(); i++){
            if(list.get(i) != null){
                results.add(list.get(i));
            }

        }

        return results;
    }

    /**
     * Returns true if any network reported by getAllNetworkInfo is CONNECTED, whatever its type.
     */
    public static boolean isNetworkConnected(Context cx){

        boolean isConnected = false;

        ConnectivityManager cManager = (ConnectivityManager)
                cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager != null) {
            NetworkInfo[] info = cManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        isConnected = true;
                        break;
                    }
                }
            }
        }

        return isConnected;
    }

    /**
     * Creates only the last path level, since mkdir does not create parents. It returns true
     * whenever something already exists at that path, even a regular file.
     */
    public static boolean createFolder(String folder){

        boolean result = true;

        File file = new File(
                Environment.getExternalStorageDirectory() + "/" + folder);

        if(!file.exists()){
            result = file.mkdir();
        }

        return result;
    }
}
