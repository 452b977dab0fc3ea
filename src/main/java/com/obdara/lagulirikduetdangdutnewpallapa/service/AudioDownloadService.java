/*
 * Downloads audio tracks one at a time to external storage and reports progress through broadcasts
 * and a notification. onStartCommand runs on the main thread for each start request. It records
 * cancellations, adds new tracks to downloadQueue and answers status requests, then calls the
 * IntentService handler, which queues an intent for onHandleIntent on one worker thread. The
 * worker skips tracks whose id is already in TrackUrlStore and otherwise streams the file,
 * checking cancelledTracks between chunks. Both threads share cancelledTracks, downloadQueue,
 * currentTrack and percent, and every change to the two lists takes the service's own lock.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.service;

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
import com.obdara.lagulirikduetdangdutnewpallapa.util.AppUtils;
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
 * Downloads mp3 files in the background
 */
public class AudioDownloadService extends IntentService {
    /**
     * Holds the last computed progress, from 0 to 100. The worker writes it, and status replies
     * read it on the main thread.
     */
    int percent = 0;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    Intent broadcastIntent;
    InputStream inputStream;
    OutputStream outputStream;
    Song currentTrack;
    /**
     * Target file of the current download, reset to null at the start of each one.
     */
    String filePath;

    /**
     * Tracks the user asked to stop. The worker polls this list while copying, and a new request
     * for the same URL clears its entries.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<>();
    /**
     * Tracks waiting or in progress. The add in onStartCommand checks the URL first, so the list
     * holds at most one entry per URL.
     */
    private ArrayList<Song> downloadQueue = new ArrayList<>();



    /**
     * Returns the first index whose track URL equals url, ignoring case, or -1 if none does. It
     * holds the service's lock, the same one that broadcastQueue and the list edits use, so the
     * scan never overlaps a change made on the other thread.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
        int index = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUrl().equalsIgnoreCase(url)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public AudioDownloadService() {
        // IntentService requires a name for its worker thread, and an empty one is passed here.
        super("");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }


    /**
     * Runs on the main thread for every startService call, before the work is queued, so
     * cancellations and queue changes made here take effect while the worker is still downloading.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String stopId = intent.getExtras().getString("STOP_ID_KEY");


        // A cancel request carries both extras. The track is marked cancelled, and the worker loop
        // sees the mark before it writes its next chunk.
        if (intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")) {
            Log.i("CANCEL", "" + stopId);
            Song track = (Song) intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);
            // The entry is found by URL, as the screen's position may be stale.
            int position = indexOfUrl(downloadQueue, track.getUrl());
            if (position >= 0) downloadQueue.remove(position);
            broadcastQueue();
        }

        if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
            // Takes the track to download and clears every cancel mark for its URL, so an earlier
            // cancel does not stop this new request.
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));

            // Adds the track only if no queued entry has the same URL, so repeated requests do not
            // list it twice.
            if (indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0) {
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", "" + currentTrack.getTitle());
        }
        // Any intent with Data_Mp3_Track, the cancel request included, gets a reply with the
        // current progress and the queue.
        if (intent.hasExtra("Data_Mp3_Track")) {
            // Uses currentTrack from an earlier request if this intent did not set it; the path is
            // null while no track has been requested yet.
            intent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
            intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);

            broadcastQueue();
        }




        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the whole queue under Data_Mp3_Track on the same action as the progress broadcasts, so
     * receivers tell the two apart by which extras are present.
     */
    private synchronized void broadcastQueue() {
        broadcastIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread and handles one queued intent at a time, so downloads never
        // overlap.
        if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);

