/*
 * Runs music playback in an Android service that is both started and bound, wrapping an ExoPlayer
 * SimpleExoPlayer. Bound callers hand over a playlist or a single Song; resolveStreamUrl turns it
 * into a playable address, and playUrl builds the player through initPlayer and prepares either a
 * network source or a local file source. Player events, notification button intents arriving in
 * onStartCommand, phone state broadcasts and audio focus changes all update the same shared fields
 * (player, isPlaying, buffering, playbackError, currentIndex). Most of those changes redraw the
 * foreground notification through updateNotification. Track switches call releasePlayer first so
 * that playUrl finds a null player and prepares the new source, rather than only resuming the old
 * one.
 */
package com.obdara.lagulirikdangdutkoplosunda.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.obdara.lagulirikeriesuzan.activities.PlayerActivity;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikdangdutkoplosunda.prefs.SettingsPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared by every instance; onCreate installs it as the process-wide default CookieHandler, so
     * cookies set by stream servers are kept between HTTP requests the stack makes.
     */
    private static final CookieManager cookieManager= new CookieManager();
    static {
        // Cookies are accepted only from the server that sent the response, not from third-party
        // hosts.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Static, so the last resolved address is held per class rather than per service instance; it
     * is written just before each playUrl call.
     */
    private static String currentUrl = "";
    private Song currentTrack;
    private ArrayList<Song> playlist;
    /**
     * Boxed Integer, null until setPlaylist runs; the playlist navigation methods unbox it and so
     * need setPlaylist to have been called first.
     */
    private Integer currentIndex;
    private AudioManager audioManager;//audio
    /**
     * Snapshot of playWhenReady taken when focus is lost; only a later focus gain reads it.
     */
    private boolean wasPlayingBeforeFocusLoss;
    /**
     * Set when a call starts while music is playing, so the return to idle can resume only
     * playback that the call interrupted.
     */
    private boolean pausedByCall;
    private boolean playbackError ;
    /**
     * Only ever written as 0, when focus is granted in initPlayer.
     */
    private int focusState;
    private SimpleExoPlayer player;
    private MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Read only when a track reaches the ended state; see the player listener for the values acted
     * on.
     */
    private int repeatMode;
    boolean buffering = false;
    /**
     * Static and public, so it belongs to the class, not to one service instance. It is updated by
     * the player listener and by the play/pause methods.
     */
    public static boolean isPlaying;
    boolean autoPlay = true;
    boolean shuffle;
    NotificationManager notificationManager;
    Notification notification;
    private final String notificationTag = "NotificationService";
    Intent initIntent;
    /**
     * Handed to every client in onBind so that it can reach this instance through LocalBinder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Builds a source for a local file by opening one FileDataSource up front and returning that
     * same instance from the factory on every request. An open failure is only printed, and a
     * source is still returned.
     */
    private MediaSource buildMediaSource(Uri uri) {
        final DataSpec uriDataSpec = new DataSpec(uri);

        final FileDataSource dataSource = new FileDataSource();
        try {
            dataSource.open(uriDataSpec);
        }  catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };

        // dataSource.getUri() supplies the uri the opened data source reports, not the raw argument.
        return new ExtractorMediaSource(dataSource.getUri(), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
    }



    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * In-process binder: a bound activity casts the IBinder to this type and calls getService to
     * invoke the public playback methods directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.player = null;
        // Replaces the default handler only when it is not already this manager, so a service
        // re-created in the same process leaves the process state as it was.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdangdutkoplosunda.service.init");

        // Phone state broadcasts drive the pause and resume around calls in phoneStateReceiver;
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Focus is given up and the player released so that no audio keeps running after the
        // service is gone.
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.release();
        }

        unregisterReceiver(phoneStateReceiver);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
        // The session exists so that onStartCommand can forward notification actions to its
        // transport controls; each callback below only calls the superclass.
        mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPause() {
                super.onPause();


            }

            @Override
            public void onPlay() {
                super.onPlay();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();

            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created lazily on the first start command on Lollipop and later, because a MediaSession
        // needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }
        // START_STICKY lets the system restart the service with a null intent, which falls through
        // to the return. A non-null intent must carry an action, because getAction() is
        // dereferenced directly.
        if (intent != null) {
            if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.play")) {    // buat play/pause
                togglePlayPause();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.next")) {
                playNext();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.stopforeground")) {
                // Full teardown on close: stop, release and drop the player, then leave the
                // foreground state and stop the service. The next play builds a new player.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    isPlaying = false;
                    player.release();
                    player = null;
                }
                stopForeground(true);
                stopSelf();

            }
            // Second pass on Lollipop and later: the same action is forwarded to the MediaSession
            // controls after this service has already handled it above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoplosunda.service.startforeground")) {
                if (intent.getAction().equals(
                        "com.obdara.lagulirikdangdutkoplosunda.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikdangdutkoplosunda.service.play")) {    // buat play/pause
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikdangdutkoplosunda.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikdangdutkoplosunda.service.stopforeground")) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);
                    notificationManager.cancel(7953);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Rebuilds both notification layouts from the current fields and re-posts the service in the
     * foreground. currentTrack must be non-null, because its title is read unconditionally, and
     * every releasePlayer call reaches this method.
     */
    private void updateNotification() {
        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        views.setViewVisibility(R.id.status_bar_icon,
                View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        Bitmap albumArt = AlbumArtLoader.loadAlbumArt(this);
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt);

        // Opens the player screen
        Intent mainIntent = new Intent(this, PlayerActivity.class);
        mainIntent
                .setAction("com.obdara.lagulirikdangdutkoplosunda.service.main");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 is used for every PendingIntent; the prev, play, next and close intents
        // still stay distinct because their actions differ, and Intent equality compares actions.
        PendingIntent main = PendingIntent.getActivity(this, 0, mainIntent, 0);

        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent
                .setAction("com.obdara.lagulirikdangdutkoplosunda.service.prev");
        PendingIntent intentPrev = PendingIntent.getService(this, 0,
                prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent
                .setAction("com.obdara.lagulirikdangdutkoplosunda.service.play");
        PendingIntent intentPlay = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent
                .setAction("com.obdara.lagulirikdangdutkoplosunda.service.next");
        PendingIntent intentNext = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent
                .setAction("com.obdara.lagulirikdangdutkoplosunda.service.stopforeground");
        PendingIntent intentClose = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, intentPlay);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play,
                intentPlay);
        views.setOnClickPendingIntent(R.id.status_bar_next, intentNext);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next,
                intentNext);
        views.setOnClickPendingIntent(R.id.status_bar_prev, intentPrev);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev,
                intentPrev);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, intentClose);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse,
                intentClose);
        // While buffering or with no player, the play button keeps whatever image the layout set
        // last, so neither icon is forced.
        if (this.player != null && !buffering) {
            if (isPlaying) {
                views.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                views.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }

        views.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        bigViews.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        notification =  new Notification.Builder(this).build();
        notification.contentView = views;
        notification.bigContentView = bigViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = main;
        // Foreground id 111 keeps the service from being killed like a background service; calling
        // it again with the same id replaces the shown notification.
        startForeground(111, notification);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Records the current track in TrackDatabase before playback begins.
        saveTrack(currentTrack);
        // Captured before initPlayer, because initPlayer fills player in. A player that already
        // existed means this call only resumes it and prepares no new source.
        Boolean playerIsNull=player==null;
        initPlayer();


        Log.d("texxxnyasssss", url);

        if(playerIsNull) {
            try {
                // A well-formed URL streams over HTTP with a default data source; otherwise an
                // existing local path is played through buildMediaSource. If neither holds, the
                // new player is left without a prepared source.
                if (URLUtil.isValidUrl(url)) {


                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoPlayerService.this, Util.getUserAgent(ExoPlayerService.this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);

                } else if (new File(url).exists()) {
                    Log.d("texxxnyasssss", "play from file");

                    MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);


                }
            } catch (Exception e) {
                e.printStackTrace();

                updateNotification();
                player = null;
                playbackError = true;
                this.stopSelf();
            }
        }else{
            player.setPlayWhenReady(true);
        }
    }

    public void playNext(){//untuk shuffle harus cek currentindex
        if (playlist == null) return;
        releasePlayer();
        // Sequential example: with 5 songs and currentIndex 4, the increment gives 5, which wraps
        // to 0. Only this branch clears playbackError.
        if(!shuffle){
            // currentIndex is an Integer set by setPlaylist together with the playlist; the wrap
            // below sends index size back to 0.
            currentIndex++;
            playbackError=false;
            if (currentIndex>=playlist.size()) {
                currentIndex=0;
            }
        }else{
            Random r = new Random() ;
            // Re-rolls until the pick differs from the current index, but only when the playlist
            // has more than 2 songs, so with 1 or 2 songs the same track can come up again. An
            // empty playlist makes nextInt(0) throw IllegalArgumentException.
            int nextIndex=r.nextInt(playlist.size());
            while(nextIndex==currentIndex&&playlist.size()>2){
                nextIndex=r.nextInt(playlist.size());
            }
            currentIndex=nextIndex;
        }
        currentTrack = playlist.get(currentIndex);


        // Second release is a no-op for the player but runs updateNotification again, now with the
        // new currentTrack title.
        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);

    }

    public void playPrevious(){
        if (playlist == null) return;
        releasePlayer();
        playbackError=false;
        // Wraps backwards: with 5 songs and currentIndex 0, the decrement gives -1, which becomes
        // 4. An empty playlist would end with get(-1) throwing.
        currentIndex--;
        if (currentIndex<0) {
            currentIndex=playlist.size()-1;
        }
        currentTrack = playlist.get(currentIndex);


        // Same role as the second release in playNext: the notification is redrawn with the newly
        // chosen track before streaming starts.
        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);

    }


    public void stopForegroundNotification() {

        stopForeground(true);
    }

    public void setRepeatMode(int mode) {
        this.repeatMode=mode;

    }

    /**
     * Plays one song without changing the playlist or currentIndex, so a later next or previous
     * moves from the old index.
     */
    public void playTrack(Song song){
        playbackError=false;
        currentTrack = song;
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);

        releasePlayer();
        playUrl(currentUrl);
    }

    /**
     * The list is stored by reference, and the index must lie within it, because the song is
     * fetched from it at once. The old player is released before the new address is resolved and
     * played.
     */
    public void setPlaylist(ArrayList<Song> songList, Integer currentIndex){
        this.currentIndex=currentIndex;
        playlist = songList;
        playbackError=false;
        currentTrack = playlist.get(this.currentIndex);

        releasePlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }
    public void setShuffle(boolean isChecked) {
        this.shuffle=isChecked;
    }

    /**
     * Does not set isPlaying itself; the player listener's ready state copies playWhenReady into
     * it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resumePlayback() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);

                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while isPlaying is true. It also removes the service from the foreground, so the
     * system may then stop it.
     */
    public void pausePlayback() {
        if (player != null) {
            try {
                if (isPlaying) {
                    player.setPlayWhenReady(false);
                    isPlaying = false;
                    stopForegroundNotification();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position in milliseconds; the int widens to the long that ExoPlayer's seekTo takes.
     */
    public void seekTo(int msSeek) {
        if (player != null) {
            player.seekTo(msSeek);
        }
    }
    /**
     * Any non-idle state (ringing or in a call) pauses playback, and the return to idle resumes it
     * only when the call interrupted playback.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {// resume play back
                if (pausedByCall) resumePlayback();
                pausedByCall = false;
            } else {
                // The OR keeps the flag across several non-idle broadcasts. For example, ringing
                // sets it while music plays and pauses the player; the next broadcast, for the
                // call going off-hook, sees isPlaying false but leaves the flag true, so the
                // return to idle still resumes.
                pausedByCall = pausedByCall || isPlaying;
                pausePlayback();
            }
        }
    };



    /**
     * figure out which url to play
     */
    public String resolveStreamUrl(Song currentTrack) {

        // A URL stored in TrackUrlStore takes precedence. The store is opened for the lookup and
        // closed before returning.
        TrackUrlStore dbHandler = new TrackUrlStore(this);
        dbHandler.open();
        String url;
        // Ids other than -111 are looked up by numeric id; a song with id -111 is looked up by its
        // url field instead.
        if(currentTrack.getId().intValue()!=-111){
            url = dbHandler.getUrl(currentTrack.getId().intValue());
        }else{
            url = dbHandler.getUrl(currentTrack.getUrl());
        }
        if(url ==null){

            url = currentTrack.getUrl();
            // A url field that contains none of the listed hosts and no http or https scheme is
            // used as a SoundCloud track id, and a stream address is built with the client id from
            // SettingsPrefs.
            if( !url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com") && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://")){
                url = "https://api.soundcloud.com/tracks/" + currentTrack.getUrl() + "/stream?client_id=" + SettingsPrefs.getSoundcloudApi(this);
            }
        }


        dbHandler.close();


        return url;
    }

    public Song getCurrentTrack() {
        return currentTrack;
    }
    public ArrayList<Song> getPlaylist() {
        return playlist;
    }
    /**
     * Unboxes currentIndex, so it throws before setPlaylist has run; getCurrentIndexObject returns
     * the raw Integer, which may be null.
     */
    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * ExoPlayer positions are long milliseconds cast to int here; with no player, 0 is reported.
     */
    public int getCurrentPosition() {
        return ( player != null ? (int) player.getCurrentPosition() : 0);
    }

    public int getDuration() {
        return ( player != null ? (int) player.getDuration() : 0);
    }
    public boolean isBuffering() {
        return buffering;
    }
    public boolean isPlayingState() {
        return isPlaying;
    }

    /**
     * Toggles between play and pause.
     */
    public void togglePlayPause() {
        // Flips playWhenReady and isPlaying together so that the notification icon chosen right
        // after matches. Without a player nothing happens, not even a redraw.
        if (player != null) {
            if (isPlaying) {
                player.setPlayWhenReady(false);
                isPlaying = false;
            } else {
                player.setPlayWhenReady(true);
                isPlaying = true;
            }
            updateNotification();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        if(player != null) {
            player.stop();
            // Rewinds to 1 ms before releasing; the instance is dropped right after, so the next
            // track starts on a new player.
            player.seekTo(1L);
            isPlaying=false;




            player.release();
            player=null;
        }
        updateNotification();
    }



    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            if (focusChange <= 0) {
                // Focus loss codes are zero or negative; the playing state is recorded and playback
                // paused, to be resumed when focus comes back.
                wasPlayingBeforeFocusLoss = (player != null && player.getPlayWhenReady());
                pausePlayback();
            }else if(wasPlayingBeforeFocusLoss) {
                resumePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the song only when TrackDatabase has no track under currentTrack's id, so replaying a
     * track inserts no duplicate. playUrl passes currentTrack, so the lookup and the insert refer
     * to the same song.
     */
    public void saveTrack(Song song){
        TrackDatabase dbHandler = new TrackDatabase(this);
        dbHandler.open();
        Song tempTrack = dbHandler.getTrack(currentTrack.getId().intValue());
        if(tempTrack == null){
            dbHandler.addTrack(song);
        }
        dbHandler.close();
    }

    public Boolean getBufferingState() {
        return buffering;
    }

    public Integer getCurrentIndexObject() {
        return currentIndex;
    }
    public int getFocusState(){
        return focusState;
    }

    /**
     * Audio focus is requested on every call, even when the player already exists, and this
     * service is registered as the focus listener.
     */
    public void initPlayer() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        boolean focusGranted = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        // Without granted focus no player is created, and callers then find player still null.
        if (focusGranted) {
            focusState=0;
            if(player==null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());

                // Registered once per new player. Because releasePlayer drops the instance, each
                // track change gets a fresh player and a fresh listener.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int state) {

                        // 4: ended, 2: buffering, 3: ready
                        if (state == ExoPlayer.STATE_ENDED) {
                            ExoPlayerService.isPlaying = false;
                            // 2: repeat the song, 1: continue with the playlist
                            if(repeatMode == 2){
                                playbackError=false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }else if(repeatMode == 1){
                                // Any repeat mode other than 1 or 2 leaves playback stopped at the
                                // end of the track.
                                playNext();
                            }
                            updateNotification();

                        }else if(state == ExoPlayer.STATE_BUFFERING){
                            isPlaying = false;
                            buffering=true;
                            updateNotification();
                        } else if(state == ExoPlayer.STATE_READY){

                            // In the ready state, playing means playWhenReady is set, so a paused
                            // but ready player reports false here.
                            isPlaying=playWhenReady;
                            buffering=false;
                            playbackError=false;
                            updateNotification();
                        }

                    }
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException e) {
                        e.printStackTrace();
                        playbackError=true;
                        buffering=false;
                        // The failed player is released and dropped; playbackError lets callers see
                        // why playback stopped.
                        player.release();
                        player=null;
                        isPlaying=false;
                        updateNotification();


                        // A playback error ends the service itself, not only the player; a client
                        // must start or bind again to play more.
                        stopSelf();


                    }
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline resets the flag; the ready state sets it again.
                        isPlaying = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }
                });
            }
        }

    }


}
