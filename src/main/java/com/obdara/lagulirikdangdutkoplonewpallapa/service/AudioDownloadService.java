/*
 * An IntentService that downloads songs to external storage and reports progress through a
 * notification and broadcasts. onStartCommand runs on the main thread for every start, adding
 * songs to downloadQueue, recording cancels in cancelledTracks and answering status requests. It
 * then hands the intent to super, which queues it for onHandleIntent on one worker thread.
 * onHandleIntent skips cancelled or already stored songs and calls downloadTrack, which streams
 * the URL to a file and checks cancelledTracks between reads. When the download finishes, it
 * records the song and its path in TrackUrlStore. Both threads share the two lists, percent and
 * currentTrack, and list changes are synchronized on the service.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.service;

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
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikdangdutkoplonewpallapa.i.MediaUtils;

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
     * Overwritten by both onStartCommand and onHandleIntent, so it holds whichever song either
     * thread set last.
     */
    Song currentTrack;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * Reset to null at the start of each download and assigned only once the target file path is
     * built.
     */
    String filePath;
    NotificationManager notificationManager;
    Intent broadcastIntent;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Songs here are matched by URL, ignoring case, through indexOfUrl.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
    private ArrayList<Song> downloadQueue = new ArrayList<Song>();

    /**
     * The last progress value computed. onStartCommand reports it on status requests, even after
     * the download has ended.
     */
    int percent=0;

    public AudioDownloadService() {
        // The worker thread gets an empty name.
        super("");
    }

    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
        for (int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).getUrl().equalsIgnoreCase(url)) {
                return i;
            }
        }
        // Returns -1 when no song's URL matches.
        return -1;
    }

    private synchronized void broadcastQueue() {
        broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
        // Sends the whole queue as a Serializable extra, so Song must stay serializable.
        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE");
    }

    private void downloadTrack(Song track) {
        filePath = null;
        // With no connection, nothing is shown or broadcast, and the song stays in downloadQueue.
        if (MediaUtils.isNetworkAvailable(this)) {
            notificationManager= (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);
            broadcastIntent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, broadcastIntent, 0);
            notificationBuilder.setContentTitle("Download "+track.getTitle())
                    .setContentText(getResources().getString(R.string.download_in_progress )).setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setProgress(0, 0, true);
            // All downloads share notification id 11556, so each update replaces the previous one.
            notificationManager.notify(11556, notificationBuilder.build());

            try {
                URL url = new URL(track.getUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // A length of 0 makes the percent division throw, which the catch reports as error
                // 2. An unknown length of -1 makes percent negative. The data itself comes from a
                // second connection opened by openStream.
                int fileLength = connection.getContentLength();
                if (MediaUtils.createFolder(getResources().getString(R.string.download_folder))) {
                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    // Each file gets a random UUID name with no extension, so the stored path is
                    // the only way to find it again.
                    filePath =  Environment.getExternalStorageDirectory() + "/"
                            + getResources().getString(R.string.download_folder)+ "/" + UUID.randomUUID().toString();
                    Log.i("tess", filePath);
                    outputStream = new FileOutputStream(
                            filePath);


                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    while ((count = inputStream.read(data)) != -1) {
                        // Checked before each 1024-byte chunk is written, so a cancel from
                        // onStartCommand takes effect within one read.
                        if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {
                            notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);

                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();


                            synchronized (this) { downloadQueue.remove(track); }
                            broadcastQueue();

                            broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
                            // ERROR_DOWNLOAD codes used here: 3 for cancelled, 0 for completed, 2
                            // for failed.
                            broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", 0);
                            sendBroadcast(broadcastIntent);

                            // Cancelled: drop the partial file
                            try {
                                File file = new File(filePath);
                                file.delete();
                            } catch (Exception ex) {

                            }
                            return;
                        }
                        total += count;

                        // Example: 512,000 of 2,048,000 bytes gives 25. The multiply happens in
                        // long before the division.
                        percent =(int) ((total * 100) / fileLength);
                        outputStream.write(data, 0, count);
                        notificationBuilder.setContentText(percent + " %");
                        notificationBuilder.setProgress(100, percent, false);
                        // The notification and the broadcast are sent once per chunk read, not per
                        // percent change.
                        notificationManager.notify(11556, notificationBuilder.build());

                        broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
                        broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        broadcastIntent.putExtra("PERCENT_KEY", percent);
                        sendBroadcast(broadcastIntent);
                    }

                    notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                    notificationManager.cancel(11556);

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    synchronized (this) { downloadQueue.remove(track); }

                    // The path is set before insert, so the stored row includes the file location.
                    track.setFilePath(filePath);
                    TrackUrlStore store = new TrackUrlStore(this);
                    store.open();
                    store.insert(track);
                    store.close();
                    broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
                    broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                    // The completion broadcast carries the song id, while progress, cancel and
                    // error broadcasts carry the URL.
                    broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                    track.setFilePath(filePath);
                    sendBroadcast(broadcastIntent);

                    broadcastQueue();
                } else throw new IOException("download folder cannot be created");
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("DOWNLOAD ERROR", "download error");
                notificationManager.cancel(11556);
                broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
                broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);

                synchronized (this) { downloadQueue.remove(track); }
                sendBroadcast(broadcastIntent);

                try {
                    // filePath is null if the failure came before it was assigned.
                    File file = new File(filePath);
                    // With a null filePath, new File throws a NullPointerException, which the
                    // empty catch swallows.
                    file.delete();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents carrying A_DATA_MP3 start a download. Cancel and status intents end here.
        if (intent.hasExtra(AppConstants.A_DATA_MP3)) {
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            // The check uses getUrl(), like the queue and cancel checks elsewhere.
            if (indexOfUrl(cancelledTracks, currentTrack.getUrl()) < 0) {
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                boolean isDownloaded = store.exists(currentTrack.getId());
                store.close();
                if (!isDownloaded) {
                    downloadTrack(currentTrack);
                } else {
                    // A song already in the store is marked cancelled and dropped from the queue
                    // without downloading. A later request for it clears that mark in
                    // onStartCommand.
                    synchronized (this) { cancelledTracks.add(currentTrack); }
                    synchronized (this) { downloadQueue.remove(currentTrack); }
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // This only defers to IntentService; the real handling is in onStartCommand.
        super.onStart(intent, startId);

    }

    @Override
    public synchronized int onStartCommand(Intent intent,int flags,int startId)
    {
        String stopId = intent.getExtras().getString("STOP_ID_KEY");
        // A cancel needs both the STOP_ID_KEY and Data_Mp3_Track extras. stopId is only logged.
        if(intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track"))
        {
            Log.i("CANCEL", ""+stopId);
            Song track = (Song) intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);

            // The entry with the cancelled track's URL is removed, not the position the screen saw.
            int position = indexOfUrl(downloadQueue, track.getUrl());
            if (position >= 0) downloadQueue.remove(position);
            broadcastQueue();
        }

        if (intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
            // A song already queued by URL is not added twice. Its intent still reaches
            // onHandleIntent, where the store check skips it once an earlier download has
            // completed.
            if (indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0) {
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", ""+currentTrack.getTitle());


        }
        // Any intent with Data_Mp3_Track, including a cancel, gets a reply with the current URL,
        // the last percent and the queue.
        if(intent.hasExtra("Data_Mp3_Track"))
        {
            intent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.AudioDownloadService");
            // currentTrack is null here when no A_DATA_MP3 has arrived yet; no path is sent then.
            intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);
            broadcastQueue();
        }




        // When the Data_Mp3_Track branch ran, intent now refers to the broadcast built there. That
        // intent, not the start intent, is what super queues for onHandleIntent.
        return super.onStartCommand(intent,flags,startId);
    }
}
