/*
 * Downloads audio tracks to external storage one at a time on the IntentService worker thread,
 * reporting progress through one notification and through broadcasts. Each request first passes
 * through onStartCommand on the main thread, which records cancellations, adds new tracks to the
 * shared queue and re-broadcasts status, then hands the intent on to onHandleIntent.
 * onHandleIntent skips tracks already recorded in TrackUrlStore and otherwise calls downloadTrack,
 * which streams the URL to a randomly named file and checks the cancelled list before writing each
 * chunk. Both threads touch the queue and cancelled lists through synchronized methods and blocks
 * on the service. Every status broadcast uses one action string and carries the URL, a percent and
 * an error code.
 */
package com.obdara.lagulirikdiananictarling.service;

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
import com.obdara.lagulirikdiananictarling.utils.AppUtils;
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

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Last track requested; written by both onStartCommand and onHandleIntent, and read when
     * progress is re-sent to a screen.
     */
    Song currentTrack;
    Intent broadcastIntent;
    OutputStream outputStream;
    InputStream inputStream;
    public AudioDownloadService() {
        super("");
    }
    /**
     * Tracks marked for cancellation, matched by URL; the worker checks it on every chunk, and a
     * new request for the same URL clears the mark.
     */
    private ArrayList<Song> cancelledTracks=new ArrayList<Song>();
    /**
     * Tracks requested but not yet finished, cancelled or failed; broadcast whole as the
     * Data_Mp3_Track extra.
     */
    private ArrayList<Song> downloadQueue=new ArrayList<Song>();
    /**
     * Last computed progress of the running download, re-sent to screens that ask for status.
     */
    int percent = 0;
    /**
     * Stays null until the output file is named; cleanup then gets a File constructor exception,
     * which the empty catch swallows.
     */
    String filePath;

    /**
     * Compares URLs case-insensitively and returns the first match or -1. It is synchronized so
     * the worker and the main thread don't read a list while the other edits it.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url){
        for(int i=0,len=tracks.size();i<len;i++){
            if(tracks.get(i).getUrl().equalsIgnoreCase(url)){
                return i;
            }
        }
        return -1;
    }
    private synchronized void broadcastQueue(){
        broadcastIntent = new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET","GETUPDATE");
    }
    private void downloadTrack(Song track){
        filePath=null;
        // With no connected network it returns without any broadcast, so the track stays in
        // downloadQueue.
        if(!AppUtils.isNetworkAvailable(this))return;
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);

        broadcastIntent = new Intent(this, DownloadProgressActivity.class);
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 0, broadcastIntent, 0);

        notificationBuilder.setContentTitle("Download " + track.getTitle())
                .setContentText(getResources().getString(R.string.download_in_progress))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent);

        // Shows an indeterminate bar until the first chunk gives a real percent.
        notificationBuilder.setProgress(0, 0, true);
        // Every download reuses id 11556, so a new notification replaces the previous one and
        // cancel(11556) removes whichever is showing.
        notificationManager.notify(11556,notificationBuilder.build()    );

        try{
            URL url = new URL(track.getUrl());
            URLConnection connection = url.openConnection();
            connection.connect();
            // Total size in bytes, used only as the divisor for percent.
            int fileLength = connection.getContentLength();
            if(AppUtils.createDirectory(getResources().getString(R.string.download_folder))){
                // openStream opens a second connection for the body; the first connection served
                // only to read the length.
                inputStream=new BufferedInputStream(url.openStream(),8192);
                // The name is a random UUID with no extension, so the path is saved in
                // TrackUrlStore for finding the file later.
                filePath=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.download_folder)+"/"+UUID.randomUUID().toString();
                Log.i("tess", filePath);
                outputStream=new FileOutputStream(filePath);
                byte[] data=new byte[1024];
                long total=0;
                int count;
                while ((count=inputStream.read(data))!=-1) {
                    // Checked before each chunk is written, so a cancel takes effect within one
                    // 1024-byte read.
                    if(indexOfUrl(cancelledTracks, track.getUrl())>=0){
                        notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                        notificationManager.cancel(11556);
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        synchronized (this) { downloadQueue.remove(track); }
                        broadcastQueue();
                        broadcastIntent=new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
                        // Code 3 marks a cancel, with percent reset to 0.
                        broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                        broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        broadcastIntent.putExtra("PERCENT_KEY", 0);
                        sendBroadcast(broadcastIntent);

                        // a cancelled download leaves no partial file behind
                        try {
                            File file = new File(filePath);
                            file.delete();
                        }catch (Exception ex) {
                        }
                        return;
                    }
                    total+=count;
                    // total is a long, so total*100 can't overflow for large files. For example,
                    // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    percent=(int)(total*100/fileLength);
                    outputStream.write(data,0,count);
                    notificationBuilder.setContentText(percent+" %");
                    notificationBuilder.setProgress(100, percent, false);
                    notificationManager.notify(11556,notificationBuilder.build());
                    broadcastIntent=new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
                    broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                    broadcastIntent.putExtra("PERCENT_KEY", percent);
                    sendBroadcast(broadcastIntent);
                }
                notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                notificationManager.cancel(11556);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The track leaves the queue before it is recorded, and the record is what makes
                // onHandleIntent skip it next time.
                synchronized (this) { downloadQueue.remove(track); }

                track.setFilePath(filePath);
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                store.insert(track);
                store.close();

                broadcastIntent=new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
                // Code 0 marks success; COMPLETE_ID carries the track id, and the updated queue
                // follows.
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                track.setFilePath(filePath);
                sendBroadcast(broadcastIntent);
                broadcastQueue();

            } else throw new IOException("Cannot create the download folder");
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("DOWNLOAD ERROR", "download error");
            notificationManager.cancel(11556);
            broadcastIntent = new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
            broadcastIntent.putExtra("DOWNLOAD_PATH",track.getUrl());
            broadcastIntent.putExtra("ERROR_DOWNLOAD",2);
            synchronized (this) { downloadQueue.remove(track); }
            sendBroadcast(broadcastIntent);

            try {
                File file = new File(filePath);
                file.delete();
            }catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents carrying A_DATA_MP3 start any work here.
        if(intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack=(Song)intent.getSerializableExtra(AppConstants.A_DATA_MP3);

            if(indexOfUrl(cancelledTracks, currentTrack.getFilePath()) >= 0) return;

            TrackUrlStore store = new TrackUrlStore(this);
            store.open();
            // Checks by track id whether a finished download is already recorded.
            boolean isDownloaded = store.exists(currentTrack.getId());
            store.close();

            if(!isDownloaded)
                downloadTrack(currentTrack);
            else {
                // An already downloaded track is marked cancelled and dropped from the queue
                // without a download.
                synchronized (this) { cancelledTracks.add(currentTrack); }
                synchronized (this) { downloadQueue.remove(currentTrack); }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String stopId=intent.getExtras().getString("STOP_ID_KEY");
        // A cancel request needs both extras. It marks the track so the worker loop stops at its
        // next chunk, and it removes the queue entry by URL, as the screen's index may be stale.
        if(intent.hasExtra("STOP_ID_KEY")&&intent.hasExtra("Data_Mp3_Track")){
            Log.i("CANCEL",stopId+"");
            Song track=(Song)intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);
            int position=indexOfUrl(downloadQueue, track.getUrl());
            if(position>=0) downloadQueue.remove(position);
            broadcastQueue();
        }

        if(intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack=(Song)intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            while(indexOfUrl(cancelledTracks, currentTrack.getUrl())>=0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
            // A URL already in the queue is not added twice.
            if(indexOfUrl(downloadQueue, currentTrack.getUrl())<0){
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED",currentTrack.getTitle()+"");
        }
        // Re-sends the current progress and queue so a newly opened screen can catch up; the path
        // is null while no track has been requested yet.
        if(intent.hasExtra("Data_Mp3_Track")){
            intent = new Intent("com.obdara.lagulirikdiananictarling.service.AudioDownloadService");
            intent.putExtra("DOWNLOAD_PATH", currentTrack==null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);
            broadcastQueue();

        }

        // IntentService queues the intent and runs onHandleIntent for it on the single worker
        // thread, one intent at a time.
        return super.onStartCommand(intent, flags, startId);
    }

}
