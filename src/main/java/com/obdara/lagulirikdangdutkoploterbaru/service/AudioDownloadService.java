/*
 * Downloads songs one at a time to external storage and reports progress through broadcasts and a
 * single notification. onStartCommand runs on the main thread and maintains two shared lists, the
 * pending queue and the cancelled tracks, matching entries by URL. It then hands the intent to
 * IntentService, whose worker thread calls onHandleIntent; that skips tracks already in
 * TrackUrlStore and otherwise runs downloadTrack. The download loop checks the cancelled list
 * after each chunk, so a cancel request stops a download partway through the file. All broadcasts
 * share one action: ERROR_DOWNLOAD marks 0 done, 2 failed and 3 cancelled, and Data_Mp3_Track
 * carries the queue.
 */
package com.obdara.lagulirikdangdutkoploterbaru.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obdara.lagulirikdidikempot.AppConstants;
import com.obdara.lagulirikdidikempot.activities.DownloadProgressActivity;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikdangdutkoploterbaru.utils.AppUtils;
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
	 * Tracks whose cancellation was requested; a URL listed here stops a running download at its
	 * next chunk and is cleared when the same URL is requested again.
	 */
	private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
	/**
	 * Pending and running downloads sent to listeners as Data_Mp3_Track; onStartCommand adds at
	 * most one entry per URL, and a track leaves it when finished, failed or cancelled.
	 */
	private ArrayList<Song> downloadQueue = new ArrayList<Song>();
	InputStream inputStream;
	OutputStream outputStream;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;

	Intent broadcastIntent;
	String filePath;
	Song currentTrack;
	/**
	 * Last progress value of the current download, kept between chunks so a status query in
	 * onStartCommand can report it.
	 */
	int percent = 0;

	public AudioDownloadService() {
		super("");

	}

	/**
	 * Compares URLs ignoring case and returns the first match's index, or -1, while holding the
	 * service lock.
	 */
	private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
		int index = -1;
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUrl().equalsIgnoreCase(url)) {
				index = i;
				return index;
			}
		}
		return index;
	}

	/**
	 * Sends the whole queue so listeners can redraw it; broadcastIntent is a shared field that
	 * downloadTrack also reassigns.
	 */
	private synchronized void broadcastQueue() {
		broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
		broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
		sendBroadcast(broadcastIntent);
		Log.i("GET","GETUPDATE");
	}

	private void downloadTrack(Song track) {
		// Reset so that a failure before the file exists does not delete the previous download's
		// file; new File(null) then throws and the inner catch swallows it.
		filePath = null;
		// With no connected network the method returns without a broadcast, and the track stays in
		// downloadQueue.
		if (AppUtils.isNetworkConnected(this)) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(this);

			broadcastIntent = new Intent(this, DownloadProgressActivity.class);

			PendingIntent pendingIntent;
			pendingIntent = PendingIntent.getActivity(this, 0, broadcastIntent, 0);

			notificationBuilder.setContentTitle("Download " + track.getTitle())
					.setContentText(getResources().getString(R.string.download_in_progress))
					.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);

			// The bar stays indeterminate until the first chunk gives a percentage; every notify
			// and cancel uses id 11556, so only one download notification is shown.
			notificationBuilder.setProgress(0, 0, true);
			notificationManager.notify(11556, notificationBuilder.build());
			long total = 0;
			try {
				URL url = new URL(track.getUrl());
				URLConnection connection = url.openConnection();
				connection.connect();
				int fileLength = connection.getContentLength();
				if (AppUtils.createExternalDirectory(getResources().getString(R.string.download_folder))) {
					// The earlier connection supplies only the length; the bytes come from a
					// second stream opened on the same URL.
					inputStream = new BufferedInputStream(url.openStream(), 8192);

					// A random UUID names each file, so repeated downloads of one title never
					// overwrite each other; the name has no extension.
					filePath = Environment.getExternalStorageDirectory() + "/"
							+ getResources().getString(R.string.download_folder) + "/" + UUID.randomUUID().toString();

					Log.i("tess", filePath);
					outputStream = new FileOutputStream(filePath);
					byte data[] = new byte[1024];
					int count;
					while ((count = inputStream.read(data)) != -1) {


						// If download is cancelled
						if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {
							// Cancellation is checked once per 1024-byte chunk; cleanup closes
							// both streams, drops the track from the queue, reports code 3 with
							// percent 0 and deletes the partial file.
							notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
							notificationManager.cancel(11556);
							outputStream.flush();
							outputStream.close();
							inputStream.close();
							synchronized (this) { downloadQueue.remove(track); }
							broadcastQueue();
							broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
							broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
							broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", 0);							
							sendBroadcast(broadcastIntent);
							// Remove the partially downloaded file
							try {
								File file = new File(filePath);
								file.delete();
							} catch (Exception ex) {

							}
							return;

						} else {
							total += count;
							// Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50;
							// total is a long, so total * 100 does not overflow on large files.
							percent = (int) ((total * 100) / fileLength);
							outputStream.write(data, 0, count);
							notificationBuilder.setContentText(percent + " %");
							notificationBuilder.setProgress(100, percent, false);
							// A notification update and a progress broadcast go out for every
							// chunk, so listeners receive about a thousand updates per megabyte.
							notificationManager.notify(11556,
									notificationBuilder.build());
							
							broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
							broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
							broadcastIntent.putExtra("PERCENT_KEY", percent);
							sendBroadcast(broadcastIntent);							
						}

					}
					notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
					notificationManager.cancel(11556);

					outputStream.flush();
					outputStream.close();
					inputStream.close();
					// The queue entry is removed before the database insert and before the
					// completion broadcasts.
					synchronized (this) { downloadQueue.remove(track); }
					
					// The path must be set before insert so the stored row points at the file.
					track.setFilePath(filePath);
					
					// Storing the track is what makes onHandleIntent skip it when it is requested
					// again.
					TrackUrlStore store = new TrackUrlStore(this);
					store.open();
					store.insert(track);
					store.close();
					
					broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
					// Completion is identified by track id, while progress and error broadcasts
					// carry the URL in DOWNLOAD_PATH.
					broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
					broadcastIntent.putExtra("COMPLETE_ID", track.getId());					
					track.setFilePath(filePath);
					sendBroadcast(broadcastIntent);
					
					broadcastQueue();

				} else throw new IOException("Cannot create the download folder");

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DOWNLOAD ERROR", "download error");
				// Any exception ends here, including the folder failure thrown above: the
				// notification is removed, code 2 goes out with the URL, and the partial file is
				// deleted if a path was assigned.
				notificationManager.cancel(11556);
				broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
				broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
				broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
				synchronized (this) { downloadQueue.remove(track); }
				sendBroadcast(broadcastIntent);
				try {
					File file = new File(filePath);
					file.delete();
				} catch (Exception ex) {

				}

				return;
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
				// A track already in the store is not downloaded again; it is marked cancelled and
				// dropped from the queue instead.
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

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// getExtras() is dereferenced before any hasExtra check, so every start intent must carry
		// at least one extra.
		String stopId = intent.getExtras().getString("STOP_ID_KEY");
		// A cancel request carries both STOP_ID_KEY and the track; the added cancel entry is what
		// the download loop polls.
		if (intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")) {

			Log.i("CANCEL", stopId + "");
			Song track = (Song) intent.getSerializableExtra("Data_Mp3_Track");
			cancelledTracks.add(track);

			// The entry is found by URL, as the screen's position may be stale.
			int position = indexOfUrl(downloadQueue, track.getUrl());
			if (position >= 0) downloadQueue.remove(position);
			broadcastQueue();
		}

		if (intent.hasExtra(AppConstants.A_DATA_MP3)) {

			// Re-requesting a URL first clears all its cancel entries so it can download again;
			// the queue gets the track only if its URL is not already there.
			currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
			while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));

			if (indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0) {
				downloadQueue.add(currentTrack);
			}
			Log.i("ADDED", currentTrack.getTitle() + "");
		}

		// Data_Mp3_Track works as a status query, answered with the current track URL, the last
		// percent and the whole queue.
		if (intent.hasExtra("Data_Mp3_Track")) {
			
			intent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.AudioDownloadService");
			// currentTrack may come from an earlier intent if this one carried no A_DATA_MP3, or be
			// null if no track was requested yet.
			intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
			intent.putExtra("PERCENT_KEY", percent);
			sendBroadcast(intent);				
			
			broadcastQueue();
		}

		// When Data_Mp3_Track was present, intent now holds the broadcast intent. onHandleIntent
		// then receives it without A_DATA_MP3 and skips the download.
		return super.onStartCommand(intent, flags, startId);

	}

}
