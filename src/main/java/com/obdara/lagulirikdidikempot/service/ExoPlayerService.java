/*
 * Plays songs for the app inside an Android service that clients bind to through LocalBinder,
 * using an ExoPlayer it builds lazily and releases between tracks. A client hands over one song or
 * a playlist with an index. Each play path runs stopPlayback, then getTrackUrl to resolve an
 * address from a local store or the song's own field, then playUrl, which requests audio focus,
 * builds the player and prepares a network or file source. Player events, audio focus changes and
 * phone-state broadcasts update shared flags and redraw the foreground notification, whose buttons
 * send intents back into onStartCommand. Any redraw reads currentTrack, so a track must be set
 * before one happens.
 */
package com.obdara.lagulirikdidikempot.service;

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
import com.obdara.lagulirikdidikempot.prefs.AppPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so every instance and any class reading it share one value. It is changed by pause,
     * togglePlayPause, stopPlayback and the player listener.
     */
    public static boolean playing;
    /**
     * Installed as the process-wide default CookieHandler in onCreate. ACCEPT_ORIGINAL_SERVER
     * keeps only cookies set by the server that served the response.
     */
    private static final CookieManager cookieManager;
    /**
     * Static, so the last resolved stream address outlives any one service instance.
     */
    private static String currentUrl;

    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    /**
     * True from a STATE_BUFFERING report until STATE_READY or an error. While it is set,
     * showNotification leaves the play button image untouched.
     */
    boolean buffering = false;
    Intent initIntent;
    boolean active = true;
    NotificationManager notificationManager;
    private Song currentTrack;
    private ArrayList<Song> playlist;
    /**
     * Boxed index into playlist; playNext and playPrevious wrap it at both ends.
     */
    private Integer currentIndex;
    private MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Read when a track ends: 2 replays the same track, 1 moves to the next one, and any other
     * value lets playback stop.
     */
    private int repeatMode;
    boolean shuffle;
    /**
     * Reset to 0 each time initPlayer is granted audio focus, and exposed through getFocusState.
     */
    private int focusState;
    /**
     * Records whether the player meant to play at the moment focus was lost, so that only such a
     * pause is undone on regain.
     */
    private boolean resumeOnFocus;
    /**
     * Set while a phone call has paused playback that was running, so the end of the call can
     * resume it.
     */
    private boolean pausedByCall;
    Notification notification;
    private AudioManager audioManager;
    private final IBinder binder = new LocalBinder();
    /**
     * Set by a failed prepare or a player error, and cleared when a new track starts or the player
     * reaches STATE_READY.
     */
    private boolean hasError;

    public ExoPlayerService() {
        this.notificationTag = "NotificationService";
    }

    /**
     * Builds a source for a local file. The data source is opened before the factory is made so
     * that getUri() can be read back for the ExtractorMediaSource; if the open fails, the failure
     * is only printed.
     */
    private MediaSource buildMediaSource(final Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        FileDataSource dataSource =  new FileDataSource();
        try {
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // The factory returns the same data source instance on every call, so the source never
        // builds a second one.
        DataSource.Factory factory =
                new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return dataSource;
                    }
                };
        // Passing null for the handler and the listener means this source reports no load events.
        return new ExtractorMediaSource(dataSource.getUri(),
                factory, new DefaultExtractorsFactory(), null, null);
    }




    /**
     * Builds the collapsed and expanded custom layouts and wires each button to a PendingIntent
     * that sends an action back to this service. It then posts the notification through
     * startForeground, which keeps the service in the foreground. currentTrack must be non-null,
     * because its title is read unconditionally.
     */
    private void showNotification() {
        RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        smallView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        smallView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        // Only the expanded layout shows album art; the collapsed one hides its art view and shows
        // the icon instead.
        bigView.setImageViewBitmap(R.id.status_bar_album_art,
                AlbumArtLoader.loadAlbumArt(this));
        Intent resultIntent = new Intent(this, PlayerActivity.class);
        resultIntent.setAction("com.obdara.lagulirikdidikempot.service.main");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent uses request code 0. They stay distinct because Intent equality
        // compares the action, and each button has its own action.
        PendingIntent pResultIntent = PendingIntent.getActivity(this, 0,
                resultIntent, 0);
        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdidikempot.service.prev");
        PendingIntent pPrevIntent = PendingIntent.getService(this, 0, prevIntent, 0);
        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdidikempot.service.play");
        PendingIntent pPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);
        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdidikempot.service.next");
        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.obdara.lagulirikdidikempot.service.stopforeground");
        PendingIntent pCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        smallView.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);
        smallView.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);
        smallView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevIntent);
        smallView.setOnClickPendingIntent(R.id.status_bar_collapse, pCloseIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_collapse, pCloseIntent);


        // With no player, or while buffering, the play button keeps whatever image the layout
        // already has.
        if (player != null && !buffering) {
            if (playing) {
                smallView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                smallView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }
        smallView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        // The builder is left empty and the legacy public fields are set directly, so the custom
        // views replace the standard template.
        notification = new Notification.Builder(this).build();
        notification.contentView = smallView;
        notification.bigContentView = bigView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pResultIntent;
        // Reusing id 111 makes each redraw replace the previous notification instead of adding
        // another.
        startForeground(111, notification);

    }

    /**
     * Creates the session and a controller bound to its token. onStartCommand uses the
     * controller's transport controls to pass button presses to these callbacks, which only call
     * the superclass.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
        mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        mediaController = new MediaController(getApplicationContext(),  mediaSession.getSessionToken());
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
     * Acts only while playing is true. It stops output, then takes the service out of the
     * foreground and removes its notification; exceptions are printed and swallowed.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    /**
     * playUrl prepares a new source only when no player exists, so stopPlayback must release the
     * old player first. Without it, the new URL would be ignored and the old track would simply
     * resume.
     */
    public void playTrack(Song track) {
        hasError = false;
        currentTrack = track;
        stopPlayback();
        currentUrl = getTrackUrl(currentTrack);
        stopPlayback();
        playUrl(currentUrl);

    }

    /**
     * Saves the track, requests focus and builds the player. A player that already existed is just
     * resumed. A new one is prepared from a network URL or, failing that, from an existing local
     * file. If neither matches, the player is created but nothing is prepared.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {

        saveTrack(currentTrack);
        // Captured before initPlayer, because initPlayer creates the player and would otherwise
        // make every call look like a resume.
        Boolean init = player == null;
        initPlayer();
        Log.d("texxxnyasssss", url);
        if (init) {
            try {

                // Addresses URLUtil accepts go through DefaultDataSourceFactory with an
                // app-specific user agent and a bandwidth meter.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorFactory, null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else if (new File(url).exists()) {
                    Log.d("texxxnyasssss", "play from file");
                    player.prepare(buildMediaSource(Uri.parse(url)));
                    player.setPlayWhenReady(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showNotification();
                // Dropping the reference lets a later playUrl build a fresh player.
                player = null;
                hasError = true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }

    }
    /**
     * Needs 0 <= index < size. playlist and currentIndex are stored before get, so a bad index
     * throws after the state is already changed.
     */
    public void playPlaylist(ArrayList<Song> mediaFiles, Integer index) {
        currentIndex = index;
        playlist = mediaFiles;
        hasError = false;
        currentTrack = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = getTrackUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean enabled) {
        shuffle = enabled;
    }

    /**
     * Does not set playing. The player listener sets it from playWhenReady when the next
     * STATE_READY report arrives.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {

        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }


    /**
     * Time is in milliseconds; the call is ignored when there is no player.
     */
    public void seekTo(int time) {
        if (player != null)
            player.seekTo(time);
    }


    /**
     * Looks the record up by currentTrack's id but adds the given track, so callers pass
     * currentTrack. It adds a record only when none exists, which prevents duplicate entries.
     */
    public void saveTrack(final Song track) {
        TrackDatabase db = new TrackDatabase(this);
        db.open();
        Song storedTrack = db.getTrack(currentTrack.getId().intValue());
        if (storedTrack == null) {
            db.addTrack(track);
        }
        db.close();
    }

    public Boolean isBuffering() {
        return buffering;
    }

    public String getTrackUrl(Song track) {
        String url;
        TrackUrlStore db = new TrackUrlStore(this);
        db.open();
        if (track.getId().intValue() != -111) {
            url = db.getUrl(track.getId().intValue());
        } else {
            url = db.getUrl(track.getUrl());
        }
        if (url == null) {
            url = track.getUrl();
            // Not a known host or a URL: treat it as a SoundCloud track id
            if (!url.contains("archive.org") && !url.contains("mediafire.com") && !url.contains("google.com") && !url.contains("dropbox.com") && !url.contains("http://") && !url.contains("https://")) {
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + AppPrefs.getSoundcloudApi(this);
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
     * The player's long millisecond value is narrowed to int; with no player, 0 is returned.
     */
    public int getPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? (int) player.getDuration() : 0;
    }

    /**
     * Same flag as isBuffering, exposed under a second name.
     */
    public boolean isLoading() {
        return buffering;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss values for audio focus are zero or below. On a loss, the service records whether to
        // resume later and pauses. A gain with resumeOnFocus set resumes playback.
        if (focusChange <= 0) {
            try {
                // playWhenReady is read before pause() clears it. pause() does nothing unless
                // playing is true.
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
     * Returns the in-process binder, so bound clients call this service's methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The cookie manager is installed only when it is not already the default, so repeated
     * creation keeps one handler. The HttpURLConnection-based network stack then carries cookies
     * across requests and redirects.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        player = null;
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdidikempot.service.init");
        // Example: ringing while playing sets pausedByCall and pauses. Off-hook follows with
        // playing now false, but the OR keeps the flag true. IDLE then resumes playback and clears
        // the flag.
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver treats IDLE as call finished, which resumes playback that a call
                // paused. Any other phone state, such as ringing or off-hook, pauses playback.
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (pausedByCall) resume();
                    pausedByCall = false;
                } else {
                    pausedByCall = pausedByCall || playing;
                    pause();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so each service lifetime has exactly one
        // registration.
        registerReceiver(phoneStateReceiver, intentFilter);

    }

    /**
     * Sets playing at once instead of waiting for the listener, so the redraw right after shows
     * the new button image.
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
     * Linear mode advances and wraps; for example, index 2 in a list of size 3 becomes 3 and then
     * 0. Shuffle picks a random index and rerolls a match with the current one only when there are
     * more than two songs, so a two-song list can repeat the same track. An empty playlist makes
     * nextInt or get throw.
     */
    public void playNext() {
        if (playlist == null) return;
        stopPlayback();
        if (!shuffle) {
            currentIndex = currentIndex + 1;
            hasError = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }

        } else {
            Random random = new Random();
            int nextIndex = random.nextInt(playlist.size());
            // currentIndex is unboxed for this comparison.
            while (nextIndex == currentIndex && playlist.size() > 2) {
                nextIndex = random.nextInt(playlist.size());
            }
            currentIndex = nextIndex;
        }
        currentTrack = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = getTrackUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Steps back one place and wraps from 0 to size - 1. Shuffle is ignored here.
     */
    public void playPrevious() {
        if (playlist == null) return;
        stopPlayback();
        hasError = false;
        currentIndex = currentIndex - 1;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = getTrackUrl(currentTrack);
        playUrl(currentUrl);
    }


    /**
     * Stops, releases and nulls the player so the next playUrl builds a new one. It redraws the
     * notification even when no player existed, so currentTrack must already be set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;

        }
        showNotification();
    }

    /**
     * stopForeground(true) leaves the foreground state and removes the notification together.
     */
    public void removeNotification() {
        stopForeground(true);

    }

    /**
     * Gives up audio focus, releases any player and unregisters the phone receiver that onCreate
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (player != null)
            player.release();

        unregisterReceiver(phoneStateReceiver);
    }

    /**
     * Creates the media session on first start on Lollipop and later. It runs the action from a
     * notification button, then on those versions also forwards the same action to the session's
     * transport controls.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession == null) {
                initMediaSession();
            }
        }


        if (intent != null) {

            if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.stopforeground")) {
                // Same teardown as stopPlayback, minus the notification redraw, because the
                // service is leaving the foreground and stopping itself.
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

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!intent.getAction().equals("com.obdara.lagulirikdidikempot.service.startforeground")) {
                    if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.prev")) {
                        mediaController.getTransportControls().skipToPrevious();
                    } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.play")) {
                        mediaController.getTransportControls().play();
                    } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.next")) {
                        mediaController.getTransportControls().skipToNext();
                    } else if (intent.getAction().equals("com.obdara.lagulirikdidikempot.service.stopforeground")) {
                        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(7953);
                    }

                }
            }
        }

        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent, which the null check above skips.
        return START_STICKY;
    }


    /**
     * Releases the media session when clients unbind, then keeps the default rebind behaviour.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession != null) {
                mediaSession.release();
            }
        }
        return super.onUnbind(intent);
    }
    private final String notificationTag;
    public Integer getIndex() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    private SimpleExoPlayer player;
    private BroadcastReceiver phoneStateReceiver;
    /**
     * Requests music-stream focus on every call. A player is built only when focus is granted and
     * none exists yet, so the listener is attached once per player instance.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                // Track selection adapts to the bandwidth meter's estimates, and loading uses
                // ExoPlayer's default buffer policy.
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;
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
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;
                            if (repeatMode == 2) {
                                hasError = false;
                                // Seeks to 1 ms instead of 0, then restarts the same track.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                // playNext releases this player and builds another one; the redraw
                                // that follows shows the new track.
                                playNext();
                            }
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // playing mirrors playWhenReady, so a paused but ready player reads as
                            // not playing.
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            showNotification();
                        }
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        playing = false;
                        showNotification();
                    }


                    @Override
                    public void onPositionDiscontinuity() {


                    }
                });
            }
        }
    }

    /**
     * Hands bound in-process clients a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }
}
