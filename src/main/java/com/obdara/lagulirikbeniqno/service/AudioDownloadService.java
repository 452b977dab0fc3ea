/*
 * Downloads requested songs into a folder on external storage, one at a time on the service's
 * worker thread, and reports progress through a notification and broadcasts that only this app
 * receives. Each start request goes through onStartCommand first, which records cancellations,
 * adds new tracks to downloadQueue and replies with the current progress and queue. The request is
 * then handed to onHandleIntent, which checks the store and calls downloadTrack. downloadTrack
 * streams the URL into a randomly named file and checks cancelledTracks after every read.
 * Completion, cancellation and failure each remove the track from downloadQueue and broadcast a
 * result code of 0, 3 or 2.
 */
package com.obdara.lagulirikbeniqno.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obdara.lagulirikdidikempot.AppConstants;
import com.obdara.lagulirikdidikempot.activities.DownloadProgressActivity;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdidikempot.i.MediaUtils;
import com.obdara.lagulirikeriesuzan.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on a worker thread, while
 * onStartCommand runs on the main thread; downloadQueue and cancelledTracks are touched from both
 * under the service's lock.
 */
public class AudioDownloadService extends IntentService {
	/**
	 * Reset to null at the start of each downloadTrack call, so it is only set once the target
	 * file has been named.
	 */
	String filePath;
	InputStream inputStream;
	OutputStream outputStream;
	/**
	 * Tracks are matched here by URL. The read loop polls this list, and a new request for the
	 * same URL clears its entries in onStartCommand.
	 */
	private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
	/**
	 * Holds at most one entry per URL, because onStartCommand checks for the URL before adding.
	 * The whole list goes out in every queue broadcast.
	 */
	private ArrayList<Song> downloadQueue = new ArrayList<Song>();
	Intent broadcastIntent;
	/**
	 * Keeps the last progress value between calls, so onStartCommand can report it to a screen
	 * that asks for status.
	 */
	int percent = 0;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * Written by both onStartCommand on the main thread and onHandleIntent on the worker thread.
	 */
	Song currentTrack;

	public AudioDownloadService() {
		super("");
	}

