/*
 * Plays songs through ExoPlayer inside a bindable Android service, streaming network URLs or
 * opening local files, and keeps a foreground notification with previous, play/pause, next and
 * close buttons in step with playback. Clients bind through LocalBinder and call setPlaylist or
 * playTrack. Both release any old player, get a URL from resolveStreamUrl and pass it to playUrl,
 * which requests audio focus, builds a player in initPlayer and prepares a media source. Player
 * callbacks, notification button intents arriving in onStartCommand, audio focus changes and
 * phone-state broadcasts all change the same player field and flags. Many of these paths end in
 * showNotification, so currentTrack must be set before any of them runs.
 */
package com.obdara.lagulirikcameliamalik.service;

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
import com.obdara.lagulirikcameliamalik.prefs.AppPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared by every instance of the service; onCreate installs it as the process-wide default
     * CookieHandler, so HttpURLConnection requests keep cookies, but only those from the server
     * that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private final String tag = "NotificationService";
    /**
     * True from a buffering state until the ready state or an error; while it is true,
     * showNotification leaves the play button image as the layout defines it.
     */
    boolean buffering = false;
    boolean active = true;
    Notification notification;
    NotificationManager notificationManager;
    boolean shuffle;
    Intent initIntent;
    /**
     * Static, so it is shared across instances. Player callbacks, togglePlayPause, pausePlayback
     * and releasePlayer write it; the notification and the phone-state receiver read it.
     */
    public static boolean playing;
    private static String currentUrl = "";

    /**
     * Set to 0 only when a focus request is granted; nothing else in the service writes it.
     */
    private int audioFocusState;
    /**
     * Records, at the moment focus is lost, whether the player was set to play, so that regaining
     * focus resumes only playback that was running.
     */
    private boolean resumeOnFocus;
    /**
     * Keeps track of whether a call paused playback, so that returning to the idle call state does
     * not start playback the user had paused.
     */
    private boolean pausedByCall;
    private AudioManager audioManager;

    private ArrayList<Song> playlist;

    private MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Null until setPlaylist runs; getCurrentIndex unboxes it into an int, so call that only after
     * a playlist is set.
     */
    private Integer currentIndex;
    private Song currentTrack;
    /**
     * Read only when a track ends, in onPlayerStateChanged.
     */
    private int repeatMode;
    private boolean playbackError;
    private SimpleExoPlayer player;
    private final IBinder binder = new LocalBinder();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Opens a FileDataSource on the URI first, because the later getUri call reads the URI that
     * open stored. The factory hands out that one opened instance for every request instead of
     * making a new source each time. An open failure is only printed, not passed on.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        return new ExtractorMediaSource(fileDataSource.getUri(), factory,
                new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Returned from onBind, so clients bound in the same process get this service instance and
     * call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            // Return this instance so clients can call public methods
            return ExoPlayerService.this;
        }
    }

    /**
     * Builds both notification layouts from scratch on every call and posts them with
     * startForeground under one fixed id, so each call replaces the earlier notification instead
     * of adding a new one. currentTrack must be non-null, because its title is read without a
     * check.
     */
    private void showNotification() {
        // Set the info for the views that show in the notification panel.
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews notificationBigView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        notificationView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The collapsed layout shows the app icon in place of album art; album art goes only into
        // the expanded layout.
        notificationView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        notificationBigView.setImageViewBitmap(R.id.status_bar_album_art,
                AlbumArtLoader.loadAlbumArt(this));


        // Tapping the notification body opens PlayerActivity in a fresh task and clears any older
        // one.
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikcameliamalik.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        // All four service PendingIntents use request code 0, but their actions differ, so Android
        // keeps them as separate PendingIntents instead of one overwriting another. Each action is
        // routed back through onStartCommand.
        notificationIntent = new Intent(this, ExoPlayerService.class);
        notificationIntent.setAction("com.obdara.lagulirikcameliamalik.service.prev");
        PendingIntent prevPending
                = PendingIntent.getService(this, 0, notificationIntent, 0);

        notificationIntent = new Intent(this, ExoPlayerService.class);
        notificationIntent.setAction("com.obdara.lagulirikcameliamalik.service.play");
        PendingIntent playPending
                = PendingIntent.getService(this, 0, notificationIntent, 0);

        notificationIntent = new Intent(this, ExoPlayerService.class);
        notificationIntent.setAction("com.obdara.lagulirikcameliamalik.service.next");
        PendingIntent nextPending
                = PendingIntent.getService(this, 0, notificationIntent, 0);


        notificationIntent = new Intent(this, ExoPlayerService.class);
        notificationIntent.setAction("com.obdara.lagulirikcameliamalik.service.stopforeground");
        PendingIntent stopPending
                = PendingIntent.getService(this, 0, notificationIntent, 0);


        notificationView.setOnClickPendingIntent(R.id.status_bar_play, playPending);

        notificationBigView.setOnClickPendingIntent(R.id.status_bar_play, playPending);


        notificationView.setOnClickPendingIntent(R.id.status_bar_next, nextPending);
        notificationBigView.setOnClickPendingIntent(R.id.status_bar_next,
                nextPending);

        notificationView.setOnClickPendingIntent(R.id.status_bar_prev, prevPending);
        notificationBigView.setOnClickPendingIntent(R.id.status_bar_prev,
                prevPending);

        notificationView.setOnClickPendingIntent(R.id.status_bar_collapse, stopPending);

        notificationBigView.setOnClickPendingIntent(R.id.status_bar_collapse,
                stopPending);

        // With no player, or while buffering, the button keeps its layout image. Otherwise a pause
        // image means playback is running and a play image means it is paused.
        if (player != null && !buffering) {
            if (playing) {
                notificationView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                notificationBigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                notificationView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                notificationBigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }
        notificationView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        notificationBigView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());


        // The builder yields an empty notification; its views, flags, icon and content intent are
        // then set directly on the fields.
        notification = new Notification.Builder(this).build();

        notification.contentView = notificationView;
        notification.bigContentView = notificationBigView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        startForeground(111, notification);
    }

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
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
            }

            @Override
            public void onPlay() {
                super.onPlay();
            }
        });
    }

    /**
     * Acts only while playing is true. It also calls stopForeground(true), which removes the
     * notification until something calls showNotification again.
     */
    public void pausePlayback() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeForeground();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Changes neither the playlist nor currentIndex. Releasing first matters: playUrl prepares a
     * new source only when no player exists, so without the release it would simply resume the old
     * track.
     */
    public void playTrack(Song track) {
        playbackError = false;
        currentTrack = track;
        releasePlayer();
        String url = resolveStreamUrl(currentTrack);
        currentUrl = url;
        releasePlayer();
        playUrl(url);
    }

    /**
     * Whether the player existed is read before initPlayer, so only a freshly built player gets a
     * new source. An existing player is just told to play. If audio focus is denied, initPlayer
     * builds nothing, player.prepare throws, and the catch path runs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        saveTrackHistory(currentTrack);

        // newPlayer must be read before initPlayer. That call may assign player, and the
        // check needs the state from before it.
        Boolean newPlayer = player == null;
        initPlayer();

        Log.d("texxxnyasssss",url);
        if (newPlayer) {
            try {
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {

                    if (new File(url).exists()) {

                        Log.d("texxxnyasssss","play from file");
                        player.prepare(buildMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }

            } catch (Exception e) {
                // On any failure while preparing, the service records the error, drops its player
                // reference, redraws the notification and stops itself.
                e.printStackTrace();
                showNotification();
                player = null;
                playbackError = true;
                stopSelf();
            }
        } else {

            player.setPlayWhenReady(true);
        }
    }

    /**
     * index must lie within tracks, or tracks.get throws. The caller's list itself is kept, not a
     * copy, so later changes the caller makes to it show up in playNext and playPrevious.
     */
    public void setPlaylist(ArrayList<Song> tracks, Integer index) {
        currentIndex = index;
        playlist = tracks;
        playbackError = false;
        currentTrack = tracks.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Does not set playing itself; the flag becomes true when the player later reports the ready
     * state with playWhenReady on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resumePlayback() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                showNotification();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void seekTo(int millis) {
        if (player != null) {
            player.seekTo(millis);
        }
    }

    /**
     * Opens and closes a TrackDatabase on each call. It adds a row only when none exists for the
     * current track's id, so replaying a song does not add it again.
     */
    public void saveTrackHistory(Song currentTrack) {
        TrackDatabase db = new TrackDatabase(this);
        db.open();
        if (db.getTrack(this.currentTrack.getId()) == null) {
            db.addTrack(currentTrack);
        }
        db.close();
    }

    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * A URL stored in TrackUrlStore wins. It is looked up by track id, or by the track's url when
     * the id is -111. Only when the store has nothing is the track's own url examined, and the
     * database is closed on every path.
     */
    public String resolveStreamUrl(Song currentTrack) {
        String url;
        TrackUrlStore db = new TrackUrlStore(this);
        db.open();
        if (currentTrack.getId() != -111)
            url = db.getUrl(currentTrack.getId());
        else
            url = db.getUrl(currentTrack.getUrl());

        if (url == null) {
            url = currentTrack.getUrl();
            if (url.contains("archive.org")) {
                // Archive.org file: just play as is
            } else if (url.contains("mediafire.com")) {
                // Mediafire file: just play as is
            }else if (url.contains("google.com")) {
                // Google file: just play as is
            }
            else if (url.contains("dropbox.com")) {
                // Dropbox file: just play as is
            } else if (url.contains("http://")) {
                // Plain URL: just play as is
            } else if (url.contains("https://")) {
                // Plain URL: just play as is
            } else {
                // Anything else is taken as a SoundCloud track id
                url = "https://api.soundcloud.com/tracks/"
                        + currentTrack.getUrl()
                        + "/stream?client_id="
                        + AppPrefs.getSoundcloudApi(this);
            }
        }
        db.close();
        return url;
    }

    public Song getCurrentTrack() {
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The player's long position in milliseconds is cast to int; with no player it returns 0.
     */
    public int getPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? (int) player.getDuration() : 0;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Flips the flag at once so the notification redraw shows the new state immediately; a later
     * ready-state callback may set it again from playWhenReady.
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
            showNotification();
        }
    }

    /**
     * The playlist must be non-empty. Without shuffle the index wraps: with 3 tracks, index 2
     * becomes 3 and then 0. With shuffle, a random index is drawn again while it equals the
     * current one, but only for lists larger than 2, so with 2 tracks the same song can play
     * again.
     */
    public void playNext() {
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            currentIndex += 1;
            playbackError = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            Random generator = new Random();
            int playlistSize = playlist.size();
            int index = generator.nextInt(playlistSize);
            while (index == currentIndex && playlist.size() > 2) {
                index = generator.nextInt(playlistSize);
            }
            currentIndex = index;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        String url = resolveStreamUrl(currentTrack);
        currentUrl = url;
        playUrl(url);
    }


    /**
     * Steps back with wraparound: index 0 in a 5-track list becomes 4. Like playNext, it rebuilds
     * the player for the new track.
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        playbackError = false;
        currentIndex -= 1;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        String url = resolveStreamUrl(currentTrack);
        currentUrl = url;
        playUrl(url);
    }

    /**
     * Besides dropping the player, this always redraws the notification.
     * Callers therefore need a non-null currentTrack even when no player exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        if (player != null) {
            // Clears the static playing flag before releasing, because no state callback arrives
            // once the player is gone.
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        showNotification();

    }

    /**
     * Passing true also removes the notification, not just the foreground status.
     */
    public void removeForeground() {
        stopForeground(true);
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus losses are negative (permanent, transient and duck) and gains are positive, so
        // every kind of loss pauses. getPlayWhenReady is used instead of the playing flag so that
        // playback that is buffering still counts as running.
        if (focusChange <= 0) {
            // Remember whether playback was active when focus was lost
            try {
                resumeOnFocus = player != null && player.getPlayWhenReady();
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            resumePlayback();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Flags, rather than forgets, playback that the call interrupted. For a ringing broadcast
     * followed by an off-hook one, the first sets pausedByCall to true and pauses. The second sees
     * playing as false but keeps the flag true through the OR, so the idle broadcast still
     * resumes.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An idle call state resumes playback that the call paused; ringing or an active call
            // pauses it. A broadcast without a "state" extra would throw here.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resumePlayback();
                pausedByCall = false;
            } else {
                pausedByCall = pausedByCall || playing;
                pausePlayback();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;
        // Installs the shared cookie manager only when it is not already the default, so
        // restarting the service does not replace it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        initIntent = new Intent("com.obdara.lagulirikcameliamalik.service.init");
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // service's lifetime.
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    @Override
    public void onDestroy() {
        // Gives up audio focus and frees the player and the phone-state receiver.
        super.onDestroy();
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (player != null) {
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The session has to exist before the second block below uses mediaController.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }

        // The intent is null when the system restarts this sticky service; then nothing is
        // dispatched. Every non-null intent must carry an action, because getAction is compared
        // without a null check.
        if (intent != null) {
            if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.startforeground")) {

                showNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.prev")) {

                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.stopforeground")) {
                // This stops the player inline and clears the player field, like
                // releasePlayer.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                // Unlike releasePlayer, this skips showNotification, which would call
                // startForeground again just before the service leaves the foreground and stops.
                stopForeground(true);
                stopSelf();
            }

            // After local handling, each action except startforeground is also sent to the media
            // session through its controller on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.startforeground")) {
                    if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.prev")) {
                        mediaController.getTransportControls().skipToPrevious();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.play")) {
                        mediaController.getTransportControls().play();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.next")) {
                        mediaController.getTransportControls().skipToNext();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcameliamalik.service.stopforeground")) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(7953);
                    }
                }
            }
        }
        // Asks the system to recreate the service after it is killed, which delivers the null
        // intent handled above.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the media session when clients unbind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Returns the boxed index, so unlike getCurrentIndex it yields null before any playlist is set
     * instead of throwing.
     */
    public Integer getIndex() {
        return currentIndex;
    }

    public int getAudioFocusState() {
        return audioFocusState;
    }

    public void initPlayer() {
        // Asks for audio focus on every call. A player is built only when focus is granted and
        // none exists yet, so with focus denied the player field stays as it was.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int status = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 0;
            if (player == null) {

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        // After an error the player is released and the reference dropped, so
                        // the next playUrl builds a new player through initPlayer.
                        error.printStackTrace();
                        // Marks the error, clears buffering and playing, redraws the notification
                        // and stops the service.
                        playbackError = true;
                        buffering = false;
                        player.release();
                        player = null;
                        playing = false;
                        showNotification();
                        stopSelf();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A change in this callback clears the playing flag; it is set again
                        // only when the ready state arrives.
                        playing = false;
                        showNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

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
                        // 4: ended, 2: buffering, 3: ready
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            // Clears playing first, then acts on repeatMode; any other value
                            // simply leaves playback stopped.
                            playing = false;
                            // 2: repeat the current track, 1: continue with the next one
                            if (repeatMode == 2) {
                                playbackError = false;
                                // Repeats on the same player by seeking back near the start,
                                // without rebuilding the source.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                // playNext releases this player and builds a new one for the next
                                // track; the showNotification that follows then draws that new
                                // state.
                                playNext();
                            }
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // playing mirrors playWhenReady, so a player that is ready but paused
                            // shows the play image.
                            playing = playWhenReady;
                            buffering = false;
                            playbackError = false;
                            showNotification();
                        }
                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }
                });

            }
        }
    }
}
