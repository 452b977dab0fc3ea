/*
 * IntentService that downloads songs one at a time into a folder on external storage, reporting
 * through a notification and through broadcasts on a single action string. onStartCommand runs on
 * the main thread for each start: it records cancellations, adds requested songs to downloadQueue
 * and replies with the current progress, then hands the intent to the worker. onHandleIntent runs
 * on the worker thread, checks TrackUrlStore and calls downloadTrack, which streams to a randomly
 * named file and polls cancelledTracks between chunks. The two lists and percent are shared by
 * both threads; the synchronized methods and blocks all lock on the service instance.
 * ERROR_DOWNLOAD is 0 on success, 2 on failure and 3 on cancellation.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.service;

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
import com.obdara.lagulirikdangdutkoploterlengkap.i.AppUtils;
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

    public AudioDownloadService() {
        // The empty string only names the worker thread.
        super("");
    }
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    Intent broadcastIntent;
    Song currentTrack;
    String filePath;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * Songs to stop, matched by URL through indexOfUrl; onHandleIntent also adds songs already
     * found in the store.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<>();
    /**
     * Pending songs, sent whole to screens by broadcastQueue.
     */
    private ArrayList<Song> downloadQueue = new ArrayList<>();
    /**
     * Last percentage reached, kept after a download ends so onStartCommand can replay it to a
     * screen that opens later.
     */
    int percent = 0;

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent,startId);

    }

    private void downloadTrack(final Song track){
        // Cleared so the catch block never deletes an earlier download's file; if failure comes
        // before a path is set, new File(null) throws and that exception is swallowed.
        filePath = null;
        // Without a connection the method returns with no notification or broadcast, and the song
        // stays in downloadQueue.
        if (AppUtils.isNetworkConnected(this)){
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(this);
                final Intent notificationIntent = new Intent(this,DownloadProgressActivity.class);
                final PendingIntent pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,0);
                notificationBuilder.setContentTitle("Download " + track.getTitle())
                        .setContentText(getResources().getString(R.string.download_in_progress))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent);
                // Progress stays indeterminate until the first chunk arrives.
                notificationBuilder.setProgress(0, 0, true);
                // Every download uses id 11556, so one notification is reused and replaced.
                notificationManager.notify(11556, notificationBuilder.build());
                try {
                    URL url = new URL(track.getUrl());
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The first connection is used only for the length; a length of 0 makes the
                    // percent division throw ArithmeticException (reported as error 2), and -1 for
                    // an unknown length gives negative percents.
                    final int fileLength = connection.getContentLength();
                    if (AppUtils.createDirectory(getResources().getString(R.string.download_folder))){
                        inputStream = new BufferedInputStream(url.openStream(), 8192);
                        // The file gets a random UUID name with no extension; the song records the
                        // path only on success.
                        filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.download_folder) + "/" + UUID.randomUUID().toString();
                        Log.i("tess", filePath);
                        outputStream = new FileOutputStream(filePath);
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            // Cancellation is noticed at most one 1024-byte chunk late, by a
                            // case-insensitive URL match.
                            if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0) {
                                notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                                notificationManager.cancel(11556);
                                outputStream.flush();
                                outputStream.close();
                                inputStream.close();

                                // Locked because onStartCommand changes the same list on the main
                                // thread.
                                synchronized (this) { downloadQueue.remove(track); }
                                broadcastQueue();
                                broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");
                                broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                                broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                                broadcastIntent.putExtra("PERCENT_KEY", 0);
                                sendBroadcast(broadcastIntent);

                                // a cancelled download leaves no partial file behind
                                try {
                                    File file = new File(filePath);
                                    file.delete();
                                }catch (Exception exc) {
                                }
                                return;
                            }
                            total += count;
                            // Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                            percent = (int) ((total * 100) / fileLength);
                            outputStream.write(data, 0, count);

                            notificationBuilder.setContentText(percent + " %");
                            notificationBuilder.setProgress(100, percent, false);
                            // The notification and the broadcast are both sent on every chunk.
                            notificationManager.notify(11556, notificationBuilder.build());

                            broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");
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
                        // The path is set before the insert, so the song handed to the store
                        // already carries it.
                        track.setFilePath(filePath);


                        TrackUrlStore store = new TrackUrlStore(this);
                        store.open();
                        store.insert(track);
                        store.close();

                        broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");
                        broadcastIntent.putExtra("ERROR_DOWNLOAD", 0); //no error
                        broadcastIntent.putExtra("COMPLETE_ID",track.getId());
                        track.setFilePath(filePath);
                        sendBroadcast(broadcastIntent);
                        broadcastQueue();
                    } else throw new IOException("Cannot create the download folder");
                }catch (Exception e){
                    // Catches any failure, including a missing folder or zero length; unlike
                    // success and cancellation, this path does not call broadcastQueue.
                    e.printStackTrace();
                    Log.e("DOWNLOAD ERROR", "download error");
                    notificationManager.cancel(11556);
                    broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");
                    broadcastIntent.putExtra("DOWNLOAD_PATH",track.getUrl());
                    broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
                    synchronized (this) { downloadQueue.remove(track); }
                    sendBroadcast(broadcastIntent);
                    try {
                        File file = new File(filePath);
                        file.delete();
                    }catch (Exception exc) {
                    }
                }
            }
    }

    /**
     * Case-insensitive match; -1 when absent. A song with a null URL makes this throw.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url){
        for (int i = 0; i < tracks.size(); i++){
            if (tracks.get(i).getUrl().equalsIgnoreCase(url)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the list's contents at broadcast time as a Serializable extra.
     */
    private synchronized void broadcastQueue(){
        broadcastIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");
        broadcastIntent.putExtra("Data_Mp3_Track",downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET","GETUPDATE");
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // stopId is used only for the log; an intent with no extras at all makes this line throw.
        String stopId = intent.getExtras().getString("STOP_ID_KEY");
        if(intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")){
            Log.i("CANCEL",""+stopId);
            Song track = (Song) intent.getSerializableExtra("Data_Mp3_Track");
            // Adding the song here lets downloadTrack's per-chunk check stop a running download of
            // the same URL.
            cancelledTracks.add(track);
            // The entry is found by URL, as the screen's position may be stale.
            int position = indexOfUrl(downloadQueue, track.getUrl());
            if (position >= 0) downloadQueue.remove(position);
            broadcastQueue();
        }
        if(intent.hasExtra(AppConstants.A_DATA_MP3)) {
            // Every cancelled entry with this URL is removed, so a song requested again after a
            // cancel is not stopped at once.
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
            // A URL already queued is not listed twice, but the intent is still handed to the
            // worker below.
            if (indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0){
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", ""+currentTrack.getTitle());
        }
        // Replies with the current track's progress so a newly opened screen can catch up; the
        // path is null while no track has been requested yet.
        if (intent.hasExtra("Data_Mp3_Track")) {

            intent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.AudioDownloadService");

            // Null while no song has been requested since the service started.
            intent.putExtra("DOWNLOAD_PATH",currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY",percent);
            sendBroadcast(intent);
            broadcastQueue();
        }

        // When Data_Mp3_Track was present, intent now holds the reply, which lacks A_DATA_MP3, so
        // onHandleIntent ignores it; otherwise the original intent is queued.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time in arrival order.
        if (intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song) intent.getSerializableExtra(AppConstants.A_DATA_MP3);

            if (indexOfUrl(cancelledTracks, currentTrack.getFilePath()) < 0){

                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                // The store is checked by song id, so a song already stored is not fetched again.
                boolean isDownloaded = store.exists(currentTrack.getId());
                store.close();

                if (!isDownloaded) {
                    downloadTrack(currentTrack);
                } else {
                    // A stored song is dropped from the queue without a broadcast and added to
                    // cancelledTracks.
                    synchronized (this) { cancelledTracks.add(currentTrack); }
                    synchronized (this) { downloadQueue.remove(currentTrack); }
                }
            }
        }
    }

}
