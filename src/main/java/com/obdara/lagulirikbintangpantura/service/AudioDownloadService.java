/*
 * Downloads songs one at a time on the IntentService worker thread and writes each to a
 * random-named file in the download folder on external storage. It shows progress in a
 * notification and sends progress, queue and result intents on one action string. onStartCommand
 * runs before each intent is queued: it records cancellations, re-enables re-requested tracks and
 * maintains downloadQueue. onHandleIntent then skips tracks already stored in TrackUrlStore and
 * calls downloadTrack, whose loop checks cancelledTracks on every chunk, so a cancel sent through
 * onStartCommand stops a running download.
 */
package com.obdara.lagulirikbintangpantura.service;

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

public class AudioDownloadService extends IntentService {

	/**
	 * Reset to null at the start of each download, so the error path deletes only a file created
	 * in this run; when it is still null, new File(null) throws and that exception is swallowed.
	 */
	String filePath;

	Intent broadcastIntent;
	/**
	 * Last published percentage; onStartCommand replays it to listeners along with the queue.
	 */
	int percent = 0;

	/**
	 * Matched by URL through indexOfUrl; entries are removed again when the same URL is requested
	 * anew in onStartCommand.
	 */
	private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
	/**
	 * Tracks waiting or downloading, broadcast to listeners; a track leaves it on success, cancel,
	 * error or when it is already stored.
	 */
	private ArrayList<Song> downloadQueue = new ArrayList<Song>();
	Song currentTrack;

	OutputStream outputStream;
	InputStream inputStream;

	NotificationManager notificationManager;

	NotificationCompat.Builder notificationBuilder;

	public AudioDownloadService() {
		super("");
	}

