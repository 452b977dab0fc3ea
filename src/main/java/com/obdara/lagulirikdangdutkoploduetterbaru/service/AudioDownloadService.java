/*
 * Downloads audio tracks to external storage one at a time while keeping a shared queue and cancel
 * list that UI components can follow through broadcasts. onStartCommand runs on the main thread
 * for each request: it records cancels, adds new tracks to downloadQueue and replies with the
 * queue. It then hands the intent to the single IntentService worker. onHandleIntent runs there,
 * skips tracks already recorded in TrackUrlStore, and calls downloadTrack. downloadTrack streams
 * the URL into a randomly named file, updates one notification and broadcasts progress, then on
 * completion stores the track with its file path. Both threads touch the two lists, so list
 * changes happen under the service's own monitor.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.service;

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
import com.obdara.lagulirikdangdutkoploduetterbaru.utils.Utils;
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
 * Service to handle track downloads
 */
public class AudioDownloadService extends IntentService {

    /**
     * A single field reused for the activity tap target and for every broadcast, so each use
     * overwrites the previous intent.
     */
    Intent broadcastIntent;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Written both by onStartCommand on the main thread and by onHandleIntent on the worker
     * thread, so it holds whichever track was set last.
     */
    Song currentTrack;

    /**
     * Tracks marked as cancelled. downloadTrack checks this list before writing each chunk, and
     * only the URL is compared.
     */
    private ArrayList<Song> cancelledTracks =
            new ArrayList<Song>();

    /**
     * Tracks requested but not yet finished, failed or cancelled. The whole list is sent to
     * listeners by broadcastQueue.
     */
    private ArrayList<Song> downloadQueue =
            new ArrayList<Song>();

    /**
     * A linear scan that compares URLs case-insensitively and returns the first matching position
     * or -1. An element with a null URL throws NullPointerException, and a null url argument never
     * matches. It uses the same monitor as onStartCommand and the synchronized blocks, so a scan
     * does not interleave with those list changes.
     */
    private synchronized int indexOfUrl(
            ArrayList<Song> tracks, String url){

        int index = -1;

        for(int x = 0; x < tracks.size(); x++){

            if(tracks.get(x).getUrl().equalsIgnoreCase(url)){
                index = x;
                break;
            }
        }

        return index;
    }

    /**
     * Sends the entire queue as a Serializable extra on the service's action string, so receivers
     * get a snapshot of every pending track in one broadcast.
     */
    private synchronized void broadcastQueue(){

        broadcastIntent =
                new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");

        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);

