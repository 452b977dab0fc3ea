/*
 * Plays songs with ExoPlayer inside an Android service that clients bind to through LocalBinder,
 * and keeps a foreground notification with previous, play, next and close buttons. playSong and
 * playPlaylist resolve a stream URL through TrackUrlStore, record the song in TrackDatabase, tear
 * down any old player with stopPlayback, and hand the URL to playUrl, which builds a player in
 * initPlayer and prepares either a network or a local file source. Notification buttons send
 * intents back to this service, and onStartCommand routes them to playPrevious, togglePlayback,
 * playNext or a full teardown. The player listener, audio focus changes and phone call broadcasts
 * update the shared playing and buffering flags and redraw the notification. Any redraw reads
 * currentSong, so a song must be set before a notification action or stopPlayback runs.
 */
package com.obdara.lagulirikelvisukaesih.service;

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
import com.obdara.lagulirikelvisukaesih.g.AppPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the audio focus listener in initPlayer, so focus loss and gain arrive at
 * onAudioFocusChange.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private final String tag = "NotificationService";
    NotificationManager notificationManager;
    /**
     * Static, so other classes can read it without binding; pause, togglePlayback, stopPlayback
     * and the player listener all write it.
     */
    public static boolean playing;
    private SimpleExoPlayer player;
    private MediaController mediaController;
    private MediaSession mediaSession;
    Notification notification;
    private Song currentSong;
    private ArrayList<Song> playlist;
    /**
     * Boxed and null until playPlaylist sets it; getCurrentIndex unboxes it and playNext or
     * playPrevious increment it, so a playlist must be loaded first.
     */
    private Integer currentIndex;
    boolean shuffle;
    /**
     * The end-of-track handler reads 2 as repeat the current song and 1 as advance to the next;
     * any other value lets playback stop at the end.
     */
    private int repeatMode;
    /**
     * Set while the player reports STATE_BUFFERING and cleared on ready or error; while true,
     * updateNotification leaves the play button image unchanged.
     */
    boolean buffering = false;
    boolean autoAdvance = true;
    Intent initIntent;
    /**
     * Installed as the process-wide default CookieHandler in onCreate; the static block below
     * limits it to cookies from the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Holds the last URL resolved by getStreamUrl for any of the play methods.
     */
    private static String currentUrl = "";
    /**
     * Records on focus loss whether the player was set to play, so a later focus gain resumes only
     * what the loss paused.
     */
    private boolean resumeOnFocus;
    /**
     * Set while a phone call has paused playback; the receiver clears it once the phone returns to
     * idle.
     */
    private boolean pausedByCall;
    /**
     * Set true after a failed load or a player error, and false when a new song starts or the
     * player becomes ready.
     */
    private boolean needsReload;
    /**
     * Set to 0 each time initPlayer is granted audio focus and returned unchanged by
     * getFocusState.
     */
    private int focusState;
    private AudioManager audioManager;

    /**
     * Builds a source for a local file by opening one FileDataSource on the URI up front, so its
     * factory always returns that same opened instance rather than a new one.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            // The source is opened here only to resolve its URI; a failed open is printed and the
            // later dataSource.getUri() call may then give no usable URI.
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory();
        return
                new ExtractorMediaSource(dataSource.getUri(), factory, extractorFactory, null, null);
    }

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Rebuilds the whole notification on every call: a collapsed and an expanded RemoteViews, four
     * button PendingIntents back to this service and a content intent to PlayerActivity. It then
     * calls startForeground with id 111, which replaces any notification already shown under that
     * id. All PendingIntents use request code 0, but each intent carries a different action, so
     * the system keeps them apart.
     */
    private void updateNotification()
    {
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.status_bar);
        RemoteViews expandedViews = new RemoteViews(this.getPackageName(), R.layout.status_bar_expanded);
        remoteViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The collapsed layout shows the app icon and hides the album art; only the expanded
        // layout receives the bitmap below.
        remoteViews.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        expandedViews.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        // Open app
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikelvisukaesih.service.main");
        // NEW_TASK is needed because a service starts the activity; CLEAR_TASK makes a tap open a
        // fresh PlayerActivity in place of the existing task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Previous button
        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikelvisukaesih.service.prev");
        PendingIntent prevPending = PendingIntent.getService(this, 0,
                prevIntent, 0);

        // Play button
        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikelvisukaesih.service.play");
        PendingIntent playPending = PendingIntent.getService(this, 0,
                playIntent, 0);


        // Next button
        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikelvisukaesih.service.next");
        PendingIntent nextPending = PendingIntent.getService(this, 0,
                nextIntent, 0);

        // Close notification
        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.obdara.lagulirikelvisukaesih.service.stopforeground");
        PendingIntent closePending = PendingIntent.getService(this, 0,
                closeIntent, 0);



        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, playPending);
        expandedViews.setOnClickPendingIntent(R.id.status_bar_play, playPending);
        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, nextPending);
        expandedViews.setOnClickPendingIntent(R.id.status_bar_next, nextPending);
        remoteViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPending);
        expandedViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPending);
        remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePending);
        expandedViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePending);


        // Without a player, or during buffering, the play button keeps whatever image the layout
        // defines.
        if (player != null && !buffering) {
            if (playing) {
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        // currentSong is dereferenced here, so this throws if no song has been set yet.
        remoteViews.setTextViewText(R.id.status_bar_track_name, this.currentSong.getTitle());
        expandedViews.setTextViewText(R.id.status_bar_track_name, this.currentSong.getTitle());

        // The builder produces an empty notification, and the layouts, flags, icon and content
        // intent are then assigned straight to its fields.
        notification = new Notification.Builder(this).build();
        notification.contentView = remoteViews;
        notification.bigContentView = expandedViews;
        // An ongoing notification cannot be swiped away, so the close button is how the user
        // dismisses it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        startForeground(111, notification);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {
        this.mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());

        MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();

            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

        };

        mediaSession.setCallback(callback);

    }

    /**
     * Acts only when the playing flag is set; besides pausing, it drops the foreground
     * notification, and resume brings it back by calling updateNotification.
     */
    public void pause() {


        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    hideNotification();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Meaningful values are 1 and 2, read by the end-of-track handler in initPlayer.
     */
    public void setRepeatMode(int newRepeatMode)
    {
        repeatMode = newRepeatMode;
    }

    /**
     * stopPlayback runs twice, before and after the stream URL lookup; the second call finds
     * player already null and only redraws the notification.
     */
    public void playSong(final Song song) {
        needsReload = false;
        currentSong = song;

        stopPlayback();

        // The URL lookup opens and closes TrackUrlStore on the calling thread.
        currentUrl = getStreamUrl(currentSong);

        stopPlayback();

        playUrl(currentUrl);
    }

    /**
     * Records the song, makes sure a player exists, then loads url only when this call created the
     * player. When a player already existed, url is ignored and the current media just resumes, so
     * callers run stopPlayback first to force a load. A path for which no file exists is left
     * unprepared, so nothing plays.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Saves currentSong, not url, so currentSong must already hold the song being played.
        saveSong(currentSong);

        // The player must be checked before initPlayer, because that call creates the
        // player when it is missing; reversing them would make initializePlayer always false and
        // skip loading the source.
        Boolean initializePlayer = (this.player == null);
        initPlayer();

        if (initializePlayer) {

            try {
                // Strings URLUtil recognises as URLs, such as an https stream link, take the
                // network path; a bare path such as /sdcard/a.mp3 fails the check and is treated
                // as a file.
                if (URLUtil.isValidUrl(url))
                {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                    // Produces DataSource instances through which media data is loaded.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            Util.getUserAgent(this, "AndroidPlayerStream"),
                            bandwidthMeter);
                    // This is the MediaSource representing the media to be played.
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                    // Uri.parse leaves the full URL, including any query string such as a
                    // client_id, in the request.
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    // Prepare the player with the source.
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
                else
                {
                    // Uri.parse on a bare path yields a URI with only a path, which is what
                    // FileDataSource opens.
                    File file = new File(url);
                    if (file.exists())
                    {
                        Log.d("texxxnyasssss", "play from file");

                        // Get a URI for the audio file.
                        Uri audioUri = Uri.parse(url);
                        // This is the MediaSource representing the media to be played.
                        MediaSource audioSource = this.buildMediaSource(audioUri);
                        // Prepare the player with the source.


                        player.prepare(audioSource);
                        player.setPlayWhenReady(true);

                    }
                }
            }
            catch (Exception error) {
                // Any failure while preparing, including a null player after refused audio focus,
                // lands here: the notification is redrawn, the reference dropped, and the service
                // asks to stop.
                error.printStackTrace();

                updateNotification();
                this.player = null;
                this.needsReload = true;
                this.stopSelf();
            }

        }
        else
        {
            // Existing player: only playback is restarted; url is not loaded.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Keeps the caller's list object itself and plays index; an out-of-range index makes get throw
     * before anything plays.
     */
    public void playPlaylist(ArrayList<Song> songs, Integer index)
    {
        this.currentIndex = index;

        this.playlist = songs;

        needsReload = false;
        this.currentSong = this.playlist.get(this.currentIndex);

        stopPlayback();

        currentUrl = getStreamUrl(currentSong);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean shouldShuffle)
    {
        shuffle = shouldShuffle;
    }

    /**
     * The playing flag is not set here; the listener's ready branch sets it from playWhenReady.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * position is in milliseconds, as ExoPlayer expects.
     */
    public void seekTo(int position) {
        if (player != null) {
                player.seekTo(position);
        }
    }

    /**
     * Opens TrackDatabase for each call and adds the song only when no track with currentSong's id
     * is stored, so replaying a song adds no second row.
     */
    public void saveSong(Song song)
    {

        TrackDatabase db = new TrackDatabase(this);
        db.open();

        if (db.getTrack(currentSong.getId()) == null)
        {
            db.addTrack(song);
        }

        db.close();
    }

    public Boolean getBuffering()
    {
        return buffering;
    }

    public String getStreamUrl(Song song)
    {

        TrackUrlStore streams = new TrackUrlStore(this);
        streams.open();

        String url = null;

        // songs with id -111 are looked up by their URL
        if (song.getId() != -111)
            url = streams.getUrl(song.getId());
        else
            url = streams.getUrl(song.getUrl());

        if (url == null)
        {
            url = song.getUrl();

            // anything that is not a known host or a full URL is streamed as a SoundCloud track id
            if ((!url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com") && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://")))
            {
                url = "https://api.soundcloud.com/tracks/" + song.getUrl() +
                        "/stream?client_id=" + AppPrefs.getSoundcloudApi(this);
            }
        }

        streams.close();

        return url;
    }

    public Song getCurrentSong()
    {
        return currentSong;
    }

    public ArrayList<Song> getPlaylist()
    {
        return playlist;
    }

    /**
     * Unboxes currentIndex, so this throws if playPlaylist has never run.
     */
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * ExoPlayer reports milliseconds as a long; the cast to int keeps the value as long as it fits
     * in an int.
     */
    public int getPosition()
    {
        int position = 0;

        if (player != null)
            position = (int)player.getCurrentPosition();

        return position;
    }

    /**
     * While the duration is not yet known, ExoPlayer returns C.TIME_UNSET, and its low 32 bits
     * give 1 after the cast.
     */
    public int getDuration()
    {
        int duration = 0;

        if (player != null)
            duration = (int)player.getDuration();

        return duration;
    }

    public boolean isBuffering()
    {
        return buffering;
    }

    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Flips playing at once instead of waiting for the listener, so the redrawn notification shows
     * the new button image straight away; unlike pause, the notification stays in the foreground.
     */
    public void togglePlayback() {

        if (player != null) {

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
     * Sequential mode wraps around: with 3 songs, index 2 advances to 0. Shuffle picks a random
     * index, and the previous player is released before the new URL is resolved and played.
     */
    public void playNext() {
        if (playlist == null) return;

        stopPlayback();

        if (!shuffle) {
            currentIndex++;
            needsReload = false;

            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            Random rand = new Random();
            int newIndex = rand.nextInt(playlist.size());

            // With only 2 songs the loop does not run, so shuffle may pick the same song again;
            // with 1 song it always does. An empty playlist throws on nextInt.
            while (newIndex == currentIndex && playlist.size() > 2) {
                newIndex = rand.nextInt(playlist.size());
            }

            currentIndex = newIndex;
        }

        currentSong = playlist.get(currentIndex);

        stopPlayback();

        currentUrl = getStreamUrl(currentSong);

        playUrl(currentUrl);
    }

    /**
     * Wraps backwards: with 4 songs, index 0 moves to 3. An empty playlist gives index -1 and get
     * throws.
     */
    public void playPrevious() {
        if (playlist == null) return;

        stopPlayback();

        needsReload = false;

        currentIndex--;

        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }

        currentSong = playlist.get(currentIndex);

        stopPlayback();

        currentUrl = getStreamUrl(currentSong);

        playUrl(currentUrl);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayback() {

        if (player != null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }

        // The notification is rebuilt and startForeground is called again, which requires
        // currentSong to be non-null.
        updateNotification();

    }

    /**
     * Removes the notification and leaves the foreground state; the service itself keeps running.
     */
    public void hideNotification() {
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange > 0) {
            if (this.resumeOnFocus) {
                resume();
            }
        } else {
            try {
                // On focus loss this records whether the player was set to play and pauses it, so
                // a later gain resumes it.
                this.resumeOnFocus = player != null && player.getPlayWhenReady();
                pause();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public ExoPlayerService() {
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. For example: playing, then RINGING
     * sets pausedByCall and pauses; OFFHOOK keeps it set even though playing is now false, because
     * of the OR; IDLE then resumes and clears it.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A PHONE_STATE broadcast without a "state" extra throws here; any state other than
            // idle (ringing or off-hook) pauses playback, and idle resumes only what a call paused.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                pausedByCall = pausedByCall || playing;
                pause();
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands back this service instance directly, so binding works only from within the same
     * process.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }
    private final IBinder binder = new LocalBinder();


    /**
     * The player starts null, so the first playUrl always creates one and loads its source. Phone
     * state broadcasts reach the receiver only if the app holds the READ_PHONE_STATE permission.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        player = null;

        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikelvisukaesih.service.init");

        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.registerReceiver(phoneStateReceiver, phoneStateFilter);
    }



    /**
     * Releases focus, the player and the phone receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
        }
        if (this.player != null) {
            this.player.release();
        }
        unregisterReceiver(this.phoneStateReceiver);
    }

    /**
     * Expects every intent to carry an action, since getAction is compared without a null check. A
     * null intent, which START_STICKY can deliver when the system restarts the service, skips all
     * handling. After the local handling, Lollipop and later also forward the same command to the
     * media session controller.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null)
            setupMediaSession();

        if (intent != null) {

            if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.startforeground"))
            {
                updateNotification();

            } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.prev"))
            {
                playPrevious();

            } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.play"))
            {
                togglePlayback();

            } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.next"))
            {
                playNext();

            } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.stopforeground"))
            {
                // Same teardown as stopPlayback, and the player reference is cleared too, so the
                // next playUrl builds a fresh player.
                if (this.player != null) {
                    this.player.stop();
                    this.player.seekTo(1L);
                    playing = false;
                    this.player.release();
                    this.player = null;
                }
                // Leaves the foreground state and removes the notification before asking the
                // service to stop.
                stopForeground(true);



                stopSelf();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikelvisukaesih.service.stopforeground")) {
                    NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancel(7953);
                }
            }
        }

        return START_STICKY;
    }

    /**
     * On Lollipop and later the media session is released when the last client unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (mediaSession != null)
            {
                mediaSession.release();
            }
        }
        return super.onUnbind(intent);
    }

    /**
     * Returns the boxed index, so it gives null rather than throwing before a playlist is loaded.
     */
    public Integer getPlaylistIndex() {
        return this.currentIndex;
    }

    public int getFocusState()
    {
        return this.focusState;
    }

    /**
     * Asks for audio focus on every call, even when a player already exists, and builds a player
     * only when focus is granted and none exists yet.
     */
    public void initPlayer() {
        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The player is only created when the request is granted, so refused focus leaves player
        // null and playUrl then throws on it and takes its error path.
        if (this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.focusState = 0;
            if (this.player == null)
            {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


                // Adaptive selection uses the bandwidth meter to choose among track variants; this
                // player has no video output, so in practice it selects audio.
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                this.player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());

                this.player.addListener(new ExoPlayer.EventListener()
                {
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onPositionDiscontinuity()
                    {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading)
                    {
                    }

                    // Drives playback state: end of track applies repeatMode, buffering sets the
                    // buffering flag, and ready copies playWhenReady into playing; each branch
                    // redraws the notification.
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
                    {

                        // playback ended
                        if (playbackState == ExoPlayer.STATE_ENDED)
                        {
                            playing = false;

                            // repeat the current song
                            if (repeatMode == 2) {
                                needsReload = false;
                                // Rewinds to 1 ms, as stopPlayback does, and keeps the same
                                // prepared source instead of reloading it.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            // continue with the next song
                            } else if (repeatMode == 1) {
                                // playNext releases this player through stopPlayback and builds a
                                // new one, so the updateNotification call below draws the next
                                // song.
                                playNext();
                            }
                            updateNotification();
                        // buffering
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING)
                        {
                            playing = false;
                            buffering = true;
                            updateNotification();
                        }
                        // ready to play
                        else if (playbackState == ExoPlayer.STATE_READY)
                        {
                            // A player that is ready but paused reports playWhenReady false, so
                            // playing stays false.
                            playing = playWhenReady;
                            buffering = false;
                            needsReload = false;

                            updateNotification();

                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode)
                    {
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest)
                    {
                        // Runs after each prepare, so playing stays false until the ready branch
                        // sets it again.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
                    {
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error)
                    {
                        // Dropping the reference makes the next playUrl see a null player, build a
                        // new one and load its source again.
                        error.printStackTrace();

                        // On a player error the player is released and the reference dropped,
                        // needsReload is set, and the service asks to stop; the next playUrl sees
                        // player null and builds a fresh one.
                        needsReload = true;
                        buffering = false;
                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();
                        stopSelf();
                    }
                });
            }
        }
    }
}
