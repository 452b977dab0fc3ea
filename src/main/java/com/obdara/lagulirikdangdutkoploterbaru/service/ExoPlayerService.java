/*
 * Plays songs for clients that bind through LocalBinder, using one ExoPlayer instance at a time,
 * and keeps a foreground notification with play, next, previous and close buttons. A client calls
 * startPlaylist or playTrack. These set currentTrack, release any old player, resolve a URL with
 * getStreamUrl and pass it to playUrl. playUrl records history, gets audio focus and a fresh
 * player from initPlayer, and prepares a network or file source. The player listener keeps the
 * shared static playing flag and buffering in step, applies repeatMode when a track ends, and
 * rebuilds the notification, whose buttons come back as service intents to onStartCommand.
 * currentTrack must be set before any notification rebuild, because updateNotification reads its
 * title.
 */
package com.obdara.lagulirikdangdutkoploterbaru.service;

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
import com.obdara.lagulirikdangdutkoploterbaru.prefs.SettingsPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Service that plays tracks with ExoPlayer and shows the playback notification.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener  {

    /**
     * The constant CookieManager cookieManager *
     */
    private static final CookieManager cookieManager = new CookieManager();
    private final String tag = "NotificationService";
    /**
     * True from the player's buffering state until it is ready or fails; while true,
     * updateNotification leaves the play button image as the layout default.
     */
    boolean buffering = false;
    /**
     * Read only by playNext; when true, the next index is drawn at random instead of stepping
     * forward.
     */
    boolean shuffle;
    boolean active = true;
    /**
     * The constant boolean playing *
     */
    public static boolean playing;
    /**
     * Read when a track ends: 2 replays the same track from the start, 1 moves on with playNext,
     * and any other value lets playback stop.
     */
    private int repeatMode;
    private SimpleExoPlayer player;
    Intent initIntent;
    /**
     * Set to 0 each time initPlayer is granted focus; only exposed through getAudioFocusState.
     */
    private int audioFocusState;
    private MediaSession mediaSession;
    private MediaController mediaController;
    private AudioManager audioManager;
    /**
     * Remembers whether playback should restart when focus returns after a loss.
     */
    private boolean resumeOnFocus;
    /**
     * True only while playback is paused because of a phone call, so that the idle state resumes
     * playback the user had running and nothing else.
     */
    private boolean pausedByCall;
    private ArrayList<Song> playlist;
    /**
     * Boxed so it can stay null until startPlaylist runs; getTrackIndex unboxes it, so that getter
     * needs a playlist to have been started first.
     */
    private Integer trackIndex;
    private boolean hasError;
    private final IBinder binder = new LocalBinder();
    Notification notification;
    NotificationManager notificationManager;

    /**
     * The constant String currentUrl *
     */
    private static String currentUrl = "";

    static {
        // Runs once per class load: the shared manager keeps only cookies set by the server that
        // was actually contacted. onCreate installs it as the process-wide handler.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    private Song currentTrack;
    /**
     * Broadcast receiver phone state receiver
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the idle state resumes playback, and only playback that the call paused.
            // Ringing, off-hook and any other value pause it.
            String stateString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (stateString.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // Keeps the flag true across several non-idle events. For example, ringing pauses
                // a playing track and sets it true with playing now false; the following off-hook
                // event sees playing false but keeps true, so the later idle event still resumes.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    /**
     * Create media source.
     *
     * @param streamUri the stream uri
     * @return the media source
     */
    private MediaSource createMediaSource(Uri streamUri) {
        // Builds a source for a local file path; the data source is opened here, so getUri below
        // returns the opened URI.
        DataSpec dataSpec = new DataSpec(streamUri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // The factory hands back this same already-opened instance on every request instead of
        // making new ones.
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        return new ExtractorMediaSource(dataSource.getUri(), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Update notification
     */
    private void updateNotification() {
        // Builds both notification layouts from scratch on each call, wires every button to a
        // service intent, and republishes the result as the foreground notification.
        RemoteViews simpleContentView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        // The compact layout shows the app icon and hides the art; only the expanded layout
        // receives the album bitmap.
        simpleContentView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        simpleContentView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        Bitmap albumArt = AlbumArtLoader.loadAlbumArt(this);
        expandedView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikdangdutkoploterbaru.service.main");

        // NEW_TASK with CLEAR_TASK makes a tap on the notification open PlayerActivity in a fresh
        // task instead of on top of an old stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All service pending intents share request code 0, yet each stays distinct because Intent
        // matching compares actions, and each action string differs.
        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.obdara.lagulirikdangdutkoploterbaru.service.prev");
        PendingIntent pendingPreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdangdutkoploterbaru.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdangdutkoploterbaru.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.obdara.lagulirikdangdutkoploterbaru.service.stopforeground");
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        // Each button is wired on both layouts, so it works whether the notification is collapsed
        // or expanded.
        simpleContentView.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

        simpleContentView.setOnClickPendingIntent(R.id.status_bar_next,
                pendingNextIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);

        simpleContentView.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPreviousIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPreviousIntent);

        simpleContentView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingCloseIntent);

        // The play/pause image is swapped only when a player exists and is not buffering;
        // otherwise the image already in the layout stays.
        if ((player != null) && (buffering == false)) {
            if (playing) {
                simpleContentView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                simpleContentView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        // Throws if currentTrack is null, which is why callers set the track before releasing or
        // rebuilding anything.
        simpleContentView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        expandedView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // The builder only supplies a base object; the custom views, ongoing flag, icon and tap
        // intent are set directly on its public fields.
        notification = new Notification.Builder(this).build();
        notification.contentView = simpleContentView;
        notification.bigContentView = expandedView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        // Uses the same id, 111, on every call, so each rebuild replaces the previous notification
        // instead of adding one.
        startForeground(111, notification);
    }

    /**
     * Sets media session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {
        // The controller shares this session's token, so its transport controls land in the
        // callback below, where each method only calls the default, which takes no action.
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
     * Pause.
     */
    public void pause() {
        // Acts only while playing; it removes the notification with stopForeground, and resume
        // brings it back through updateNotification.
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    hideNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets repeat mode.
     *
     * @param newRepeatMode the new repeat mode
     */
    public void setRepeatMode(int newRepeatMode) {
        // Takes effect the next time the player reports the ended state.
        this.repeatMode = newRepeatMode;
    }

    /**
     * Play single track.
     *
     * @param track the track
     */
    public void playTrack(Song track) {
        // Leaves playlist and trackIndex alone, so next and previous still step through any
        // playlist started earlier.
        hasError = false;
        currentTrack = track;
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        // Each releasePlayer call also rebuilds the notification, so calling it twice repeats that
        // side effect.
        releasePlayer();
        playUrl(currentUrl);
    }

    /**
     * Play url.
     *
     * @param url the url
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Records currentTrack, so the track must be assigned before playUrl is called.
        saveToHistory(currentTrack);
        Boolean initialize;
        // initialize is captured before initPlayer runs, because initPlayer builds a
        // new player whenever the field is null and focus is granted. Callers release the player
        // first, so a null player here means a fresh track and the source gets attached. A player
        // that already exists only gets told to play again.
        initialize = player == null;
        initPlayer();
        Log.d("texxxnyasssss", url);
        if (initialize) {
            try {
                // A string that passes as a URL is streamed through a data source with the app's
                // user agent; anything else is taken as a local file path.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);

                    final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                    ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(url), upstreamFactory,
                            extractorsFactory, null, null);
                    player.prepare(source);
                    player.setPlayWhenReady(true);
                } else {
                    File localFile = new File(url);
                    // When the file does not exist nothing is prepared and the new player stays
                    // idle.
                    if (localFile.exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(createMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                // On failure the notification is rebuilt, the field is cleared, and the service
                // asks to stop, so the next play request gets a new player through initPlayer.
                e.printStackTrace();
                updateNotification();
                player = null;
                hasError = true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Start playlist.
     *
     * @param tracks the tracks
     * @param index  the index of the track to play
     */
    public void startPlaylist(ArrayList<Song> tracks, Integer index) {
        // The index must lie within tracks; the list is kept by reference, so changes made by the
        // caller show up in next and previous.
        trackIndex = index;
        playlist = tracks;
        hasError = false;
        currentTrack = playlist.get(trackIndex);
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Sets shuffle.
     *
     * @param newShuffle the new shuffle
     */
    public void setShuffle(boolean newShuffle) {
        this.shuffle = newShuffle;
    }

    /**
     * Resume.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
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
     * Seek to.
     *
     * @param position the position
     */
    public void seekTo(int position) {
        if (player != null)
            player.seekTo(position);
    }

    /**
     * Song added to history.
     *
     * @param toSave the to save
     */
    public void saveToHistory(Song toSave) {
        // Opens and closes a database per call. The lookup uses the id of currentTrack while
        // toSave is what gets stored; playUrl passes currentTrack, so both match. A null lookup
        // means not yet stored, so a track is added only once.
        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();

        Song storedTrack = trackDatabase.getTrack(currentTrack.getId());
        if (storedTrack == null) {
            trackDatabase.addTrack(toSave);
        }

        trackDatabase.close();
    }

    /**
     * Buffering boolean.
     *
     * @return the boolean
     */
    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * Get stream url string.
     *
     * @param track the track
     * @return the string
     */
    public String getStreamUrl(Song track) {
        // Returns a cached URL from TrackUrlStore when one exists, otherwise a URL built from the
        // track's own url field.
        String url = "";
        TrackUrlStore db = new TrackUrlStore(this);
        db.open();

        // -111 means the track has no id, so it is looked up by its url
        if (track.getId() != -111) {
            url = db.getUrl(track.getId());
        } else {
            url = db.getUrl(track.getUrl());
        }

        // No cache
        if (url == null) {
            url = track.getUrl();

            if ((!url.contains("archive.org")) && (!url.contains("mediafire.com")) && (!url.contains("google.com")) && (!url.contains("dropbox.com")) && (!url.contains("http://")) && (!url.contains("https://"))) {
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + SettingsPrefs.getSoundcloudPlayerApi(this);
            }
        }
        db.close();
        return url;
    }

    /**
     * Gets current track.
     *
     * @return Song object of current track
     */
    public Song getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Gets playlist.
     *
     * @return Tracks of current playlist
     */
    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    /**
     * Gets track index.
     *
     * @return index of current track
     */
    public int getTrackIndex() {
        // Unboxing throws while no playlist has been started; getTrackIndexObject returns the
        // nullable value instead.
        return trackIndex;
    }

    /**
     * Gets position.
     *
     * @return current position
     */
    public int getPosition() {
        // The player's millisecond position is narrowed to int; 0 is returned when there is no
        // player.
        int currentPosition = 0;
        if (player != null)
            currentPosition = (int) player.getCurrentPosition();
        return currentPosition;
    }

    /**
     * Gets duration.
     *
     * @return duration of current track
     */
    public int getDuration() {
        int duration = 0;
        // Like getPosition, the player's long duration is narrowed to int, and 0 is returned
        // without a player.
        if (player != null)
            duration = (int) player.getDuration();
        return duration;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Toggle play pause
     */
    public void togglePlayPause() {
        // The flag is flipped at once rather than waiting for the listener, so the rebuilt
        // notification shows the new icon straight away; a later ready event sets playing from
        // playWhenReady again.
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
     * Change service to the next song
     */
    public void playNext() {
        // Does nothing until a playlist exists; playTrack alone does not create one.
        if (playlist == null) return;
        releasePlayer();

        if (!shuffle) {
            trackIndex++;
            hasError = false;
            // Stepping past the last track wraps to the first, so a three-track list at index 2
            // goes to 0.
            if (trackIndex >= playlist.size()) {
                trackIndex = 0;
            }
        } else {
            Random random = new Random();
            int toPlay = random.nextInt(playlist.size());
            // A repeat of the current index is drawn again only when the list has more than two
            // tracks; with one or two tracks the same song can come up again.
            while ((toPlay == trackIndex) && (playlist.size() > 2)) {
                toPlay = random.nextInt(playlist.size());
            }
            trackIndex = toPlay;
        }

        currentTrack = playlist.get(trackIndex);
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Play previous song
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();

        hasError = false;

        trackIndex--;
        // Stepping back from index 0 wraps to the last track, size minus one.
        if (trackIndex < 0) {
            trackIndex = playlist.size() - 1;
        }

        currentTrack = playlist.get(trackIndex);
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Release player
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        // Rebuilds the notification even when there was no player, so currentTrack must already be
        // set.
        if (player != null) {
            player.stop();
            // Resets the position before release and clears playing, so the rebuilt notification
            // shows the play icon.
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        updateNotification();
    }

    /**
     * Hide notification service
     */
    public void hideNotification() {
        // Removes the notification and drops foreground status; the service itself keeps running.
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any value of zero or below counts as a loss. The current play state is remembered in
        // resumeOnFocus and playback is paused. The gain branch resumes it.
        if (focusChange <= 0) {
            //AUDIOFOCUS_LOSS
            try {
                resumeOnFocus = (player != null) && player.getPlayWhenReady();
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            //AUDIOFOCUS_GAIN
            resume();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every client gets the same binder, whose getService hands back this instance.
        return binder;
    }

    /**
     * Local binder
     */
    public class LocalBinder extends Binder {
        /**
         * Gets service.
         *
         * @return the service
         */
        public ExoPlayerService getService() {
            // Return this instance of ExoPlayerService so clients can call public methods
            return ExoPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A null player means the first playUrl call will build one through initPlayer.
        player = null;

        // Installs the shared cookie manager as the default handler only when it is not already
        // set, so connections in the process share one cookie store.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdangdutkoploterbaru.service.init");

        // Register a Broadcast Receiver in the service
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Listens for call state changes for the whole service lifetime; onDestroy unregisters it.
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // audioManager is only set once initPlayer has run, so it may still be null here.
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        // Releases any remaining player so its resources go away with the service.
        if (player != null) {
            player.release();
        }

        unregisterReceiver(phoneStateReceiver);

    }

    @Override
    public int onStartCommand(final Intent intent,
                              int flags, int startId) {

        // The media session is created lazily on the first start command, and only on Lollipop or
        // later, where this API exists.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (mediaSession == null)) {
            setupMediaSession();
        }

        // START_STICKY can restart the service with a null intent, which this check skips.
        if(intent != null){
            if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.stopforeground")) {
                // This stops the player and nulls the field, like releasePlayer.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                // Drops the notification and asks the service to stop; while clients are still
                // bound, Android keeps it alive until they unbind.
                stopForeground(true);
                stopSelf();
            }

            // Each button action is also sent through the media controller; the session callback
            // only calls the defaults, which do nothing, so playback changes just once.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (!(intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.startforeground")))) {
                if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterbaru.service.stopforeground")) {
                    NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(7953);
                }
            }
        }
        // Asks the system to recreate the service after it is killed, which delivers the null
        // intent handled above.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs when all clients have unbound; the session is released, and the field is left set.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (mediaSession != null)) {
            mediaSession.release();
        }

        return super.onUnbind(intent);
    }

    /**
     * Nullable form of the index, safe to call before a playlist is started.
     */
    public Integer getTrackIndexObject() {
        return trackIndex;
    }

    public int getAudioFocusState() {
        return audioFocusState;
    }

    /**
     * Requests focus on every call, with this service as the listener; a new player is built only
     * when focus is granted and no player exists, and otherwise the field stays as it was.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // audio focus granted
            audioFocusState = 0;

            if (player == null) {

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                // Uses an adaptive track selector driven by a bandwidth meter and the default load
                // control.
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups,
                                  TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // 4: ended, 2: buffering, 3: ready
                        if ((playbackState == ExoPlayer.STATE_ENDED)) {
                            playing = false;

                            // Replays from the start without releasing the player, so the same
                            // source keeps playing.
                            if(repeatMode == 2) {
                                hasError = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }else if(repeatMode == 1){
                                // playNext releases this player and starts the next track before
                                // the notification below is rebuilt.
                                playNext();
                            }

                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            // Clearing playing while buffering makes callers see the track as not
                            // playing until it is ready again.
                            playing = false;
                            buffering = true;
                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // A ready player counts as playing only if it was told to play, so a
                            // paused ready track gives false.
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            updateNotification();
                        }
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }


                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline briefly marks playback stopped; the next ready event sets
                        // playing back from playWhenReady.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        // After an error the player is released, the field is dropped and the
                        // service asks to stop. The next play request then goes through
                        // initPlayer again to get a fresh player.
                        error.printStackTrace();
                        hasError = true;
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