        Log.i("GET", "GETUPDATE");

    }

    /**
     * Kept in fields, but IntentService handles one intent at a time, so only one download uses
     * them at any moment.
     */
    OutputStream outputStream;
    InputStream inputStream;

    String filePath;
    /**
     * Keeps the value from the last chunk written until the next download overwrites it;
     * onStartCommand reports it in status replies.
     */
    int percent = 0;

    /**
     * When no network is connected, the method returns without notifying or broadcasting anything.
     */
    private void downloadTrack(Song track){
        filePath = null;

        if(Utils.isNetworkConnected(this)){

            notificationManager = (NotificationManager)
                    getSystemService(
                            Context.NOTIFICATION_SERVICE);


            notificationBuilder = new NotificationCompat.Builder(this);


            // The tap target opens DownloadProgressActivity through a PendingIntent with request
            // code 0.
            broadcastIntent =
                    new Intent(this, DownloadProgressActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    broadcastIntent, 0);

            notificationBuilder
                    .setContentTitle("Download " + track.getTitle())
                    .setContentText(
                            getResources().getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent);

            // Shows an indeterminate bar until the first bytes arrive.
            notificationBuilder.setProgress(0, 0, true);

            // Every notification in this service uses id 11556, so each notify replaces the
            // previous one and cancel(11556) removes it.
            notificationManager.notify(11556, notificationBuilder.build());
            boolean isCancelled = false;
            try{

                URL url = new URL(track.getUrl());

                // getContentLength below returns -1 when the server sends no Content-Length.
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();


                // A failed folder creation is turned into an IOException, so it takes the same
                // error path as a network or write failure.
                if(Utils.createFolder(getResources().getString(R.string.download_folder))){
                    // Reads through a second stream opened with url.openStream() rather than from
                    // connection, buffered in 8 KB.
                    inputStream = new BufferedInputStream(url.openStream(), 8192);

                    // Output stream
                    filePath = Environment.getExternalStorageDirectory() +
                            "/" +
                            getResources().getString(R.string.download_folder) +
                            "/" + UUID.randomUUID().toString();

                    Log.i("tess", filePath);
                    // The file name is a random UUID with no extension, so two downloads of the
                    // same track never overwrite each other. The path is kept in filePath for the
                    // database record and for deletion on cancel or failure.
                    outputStream = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    // Each 1024-byte read is checked against cancelledTracks before it is written,
                    // so a cancel recorded by onStartCommand takes effect at the next chunk and
                    // that chunk is not written.
                    while ((count = inputStream.read(data)) != -1) {
                        // Check if the url was marked as cancelled
                        if(indexOfUrl(cancelledTracks,
                                track.getUrl()) < 0){
                            total += count;

                            // total is a long, so total * 100 cannot overflow int; for example,
                            // 500,000 bytes of 2,000,000 gives 50,000,000 / 2,000,000 = 25.
                            percent = (int) ((total * 100) / fileLength);

                            // writing data to file
                            outputStream.write(data, 0, count);

                            notificationBuilder.setContentText(percent + " %");
                            notificationBuilder.setProgress(100, percent, false);
                            notificationManager.notify(11556, notificationBuilder.build());

                            // Sent for every chunk. DOWNLOAD_PATH carries the source URL, not the
                            // local file path, and PERCENT_KEY carries the integer percent.
                            broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", percent);
                            sendBroadcast(broadcastIntent);
                        }else{
                            // Handle Cancel
                            notificationBuilder.setContentText(
                                    getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);

                            // flushing output
                            outputStream.flush();

                            // closing streams
                            outputStream.close();
                            inputStream.close();
                            // Removes by Song equality, whereas onStartCommand removes by URL
                            // position.
                            synchronized (this) { downloadQueue.remove(track); }

                            broadcastQueue();

                            broadcastIntent =
                                    new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");

                            // The ERROR_DOWNLOAD codes this service sends are 0 for finished, 2
                            // for failed and 3 for cancelled.
                            broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", 0);
                            sendBroadcast(broadcastIntent);
                            // This flag makes the code after the loop skip the success path and
                            // the final block delete the partial file.
                            isCancelled = true;
                            break;
                        }
                    }
                    if (!isCancelled){
                        notificationBuilder.setContentText(
                                getResources().getString(R.string.download_ok));
                        notificationManager.cancel(11556);

                        // flushing output
                        outputStream.flush();

                        // closing streams
                        outputStream.close();
                        inputStream.close();
                        synchronized (this) { downloadQueue.remove(track); }
                        // The path is set before insert so the stored record points at the local
                        // file.
                        track.setFilePath(filePath);

                        // The store is opened before insert and closed afterwards, as in
                        // onHandleIntent.
                        TrackUrlStore store=new TrackUrlStore(this);
                        store.open();
                        store.insert(track);

                        store.close();

                        broadcastIntent =
                                new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");

                        broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                        // Completion is reported by track id, while progress and errors are
                        // reported by URL.
                        broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                        track.setFilePath(filePath);
                        sendBroadcast(broadcastIntent);


                        // Sent after the removal above, so listeners see the queue without the
                        // finished track.
                        broadcastQueue();
                    }
                } else throw new IOException("download folder cannot be created");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                // Any failure cancels the notification, drops the track from the queue and
                // broadcasts code 2.
                notificationManager.cancel(11556);
                broadcastIntent =
                        new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");

                broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
                synchronized (this) { downloadQueue.remove(track); }
                sendBroadcast(broadcastIntent);

                // If the failure happened before filePath was assigned, new File(null) throws
                // NullPointerException, which the inner catch absorbs, so nothing is deleted.
                try {
                    File file = new File(filePath);
                    file.delete();
                } catch (Exception ex) {
                }
            }
            if (isCancelled){
                // a cancelled download leaves a partial file behind
                try {
                    File file = new File(filePath);
                    file.delete();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);




    }

    /**
     * Runs on the main thread before super.onStartCommand queues the intent for the worker.
     * Cancels and queue additions therefore take effect at once, even while onHandleIntent is busy
     * with a download.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        String stopId = intent.getExtras().getString("STOP_ID_KEY");
        // Cancel is triggered
        if(intent.hasExtra("STOP_ID_KEY")  &&
                intent.hasExtra("Data_Mp3_Track")){
            Log.i("CANCEL", "" + stopId);
            Song track =
                    (Song) intent.getSerializableExtra("Data_Mp3_Track");

            // A cancel needs both STOP_ID_KEY and a Song in Data_Mp3_Track. Adding the track here
            // stops a running download at its next chunk, and any queue entry with the same URL is
            // removed.
            cancelledTracks.add(track);

            int position = indexOfUrl(downloadQueue, track.getUrl());

            if (position >= 0) downloadQueue.remove(position);

            broadcastQueue();

        }

        // Called to start the download queue
        if(intent.hasExtra(AppConstants.A_DATA_MP3)){

            // A new request first clears every cancel mark for its URL, so a track that was
            // cancelled and then requested again will download. It is queued only when its URL is
            // absent, so duplicate requests add nothing.
            currentTrack =
                    (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);

            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));

            if(indexOfUrl(downloadQueue,
                    currentTrack.getUrl()) < 0){
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", "" + currentTrack.getTitle());
        }

        // Any intent carrying Data_Mp3_Track, including a cancel, gets a status reply: the current
        // URL, which is null if no track was set, and the last percent, followed by the full
        // queue.
        if(intent.hasExtra("Data_Mp3_Track")){
            intent = new Intent("com.obdara.lagulirikdangdutkoploduetterbaru.service.AudioDownloadService");

            intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);

            broadcastQueue();
        }



        // Hands the intent to the worker thread. Without a setIntentRedelivery call, IntentService
        // returns START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    public AudioDownloadService() {
        // IntentService requires a name for its worker thread; an empty one is passed here.
        super("");
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order. A track whose id is
     * already in TrackUrlStore is not downloaded again; it is marked cancelled and dropped from
     * the queue.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent.hasExtra(AppConstants.A_DATA_MP3)){

            currentTrack =
                    (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);

            if(indexOfUrl(cancelledTracks,
                    currentTrack.getFilePath()) < 0){

                TrackUrlStore store=new TrackUrlStore(this);

                store.open();

                // getId() must not be null here, because intValue() is called on it.
                boolean isDownloaded=store.exists(currentTrack.getId().intValue());
                store.close();

                if (!isDownloaded)
                downloadTrack(currentTrack);
                else {
                    synchronized (this) { cancelledTracks.add(currentTrack); }
                    synchronized (this) { downloadQueue.remove(currentTrack); }
                }


            }
        }

    }
}
