/*
 * Downloads songs one at a time on the IntentService worker thread, saving each under a random
 * name in the download folder and recording it in TrackUrlStore. onStartCommand runs first on the
 * main thread: it applies cancel requests, queues new tracks and broadcasts progress and the
 * queue, then hands an intent on to the worker, where onHandleIntent skips tracks already stored
 * and calls downloadTrack for the others. Both threads share downloadQueue and cancelledTracks,
 * edited under the service's lock. The download loop rechecks cancelledTracks after each chunk, so
 * a cancel stops it mid-file. Status goes out as broadcasts on one action: PERCENT_KEY for
 * progress, ERROR_DOWNLOAD 0, 2 or 3 for done, failed or cancelled, and Data_Mp3_Track for the
 * whole queue.
 */
package com.obdara.lagulirikdidikempot.service;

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
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikdidikempot.i.MediaUtils;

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
     * Tracks the user cancelled, matched by url. An entry is removed when its url is requested
     * again.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
    /**
     * Tracks waiting or downloading, in request order. The whole list is broadcast on changes.
     */
    private ArrayList<Song> downloadQueue = new ArrayList<Song>();

    InputStream inputStream;
    OutputStream outputStream;
    Intent broadcastIntent;
    /**
     * Last progress value. onStartCommand also reports it for the current track.
     */
    int percent = 0;
    Song currentTrack;
    String filePath;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    public AudioDownloadService() {
        super("");
    }

    /**
     * Case-insensitive url match that returns the first index or -1. It is synchronized on the
     * service like the other queue edits.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url) {
        for (int i=0 ; i < tracks.size() ; i++){
            if (tracks.get(i).getUrl().equalsIgnoreCase(url)){
                return i;
            }
        }
        return -1 ;
    }
    /**
     * Sends the whole queue so a screen can rebuild its list. The list travels as a Serializable
     * extra.
     */
    private synchronized void broadcastQueue() {
        broadcastIntent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE");
    }
    private void downloadTrack(Song track){
        // Without a connection the track is dropped silently: there is no broadcast, and it stays
        // in downloadQueue.
        if( !MediaUtils.isNetworkAvailable(this)) {
            return;
        }
        // The notification stays indeterminate until the first chunk arrives. Id 11556 is reused,
        // so each update replaces the last.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        broadcastIntent = new Intent(this, DownloadProgressActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, broadcastIntent, 0);
        notificationBuilder.setContentTitle("Download "+track.getTitle()).setContentText(getResources().getString(R.string.download_in_progress)).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent);
        notificationBuilder.setProgress(0, 0, true);
        notificationManager.notify(11556, notificationBuilder.build());
        try {
            filePath = null;
            URL url = new URL(track.getUrl());
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();
            if( MediaUtils.createFolder(getResources().getString(R.string.download_folder))) {
                // download the file
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                // A random UUID name keeps repeated downloads from overwriting each other, and the
                // file has no extension.
                filePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.download_folder)+"/" + UUID.randomUUID().toString();
                Log.i("tess",filePath);
                outputStream = new FileOutputStream(filePath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // This is checked once per 1 KB chunk, so a cancel from onStartCommand stops
                    // the loop within one read. The partial file is then deleted and
                    // ERROR_DOWNLOAD 3 is sent.
                    if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {
                        notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                        notificationManager.cancel(11556);
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        synchronized (this) { downloadQueue.remove(track); }
                        broadcastQueue();

                        broadcastIntent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
                        broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                        broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        broadcastIntent.putExtra("PERCENT_KEY", 0);
                        sendBroadcast(broadcastIntent);
                        try {
                            new File(filePath).delete();
                        }catch (Exception e){ }
                        return;
                    }
                    total += count;
                    // Computed in long before the cast, so 100 * total does not overflow int;
                    // 512000 of 2048000 bytes gives 25.
                    percent = (int) (100 * total / fileLength);
                    outputStream.write(data, 0, count);

                    // The notification and broadcast go out on every chunk, not only when the
                    // percent changes.
                    notificationBuilder.setContentText(percent + " %");
                    notificationBuilder.setProgress(100, percent, false);
                    notificationManager.notify(11556, notificationBuilder.build());

                    broadcastIntent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
                    broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                    broadcastIntent.putExtra("PERCENT_KEY", percent);
                    sendBroadcast(broadcastIntent);
                }
                notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                notificationManager.cancel(11556);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The finished track leaves the queue before it is stored, so the later
                // broadcastQueue no longer lists it.
                synchronized (this) { downloadQueue.remove(track); }

                // Set before insert, so the inserted track carries the local path.
                track.setFilePath(filePath);
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                store.insert(track);
                store.close();
                broadcastIntent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
                // Success is reported by COMPLETE_ID, the track id, rather than by url.
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                track.setFilePath(filePath);
                sendBroadcast(broadcastIntent);
                broadcastQueue();
            } else throw new IOException("no download folder");
        } catch (Exception e) {
            // Any failure, including a folder that could not be made, cancels the notification,
            // drops the track from the queue and sends ERROR_DOWNLOAD 2. If writing never began,
            // filePath is still null, so the delete below throws and is ignored.
            e.printStackTrace();
            Log.e("DOWNLOAD ERROR", "download error");
            notificationManager.cancel(11556);
            broadcastIntent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
            broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
            synchronized (this) { downloadQueue.remove(track); }
            sendBroadcast(broadcastIntent);
            try {
                new File(filePath).delete();
            }catch (Exception e2){ }
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread one intent at a time, so downloads never overlap.
        if (intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            boolean isCancelled = indexOfUrl(cancelledTracks, currentTrack.getFilePath())>=0;
            if (! isCancelled){
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                boolean isDownloaded = store.exists(currentTrack.getId());
                store.close();
                if (! isDownloaded){
                    downloadTrack(currentTrack);
                }else {
                    // A track already in the store is not fetched again; it is marked cancelled
                    // and removed from the queue instead.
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
        // getExtras is read before any check, so every start intent must carry extras. stopId is
        // only logged.
        String stopId = intent.getExtras().getString("STOP_ID_KEY");

        // A cancel needs both the stop key and the track itself.
        if (intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track") ){
            Log.i("CANCEL", stopId+"");
            Song track = (Song) intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);
            // The entry is found by the cancelled track's url, not by the screen's STOP_ID_KEY
            // position, which is stale once a download has left the queue.
            int position = indexOfUrl(downloadQueue, track.getUrl());
            if (position >= 0) downloadQueue.remove(position);
            broadcastQueue();
        }
        if (intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            // A new request undoes an earlier cancel of the same url.
            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
            // A url that is already queued is not added twice.
            if (indexOfUrl(downloadQueue, currentTrack.getUrl())<0){
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", currentTrack.getTitle()+"");
        }
        if (intent.hasExtra("Data_Mp3_Track")){
            // the progress intent replaces the incoming one and is the one handed on to the work queue
            intent = new Intent("com.obdara.lagulirikdidikempot.service.AudioDownloadService");
            intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);
            broadcastQueue();
        }
        // When Data_Mp3_Track was present, the worker gets the replacement intent, which carries
        // only DOWNLOAD_PATH and PERCENT_KEY. Otherwise the incoming intent is passed on
        // unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

}
