/*
 * Shared helpers for converting playback positions and durations, cleaning and searching song
 * lists, and checking connectivity and the external download folder that AudioDownloadService
 * relies on.
 */
package com.obdara.lagulirikdangdutkoploterbaru.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdara.lagulirikeriesuzan.model.Song;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {

	// Converts a progress percentage into a position in milliseconds, rounded down to whole seconds
	public static int progressToPosition(long progress, long duration) {
		// Example: duration 185500 ms and progress 50 give 185 s * 0.5 = 92.5, cut to 92, so 92000
		// ms.
		int position = (int) ((int) (duration / 1000L) * (progress / 100.0)) * 1000;
		return position;
	}

	public static int percentage(long currentProgress, long duration) {
		Double percentage = 0.0;
		// Both values are cut to whole seconds first: 30500 of 120000 ms gives 30 / 120 * 100 =
		// 25. A duration under 1000 ms makes dur 0, and intValue turns the resulting Infinity or
		// NaN into Integer.MAX_VALUE or 0.
		int cur = (int) (currentProgress / 1000L);
		int dur = (int) (duration / 1000L);
		percentage = (((double) cur) / dur) * 100;
		return percentage.intValue();
	}

	public static int indexOfTrack(ArrayList<Song> tracks, Song track) {
		// Ids are compared with null-safe equality; a track that is not found also yields 0, the
		// same as a match at the first position.
		int index = 0;
		for (int i = 0; i < tracks.size(); i++) {
			Integer id = tracks.get(i).getId();
			if (id == null ? track.getId() == null : id.equals(track.getId())) {
				index = i;
				return index;
			}
		}
		return index;
	}

	public static String formatDuration(long ms) {
		StringBuffer sb = new StringBuffer();
		int hours = (int) (ms / (1000 * 60 * 60));
		int minutes = (int) ((ms % (1000 * 60 * 60) / (1000 * 60)));
		int seconds = (int) (((ms % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		// Hours appear only when non-zero: 3725000 ms formats as 01:02:05, and 65000 ms as 01:05.
		if (hours > 0)
			sb.append(String.format("%02d", hours)).append(":");
		sb.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		return sb.toString();
	}

	public static ArrayList<Song> removeNulls(ArrayList<Song> tracks) {
		ArrayList<Song> cleanList = new ArrayList<Song>();
		for (int j = 0; j < tracks.size(); j++) {
			if (tracks.get(j) != null) {
				cleanList.add(tracks.get(j));
			}

		}
		return cleanList;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conn != null) {
			NetworkInfo[] infos = conn.getAllNetworkInfo();

			if (infos != null) {
				for (int j = 0; j < infos.length; j++) {

					// Returns true as soon as any network reports CONNECTED.
					if (infos[j].getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
						return isConnected;
					}
				}

			}
		}
		return isConnected;
	}

	public static boolean createExternalDirectory(String dir) {
		boolean success = true;
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + dir);
		if (!folder.exists()) {
			// mkdir creates only the last folder level; a folder that already exists counts as
			// success.
			success = folder.mkdir();
		}
		return success;
	}

}