            if (indexOfUrl(cancelledTracks, currentTrack.getFilePath()) < 0) {
                // A track whose id is already in the store is not fetched again. It is marked
                // cancelled and dropped from the queue instead.
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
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

    private void downloadTrack(Song track) {
        filePath = null;
        // With no network connection the method does nothing more: it posts no notification, sends
        // no broadcast, and the track stays in downloadQueue.
        if (AppUtils.isNetworkConnected(this)) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);

            broadcastIntent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, broadcastIntent, 0);
            // Set intent that will fire when the user taps the notification
            notificationBuilder.setContentTitle("Download " + track.getTitle()).setContentText(getResources().getString(R.string.download_in_progress)).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
            // progress bar indeterminate state
            notificationBuilder.setProgress(0, 0, true);
            // Every update reuses notification id 11556, so each notify replaces the previous one
            // and cancel removes it.
            notificationManager.notify(11556, notificationBuilder.build());

            try {
                URL url = new URL(track.getUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                if (AppUtils.createDirectory(getResources().getString(R.string.download_folder))) {
                    // Reads through a new stream from the URL, buffered at 8192 bytes, and the
                    // connection above only supplies the length.
                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    // Names the file with a random UUID and no extension inside the download
                    // folder. The path is saved on the track once the copy ends.
                    filePath = Environment.getExternalStorageDirectory()
                            + "/" + getResources().getString(R.string.download_folder) + "/"
                            + UUID.randomUUID().toString();
                    Log.i("tess", filePath);
                    outputStream = new FileOutputStream(filePath);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Copies up to 1024 bytes per pass and checks for a cancel mark before writing
                    // each chunk.
                    while ((count = inputStream.read(data)) != -1) {
                        // On cancel it closes both streams, removes the track from the queue,
                        // broadcasts ERROR_DOWNLOAD 3 with percent 0, deletes the partial file and
                        // returns without touching the store.
                        if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {
                            notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            synchronized (this) { downloadQueue.remove(track); }
                            broadcastQueue();
                            // broadcast download interruption
                            broadcastIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
                            broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", 0);
                            sendBroadcast(broadcastIntent);
                            // remove the partly downloaded file
                            try {
                                File file = new File(filePath);
                                file.delete();
                            } catch (Exception e2) {/* ignore */}
                            return;
                        } else {
                            // Progress is the bytes so far over the reported length. For example,
                            // 51,200 of 204,800 bytes gives 51,200 * 100 / 204,800 = 25. total is
                            // a long, so the product does not overflow on large files.
                            total += count;
                            // publishing the progress....
                            percent = (int) (total * 100 / fileLength);
                            outputStream.write(data, 0, count);
                            notificationBuilder.setContentText(percent + " %");
                            notificationBuilder.setProgress(100, percent, false);
                            // The notification and a progress broadcast for this URL are refreshed
                            // after every chunk written.
                            notificationManager.notify(11556, notificationBuilder.build());

                            // update download percent
                            broadcastIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", percent);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                    // when the loop is finished, updates the notification
                    notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                    // After the last chunk the notification is removed, the streams are closed,
                    // and the track leaves the queue. The track is then stored with its file path,
                    // and ERROR_DOWNLOAD 0 with COMPLETE_ID is broadcast, followed by the queue.
                    notificationManager.cancel(11556);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    synchronized (this) { downloadQueue.remove(track); }
                    track.setFilePath(filePath);
                    // add downloaded track to database
                    TrackUrlStore store = new TrackUrlStore(this);
                    store.open();
                    store.insert(track);
                    store.close();

                    // broadcast download finish
                    broadcastIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
                    broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                    broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                    track.setFilePath(filePath);
                    sendBroadcast(broadcastIntent);

                    broadcastQueue();

                } else throw new IOException("Cannot create the download folder");

            } catch (Exception e) {
                // Any failure ends here, including a download folder that cannot be created or a
                // stream error. Listeners get ERROR_DOWNLOAD 2 for the URL, and the track leaves
                // the queue.
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                // stop notification
                notificationManager.cancel(11556);
                broadcastIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.AudioDownloadService");
                broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
                synchronized (this) { downloadQueue.remove(track); }
                sendBroadcast(broadcastIntent);
                try {
                    // Deletes any partial file; filePath is null, and nothing is deleted, if this
                    // one failed before it was set.
                    File file = new File(filePath);
                    file.delete();
                } catch (Exception e2) {/* ignore */}
            }

        }
    }
}