	private void downloadTrack(Song track) {
		filePath = null;
		if (MediaUtils.isNetworkAvailable(AudioDownloadService.this)) {
			notificationManager = (NotificationManager) getSystemService(
					AudioDownloadService.this.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(
					AudioDownloadService.this);
			Intent notificationIntent = new Intent(AudioDownloadService.this,
					DownloadProgressActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					AudioDownloadService.this, 0, notificationIntent, 0);
			notificationBuilder
					.setContentTitle("Download " + track.getTitle())
					.setContentText(
							getResources().getString(
									R.string.download_in_progress))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent);
			// Indeterminate progress is shown until the first chunk is read.
			notificationBuilder.setProgress(0, 0, true);
			notificationManager.notify(11556,
					notificationBuilder.build());
			try {
				URL url = new URL(track.getUrl());
				URLConnection connection = url.openConnection();
				connection.connect();
				// getting file length
				int fileLength = connection.getContentLength();
				if (MediaUtils.createFolder(getResources().getString(
						R.string.download_folder))) {
					// input stream to read file - with 8k buffer
					inputStream = new BufferedInputStream(url.openStream(),
							8192);
					// Output stream to write file
					filePath = Environment.getExternalStorageDirectory() + "/"
							+ getResources().getString(R.string.download_folder)
							+ "/" + UUID.randomUUID().toString();
					Log.i("tess", filePath);
					outputStream = new FileOutputStream(filePath);
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Reads 1024 bytes at a time through the 8 KB buffered stream until read
					// returns -1 at end of stream.
					while ((count = inputStream.read(data)) != -1) {
						// Cancellation is checked before each chunk is written, so the chunk read
						// at the moment of cancel is never stored.
						if (indexOfUrl(cancelledTracks, track.getUrl()) < 0) {
							// total is a long, so total * 100 does not overflow for large files;
							// for example 524288 bytes of 2097152 gives 52428800 / 2097152 = 25
							// percent.
							total += count;
							// publishing the progress....
							percent = (int) (total * 100
									/ fileLength);
							// writing data to file
							outputStream.write(data, 0, count);
							notificationBuilder.setContentText(percent + " %");
							notificationBuilder.setProgress(100, percent, false);
							notificationManager.notify(
									11556,
									notificationBuilder.build());
							broadcastIntent = new Intent(
									"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
							broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", percent);
							sendBroadcast(broadcastIntent);
						} else {
							notificationBuilder.setContentText(getResources()
									.getString(R.string.download_cancel));
							notificationManager
									.cancel(11556);
							outputStream.flush();
							outputStream.close();
							inputStream.close();
							// The lists are also changed from onStartCommand on the main thread,
							// so changes lock the service instance.
							synchronized (this) { downloadQueue.remove(track); }
							broadcastQueue();
							broadcastIntent = new Intent(
									"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
							// ERROR_DOWNLOAD distinguishes outcomes: 3 for cancel, 2 for a
							// failure, 0 for success.
							broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
							broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", 0);
							sendBroadcast(broadcastIntent);
							// drop the partially downloaded file
							try {
								File file = new File(filePath);
								file.delete();
							} catch (Exception ex) {

							}
							// Returning here skips the success steps below, so a cancelled track
							// is never stored.
							return;
						}

					}
					notificationBuilder.setContentText(getResources().getString(
							R.string.download_ok));
					notificationManager.cancel(11556);
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					synchronized (this) { downloadQueue.remove(track); }
					track.setFilePath(filePath);
					// Storing the track with its file path lets onHandleIntent recognise it by id
					// and skip it next time.
					TrackUrlStore store = new TrackUrlStore(this);
					store.open();
					store.insert(track);
					store.close();

					broadcastIntent = new Intent(
							"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
					broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
					// The success intent carries the track id under COMPLETE_ID instead of the URL
					// under DOWNLOAD_PATH.
					broadcastIntent.putExtra("COMPLETE_ID", track.getId());
					track.setFilePath(filePath);
					sendBroadcast(broadcastIntent);
					broadcastQueue();
				} else throw new IOException("download folder cannot be created");
			} catch (Exception e) {
				// Reached for a bad URL, a failed connection or read, or a download folder that
				// cannot be created.
				e.printStackTrace();
				Log.e("DOWNLOAD ERROR", "download error");
				notificationManager.cancel(11556);
				broadcastIntent = new Intent(
						"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
				broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
				broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
				synchronized (this) { downloadQueue.remove(track); }
				sendBroadcast(broadcastIntent);
				try {
					File file = new File(filePath);
					file.delete();
				} catch (Exception ex) {

				}
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
			currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
			if (indexOfUrl(cancelledTracks, currentTrack.getFilePath()) < 0) {
				TrackUrlStore store = new TrackUrlStore(this);
				store.open();
				// A track already in the store is marked cancelled and dropped from the queue
				// instead of being fetched again.
				boolean isDownloaded = store.exists(currentTrack.getId());
				store.close();
				if (!isDownloaded) {
					downloadTrack(currentTrack);
				} else {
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

	/**
	 * Linear, case-insensitive search by URL; returns the first matching index or -1 when none
	 * matches or the list is empty.
	 */
	private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUrl().equalsIgnoreCase(url)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {

		String stopId = intent.getExtras().getString("STOP_ID_KEY");
		// A cancel request needs both STOP_ID_KEY and the track to cancel.
		if (intent.hasExtra("STOP_ID_KEY")
				&& intent.hasExtra("Data_Mp3_Track")) {
			Log.i("CANCEL", stopId + "");
			Song track = (Song) intent
					.getSerializableExtra("Data_Mp3_Track");
			// Cancellation is keyed by URL: indexOfUrl matches tracks by their URL, ignoring
			// case, so any track object carrying the same URL stops the download.
			cancelledTracks.add(track);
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
			Log.i("ADDED", currentTrack.getTitle() + "");
		}
		// Any intent carrying Data_Mp3_Track gets a reply with the current progress and queue, so
		// a screen opened later can catch up.
		if (intent.hasExtra("Data_Mp3_Track")) {
			intent = new Intent(
					"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
			intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
			intent.putExtra("PERCENT_KEY", percent);
			sendBroadcast(intent);
			broadcastQueue();
		}
		// super adds intent to the worker thread's queue, which later passes it to onHandleIntent
		// one at a time.
		return super.onStartCommand(intent, flags, startId);
	}

	private synchronized void broadcastQueue() {
		Intent intent = new Intent(
				"com.obdara.lagulirikbintangpantura.service.AudioDownloadService");
		// The whole list is sent as a Serializable extra, which relies on Song being Serializable,
		// as the casts from getSerializableExtra already require.
		intent.putExtra("Data_Mp3_Track", downloadQueue);
		sendBroadcast(intent);
		Log.i("GET", "GETUPDATE");
	}

}
