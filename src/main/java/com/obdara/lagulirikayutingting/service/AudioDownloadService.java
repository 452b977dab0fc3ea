/*
 * Downloads song audio one track at a time on the IntentService worker thread, and reports
 * progress through app-only broadcasts and a notification. onStartCommand runs on the main thread
 * for every start request. It records cancellations, adds new tracks to downloadQueue, broadcasts
 * status and then hands the intent to the worker. onHandleIntent skips tracks already in
 * TrackUrlStore and otherwise calls downloadTrack. downloadTrack streams the file to a random
 * name, checks cancelledTracks between chunks and stores the finished track. The two lists,
 * currentTrack and percent are shared by both threads, and every list change happens while holding
 * the service's lock.
 */
package com.obdara.lagulirikayutingting.service;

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
     * The stream and notification fields belong to the download in progress and are reassigned for
     * each track, which works because only the single worker thread downloads.
     */
    OutputStream outputStream;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    InputStream inputStream;
    /**
     * Path of the file being written, or null before it is named; the failure path deletes
     * whatever file this names.
     */
    String filePath;
    Intent broadcastIntent;
    /**
     * Assigned both by onStartCommand on the main thread and by onHandleIntent on the worker, so
     * the status broadcast reports whichever track was set last.
     */
    Song currentTrack;
    /**
     * Tracks marked cancelled, matched by URL; downloadTrack polls this between chunks.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<Song>();
    /**
     * Tracks waiting or downloading, kept unique by URL compared without case.
     */
    private ArrayList<Song> downloadQueue = new ArrayList<Song>();


    /**
     * Progress of the latest download, not reset between tracks; onStartCommand echoes it in its
     * status broadcast.
     */
    int percent = 0;

    public AudioDownloadService() {
        // The empty string is the worker thread's name.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if(workIntent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song)workIntent.getSerializableExtra(AppConstants.A_DATA_MP3);
            // The cancelled list is searched with this track's getFilePath value; a match falls
            // into the empty branch and nothing is downloaded.
            if(indexOfUrl(cancelledTracks, currentTrack.getFilePath()) >= 0){

            }else{

                // download only if the track is not stored in the database yet,
                // otherwise mark it as cancelled and drop it from the queue
                TrackUrlStore store = new TrackUrlStore(this);
                store.open();
                boolean isDownloaded = store.exists(currentTrack.getId());
                store.close();
                if(!isDownloaded){
                    downloadTrack(currentTrack);
                }else{
                    synchronized (this) { cancelledTracks.add(currentTrack); }
                    synchronized (this) { downloadQueue.remove(currentTrack); }
                }
            }
        }
    }

    /**
     * Returns the first index whose URL equals url ignoring case, or -1; for URLs [x/a.mp3,
     * x/B.mp3] and url x/b.mp3 it returns 1. Synchronized so the other thread cannot change the
     * list during the scan.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url){
        int index = -1;
        for(int i = 0; i < tracks.size(); i++){
            if( tracks.get(i).getUrl().equalsIgnoreCase(url) ){
                index = i;
                break;
            }
        }
        return index;
    }

    private Intent createStatusIntent(){
        // setPackage limits delivery of every status message to receivers inside this app.
        Intent statusIntent = new Intent("com.obdara.lagulirikayutingting.service.AudioDownloadService");
        statusIntent.setPackage(getPackageName());
        return statusIntent;
    }

    private synchronized void broadcastQueue(){
        broadcastIntent = createStatusIntent();
        broadcastIntent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE" );
    }

    // ERROR_DOWNLOAD: 0 = finished, 2 = failed, 3 = cancelled
    private void downloadTrack(Song track){
        // Reset so that a failure before the new file is named cannot delete the previous track's
        // file through the shared field.
        filePath = null;
        // Without a network nothing happens: no notification, no broadcast, and the track stays in
        // downloadQueue.
        if(MediaUtils.isNetworkAvailable(this)){
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);

            Intent notificationIntent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


            notificationBuilder.setContentTitle("Download " + track.getTitle())
                    .setContentText(getResources().getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent);
            // The bar is indeterminate until the first chunk; every update reuses id 11556, so one
            // notification shows at a time.
            notificationBuilder.setProgress(0,0,true);
            notificationManager.notify(11556, notificationBuilder.build());


            int count;
            try {
                URL url = new URL(track.getUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // Only the length comes from this connection; the bytes come from the second
                // request made by openStream below.
                int fileLength = connection.getContentLength();
                long total = 0;
                // If the folder cannot be made, the IOException below is reported as a failed
                // download.
                if(MediaUtils.createFolder(getResources().getString(R.string.download_folder))){
                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    filePath = Environment.getExternalStorageDirectory() + "/" +
                            getResources().getString(R.string.download_folder) + "/" +
                            UUID.randomUUID().toString();
                    Log.i("tess", filePath);
                    outputStream = new FileOutputStream(filePath);
                    byte data[] = new byte[1024];
                    while ((count = inputStream.read(data)) != -1) {


                        // Checked after each read of up to 1024 bytes and before that chunk is
                        // written, so a cancel from onStartCommand takes effect within one chunk.
                        if(indexOfUrl(cancelledTracks, track.getUrl()) >= 0 ){
                            notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            synchronized (this) { downloadQueue.remove(track); }
                            broadcastQueue();

                            broadcastIntent = createStatusIntent();
                            broadcastIntent.putExtra("ERROR_DOWNLOAD", 3);
                            broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            broadcastIntent.putExtra("PERCENT_KEY", 0);

                            sendBroadcast(broadcastIntent);


                            try{
                                File file = new File(filePath);
                                // The partial file is removed, and nothing is stored in
                                // TrackUrlStore for a cancelled track.
                                file.delete();
                            }catch (Exception e){

                            }


                            return;
                        }

                        total += count;
                        // With fileLength 2048000 and total 1024000, percent is
                        // 1024000*100/2048000 = 50; total is a long, so total*100 does not
                        // overflow for large files.
                        percent = (int)(total * 100/fileLength);
                        outputStream.write(data, 0, count);

                        notificationBuilder.setContentText(percent + " %");
                        notificationBuilder.setProgress(100,percent,false);
                        notificationManager.notify(11556, notificationBuilder.build());

                        broadcastIntent = createStatusIntent();
                        broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        broadcastIntent.putExtra("PERCENT_KEY", percent);
                        // Progress messages carry no ERROR_DOWNLOAD extra, unlike the final
                        // finished, failed and cancelled messages.
                        sendBroadcast(broadcastIntent);
                    }
                    notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                    notificationManager.cancel(11556);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // Removed before storing, so the queue broadcast at the end no longer lists
                    // it.
                    synchronized (this) { downloadQueue.remove(track); }

                    // The file path is set before insert so the stored row points at the
                    // downloaded file.
                    track.setFilePath(filePath);
                    TrackUrlStore store = new TrackUrlStore(this);
                    store.open();
                    store.insert(track);
                    store.close();

                    broadcastIntent = createStatusIntent();
                    broadcastIntent.putExtra("ERROR_DOWNLOAD", 0);
                    broadcastIntent.putExtra("COMPLETE_ID", track.getId());
                    track.setFilePath(filePath);
                    sendBroadcast(broadcastIntent);
                    broadcastQueue();
                } else throw new IOException("download folder cannot be created");
            } catch (Exception e) {
                // Every exception lands here as code 2, including a failed connection, a missing
                // folder and a read error.
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                notificationManager.cancel(11556);


                broadcastIntent = createStatusIntent();
                broadcastIntent.putExtra("DOWNLOAD_PATH", track.getUrl());
                broadcastIntent.putExtra("ERROR_DOWNLOAD", 2);
                synchronized (this) { downloadQueue.remove(track); }
                sendBroadcast(broadcastIntent);
                // filePath is still null when the failure came before the file was named; new
                // File(null) then throws NullPointerException, which the empty catch absorbs.
                try{
                    File file = new File(filePath);
                    file.delete();
                }catch (Exception ex){

                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Runs on the main thread even while the worker is downloading, which is how cancel requests
     * reach the running loop in downloadTrack.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId){

        String stopId = intent.getExtras().getString("STOP_ID_KEY");
        // A cancel request needs both extras; the queue is rebroadcast at once, before the worker
        // notices the cancel.
        if(intent.hasExtra("STOP_ID_KEY")&& intent.hasExtra("Data_Mp3_Track")){
            Log.i("CANCEL", "" + stopId);
            Song track = (Song)intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(track);

            // The entry with the cancelled track's URL is removed, not the position the screen saw.
            int position = indexOfUrl(downloadQueue, track.getUrl());
            if (position >= 0) downloadQueue.remove(position);
            broadcastQueue();
        }

        if(intent.hasExtra(AppConstants.A_DATA_MP3)){
            currentTrack = (Song)intent.getSerializableExtra(AppConstants.A_DATA_MP3);
            while (indexOfUrl(cancelledTracks, currentTrack.getUrl()) >= 0) cancelledTracks.remove(indexOfUrl(cancelledTracks, currentTrack.getUrl()));
            if(indexOfUrl(downloadQueue, currentTrack.getUrl()) < 0){
                //here just for make sure that no url downloaded twice
                downloadQueue.add(currentTrack);
            }
            Log.i("ADDED", "" + currentTrack.getTitle());

        }

        if(intent.hasExtra("Data_Mp3_Track")){
            // the status broadcast replaces the intent handed on to the worker
            intent = createStatusIntent();
            // currentTrack is null until the first track arrives, and the path is then sent as
            // null.
            intent.putExtra("DOWNLOAD_PATH", currentTrack == null ? null : currentTrack.getUrl());
            intent.putExtra("PERCENT_KEY", percent);
            sendBroadcast(intent);
            broadcastQueue();
        }

        // super.onStartCommand queues the intent for onHandleIntent, which IntentService runs on
        // its single worker thread, one intent at a time in arrival order.
        return super.onStartCommand(intent,flags,startId);
    }

}
