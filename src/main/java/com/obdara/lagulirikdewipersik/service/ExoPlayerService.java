/*
 * Runs audio playback in an Android service with ExoPlayer, streaming network URLs or reading
 * local files, and keeps a foreground notification with previous, play/pause, next and close
 * buttons in step with playback. A bound client calls playTrack or playQueue; each resolves the
 * track's address through TrackUrlStore, releases the old player and calls playUrl, which records
 * history, requests audio focus in initPlayer and prepares a new ExoPlayer. The player's listener
 * updates the shared playing and buffering flags, repeats or advances by repeatMode when a track
 * ends, and pushes each change to updateNotification. Notification buttons come back as intents to
 * onStartCommand, which sends them to the same navigation methods, while audio focus changes and
 * phone call states pause and resume playback.
 */
package com.obdara.lagulirikdewipersik.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikdewipersik.preferences.AppPreferences;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Last address handed to playUrl, either a stream URL or a file path; being static, it belongs
     * to the class rather than to one service instance.
     */
    private static String currentUrl;
    /**
     * Public and static, so it holds the last playback state the service recorded; written by
     * pause, togglePlayPause, releasePlayer, the stopforeground action and the player listener.
     */
    public static boolean playing = false;
    /**
     * True between a buffering callback and the next ready state or error; while true,
     * updateNotification leaves the play button image as the layout default.
     */
    boolean buffering = false;
    /**
     * Shared by every instance; onCreate installs it as the process-wide CookieHandler so HTTP
     * stream requests keep cookies between connections.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies set by the host that served the response,
        // rejecting cookies for other domains.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    private final String notificationTag = "NotificationService";
    boolean enabled = true;
    /**
     * When true, next picks a random queue index instead of stepping forward; previous ignores it.
     */
    boolean shuffle;

    private Song currentTrack;
    private ArrayList<Song> playlist;
    /**
     * Boxed and null until playQueue sets it; getCurrentIndex unboxes it, so that getter must only
     * be called after a queue has been started.
     */
    private Integer currentIndex;
    /**
     * focusState is set to 0 after a granted focus request; repeatMode is read only when a track
     * ends, and any value other than 1 or 2 leaves playback stopped at the end.
     */
    private int focusState, repeatMode;
    /**
     * hasError is raised on prepare or playback failures and cleared by each new play request and
     * each ready state; resumeOnFocus records whether playback was running when focus was lost.
     */
    private boolean hasError, resumeOnFocus;
    /**
     * Stays true from the first call state that paused playback until the call returns to idle, so
     * only call-caused pauses are resumed.
     */
    private boolean pausedByCall;

    /**
     * Null whenever no track is loaded; playUrl uses this to decide between preparing a new source
     * and only resuming, so every path that releases the player also sets it to null.
     */
    private SimpleExoPlayer player;
    private AudioManager audioManager;

    Notification notification;
    /**
     * Returned from onBind so a client in the same process can call the service's public methods
     * directly.
     */
    private final IBinder binder = new ServiceBinder();
    /**
     * Both are created lazily in onStartCommand on API 21 and up; the controller forwards
     * notification button actions to the session as transport controls.
     */
    private MediaSession mediaSession;
    private MediaController mediaController;

    NotificationManager notificationManager;
    Intent initIntent;

    // Builds a media source that reads a local file.
    private MediaSource createMediaSource(Uri uri){

        final DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            // The source is opened before the media source is built because the URI passed to
            // ExtractorMediaSource is read back from it with getUri.
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // Hands out the already opened file data source.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // The same opened instance is returned on every call, so all readers the extractor
                // creates share this one source.
                return dataSource;
            }
        };
        // This is the MediaSource representing the media to be played.
        return new ExtractorMediaSource(dataSource.getUri(),
                factory, new DefaultExtractorsFactory(), null, null);

    }

    /**
     * Lets a bound client obtain the running service object itself rather than talking through
     * messages.
     */
    public class ServiceBinder extends Binder{
        public ExoPlayerService getService(){
            return ExoPlayerService.this;
        }
    }

    /**
     * Acts only while playing is true and keeps the player prepared so resume can continue from
     * the same position; instead of refreshing the notification it drops foreground status and
     * removes it.
     */
    public void pause(){
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeForeground();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored for the listener's end-of-track handling: 2 replays, 1 advances.
     */
    public void setRepeatMode(int mode){
        repeatMode = mode;
    }

    /**
     * Plays one track without touching playlist or currentIndex, so next and previous still move
     * through the last queue. currentTrack is assigned before releasePlayer because releasePlayer
     * rebuilds the notification from that track's title, and releasing first makes playUrl see a
     * null player and prepare a fresh source.
     */
    public void playTrack(Song track) {
        hasError = false;
        currentTrack = track;
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        releasePlayer();
        playUrl(currentUrl);

    }

    /**
     * A source is prepared only when no player existed before initPlayer: valid URLs stream,
     * otherwise an existing file path is read, and a path that exists nowhere prepares nothing.
     * With a player already present the call only sets play-when-ready. If focus is refused,
     * initPlayer leaves player null, so the prepare call throws and the catch below takes the
     * error path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url){
        // History is keyed on currentTrack, so callers must set it before calling this method.
        addToHistory(currentTrack);

        // Captured before initPlayer, which assigns a new player and would otherwise hide whether
        // one existed.
        Boolean playerNull = player == null;
        initPlayer();

        // The query string may carry the service client id, so it is left out of the log.
        Log.d("texxxnyasssss", url.contains("?") ? url.substring(0, url.indexOf('?')) : url);

        if (playerNull) {

            try {
                // URLUtil accepts schemes such as http, https, file and content; a bare path like
                // /sdcard/song.mp3 fails the check and is tried as a file below.
                if (URLUtil.isValidUrl(url)) {
                    final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    // DefaultDataSourceFactory picks the data source from the URI scheme, sending
                    // HTTP requests with a user agent built from "AndroidPlayerStream".
                    final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    final ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {

                    if (new File(url).exists()) {

                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(createMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);

                    }
                }
            } catch (Exception e) {
                // The notification is refreshed while the player reference is still set, then the
                // reference is dropped, the error recorded and the service asks to stop itself.
                e.printStackTrace();
                updateNotification();
                player = null;
                hasError = true;
                stopSelf();
            }


        } else {
            // Reached only when playUrl is called directly with a live player, since playTrack,
            // playQueue, next and previous all release the player first.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Keeps the caller's list itself as the playlist; index must lie within the list, since
     * queue.get throws for an index out of range and a null index fails when unboxed.
     */
    public void playQueue(ArrayList<Song> queue, Integer index) {
        currentIndex = index;
        playlist = queue;
        hasError = false;
        currentTrack = queue.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean enabled){
        shuffle = enabled;
    }

    /**
     * Does not set playing itself; the listener's ready state copies it from play-when-ready.
     * Rebuilding the notification calls startForeground, which restores the foreground status that
     * pause removed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume(){

        if(player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Position is in milliseconds and is ignored when no player exists.
     */
    public void seekTo(int position){

        if(player != null) {
            player.seekTo(position);

        }
    }

    /**
     * Opens the history database, inserts the track only when no stored track has currentTrack's
     * id, and closes it again; playUrl passes currentTrack, so the checked id and the inserted
     * track are the same one.
     */
    public void addToHistory(Song track){

        TrackDatabase db = new TrackDatabase(this);
        db.open();
        if(db.getTrack(currentTrack.getId()) == null) {
            db.addTrack(track);
        }
        db.close();

    }

    public Boolean getBuffering() {
        return buffering;
    }

    public String resolveStreamUrl(Song track){

        String url;
        TrackUrlStore store = new TrackUrlStore(this);
        store.open();
        // -111 marks a track without an id; it is looked up by its path instead
        if(track.getId() != -111)
            url = store.getUrl(track.getId());
        else
            url = store.getUrl(track.getUrl());

        if(url == null) {

            url = track.getUrl();
            // Anything that is not a known host or a URL is treated as a SoundCloud track id
            if ((
                    !url.contains("archive.org") &&
                            !url.contains("mediafire.com") &&
                            !url.contains("google.com") &&
                            !url.contains("dropbox.com") &&
                            !url.contains("http://") &&
                            !url.contains("https://")
            )
                    ) {

                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + AppPreferences.getSoundcloudApi(this);
            }
        }
        // Closed only after every lookup, since the store is opened once per call.
        store.close();
        return url;

    }

    public Song getCurrentTrack(){
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist(){
        return playlist;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * ExoPlayer reports milliseconds as long; the value is narrowed to int, and 0 is returned when
     * no player exists.
     */
    public int getPosition(){
        return player != null ? (int)player.getCurrentPosition() : 0;
    }

    public int getDuration(){
        return player != null ? (int)player.getDuration() : 0;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Unlike pause, this keeps foreground status and refreshes the notification so the button
     * image follows the new state; it does nothing without a player.
     */
    public void togglePlayPause(){

        if(player != null) {
            if (playing) {
                player.setPlayWhenReady(false);
                playing = false;
            } else {
                player.setPlayWhenReady(true);
                playing = true;
            }
            updateNotification();
        }

    }

    /**
     * Does nothing without a queue. In order, the index wraps: with 5 tracks, index 4 becomes 5
     * and then 0. In shuffle mode a random index is drawn instead.
     */
    public void next(){
        if (playlist == null) return;
        releasePlayer();

            if(!shuffle) {
                currentIndex++;
                hasError = false;
                if (currentIndex >= playlist.size())
                    currentIndex = 0;
            }else{

                // A new draw is made while it matches the current index, but only for queues
                // longer than 2, so with 1 or 2 tracks the same track can play again.
                Random rnd = new Random();
                int nextIndex = rnd.nextInt(playlist.size());
                while(nextIndex == currentIndex && playlist.size() > 2)
                    nextIndex = rnd.nextInt(playlist.size());

                currentIndex = nextIndex;
            }

            currentTrack = playlist.get(currentIndex);
            releasePlayer();
            currentUrl = resolveStreamUrl(currentTrack);
            playUrl(currentUrl);


    }

    /**
     * Steps back with wraparound regardless of shuffle: index 0 in a 5-track queue becomes -1 and
     * then 4.
     */
    public void previous(){
        if (playlist == null) return;
        releasePlayer();
                currentIndex--;
                hasError = false;
                if (currentIndex < 0)
                    currentIndex = playlist.size() - 1;

            currentTrack = playlist.get(currentIndex);
            releasePlayer();
            currentUrl = resolveStreamUrl(currentTrack);
            playUrl(currentUrl);

    }

    /**
     * Stops and releases the player and sets it to null so the next playUrl call builds a fresh
     * one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer(){
        // With no player, only the notification refresh happens.
        if (player!= null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }

        // updateNotification calls startForeground, so the notification is posted again.
        updateNotification();
    }

    /**
     * stopForeground(true) also removes the notification that updateNotification posted.
     */
    public void removeForeground(){
        stopForeground(true);

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus loss codes are zero or negative (loss, transient loss, can duck), while
        // gains are positive. A loss records whether playback was running and pauses it; a gain
        // resumes it.
        if (focusChange <= 0) {
            // Remember whether playback was running when focus was lost
            try {
                resumeOnFocus = player != null && player.getPlayWhenReady();
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            // resumeOnFocus is not cleared here, so each later gain resumes again until a loss
            // records a new value.
            resume();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The idle call state resumes playback that a call paused. Ringing and off-hook both
            // pause it.
            if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // Once set, the flag survives later non-idle states: ringing while playing sets it
                // and pause clears playing; off-hook then gives true || false, still true; idle
                // finally resumes.
                pausedByCall = pausedByCall || playing;
                pause();
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;

        // Setting it only when it differs avoids replacing the default again on each service
        // creation in the same process.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        initIntent = new Intent("com.obdara.lagulirikdewipersik.service.init");

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * Gives up audio focus and frees the player and the call receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (player != null)
            player.release();

        unregisterReceiver(phoneStateReceiver);
    }

    /**
     * Each action is handled twice: first by the service's own method, then on API 21 and up as
     * the matching transport control sent through mediaController. The session is created
     * beforehand so the controller exists. START_STICKY lets the system restart the service with a
     * null intent, hence the null check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null)
            initMediaSession();

        if(intent != null) {

            if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.startforeground")) {
                updateNotification();
            }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.prev")) {
                previous();
            }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.play")) {
                togglePlayPause();
            }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.next")) {
                next();
            }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.stopforeground")) {
                // Tears the player down like releasePlayer but without calling updateNotification,
                // which would post the notification again through startForeground just before the
                // service leaves the foreground.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);

                    playing = false;
                    player.release();
                    player = null;
                }

                stopForeground(true);
                stopSelf();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (intent.getAction().equals("com.obdara.lagulirikdewipersik.service.startforeground")){
                }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.play")) {
                    mediaController.getTransportControls().play();
                }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                }else if(intent.getAction().equals("com.obdara.lagulirikdewipersik.service.stopforeground")) {
                    NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(7953);
                }
            }

        }

        return START_STICKY;
    }

    /**
     * Frees the media session when a client unbinds; playback itself keeps running.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    public Integer getCurrentIndexBoxed() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Requests permanent music-stream focus on every call and, only when it is granted, builds a
     * player if none exists; with focus refused, player stays as it was.
     */
    public void initPlayer(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if(player == null) {

               // Adaptive track selection is driven by this bandwidth meter's estimates, with the
               // default buffering policy from DefaultLoadControl.
               final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                final AdaptiveTrackSelection.Factory trackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                final DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(trackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPlayerError(ExoPlaybackException error){
                        error.printStackTrace();
                        // After an error the player is released and its reference dropped, so the
                        // next play request builds a new one.
                        hasError = true;
                        buffering = false;
                        player.release();
                        player = null;
                        playing = false;
                        // Runs after player is null, so the play button image is left at the
                        // layout default.
                        updateNotification();
                        stopSelf();

                    }

                    // Playback states: 4 ended, 2 buffering, 3 ready.
                    // Repeat modes: 2 repeats the current track, 1 moves on to the next one.
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // On repeat 2 the player seeks back near the start and plays again; on
                        // repeat 1 next releases this player and builds another from inside its
                        // own callback, returning at once when there is no queue.
                        if(playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;
                            if(repeatMode == 2) {
                                hasError = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }else if(repeatMode == 1){
                                next();
                            }
                            updateNotification();
                        }else if(playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            updateNotification();
                        }else if(playbackState == ExoPlayer.STATE_READY){
                            // Copying play-when-ready means a ready but paused player shows the
                            // play image rather than pause.
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            updateNotification();
                        }
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // Cleared on each timeline change, such as after prepare, until the ready
                        // state sets it again.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPositionDiscontinuity() {
                    }
                });

            }

        }
    }

    /**
     * Rebuilds both notification layouts on every call and posts them through startForeground, so
     * each call also makes the service foreground. It reads currentTrack's title, so it needs a
     * track set beforehand.
     */
    private void updateNotification(){

        RemoteViews statusBarView = new RemoteViews(this.getPackageName(), R.layout.status_bar);
        RemoteViews statusBarViewExpanded = new RemoteViews(this.getPackageName(), R.layout.status_bar_expanded);

        statusBarView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        statusBarView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        // Album art appears only in the expanded layout; the collapsed one shows the icon and
        // hides its art view.
        statusBarViewExpanded.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikdewipersik.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All intents share request code 0, but PendingIntent matching compares actions, so the
        // four service intents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdewipersik.service.prev");
        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdewipersik.service.play");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdewipersik.service.next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikdewipersik.service.stopforeground");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);


        statusBarView.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

        statusBarView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);

        statusBarView.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);

        statusBarView.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);


        // The play or pause image is chosen only with a live player that is not buffering;
        // otherwise the layout's own image stays.
        if(player != null) {
            if (!buffering) {
                if (playing) {

                    statusBarView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                    statusBarViewExpanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);

                } else {
                    statusBarView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                    statusBarViewExpanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);

                }
            }
        }

        statusBarView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        statusBarViewExpanded.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // The notification is built empty and its views, flags, icon and tap action are set
        // directly on the fields afterward.
        Notification.Builder builder = new Notification.Builder(this);
        notification = builder.build();

        notification.contentView = statusBarView;
        notification.bigContentView = statusBarViewExpanded;
        // An ongoing notification cannot be swiped away, so the close button is the way to dismiss
        // it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        startForeground(111, notification);

    }

    /**
     * The callbacks only call their superclass, so transport controls sent from onStartCommand
     * reach the session without changing playback a second time.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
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

}
