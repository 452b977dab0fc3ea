/*
 * Plays songs in the background with ExoPlayer and keeps a foreground status-bar notification in
 * step with playback. Bound clients call playTrack or playPlaylist. Both resolve an address with
 * getTrackUrl, drop any old player with releasePlayer, and pass the address to playUrl, which
 * records history and builds the player through initPlayer. The player's event listener, the
 * phone-state receiver, the audio-focus callback and the notification buttons all read and write
 * the same fields: player, playing, buffering, currentTrack, playlist and currentIndex.
 * Notification buttons arrive as start intents and are dispatched in onStartCommand.
 */
package com.obdara.lagulirikeriesuzan.service;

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
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.activities.PlayerActivity;
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Background music playback service built on ExoPlayer.
 * Clients in the same process bind to it through {@link ServiceBinder}.
 */
public class ExoPlayerService extends Service implements
        AudioManager.OnAudioFocusChangeListener {
    NotificationManager notificationManager;
    /**
     * Static, so every instance of the service shares it. It is set directly by pause,
     * togglePlayPause and releasePlayer, and by the listener from playWhenReady once the player is
     * ready. showNotification and isPlaying read it.
     */
    public static boolean playing;
    /**
     * Set true when the player reports buffering, and false when it is ready or fails. While it is
     * true, showNotification leaves the play button image as the layout defines it.
     */
    boolean buffering = false;
    boolean notificationEnabled = true;
    /**
     * Holds the last notification built by showNotification; each call replaces it.
     */
    Notification notification;

    /**
     * Set to 0 whenever initPlayer is granted focus, and returned by getFocusState.
     */
    private int focusState;
    private AudioManager audioManager;
    Intent initIntent;
    /**
     * One manager for the whole process, installed as the default CookieHandler in onCreate so
     * that HTTP stream loads keep cookies. The static block limits it to cookies from the server
     * that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private final String serviceName = "NotificationService";
    private Song currentTrack;
    /**
     * Written when audio focus is lost and read when focus returns, so only playback that was
     * running before the loss is resumed.
     */
    private boolean wasPlaying;
    /**
     * True while a phone call interrupted playback that was running. It is cleared when the phone
     * state returns to idle.
     */
    private boolean pausedByCall;
    /**
     * Null until playPlaylist runs; playNext and playPrevious return early while it is null.
     */
    private ArrayList<Song> playlist;
    /**
     * Boxed and null until playPlaylist runs, so getCurrentIndex, which unboxes it, throws
     * NullPointerException before then.
     */
    private Integer currentIndex;
    /**
     * Compared only against 2 and 1 when a track ends; any other value leaves the player stopped
     * at the end of the track.
     */
    private int repeatMode;
    /**
     * Static; holds the address most recently resolved by getTrackUrl for the current track.
     */
    private static String currentUrl = "";
    private boolean hasError;

    boolean shuffle;

    // This is the object that receives interactions from clients.
    private final IBinder binder = new ServiceBinder();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only sees phone-state broadcasts
     * while the service is alive.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when the "state" extra is missing, and this line then
            // throws. Idle resumes playback that a call paused; every other call state pauses.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                    TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall)
                    resume();
                pausedByCall = false;
            } else {
                // OR keeps the flag across several call states. If music is playing when the phone
                // rings, the flag becomes true. When the call is answered, playing is already
                // false, but the flag stays true, so idle still resumes playback.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };
    private SimpleExoPlayer player;
    private MediaSession mediaSession;
    private MediaController mediaController;

    /**
     * Wraps a local file as a media source. A FileDataSource is opened on the URI right away, and
     * the factory returns that same instance on every request. If opening fails, the stack trace
     * is printed and construction carries on.
     */
    private MediaSource buildMediaSource(Uri uri) {
        final DataSpec mediaDataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            dataSource.open(mediaDataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }


        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        // The URI passed on is the one the opened data source reports, not the argument itself.
        return new ExtractorMediaSource(dataSource.getUri(), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
    }
    /**
     * Show the status bar notification with the playback controls
     */
    private void showNotification() {

        // Builds a compact layout and an expanded layout. Both get the same four click targets, so
        // the buttons work in either view.
        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews bigRV = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        // Only the expanded view shows album art; the compact view shows the app icon in its
        // place.
        rv.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        rv.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        // Load Album art
        Bitmap bitmapAlbum = AlbumArtLoader.loadAlbumArt(
                ExoPlayerService.this);

        bigRV.setImageViewBitmap(R.id.status_bar_album_art, bitmapAlbum);

        Intent nowPlayingIntent = new Intent(ExoPlayerService.this,
                PlayerActivity.class);
        nowPlayingIntent.setAction("com.obdara.lagulirikeriesuzan.service.main");
        nowPlayingIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All the PendingIntents use request code 0. Each one carries its own action, so the
        // system keeps them as separate intents and each button sends its own command.
        PendingIntent clickIntent = PendingIntent.getActivity(ExoPlayerService.this, 0,
                nowPlayingIntent, 0);

        Intent prev = new Intent(ExoPlayerService.this, ExoPlayerService.class);
        prev.setAction("com.obdara.lagulirikeriesuzan.service.prev");
        PendingIntent pendingPrevIntent = PendingIntent.getService(ExoPlayerService.this, 0, prev,
                0);

        Intent play = new Intent(ExoPlayerService.this, ExoPlayerService.class);
        play.setAction("com.obdara.lagulirikeriesuzan.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(ExoPlayerService.this, 0,
                play, 0);

        Intent next = new Intent(ExoPlayerService.this, ExoPlayerService.class);
        next.setAction("com.obdara.lagulirikeriesuzan.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(ExoPlayerService.this, 0, next,
                0);

        Intent close = new Intent(ExoPlayerService.this, ExoPlayerService.class);
        close.setAction("com.obdara.lagulirikeriesuzan.service.stopforeground");
        PendingIntent pendingCloseIntent = PendingIntent.getService(ExoPlayerService.this, 0,
                close, 0);

        rv.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        bigRV.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        rv.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        bigRV.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        rv.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
        bigRV.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);

        rv.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        bigRV.setOnClickPendingIntent(R.id.status_bar_collapse,
                pendingCloseIntent);

        // The play or pause image is set only while a player exists and is not buffering.
        if (player != null && !buffering) {
            if (playing) {
                rv.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigRV.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                rv.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigRV.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }

        // currentTrack must be non-null here or this throws. releasePlayer always calls
        // showNotification, which is why callers set currentTrack before they release the player.
        rv.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigRV.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // An empty notification is built first, and the views, ongoing flag, icon and tap intent
        // are then assigned directly on its fields.
        notification = new Notification.Builder(ExoPlayerService.this).build();

        notification.contentView = rv;
        notification.bigContentView = bigRV;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = clickIntent;

        // Each call promotes the service to the foreground and replaces the notification posted
        // under the same id.
        startForeground(111, notification);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
        // The controller is bound to this session's own token. Transport commands from
        // onStartCommand therefore reach the callback below, and each handler there only calls the
        // default implementation.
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

    /**
     * Pause the player immediately
     */
    public void pause() {
        // Does nothing without a player or when nothing is playing. Otherwise it stops output and
        // removes the notification through stopForeground, and it does not post a new
        // notification.
        if(player!=null){
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    stopForegroundNotification();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Read by the listener only when a track reaches its end.
     */
    public void setRepeatMode(int mode){
        this.repeatMode=mode;
    }
    /**
     * Play a single track
     *
     * @param song
     */
    public void playTrack(Song song) {
        // currentTrack is assigned before any release, because each releasePlayer call builds a
        // notification from the track title.
        hasError =false;
        this.currentTrack = song;
        // releasePlayer runs twice, once before and once after the URL lookup; each call also
        // re-posts the notification.
        releasePlayer();
        currentUrl=getTrackUrl(currentTrack);
        releasePlayer();
        playUrl(currentUrl);

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // isNewPlayer is captured before initPlayer, which creates a player only when none exists
        // and audio focus is granted. If focus is refused, player stays null, and the prepare call
        // below throws into the catch block.
        addToHistory(currentTrack);
        Boolean isNewPlayer=(player==null);
        initPlayer();


        Log.d("texxxnyasssss",url);

        // A media source is built and prepared only when this call created the player. If a player
        // already existed, the current source is reused and only the else branch below runs.
        if(isNewPlayer){
            try {
                // Anything that is not a valid URL is treated as a file path. For a path that does
                // not exist, nothing is prepared and the new player stays idle.
                if(URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    // Produces DataSource instances through which media data is loaded.

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            Util
                                    .getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    // Produces Extractor instances for parsing the media data.
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // This is the MediaSource representing the media to be played.
                    ExtractorMediaSource audioSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    // Prepare the player with the source.
                    player.prepare(audioSource);
                    player.setPlayWhenReady(true);
                } else {
                    File fileLocation = new File(url);
                    if(fileLocation.exists()) {
                        Log.d("texxxnyasssss","play from file");
                        player.prepare(buildMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            }catch (Exception e){
                // On any failure, the notification is posted, the reference is dropped, hasError
                // is set and the service asks to stop.
                e.printStackTrace();
                showNotification();
                player =null;
                hasError=true;
                stopSelf();


            }

        }else{
            player.setPlayWhenReady(true);
        }

    }

    public void playPlaylist(ArrayList<Song> songs,
                             Integer index) {
        // index must be within songs or get throws. The playlist and track are set before
        // releasePlayer so that its notification shows the new title.
        this.currentIndex = index;
        this.playlist = songs;
        hasError =false;
        currentTrack = playlist.get(currentIndex);

        releasePlayer();

        currentUrl=getTrackUrl(currentTrack);
        playUrl(currentUrl);

    }

    /**
     * Read only by playNext; playPrevious always steps back in order.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Continue playback
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        // Unlike togglePlayPause, this does not set playing; the listener sets it when the player
        // reports ready.
        if(player!=null){
                try {
                    {
                        player.setPlayWhenReady(true);
                        showNotification();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }


    }

    /**
     * ExoPlayer positions are in milliseconds.
     */
    public void seekTo(int progress) {
        if (player != null)
            player.seekTo(progress);

    }

    /**
     * The lookup uses the currentTrack field, while the insert uses the parameter. playUrl passes
     * the field, so both refer to the same song, and a song already stored by id is not added
     * again.
     */
    public void addToHistory(Song currentTrack) {
        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();
        if (trackDatabase.getTrack(this.currentTrack.getId()) == null)
            trackDatabase.addTrack(currentTrack);
        trackDatabase.close();

    }

    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * return url from currentTrack
     *
     * @param currentTrack
     * @return url
     */

    public String getTrackUrl(Song currentTrack) {
        // A stored URL comes first. It is looked up by track id, or by the track's own URL when
        // the id equals -111.
        String url = null;
        TrackUrlStore trackUrlStore = new TrackUrlStore(this);
        trackUrlStore.open();
        if (currentTrack.getId() != -111)
            url = trackUrlStore.getUrl(currentTrack.getId());
        else
            url = trackUrlStore.getUrl(currentTrack.getUrl());
        if (url == null) {
            url = currentTrack.getUrl();
            if (!url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com") && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://")) {
                url = "https://api.soundcloud.com/tracks/" + currentTrack.getUrl() + "/stream?client_id=" + AppPreferences.getApiPlayerSoundcloud(this);
            }
        }
        trackUrlStore.close();
        return url;

    }

    public Song getCurrentTrack() {
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    /**
     * Unboxes currentIndex, so it throws while no playlist has been set; getTrackIndex returns the
     * boxed value instead.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Milliseconds, narrowed to int; 0 when there is no player.
     */
    public int getPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Duration of the current track, or 0 without a player
     */
    public int getDuration() {
        if (player != null) {
            return (int) player.getDuration();
        } else
            return 0;
    }

    /**
     * Whether the player is buffering
     */
    public boolean isBuffering() {
        return buffering;
    }

    /**
     * Whether the player is playing
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Toggle between play and pause and refresh the notification
     */
    public void togglePlayPause() {
        // Flips the flag right away rather than waiting for the listener, then rebuilds the
        // notification so the button image matches the new state.
        if(player!=null) {
            if (playing) {
                player.setPlayWhenReady(false);
                playing = false;

            } else {
                player.setPlayWhenReady(true);
                playing = true;
            }
            showNotification();
        }
    }

    /**
     * Go to next track in shuffle mode or in playlist
     */
    public void playNext() {
        // The index is advanced before the track is read; without a playlist (a single track)
        // there is no next one. An empty playlist makes nextInt throw on the shuffle path and get
        // throw on the other.
        if (playlist == null) return;
        // Releasing first means a missing or broken player never blocks moving on.
        releasePlayer();
        if (shuffle == false) {
            // Example with 5 tracks: index 4 becomes 5, which is not below the size, so it wraps
            // to 0.
            currentIndex++;
            hasError = false;
                // continue from the first track after the last one
                if (currentIndex >= playlist.size())
                    currentIndex = 0;

        } else {
            int nextIndex = 0;
            Random random = new Random();
            // With two tracks, the draw may repeat the current track. With three or more, the loop
            // below redraws until it gets a different index.
            nextIndex = random.nextInt(playlist.size());
            // avoid picking the current track again when there are more than two tracks
            while (nextIndex == currentIndex && playlist.size() > 2) {
                nextIndex = random.nextInt(playlist.size());
            }
            currentIndex = nextIndex;
        }
        currentTrack = playlist.get(currentIndex);
        // The player is already null at this point, so this call only reposts the notification,
        // now with the new track's title.
        releasePlayer();
        currentUrl=getTrackUrl(currentTrack);
        playUrl(currentUrl);

    }

    /**
     * play previous song on playlist
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();

        hasError = false;

        // Example: index 0 becomes -1 and wraps to the last track, size - 1.
        currentIndex = (currentIndex - 1);
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl=getTrackUrl(currentTrack);
        playUrl(currentUrl);

    }

    /**
     * Stop and release the player, then refresh the notification
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        // Stops, rewinds and releases the player, then clears the reference so the next playUrl
        // builds a new player. The notification is rebuilt even when there is no player, so
        // currentTrack must already be set.
        if(player!=null) {

                player.stop();
                player.seekTo(1L);
                playing=false;
                player.release();
                player = null;
            }


        showNotification();

    }
    public  void stopForegroundNotification(){
        // Passing true also removes the notification; the service itself keeps running.
        stopForeground(true);
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Positive values mean focus was gained: playback that a loss paused is resumed. A loss
        // records whether the player was playing and pauses it.
        if (focusChange > 0) {
            // Resumes only if the player was playing when focus was lost.
            if (wasPlaying)
                resume();
        } else {

            try {

                // Focus lost: remember whether the player was playing
                if (player != null)
                    wasPlaying = player.getPlayWhenReady();
                else
                    wasPlaying = false;
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which hands out this instance directly.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the phone receiver, and installs the shared cookie manager as the process
        // default only if it is not already the default.
        player = null;
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikeriesuzan.service.init");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives up audio focus, releases any player and unregisters the phone receiver.
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);

        if (player != null)
            player.release();

        unregisterReceiver(phoneStateReceiver);

    }

    /**
     * Handles the playback commands sent from the notification buttons:
     * play/pause, next, previous and close.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is created on the first start command on Lollipop and later, and again
        // after onUnbind has released it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession == null)
                initMediaSession();
        }
        // START_STICKY restarts deliver a null intent, which this check skips. An intent with no
        // action throws at getAction().equals.
        if (intent != null) {

            if (intent.getAction().equals(
                    "com.obdara.lagulirikeriesuzan.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikeriesuzan.service.prev")) {
              playPrevious();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikeriesuzan.service.play")) {
                togglePlayPause();

            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikeriesuzan.service.next")) {
                playNext();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikeriesuzan.service.stopforeground")) {
                // The close action stops and releases the player and clears the field, as
                // releasePlayer does.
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
            // On Lollipop and later, every action except startforeground is also forwarded to the
            // media session's transport controls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!intent.getAction().equals(
                        "com.obdara.lagulirikeriesuzan.service.startforeground")) {

                    if (intent.getAction().equals(
                            "com.obdara.lagulirikeriesuzan.service.prev")) {
                        mediaController.getTransportControls().skipToPrevious();
                    } else if (intent.getAction().equals(
                            "com.obdara.lagulirikeriesuzan.service.play")) {
                        mediaController.getTransportControls().play();

                    } else if (intent.getAction().equals(
                            "com.obdara.lagulirikeriesuzan.service.next")) {
                        mediaController.getTransportControls().skipToNext();
                    } else if (intent.getAction().equals(
                            "com.obdara.lagulirikeriesuzan.service.stopforeground")) {
                        NotificationManager notificationManager =
                                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels any notification posted under id 7953.
                        notificationManager.cancel(7953);

                    }
                }

            }



        }

        // Asks the system to recreate the service after it is killed; the restart arrives with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releasing the session here means the next start command builds a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
        }
        return super.onUnbind(intent);
    }

    /**
     * Return track index of current track
     */
    public Integer getTrackIndex() {

        // Returns the boxed index, which is null until a playlist has been set.
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Service Binder
     *
     */
    public class ServiceBinder extends Binder {
        /**
         * Return the bound service
         *
         * @return this service
         */
        public ExoPlayerService getService() {
            // Returns the service object itself, so only clients in the same process can use it.
            return ExoPlayerService.this;
        }
    }

    public void initPlayer() {

        // Audio focus is requested on every call. A player and its listener are created only when
        // focus is granted and no player exists, so each player has exactly one listener.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback

            focusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                // DefaultLoadControl applies ExoPlayer's default buffering thresholds.
                player =
                        ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {

                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // 4 = ended, 2 = buffering, 3 = ready
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;

                            // repeat mode 2 replays the track, 1 moves on to the next one
                            if (repeatMode == 2) {
                                hasError =false;

                                // Rewinding to 1 ms and setting play-when-ready replays the same
                                // prepared source without rebuilding the player.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {

                                // playNext releases this player and starts a new one. With no
                                // playlist it returns early, and playback stays stopped at the end
                                // of the track.
                                playNext();
                                }
                            showNotification();

                        } else {
                            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                playing = false;
                                buffering = true;

                                showNotification();
                            } else if (playbackState == ExoPlayer.STATE_READY) {
                                // A prepared but paused player reports ready with playWhenReady
                                // false, so playing stays false and the notification shows the
                                // play image.
                                playing = playWhenReady;
                                buffering = false;

                                hasError =false;
                                showNotification();
                            }

                        }

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline,
                                  Object manifest) {

                        // Clears playing whenever a new timeline arrives, for example after
                        // prepare. The ready state that follows sets it again from playWhenReady.
                        playing = false;
                        showNotification();

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {

                        // Any playback error ends the player and this service.
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;

                        // After an error the player is released and the reference dropped; hasError
                        // stays set until the next play call clears it.
                        player.release();
                        player = null;
                        playing = false;
                        showNotification();
                        // Asks the system to stop the service after an error, and still posts the
                        // notification first so it shows the final state.
                        stopSelf();


                    }
                });
            }
        }
    }
}
