/*
 * Plays Song tracks in the background with ExoPlayer. Clients bind through LocalBinder, and
 * notification buttons send action intents back to onStartCommand. A client passes in one track or
 * a queue. Each track is resolved to a stream or file address through TrackUrlStore, recorded in
 * TrackDatabase, and played on a freshly built player after audio focus is requested. Player
 * events, call state and focus changes update the shared playing and buffering flags and redraw a
 * foreground notification. When a track ends, repeatMode, the queue index and shuffle decide what
 * plays next.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.service;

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
import com.obdara.lagulirikdangdutkoploterlengkap.g.PreferenceHelper;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Set true by the player listener while ExoPlayer reports buffering and cleared when it is
     * ready or fails; while it is true the notification leaves the play button's icon unchanged.
     */
    boolean buffering = false;
    boolean enabled = true;
    /**
     * Static, so every instance and any class reading ExoPlayerService.playing sees the same flag;
     * it is set directly by pause and togglePlayPause and overwritten by the player listener on
     * each state change.
     */
    public static boolean playing;
    private final IBinder binder = new LocalBinder();
    private Song currentTrack;
    private ArrayList<Song> playlist;
    private SimpleExoPlayer player;
    /**
     * Shared by all instances. onCreate installs it as the process-wide default CookieHandler, and
     * its policy accepts only cookies from the server that sent them.
     */
    private static CookieManager cookieManager;
    private static String currentUrl;
    private AudioManager audioManager;
    /**
     * Records whether the player wanted to play when focus was lost, so that regaining focus
     * resumes only playback the loss interrupted.
     */
    private boolean resumeOnFocus;
    /**
     * True when a phone call interrupted active playback, so that going back to idle resumes only
     * in that case.
     */
    private boolean pausedByCall;
    /**
     * Stays null until playQueue sets it; playNext and playPrevious move it within the playlist's
     * bounds and wrap around at the ends.
     */
    private Integer currentIndex;
    private int focusState;
    NotificationManager notificationManager;
    Notification notification;
    /**
     * Read only when a track ends: 1 advances through the queue, 2 replays the current track, and
     * any other value stops.
     */
    private int repeatMode;
    private final String tag = "NotificationService";
    private boolean needsReload;
    private MediaSession mediaSession;
    private MediaController mediaController;

    public class LocalBinder extends Binder {
        /**
         * Gives a bound client this same service instance, so the client's calls act directly on
         * the player and queue state held here.
         */
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    /**
     * Builds a source for a local file path. The FileDataSource is opened here first, so its URI
     * is known for the ExtractorMediaSource. The factory hands back that same opened instance
     * rather than a new one. An open failure is only printed.
     */
    private MediaSource buildMediaSource(Uri uri) {
        final DataSpec dataSpec = new DataSpec(uri);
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

    /**
     * Any state other than idle, whether ringing or in a call, pauses playback. Returning to idle
     * resumes it only if the call paused it. The "state" extra must be present, because a null
     * value would throw on equals.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    /**
     * Called after most state changes. It rebuilds both layouts each time and passes them to
     * startForeground under id 111, so repeated calls replace the one ongoing notification rather
     * than adding new ones.
     */
    private void showNotification() {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        contentView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        contentView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        // The album art is loaded again on every refresh and shown only in the expanded layout;
        // the small layout hides its art view and shows the icon instead.
        Bitmap albumArt = AlbumArtLoader.loadAlbumArt(this);
        expandedView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikdangdutkoploterlengkap.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // The four button intents share request code 0 but differ in action, so PendingIntent
        // keeps them apart; each action matches a branch in onStartCommand.
        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdangdutkoploterlengkap.service.prev");
        PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0,
                prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdangdutkoploterlengkap.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdangdutkoploterlengkap.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikdangdutkoploterlengkap.service.stopforeground");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        contentView.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_next,
                pendingNextIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_next,
                pendingNextIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPrevIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPrevIntent);
        contentView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pendingStopIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pendingStopIntent);

        // Without a player, or while buffering, the play button keeps whatever icon the layout
        // defines; otherwise pause shows while playing and play while stopped.
        if (player != null && !buffering) {
            if (playing) {
                contentView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                expandedView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                contentView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                expandedView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }
        contentView.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());
        expandedView.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());

        notification = new Notification.Builder(this).build();

        // Set the Notification Content View
        notification.contentView = contentView;
        // Set the Notification Expanded Content View
        notification.bigContentView = expandedView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;
        startForeground(111, notification);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createMediaSession() {

        // The controller is bound to this session's token so that onStartCommand can forward
        // notification actions through its transport controls into the callback below. Each
        // callback only calls the default implementation.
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

    private boolean shuffle;

    Intent initIntent;

    /**
     * Only acts when the playing flag is set, so a second pause does nothing. stopForeground(true)
     * also removes the notification; resume and togglePlayPause show it again.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    stopForegroundService();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Releases any existing player before starting, so playUrl always sees a null player and
     * prepares a new source for the track. No playlist is set, so playNext and playPrevious keep
     * whatever queue was set before.
     */
    public void playTrack(Song track) {
        this.needsReload = false;
        currentTrack = track;
        releasePlayer();
        currentUrl = resolveUrl(currentTrack);

        releasePlayer();

        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(final String url) {

        // The history entry is written before playback starts, even if the address later fails to
        // load.
        addToHistory(currentTrack);

        // Captured before initPlayer, because initPlayer builds the player when it is null. If it
        // was null, the source must be prepared; if a player already existed, only playback is
        // switched back on.
        Boolean initNow = (player == null);

        initPlayer();

        // the query part may carry the service client id
        Log.d("texxxnyasssss", url.split("\\?")[0]);

        if (initNow) {
            try {

                // A string URLUtil accepts as a URL is streamed over HTTP. Anything else is
                // treated as a file path and played only if the file exists. If it matches
                // neither, nothing is prepared.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    if (new File(url).exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                        player.prepare(mediaSource);
                        player.setPlayWhenReady(true);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showNotification();
                player = null;
                needsReload = true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * position indexes into the given list and must be in range, since get is called with it at
     * once. The list is stored as given and becomes the queue for playNext and playPrevious.
     */
    public void playQueue(ArrayList<Song> playlist, Integer position) {
        currentIndex = position;
        this.playlist = playlist;
        this.needsReload = false;
        currentTrack = this.playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveUrl(currentTrack);
        playUrl(currentUrl);
    }


    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                showNotification();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public void seekTo(int seekMillis) {
        if (player != null) {
            player.seekTo(seekMillis);
        }
    }

    /**
     * Opens and closes the database on each call. The lookup uses the id of currentTrack, which is
     * the track passed in from playUrl; a track already stored is not added again.
     */
    public void addToHistory(Song track) {
        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();
        Song existingTrack = trackDatabase.getTrack(currentTrack.getId());
        if (existingTrack == null) {
            trackDatabase.addTrack(track);
        }
        trackDatabase.close();

    }

    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * Lookup order is stored URL first, then the track's own URL. A track whose id is -111 is
     * looked up in the store by its URL instead of its id.
     */
    public String resolveUrl(Song track) {
        TrackUrlStore trackUrlStore = new TrackUrlStore(this);
        trackUrlStore.open();

        String url;
        if (track.getId() != -111) {
            url = trackUrlStore.getUrl(track.getId());
        } else {
            url = trackUrlStore.getUrl(track.getUrl());
        }

        if (url == null) {
            url = track.getUrl();
            // A fallback URL that contains none of these host names and no http or https scheme is
            // taken as a bare track id. For example, "12345" becomes
            // ".../tracks/12345/stream?client_id=" followed by the id from PreferenceHelper.
            if (!url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com")
                    && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://")) {
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() +
                        "/stream?client_id=" + PreferenceHelper.getSoundcloudApiPlayer(this);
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
     * Unboxes currentIndex, so it needs playQueue to have set the index first.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPosition() {
        // Both getters report 0 when there is no player, for example after an error or a stop
        // action. Values are ExoPlayer milliseconds narrowed to int.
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
     * Flips the playing flag at once so the notification icon updates without waiting for the
     * player. The listener later sets the flag again from playWhenReady when the player becomes
     * ready.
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

    public void playNext() {
        // Without a queue (after playTrack only), next does nothing and the current player keeps
        // running.
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            // In order mode the index wraps: at index 4 of a 5-track list it becomes 5, which is
            // reset to 0.
            currentIndex++;
            this.needsReload = false;

            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            //jika posisi sama seperti sebelumnya maka random lagi jika size > 2, mencegah repeat seperti repeat ALL

            Random random = new Random();
            int generated = random.nextInt(playlist.size());
            // The reroll runs only for more than two tracks. With one or two tracks the same index
            // may be picked again, so a two-track list can repeat its current track.
            while (generated == currentIndex && playlist.size() > 2) {
                generated = random.nextInt(playlist.size());
            }

            currentIndex = generated;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();

        currentUrl = resolveUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        this.needsReload = false;
        // Going back from index 0 gives -1, which wraps to the last track (size - 1).
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveUrl(currentTrack);
        playUrl(currentUrl);

    }

    /**
     * Every path ends with showNotification, even when there is no player. showNotification calls
     * startForeground, which keeps the service in the foreground. currentTrack must be non-null
     * here, because the notification reads its title.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            // The seek to 1 ms comes before release, so currentPosition reads near zero; the
            // playing flag is cleared before the notification is redrawn with a play icon.
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        showNotification();
    }

    public void stopForegroundService() {
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Zero or negative values are the loss codes. Here the player's current state is saved in
        // resumeOnFocus and playback is paused; regaining focus resumes it.
        if (focusChange <= 0) {
            try {
                resumeOnFocus = (player != null) && player.getPlayWhenReady();
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            // Gain codes are positive. Resume runs only if the loss interrupted a player that
            // wanted to play, and the saved flag stays as it is.
            resume();
        }
    }

    public ExoPlayerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;

        // Installing the manager as the JVM default makes HttpURLConnection requests, like those
        // behind ExoPlayer's default HTTP source, store and send cookies across tracks.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        initIntent = new Intent("com.obdara.lagulirikdangdutkoploterlengkap.service.init");

        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // This registration is paired with unregisterReceiver in onDestroy; each create must be
        // matched by one destroy.
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (audioManager != null) {
            // Gives back the focus that initPlayer requested on each play, so other apps are not
            // left ducked or paused after the service ends.
            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.release();
        }

        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The session is made lazily on the first start command, so bound-only use never creates
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            createMediaSession();
        }
        // START_STICKY lets the system restart the service with a null intent, which this check
        // skips. A non-null intent must carry an action, because every branch calls equals on it.
        if (intent != null) {

            if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.next")) {
                playNext();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikdangdutkoploterlengkap.service.stopforeground")) {
                // This mirrors releasePlayer's teardown and clears the player reference, so a later
                // play builds a fresh player.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                // stopSelf ends a started service only; if a client is still bound, the service
                // keeps running with no player until it unbinds.
                stopForeground(true);
                stopSelf();
            }

            // On Lollipop and later, each button action is also forwarded to the media session
            // after it was handled directly above. The session callbacks only call their defaults,
            // so the queue is not moved a second time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoploterlengkap.service.stopforeground")) {
                    NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // This cancels id 7953, separate from the foreground id 111 that
                    // stopForeground already removed.
                    nm.cancel(7953);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            // The session is released when the last client unbinds; onStartCommand makes a new one
            // only while the field is null.
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    public Integer getSelectedIndex() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Builds a new player only when none exists and focus is granted; otherwise it leaves the
     * player as it is.
     */
    public void initPlayer() {

        // Focus is requested on every play, not only when the player is first built. A granted
        // request resets the focus state.
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int focusResult = this.audioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
                // This listener is attached once, when the player is created. On an error it
                // releases the player and sets it to null, so the next playUrl sees a null player,
                // builds a fresh one and loads the source again.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        needsReload = true;
                        buffering = false;
                        // The listener releases the player and clears the field itself. Later
                        // getters then report 0, and the notification shows the default icon until
                        // a new track is played.
                        player.release();
                        player = null;
                        playing = false;
                        showNotification();
                        stopSelf();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new or changed timeline clears the playing flag until the ready state
                        // sets it again from playWhenReady.
                        playing = false;
                        showNotification();
                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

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
                            playing = false;

                            // 1: repeat all, 2: repeat the current track
                            if (repeatMode == 1) {
                                // playNext releases this player and builds a new one for the next
                                // queue entry. With no queue it returns at once, so playback just
                                // stops.
                                playNext();
                            } else if (repeatMode == 2) {
                                needsReload = false;
                                // Replaying the same track seeks to 1 ms and plays again on this
                                // player, without reloading the source.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;

                            buffering = true;
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // The playing flag mirrors playWhenReady, so a ready but paused player
                            // shows the play icon, and playback that starts after buffering shows
                            // pause.
                            playing = playWhenReady;

                            buffering = false;
                            needsReload = false;
                            showNotification();

                        }
                    }
                });
            }
        }
    }
}
