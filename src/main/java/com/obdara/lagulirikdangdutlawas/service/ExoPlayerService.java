/*
 * Plays songs through an ExoPlayer inside an Android service and keeps an ongoing foreground
 * notification whose previous, play, next and close buttons send intents back to onStartCommand.
 * Bound clients get the instance through LocalBinder and start playback with playSong or
 * playQueue. Each of those runs stopPlayback, which releases any player, then getPlayableUrl, then
 * playUrl, which calls initPlayer to build a new player and prepare it. The player listener, the
 * audio focus callback and the phone state receiver all change the shared playing and buffering
 * flags and redraw the notification. currentTrack must be set before any notification refresh,
 * because its title is always read.
 */
package com.obdara.lagulirikdangdutlawas.service;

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
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikdangdutlawas.g.AppPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Works as a started service, where notification buttons arrive as intents, and as a bound
 * service, where LocalBinder hands callers this instance. Audio focus changes arrive through the
 * implemented listener.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Null whenever nothing is prepared: stopPlayback, the stop action and player errors release
     * and clear it, and initPlayer builds a new one.
     */
    private SimpleExoPlayer player;

    //Util to retrieve all the Service data/functions from the ExoPlayerService class in other classes
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Read only when a track ends: 2 restarts the same track, 1 advances through the queue, and
     * any other value lets playback stop.
     */
    private int repeatMode;

    private Song currentTrack;
    /**
     * Boxed, so it stays null until playQueue sets it. playNext and playPrevious keep it within 0
     * to playlist.size() - 1.
     */
    private Integer currentIndex;
    /**
     * When set, playNext picks a random index instead of the following one. playPrevious ignores
     * it.
     */
    boolean shuffle;
    private ArrayList<Song> playlist;

    /**
     * Set to 0 only when initPlayer is granted audio focus, and exposed through getFocusState.
     */
    private int focusState;

    private AudioManager audioManager;
    /**
     * Captured on focus loss, so a later focus gain resumes only playback that was running at the
     * time of the loss.
     */
    private boolean resumeOnFocus;
    /**
     * Stays true from the first non-idle call state until the phone returns to idle, so ringing
     * followed by off hook still resumes once.
     */
    private boolean pausedByCall;
    private boolean errored;

    private final String tag = "NotificationService";

    NotificationManager notificationManager;
    Notification notification;
    Intent initIntent;
    private MediaController mediaController;
    private MediaSession mediaSession;

    /**
     * Shared by every instance of the service. It becomes the process-wide cookie handler in
     * onCreate.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // Stores cookies only when they come from the server the request went to.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ExoPlayerService() {
    }

    /**
     * Opens a FileDataSource on the URI first. The factory then hands out that same opened
     * instance on every call, and the source is built from the URI the open call recorded.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);

        final FileDataSource dataSource = new FileDataSource();
        try {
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
        return new ExtractorMediaSource(dataSource.getUri(), factory, new DefaultExtractorsFactory(), null, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;
        // Installing the manager as the default lets HttpURLConnection-based stream requests store
        // cookies and send them back. The identity check avoids resetting it when the service is
        // created again.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdangdutlawas.service.init");

        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // the service lifetime.
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Focus is given up before the player is released, so no focus callback runs while a
        // released player is still stored in the field.
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (player != null) {
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The session and its controller are created once per service. The forwarding block below
        // depends on mediaController having been set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            setupMediaSession();
        }

        // START_STICKY restarts can deliver a null intent, so the actions are only read when an
        // intent exists. Any intent that is delivered must carry an action, because getAction() is
        // compared without a null check.
        if (intent != null) {
            if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.stopforeground")) {
                // Tears the player down the same way stopPlayback does, but without a notification
                // refresh, then removes the foreground notification and ends the service.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);// long to seek to
                    playing = false;
                    player.release();
                    player = null;
                }
                stopForeground(true);
                stopSelf();
            }

            // On Lollipop and later, every button action except startforeground is also sent to
            // the media session's transport controls. The session callbacks only call their
            // default implementations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutlawas.service.stopforeground")) {
                    ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(7953);
                }
            }
        }
        // Asks the system to recreate the service after it is killed. The recreated service then
        // receives a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Releases the session when the last client unbinds, but keeps the reference, so
        // onStartCommand does not build a new session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // No player is built unless focus is granted. When focus is granted, this service receives
        // later focus changes in onAudioFocusChange.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;

            // The player and its listener are built only once; later calls reuse them until
            // stopPlayback, the stop action or an error clears the field.
            if (player == null) {
                //Make the track selector
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                // An adaptive selector fed by a bandwidth meter, passed to the player factory with
                // a default load control.
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());

                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    // Happens when new song is selected
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline marks the flag as not playing until the next READY state
                        // sets it again.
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
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // ended
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            // playNext replaces the player, so the notification refresh that
                            // follows shows the new track.
                            playing = false;
                            // Repeat the current track
                            if (repeatMode == 2) {
                                errored = false;
                                // Position 1 ms is used as the restart point, the same value
                                // stopPlayback seeks to.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                playNext();
                            }
                            updateNotification();
                        }
                        // buffering
                        else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            // While buffering is true, updateNotification leaves the play button
                            // image untouched.
                            buffering = true;
                            updateNotification();
                        }
                        // ready
                        else if (playbackState == ExoPlayer.STATE_READY) {
                            // Ready means playing only while playWhenReady is set.
                            playing = playWhenReady;
                            buffering = false;
                            errored = false;
                            updateNotification();
                        }

                    }

                    // Show error
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        // errored is set before the teardown. stopSelf then ends the service once
                        // no client remains bound.
                        error.printStackTrace();
                        errored = true;
                        buffering = false;
                        // The failed player is released and dropped, so the next playUrl treats the
                        // call as a first run and builds a new one.
                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();
                        stopSelf();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters params) {

                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }
                });

            }
        }
    }

    /**
     * Returns the same flag as isBuffering, boxed.
     */
    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * Looks up a stored URL for the track, keyed by its id unless the id is -111, in which case
     * the track's own url is the key. When nothing is stored, the track url is used as it is.
     */
    public String getPlayableUrl(Song track) {
        TrackUrlStore cache = new TrackUrlStore(this);
        cache.open();
        String url;
        if (track.getId() != -111)
            url = cache.getUrl(track.getId());
        else
            url = cache.getUrl(track.getUrl());
        if (url == null) {
            url = track.getUrl();
            // A url that names none of the listed hosts and has no http or https scheme is treated
            // as a track id. It is wrapped in a stream API address that carries the client id from
            // AppPrefs.
            if (!url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com") && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://"))
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + AppPrefs.getSoundcloudApi(this);
        }
        // The store is opened and closed on every call, so each lookup uses its own connection.
        cache.close();
        return url;
    }

    /**
     * Static, so the last resolved URL is shared by all instances. It is reassigned on every play
     * call.
     */
    private static String currentUrl = "";

    public int getFocusState() {
        return focusState;
    }

    public Song getCurrentTrack() {
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public int getCurrentIndex() {
        // Unboxes currentIndex, so it needs playQueue to have run first. getCurrentIndexBoxed
        // returns null instead.
        return currentIndex;
    }

    /**
     * The position is narrowed from long milliseconds to int. The value is 0 while no player
     * exists.
     */
    public int getPosition() {
        return (player != null ? ((int) player.getCurrentPosition()) : 0);
    }

    public int getDuration() {
        return (player != null ? ((int) player.getDuration()) : 0);
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return (playing);
    }

    /**
     * Playback controls
     **/

    public void playSong(Song track) {
        // errored is cleared and currentTrack is set before stopPlayback, because stopPlayback
        // refreshes the notification and reads the track title. The track's URL is resolved
        // between the two teardown calls.
        errored = false;
        currentTrack = track;
        stopPlayback();
        currentUrl = getPlayableUrl(track);

        stopPlayback();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Runs against currentTrack, not against the url argument, so a track has to be set first.
        saveSongIfMissing(currentTrack);
        // The null check has to happen before initPlayer. After stopPlayback the player is always
        // null, so play calls take the prepare branch.
        Boolean firstRun = player == null;
        initPlayer();

        // Query parameters are left out of the log as they may carry the client id
        Log.d("texxxnyasssss", url.split("\\?")[0]);

        // Prepare a new playback
        if (firstRun) {
            try {

                // A well-formed URL streams through a default data source with an app user agent.
                // Otherwise the string is tried as a local file path. If neither matches, nothing
                // is prepared.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this,
                            "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource mediaSource = new ExtractorMediaSource(
                            Uri.parse(url), dataSourceFactory, extractorsFactory,
                            null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else if (new File(url).exists()) {
                    Log.d("texxxnyasssss", "play from file");
                    Uri uri = Uri.parse(url);
                    MediaSource mediaSource = buildMediaSource(uri);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
            } catch (Exception e) {
                // Any exception raised while preparing refreshes the notification, drops the
                // player, flags the error and stops the service.
                e.printStackTrace();
                updateNotification();
                player = null;
                errored = true;
                stopSelf();
            }
        } else {
            // With a player already present, the call only resumes it.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Receives phone state broadcasts through the registration made in onCreate.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The phone state extra is read without a null check; any state other than idle
            // (ringing or off hook) pauses, and idle resumes what the call paused.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // Example: ringing while playing sets the flag to true and pauses. Off hook then
                // sees playing as false but keeps the flag true. Idle then resumes playback once
                // and clears the flag.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * The caller's list is kept as it is and indexed directly, so index must be within its bounds.
     */
    public void playQueue(ArrayList<Song> playlist, Integer index) {

        currentIndex = index;
        this.playlist = playlist;
        errored = false;
        currentTrack = this.playlist.get(currentIndex);
        // Runs after currentTrack is updated, so the notification that stopPlayback posts already
        // shows the new track.
        stopPlayback();
        currentUrl = getPlayableUrl(currentTrack);

        playUrl(currentUrl);

    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        // Only sets playWhenReady. The READY callback later sets playing, and updateNotification
        // puts the service back in the foreground after pause removed it.
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    /**
     * The lookup uses currentTrack's id, while the insert stores the argument. playUrl passes
     * currentTrack for both.
     */
    public void saveSongIfMissing(Song track) {
        // Save to database if no exists
        TrackDatabase db = new TrackDatabase(this);
        db.open();

        if (db.getTrack(currentTrack.getId()) == null)
            db.addTrack(track);

        db.close();
    }

    /**
     * Decides from the static playing flag and flips that flag at once, without waiting for the
     * player's state callback.
     */
    public void togglePlayPause() {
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

    public void playNext() {
        // Does nothing until playQueue has stored a list.
        if (playlist == null) return;
        stopPlayback();
        if (!shuffle) {
            // Example: with 3 songs and index 2, the index becomes 3, which wraps to 0.
            currentIndex = currentIndex + 1;
            errored = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            Random random = new Random();
            int newIndex = random.nextInt(playlist.size());
            // The redraw only happens for lists longer than 2. A two-song list can pick the
            // current song again, and a one-song list always gets 0.
            while (newIndex == currentIndex && playlist.size() > 2)
                newIndex = random.nextInt(playlist.size());
            currentIndex = newIndex;
        }
        // The track is set before the second stopPlayback, so that notification shows the song
        // about to load.
        currentTrack = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = getPlayableUrl(currentTrack);
        playUrl(currentUrl);

    }

    public void playPrevious() {
        if (playlist == null) return;
        stopPlayback();
        errored = false;
        // Example: with 3 songs and index 0, the index becomes -1, which wraps to 2. Shuffle is
        // not used here.
        currentIndex = currentIndex - 1;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = getPlayableUrl(currentTrack);
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayback() {
        // Seeks to 1 ms, clears playing and releases the player. Setting the field to null makes
        // the next playUrl build a new player.
        if (player != null) {
            player.stop();
            player.seekTo(1L);// long to seek to
            playing = false;
            player.release();
            player = null;
        }
        // updateNotification puts the service back in the foreground with the current track.
        updateNotification();
    }

    boolean active = true;
    /**
     * Public and static, so it is shared by every instance and can be read without binding. The
     * listener, the controls and the teardown paths all write it.
     */
    public static boolean playing;
    /**
     * Set by the BUFFERING state and cleared by READY or an error. While it is true, the
     * notification keeps its layout's default play button image.
     */
    boolean buffering = false;

    /**
     * Also removes the notification, because true is passed to stopForeground.
     */
    public void removeForeground() {
        stopForeground(true);
    }

    private void updateNotification() {
        // Builds a collapsed and an expanded layout and fills both with the same buttons and
        // title.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        // Set the album art
        remoteViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The collapsed view shows the icon and hides its art slot. Only the expanded view
        // receives the loaded bitmap.
        remoteViews.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        Bitmap albumArt = AlbumArtLoader.loadAlbumArt(this);

        bigRemoteViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt);

        // the intent that is launched when the notification is clicked
        Intent mainIntent = new Intent(this, PlayerActivity.class);
        mainIntent.setAction("com.obdara.lagulirikdangdutlawas.service.main");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Tapping the notification opens PlayerActivity in a new, cleared task.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        // Create pending intents for the media actions
        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdangdutlawas.service.prev");
        PendingIntent prevPending = PendingIntent.getService(this, 0, prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdangdutlawas.service.play");
        PendingIntent playPending = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdangdutlawas.service.next");
        PendingIntent nextPending = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikdangdutlawas.service.stopforeground");
        PendingIntent stopPending = PendingIntent.getService(this, 0, stopIntent, 0);

        // Apply the intents
        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, playPending);
        bigRemoteViews.setOnClickPendingIntent(R.id.status_bar_play, playPending);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, nextPending);
        bigRemoteViews.setOnClickPendingIntent(R.id.status_bar_next, nextPending);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPending);
        bigRemoteViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPending);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPending);
        bigRemoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPending);

        // Show the play or pause icon only while not buffering

        if (player != null && !buffering) {
            // Pause image while playing, play image otherwise. Without a player, the layout's
            // default image stays.
            if (playing) {
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                bigRemoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                bigRemoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        // Throws if currentTrack is null, so every caller must set a track first.
        remoteViews.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigRemoteViews.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        notification = new Notification.Builder(this).build();
        notification.contentView = remoteViews;
        notification.bigContentView = bigRemoteViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = mainPendingIntent;

        // Every refresh reposts under id 111, which replaces the earlier notification and puts the
        // service back in the foreground after pause removed it.
        startForeground(111, notification);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {
        mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        // The controller is bound to this session's token, so the transport calls in
        // onStartCommand reach the callback below.
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());

        // Each callback only calls its default implementation, so playback itself is driven by the
        // service methods.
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
     * Returns currentIndex without unboxing, so it is null before playQueue has run.
     */
    public Integer getCurrentIndexBoxed() {
        return currentIndex;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss values are zero or negative; a loss records whether the player was set to play and
        // pauses it, and a gain resumes what the loss paused.
        if (focusChange <= 0) {
            // Remember whether playback was running when focus was lost
            try {
                // playWhenReady must be read before pause clears it. If focus is lost while
                // paused, the flag stays false and a regain does not resume.
                resumeOnFocus = player != null && player.getPlayWhenReady();
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            resume();
        }
    }

    /**
     * A single binder instance, so every bound client reaches the same service object.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Acts only while the playing flag is set. It clears playWhenReady and then drops the
     * foreground notification. resume or any notification refresh brings the notification back.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeForeground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