	/**
	 * Returns the first position whose URL matches ignoring case, or -1 for an empty list or no
	 * match. Cancellation and duplicate checks therefore go by URL, not by object identity.
	 */
	private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
		for (int i = 0; i < tracks.size(); ++i) {
			if (tracks.get(i).getUrl()
					.equalsIgnoreCase(url)) {
				return i;
			}
		}
		return -1;
	}

	// Broadcasts the current download queue to listeners.
	private synchronized void broadcastQueue() {
		broadcastIntent = new Intent(
				"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
		broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
		sendAppBroadcast(broadcastIntent);
		Log.i("GET", "GETUPDATE");
	}

	// Delivers a broadcast only to receivers inside this application.
	private void sendAppBroadcast(Intent broadcast) {
		broadcast.setPackage(getPackageName());
		sendBroadcast(broadcast);
	}

	private void downloadTrack(Song track) {
		filePath = null;
		// Without a network the method returns at once, with no notification or broadcast, and the
		// track is left in downloadQueue.
		if (MediaUtils.isNetworkAvailable(this)) {
			int count;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(
					this);
			broadcastIntent = new Intent(this, DownloadProgressActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					this.broadcastIntent, 0);
			notificationBuilder
					.setContentTitle("Download " + track.getTitle())
					.setContentText(
							getResources().getString(R.string.download_in_progress))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent);
			// Shows indeterminate progress until the first bytes arrive.
			notificationBuilder.setProgress(0, 0, true);
			// The same notification id is used for every update and cancel, so a single
			// notification is reused across downloads.
			notificationManager.notify(11556, notificationBuilder.build());
			try {
				URL url = new URL(track.getUrl());
				URLConnection connection = url.openConnection();
				connection.connect();
				// The content length is the denominator for percent.
				int fileLength = connection.getContentLength();

				if (MediaUtils.createFolder(getResources().getString(
						R.string.download_folder))) {
					inputStream = new BufferedInputStream(url.openStream(),
							8192);
					// A random UUID file name keeps repeated downloads of the same song from
					// overwriting each other.
					filePath = Environment.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(
							R.string.download_folder) + "/"
							+ UUID.randomUUID().toString();
					Log.i("tess", filePath);

					outputStream = new FileOutputStream(
							filePath);
					byte data[] = new byte[1024];
					long total = 0;

					// Cancellation is checked after each read of up to 1024 bytes, so a cancel
					// takes effect within one buffer.
					while ((count = inputStream.read(data)) != -1) {
						if (indexOfUrl(cancelledTracks, track.getUrl()) < 0) {
							total += count;
							// For example, 512000 of 1024000 bytes gives 512000 * 100 / 1024000 =
							// 50. Because total is a long, total * 100 does not overflow an int.
							percent = (int) (total * 100 / fileLength);
							outputStream.write(data, 0, count);
							notificationBuilder.setContentText(percent + " %");
							notificationBuilder.setProgress(100, percent, false);
							notificationManager.notify(11556,
									notificationBuilder.build());
							broadcastIntent = new Intent(
									"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
							broadcastIntent.putExtra("DOWNLOAD_PATH",
									track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", percent);
							sendAppBroadcast(broadcastIntent);
						} else {
							// On cancel the streams are closed and the track is dropped. The
							// updated queue and code 3 are then broadcast, and the partial file is
							// deleted.
							notificationBuilder.setContentText(getResources()
									.getString(R.string.download_cancel));
							notificationManager.cancel(11556);
							outputStream.flush();
							outputStream.close();
							inputStream.close();
							synchronized (this) { downloadQueue.remove(track); }
							broadcastQueue();

							broadcastIntent = new Intent(
									"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
							broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
							broadcastIntent.putExtra("DOWNLOAD_PATH",
									track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", 0);
							sendAppBroadcast(broadcastIntent);
							try {
								new File(filePath).delete();
							} catch (Exception e1) {
							}
							return;
						}
					}
					// The loop ends only when read returns -1, meaning the whole stream has been
					// written.
					notificationBuilder.setContentText(getResources()
							.getString(R.string.download_ok));
					notificationManager.cancel(11556);
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					synchronized (this) { downloadQueue.remove(track); }

					// The file path must be set before insert, or the stored row has no path.
					track.setFilePath(filePath);
					// The stored row lets onHandleIntent skip this track, by id, on later
					// requests.
					TrackUrlStore store = new TrackUrlStore(this);
					store.open();
					store.insert(track);
					store.close();

					broadcastIntent = new Intent(
							"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
					broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
					broadcastIntent.putExtra("COMPLETE_ID", track.getId());
					track.setFilePath(filePath);

					sendAppBroadcast(broadcastIntent);
					broadcastQueue();
				} else throw new IOException("download folder cannot be created");

			} catch (Exception e) {
				// Covers connection, folder and stream errors. The track is dropped from the queue
				// and code 2 is broadcast with its URL.
				e.printStackTrace();
				Log.e("DOWNLOAD ERROR", "download error");
				notificationManager.cancel(11556);
				broadcastIntent = new Intent(
						"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
				broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
				broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
				synchronized (this) { downloadQueue.remove(track); }
				sendAppBroadcast(broadcastIntent);
				try {
					// On a failure before the file is named filePath is null; the surrounding catch
					// swallows the resulting exception.
					new File(filePath).delete();
				} catch (Exception e1) {
				}
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without A_DATA_MP3, such as cancellations or status requests, do nothing on the
		// worker thread.
		if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
			currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
			if (indexOfUrl(cancelledTracks, currentTrack.getFilePath()) >= 0) {
				return;
			} else {
				TrackUrlStore store = new TrackUrlStore(this);
				store.open();
				// Looks the track up by id to see whether it was already downloaded.
				boolean isDownloaded = store.exists(currentTrack.getId());
				store.close();
				if (!isDownloaded) {
					downloadTrack(currentTrack);
				} else {
					// A track already in the database is added to cancelledTracks so it is skipped,
					// and it is dropped from the queue without another download.
					synchronized (this) { cancelledTracks.add(currentTrack); }
					synchronized (this) { downloadQueue.remove(currentTrack); }
				}
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		String stopId = intent.getExtras().getString("STOP_ID_KEY");

		if (intent.hasExtra("STOP_ID_KEY")
				&& intent.hasExtra("Data_Mp3_Track")) {
			Log.i("CANCEL", "" + stopId);
			Song track = (Song) intent
					.getSerializableExtra("Data_Mp3_Track");
			// The running download sees this entry on its next read and stops.
			cancelledTracks.add(track);
			// The entry with the cancelled track's URL is removed, not the position the screen saw.
			int position = indexOfUrl(downloadQueue, track.getUrl());
			if (position >= 0) downloadQueue.remove(position);
			broadcastQueue();
		}

		if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
			currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
			while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
			if (indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0) {
				downloadQueue.add(currentTrack);
			}
			Log.i("ADDED", "" + currentTrack.getTitle());
		}

		// Any request carrying Data_Mp3_Track gets a status reply with the current track's URL and
		// percent, followed by the queue.
		if (intent.hasExtra("Data_Mp3_Track")) {		
			intent = new Intent(
					"com.obdara.lagulirikbeniqno.service.AudioDownloadService");
			intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
			intent.putExtra("PERCENT_KEY", percent);
			sendAppBroadcast(intent);
			broadcastQueue();
		}
		// The replaced intent is passed on here when Data_Mp3_Track was present, so the worker
		// thread receives the broadcast intent, which has no A_DATA_MP3 extra, and onHandleIntent does
		// nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
