/*
 * Plays songs with ExoPlayer inside an Android service, keeps a foreground notification with
 * previous, play, next and close buttons, and pauses around phone calls and audio focus loss.
 * Clients bind through LocalBinder and call playTrack, playPlaylist, playNext or playPrevious.
 * Each of these sets currentTrack, releases the old player, turns the song into an address with
 * resolveStreamUrl and passes it to playUrl, which records the song and builds a new player
 * through initPlayer. Player events, notification button intents handled in onStartCommand,
 * call-state broadcasts and focus changes all write the shared flags playing, buffering and
 * hasError, and updateNotification redraws from those flags.
 */
package com.obdara.lagulirikayutingting.service;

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
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * The service is its own focus listener, so the same object is passed to requestAudioFocus in
 * initPlayer and to abandonAudioFocus in onDestroy.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener  {
    /**
     * Static, so the value can be read through the class without binding and lives past one
     * service instance. It is written by player events, pause, togglePlayPause and the release
     * paths.
     */
    public static boolean playing;
    /**
     * One cookie store for the whole process; onCreate installs it as the default handler, so
     * HttpURLConnection requests store and send cookies through it.
     */
    private static final CookieManager cookieManager =  new CookieManager();
    /**
     * True from a buffering event until the player is ready, and cleared on a player error; while
     * it is true updateNotification sets no play or pause image.
     */
    boolean buffering = false;
    boolean active = true;

    static {
        // Runs once when the class loads; ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain
        // matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    //bind stuff
    private final IBinder binder = new LocalBinder();

    /**
     * getService hands back the running instance, so a client in the same process calls the public
     * methods below directly instead of sending intents.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Static, and holds the address most recently passed to playUrl by the play methods.
     */
    private static String currentUrl = "";
    /**
     * Set on focus loss from the player's play-when-ready value, and read on focus gain to decide
     * whether to resume.
     */
    private boolean wasPlaying;
    /**
     * Remembers that a ring or call interrupted playback, so only an interruption the service
     * caused is resumed when the line goes idle.
     */
    private boolean pausedByCall;
    private SimpleExoPlayer player;
    private Song currentTrack;
    /**
     * Boxed and null until playPlaylist sets it; getCurrentIndex unboxes it and playNext and
     * playPrevious do arithmetic on it, so those need a playlist set first.
     */
    private Integer currentIndex;
    private MediaSession mediaSession;
    private MediaController mediaController;
    private ArrayList<Song> playlist;
    /**
     * Set by the catch in playUrl and by onPlayerError, and cleared when a new track starts or the
     * player reaches the ready state.
     */
    private boolean hasError;
    private AudioManager audioManager;
    /**
     * Set to 0 in initPlayer after focus is granted, and exposed through getAudioFocusState.
     */
    private int audioFocusState;
    /**
     * Read when a track ends: 2 loops the track, 1 advances, and any other value leaves playback
     * stopped at the end.
     */
    private int repeatMode;
    private final String logTag = "NotificationService";
    /**
     * When true, playNext picks a random index; playPrevious ignores it and always steps back by
     * one.
     */
    boolean shuffle;
    Notification notification;
    NotificationManager notificationManager;
    Intent initIntent;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears call-state changes
     * while the service exists.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the call state as a string extra; an idle line resumes
            // playback that the call paused, while ringing or an active call pauses it. If the
            // extra is absent, equals is called on null and throws.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                // Cleared after resuming, so a later idle broadcast does not restart playback that
                // the user paused.
                pausedByCall = false;
            } else {
                // After the first non-idle broadcast pause() has already set playing to false, so
                // the OR keeps the flag true through repeated ringing and off-hook broadcasts.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    /**
     * Builds a media source for a local file. The data source is opened once here and the factory
     * hands back that same opened data source, so the source must be created only once per player.
     */
    private MediaSource createMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        // Reads local files only; playUrl calls this for a string that is not a valid URL and
        // names an existing file.
        final FileDataSource dataSource = new FileDataSource();
        try {
            // An open failure is only printed; the source is still built from whatever URI the
            // data source reports afterwards.
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override public DataSource createDataSource() {
                return dataSource;
            }
        };
        return new ExtractorMediaSource(dataSource.getUri(), dataSourceFactory,
                new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Builds a collapsed and an expanded RemoteViews, wires each button to an intent whose action
     * onStartCommand dispatches, and posts the result with startForeground. Every call therefore
     * also puts the service in the foreground. currentTrack must be non-null, because its title is
     * read even when there is no player, for example from releasePlayer.
     */
    private void updateNotification() {
        RemoteViews status_bar = new RemoteViews(this.getPackageName(),
                R.layout.status_bar);

        RemoteViews status_bar_expanded = new RemoteViews(this.getPackageName(),
                R.layout.status_bar_expanded);

        status_bar.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // Only the expanded view gets the album art bitmap; the collapsed view shows the icon and
        // hides the art.
        status_bar.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        status_bar_expanded.setImageViewBitmap(R.id.status_bar_album_art,
                AlbumArtLoader.loadAlbumArt(this));

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikayutingting.service.main");
        // Tapping the notification opens PlayerActivity in a new task and clears any activities
        // already in that task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Every PendingIntent here uses request code 0, but each intent has its own action, and
        // the action counts in Intent equality, so the four service intents stay separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikayutingting.service.prev");
        PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0,
                prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikayutingting.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikayutingting.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikayutingting.service.stopforeground");
        // This action matches the stop branch in onStartCommand, which releases the player, drops
        // the notification and stops the service.
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        status_bar.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        status_bar_expanded.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

        status_bar.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        status_bar_expanded.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);

        status_bar.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
        status_bar_expanded.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);

        status_bar.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopIntent);
        status_bar_expanded.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopIntent);

        // With no player, or while buffering, no image is set on the play button in these newly
        // built views.
        if (player != null && !buffering) {
            if (playing) {
                status_bar.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                status_bar_expanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                status_bar.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                status_bar_expanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }
        status_bar.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        status_bar_expanded.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // The builder only creates an empty Notification; the layout, flags, icon and tap intent
        // are then set through its public fields.
        notification = new Notification.Builder(this).build();
        notification.contentView = status_bar;
        notification.bigContentView = status_bar_expanded;

        // An ongoing notification cannot be swiped away; it is removed through the close button or
        // stopForeground.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;
        // Reusing the same id on every call replaces the posted notification instead of adding a
        // second one.
        startForeground(111,
                notification);
    }

    /**
     * Called once from onStartCommand on API 21 and above, and released in onUnbind. The callback
     * methods only call the empty defaults, so commands sent through mediaController reach the
     * session but start no playback here.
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


    /**
     * Acts only when the playing flag is true. It removes the foreground notification entirely
     * with stopForeground(true) instead of redrawing it with a play button, and any exception is
     * printed.
     */
    public void pause() {
        if (player!=null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    stopForegroundNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect at the next track end, in the STATE_ENDED handler of initPlayer.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Plays a single song without changing playlist or currentIndex, so playNext and playPrevious
     * still move through any playlist set earlier.
     */
    public void playTrack(Song track) {
        hasError = false;
        currentTrack = track;
        // The player is released both before and after the stream lookup; releasePlayer also
        // refreshes the notification for the new track.
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        releasePlayer();
        // The player was released just before this call, so playUrl finds it null and prepares a
        // new media source.
        playUrl(currentUrl);
    }

    /**
     * Records the track, notes whether a player existed, then calls initPlayer. Only when no
     * player existed is a new source prepared; otherwise the existing player just resumes. A valid
     * URL is streamed through DefaultDataSourceFactory, and anything else is treated as a file
     * path and played only if the file exists, so a missing path does nothing. If focus is
     * refused, initPlayer leaves player null, and the prepare call throws into the catch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        saveRecentTrack(currentTrack);
        // Read before initPlayer, because initPlayer creates a player whenever none exists and the
        // check would always fail afterwards.
        Boolean playerNull = true;
        if (player!=null) playerNull = false;
        initPlayer();
        // query part is left out so the client id does not end up in the log
        Log.d("texxxnyasssss", url.split("\\?")[0]);
        if (playerNull) {
            try {
                // A plain path without a scheme is not a valid URL here, so local downloads reach
                // the file branch.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory =
                            new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource audioSource = null;
                    // The null handler and listener mean no load events are reported here; load
                    // failures reach onPlayerError instead.
                    audioSource = new ExtractorMediaSource(Uri.parse(url),
                                dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(audioSource);
                    player.setPlayWhenReady(true);
                } else {
                    File localFile = new File(url);
                    if (localFile.exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(createMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The service marks the error and stops itself; any bound client keeps it alive
                // until it unbinds.
                updateNotification();
                player = null;
                hasError = true;
                stopSelf();
            }
        } else {
            // An existing player resumes from its current position, and the url argument is not
            // used.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stores the caller's list itself and the index; the index must lie inside the list or the get
     * call throws.
     */
    public void playPlaylist(ArrayList<Song> tracks, Integer index) {
        currentIndex = index;
        playlist = tracks;
        hasError = false;
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        // Unlike playTrack, the player is released only once here, before the lookup.
        playUrl(currentUrl);
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Sets play-when-ready but not the playing flag; the STATE_READY event sets playing from
     * play-when-ready. The notification redraw also brings the service back to the foreground
     * after pause() removed it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player!=null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int progress) {
        // The position is in milliseconds, as ExoPlayer's seekTo expects.
        if (player!=null) player.seekTo(progress);
    }


    /**
     * Opens and closes the track database on every call. The duplicate check uses currentTrack's
     * id but adds the argument, so both must be the same song, as they are in playUrl, for
     * duplicates to be skipped.
     */
    public void saveRecentTrack(Song mp3Track) {
        TrackDatabase db = new TrackDatabase(this);
        db.open();
        if (db.getTrack(currentTrack.getId()) == null) {
            db.addTrack(mp3Track);
        }
        db.close();
    }

    public Boolean getBuffering() {
        return buffering;
    }

    public String resolveStreamUrl(Song track) {
        TrackUrlStore downloadDatabase = new TrackUrlStore(this);
        downloadDatabase.open();
        String streamUrl;
        if (track.getId() != -111) {
            streamUrl = downloadDatabase.getUrl(track.getId());
        } else {
            streamUrl = downloadDatabase.getUrl(track.getUrl());
        }
        if (streamUrl == null) {
            streamUrl = track.getUrl();
            // anything that is not a known host or a URL is taken as a SoundCloud track id
            if (!streamUrl.contains("archive.org") &&
                    !streamUrl.contains("mediafire.com") &&
                    !streamUrl.contains("google.com") &&
                    !streamUrl.contains("dropbox.com") &&
                    !streamUrl.contains("http://") &&
                    !streamUrl.contains("https://")) {
                streamUrl = "https://api.soundcloud.com/tracks/" +
                        track.getUrl() +
                        "/stream?client_id=" +
                        AppPreferences.getApiPlayerSoundcloud(ExoPlayerService.this);
            }
        }
        downloadDatabase.close();
        return streamUrl;
    }

    public Song getCurrentTrack() {
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    /**
     * Unboxes currentIndex, so a playlist must have been set first.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The player reports milliseconds as a long, cut down to int here; with no player the result
     * is 0.
     */
    public int getCurrentPosition() {
        return player!=null ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player!=null ? (int) player.getDuration() : 0;
    }

    /**
     * Same value as getBuffering, but as a primitive.
     */
    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying(){
        return playing;
    }

    /**
     * Sets the playing flag at once instead of waiting for a player event, then redraws the
     * notification. It does nothing without a player, even if a track is set.
     */
    public void togglePlayPause() {
        if (player!=null) {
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
     * Does nothing without a playlist. In order it wraps around: with 5 songs, index 4 becomes 5
     * and then 0. In shuffle it draws again until the index differs, but only for lists longer
     * than 2, so with 1 or 2 songs the first draw is kept and the same song can repeat.
     */
    public void playNext() {
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            currentIndex++;
            hasError = false;
            if (currentIndex >= playlist.size()) currentIndex = 0;
        } else {
            Random r = new Random();
            int randomIndex = r.nextInt(playlist.size());
            while (randomIndex == currentIndex && playlist.size() > 2) {
                randomIndex = r.nextInt(playlist.size());
            }
            currentIndex = randomIndex;
        }
        // The second release below sees a player that is already null and only redraws the
        // notification for the new currentTrack.
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Steps back regardless of shuffle and wraps: index 0 becomes -1 and then size minus 1.
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        hasError=false;
        currentIndex--;
        if (currentIndex < 0) currentIndex = playlist.size() - 1;

        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Stops, rewinds, releases and drops the player, then redraws the notification even when there
     * was no player. The redraw needs currentTrack to be set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        if (player!=null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        updateNotification();
    }

    public void stopForegroundNotification() {
        // The true argument also removes the notification, not just the foreground state.
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss values are zero or negative (transient, duck, or permanent), and gains are
        // positive. A loss keeps the play state and pauses; a gain resumes if it was playing.
        if (focusChange <= 0) {
            // focus lost: remember whether playback was running
            try {
                // Reads play-when-ready rather than the playing flag, so a player that is
                // buffering with playback intended also counts as playing.
                if (player!=null && player.getPlayWhenReady()) {
                    wasPlaying = true;
                } else {
                    wasPlaying = false;
                }
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A gain resumes only if playback was on at the loss, so focus returning to a paused
            // player leaves it paused.
            if (wasPlaying) {
                resume();
            } else {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all of them drive this one instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;
        // Installed only if a different handler is the default, so a repeated onCreate in the same
        // process leaves it as it is.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikayutingting.service.init");
        IntentFilter phoneStateChangeFilter = new IntentFilter();
        phoneStateChangeFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, phoneStateChangeFilter);
    }


    /**
     * Gives up focus, releases the player and unregisters the receiver, undoing what onCreate and
     * initPlayer set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager!=null) {
            audioManager.abandonAudioFocus(this);
        }
        if (player!=null) {
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }



    /**
     * Handles the notification button actions. Every non-null intent must carry an action, because
     * equals is called on getAction(). The first pass acts on the player; on API 21 and above the
     * second pass sends the same command to the media session. START_STICKY lets the system
     * restart the service with a null intent, which the null check skips.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }
        if (intent != null) {
            if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.stopforeground")) {
                // The same steps as releasePlayer, but without its notification redraw, since the
                // notification is being removed here.
                if (player!=null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                stopForeground(true);
                stopSelf();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.startforeground")) {

                } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikayutingting.service.stopforeground")) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                            NOTIFICATION_SERVICE);
                    notificationManager.cancel(7953);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The session is released when a client unbinds, while onStartCommand creates it only when
        // the field is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Returns the boxed index, so unlike getCurrentIndex it gives null before any playlist is set.
     */
    public Integer getTrackIndex() {
        return currentIndex;
    }

    public int getAudioFocusState() {
        return audioFocusState;
    }


    /**
     * Asks for focus on every call; only when focus is granted does it create a player if there is
     * none, and a listener is attached to each new player. With focus refused, player stays as it
     * was, possibly null.
     */
    public void initPlayer() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter =
                        new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this,
                        trackSelector, new DefaultLoadControl());
                // These callbacks run for each state change of this player and keep the shared
                // flags and the notification in step with it.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // 4: ended, 2: buffering, 3: ready
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;
                            // 2 repeats the track, 1 moves on through the playlist
                            if (repeatMode == 2) {
                                hasError = false;
                                // Rewinds to 1 ms and restarts the same prepared source, without
                                // building it again.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                // playNext releases this player and starts a new one; the
                                // notification redraw below then shows the new track.
                                playNext();
                            }
                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY){
                            // Ready but paused leaves playing false, so the notification shows the
                            // play image.
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            updateNotification();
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
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups,
                                  TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;
                        // After an error the player is released and the reference dropped, so
                        // the next playUrl builds a new player and source.
                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();
                        // Stopping ends the started state; a bound client keeps the service alive
                        // until it unbinds.
                        stopSelf();
                    }
                });
            }
        }
    }
}
