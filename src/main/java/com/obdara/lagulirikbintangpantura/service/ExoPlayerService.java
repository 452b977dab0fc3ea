/*
 * Plays audio as a bound, sticky Android service wrapped around a single SimpleExoPlayer. Clients
 * bind through ServiceBinder and call setPlaylist or playTrack. Each of these resolves a stream
 * address with getStreamUrl and passes it to playUrl, which records history and prepares either a
 * network or a local-file media source. The fields playing, buffering and needsReload are shared
 * between the player listener, the notification builder and the public getters. Notification
 * buttons send action intents back into onStartCommand, and audio-focus changes and phone-call
 * states pause and later resume playback.
 */
package com.obdara.lagulirikbintangpantura.service;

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
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own audio-focus listener: initPlayer registers this instance with each focus
 * request, and onDestroy abandons it.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private final String notificationTag = "NotificationService";
    private ArrayList<Song> playlist;
    private Song currentTrack;
    /**
     * Boxed index into playlist that stays null until setPlaylist runs. Before then,
     * getCurrentIndex throws on unboxing, while getCurrentIndexObject returns null.
     */
    private Integer currentIndex;
    /**
     * Read only when a track ends. A value of 2 replays the current track, 1 advances through
     * playNext, and any other value leaves playback stopped.
     */
    private int repeatMode;
    boolean shuffle;
    Intent initIntent;
    NotificationManager notificationManager;
    Notification notification;

    private MediaSession mediaSession;
    private MediaController mediaController;

    /**
     * Static, so every instance shares the most recently resolved address. The static block starts
     * it as an empty string.
     */
    private static String currentUrl;
    boolean buffering = false;
    boolean ready = true;
    /**
     * Public and static, so other classes can read the play state without binding. It is written
     * by the player listener, pause, togglePlayPause, releasePlayer and the stop action.
     */
    public static boolean playing;
    /**
     * One cookie store for the whole process. onCreate installs it as the default handler, and its
     * policy accepts cookies only from the server that sent them.
     */
    private final static CookieManager cookieManager = new CookieManager();
    /**
     * A single binder instance is handed to every client in onBind.
     */
    private final IBinder binder = new ServiceBinder();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    private SimpleExoPlayer player;
    /**
     * Set true when preparing or playback fails, and cleared when a new track is chosen or the
     * player reaches the ready state.
     */
    private boolean needsReload;
    /**
     * Remembers that a non-idle phone state interrupted playback, so the return to idle knows
     * whether to resume.
     */
    private boolean pausedByCall;

    /**
     * Builds a source for a local file. The FileDataSource is opened here so that it carries the
     * URI, and the factory returns that same opened instance from every createDataSource call. If
     * opening fails, the exception is only printed and construction continues.
     */
    private MediaSource buildMediaSource(Uri uri) {
        final DataSpec dataSpec = new DataSpec(uri);
            final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };

        // The two null arguments are the event handler and listener, so load errors surface only
        // through the player's own listener.
        return new ExtractorMediaSource(fileDataSource.getUri(), mediaDataSourceFactory,  new DefaultExtractorsFactory(), null, null);
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigNotificationView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        notificationView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        notificationView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        // The expanded layout shows the loaded album art, while the collapsed one hides the art
        // view and shows the icon instead.
        bigNotificationView.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikbintangpantura.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent uses request code 0. They stay distinct only because their actions
        // differ, since intents with different actions do not match.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.obdara.lagulirikbintangpantura.service.prev");
        PendingIntent pPreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikbintangpantura.service.play");
        PendingIntent pPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikbintangpantura.service.next");
        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent disconnectIntent = new Intent(this, ExoPlayerService.class);
        disconnectIntent.setAction("com.obdara.lagulirikbintangpantura.service.stopforeground");
        PendingIntent pDisconnectIntent = PendingIntent.getService(this, 0, disconnectIntent, 0);

        notificationView.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_prev, pPreviousIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_prev, pPreviousIntent);
        notificationView.setOnClickPendingIntent(R.id.status_bar_collapse, pDisconnectIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, pDisconnectIntent);

        // With no player, or while buffering, the play button keeps the layout's default image.
        // Otherwise it shows pause while playing and play when stopped.
        if(player == null || buffering){
            // nothing
        } else {
            if(playing){
                notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                bigNotificationView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        notificationView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigNotificationView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // The builder only supplies the base object. Custom views, flags, icon and tap target are
        // then set on the deprecated public fields, which the method's annotation suppresses
        // warnings for.
        notification = new Notification.Builder(this).build();
        notification.contentView = notificationView;
        notification.bigContentView = bigNotificationView;
        // The ongoing flag keeps the user from swiping the notification away while the service
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        startForeground(111, notification);


    }

    private int focusState;

    private AudioManager audioManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(){
        // mediaController is bound to this session's token, so onStartCommand can send transport
        // commands to it. Each callback below only defers to the default implementation.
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
     * Acts only while playing is true. Besides stopping output, it drops foreground status and
     * removes the notification, whereas togglePlayPause keeps the notification posted.
     */
    public void pause() {
        if (player != null) {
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



    public void setRepeatMode(int mode){
        this.repeatMode = mode;
    }

    // Play track set as currentTrack
    public void playTrack(Song track) {
        // Leaves playlist and currentIndex untouched, so playNext and playPrevious still step
        // through the last list set by setPlaylist. The second releasePlayer finds player already
        // null and only re-posts the notification.
        needsReload = false;
        currentTrack = track;
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        releasePlayer();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String streamUrl) {
        recordHistory(currentTrack);
        Boolean firstPlay = (player == null);

        initPlayer();
        // the client id stays out of the log
        Log.d("texxxnyasssss", streamUrl.replaceAll("client_id=[^&]*", "client_id=***"));
        if (firstPlay) {
            try {

                // Strings that URLUtil accepts as URLs are streamed over the network. Anything
                // else is treated as a file path and played only if that file exists; otherwise
                // nothing is prepared and no error is raised.
                if (URLUtil.isValidUrl(streamUrl)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                    @SuppressWarnings("deprecation")
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(streamUrl),
                            dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    File file = new File(streamUrl);
                    if(file.exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(buildMediaSource(Uri.parse(streamUrl)));
                        player.setPlayWhenReady(true);
                    }
                }

            } catch (Exception e) {
                // Any failure while preparing refreshes the notification, drops the player
                // reference, flags needsReload and asks the service to stop.
                e.printStackTrace();
                showNotification();
                player = null;
                needsReload = true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    // Set new playlist
    public void setPlaylist(ArrayList<Song> list, Integer item) {
        currentIndex = item;
        this.playlist = list;
        needsReload = false;
        currentTrack = list.get(currentIndex);
        releasePlayer();

        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean isShuffle) {
        this.shuffle = isShuffle;
    }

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

    /**
     * The int value is taken as milliseconds and widened to ExoPlayer's long position.
     */
    public void seekTo(int duration) {
        if (player != null) {
            player.seekTo(duration);
        }
    }

    /**
     * Opens a fresh database helper for each call. The duplicate check reads currentTrack's id but
     * inserts the argument; the only caller, playUrl, passes currentTrack, so both refer to the
     * same song.
     */
    public void recordHistory(Song track){
        TrackDatabase trackHistoryStore = new TrackDatabase(this);
        trackHistoryStore.open();
        if(trackHistoryStore.getTrack(currentTrack.getId()) == null) {
            trackHistoryStore.addTrack(track);
        }
        trackHistoryStore.close();
    }

    public Boolean isBuffering(){
        return buffering;
    }

    /**
     * Resolves the address in order. First comes an override from TrackUrlStore, looked up by id,
     * or by the track's URL when the id equals -111. Next comes the track's own URL. A value
     * containing none of the listed hosts and neither scheme is treated as a bare track identifier
     * and expanded into the fixed API stream address with the client id from AppPreferences. For
     * example, 12345 becomes the tracks/12345/stream path of that API.
     */
    public String getStreamUrl(Song track) {
        TrackUrlStore streamOverrideStore = new TrackUrlStore(this);
        streamOverrideStore.open();
        String finalUrl = null;
        if (track.getId() != -111)
            finalUrl = streamOverrideStore.getUrl(track.getId());
        else
            finalUrl = streamOverrideStore.getUrl(track.getUrl());

        if (finalUrl == null) {
            finalUrl = track.getUrl();
            if (!finalUrl.contains("archive.org") && !finalUrl.contains("mediafire.com") && !finalUrl.contains("google.com") && !finalUrl.contains("dropbox.com") && !finalUrl.contains("http://")&& !finalUrl.contains("https://")) {
                finalUrl = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + AppPreferences.getApiPlayerSoundcloud(this);
            }
        }
        streamOverrideStore.close();
        return finalUrl;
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
     * Position in milliseconds narrowed to int, or 0 when no player exists.
     */
    public int getCurrentPosition() {
        return player != null ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Duration as reported by the player, narrowed to int, or 0 when no player exists.
     */
    public int getDuration() {
        return player != null ? (int) player.getDuration() : 0;
    }

    /**
     * Returns the same flag as isBuffering, which the listener sets on the buffering state and
     * clears on ready or error.
     */
    public boolean isStalled() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Flips playing at once instead of waiting for the listener, then re-posts the notification so
     * the button icon matches. With no player it does nothing.
     */
    public void togglePlayPause() {
        if(player != null) {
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
     * Sequential mode wraps past the end; for example, index 4 in a 5-track list becomes 0.
     * Shuffle draws a random index and redraws while it equals the current one, but only for lists
     * of more than 2 tracks, so with 1 or 2 tracks the same track can repeat. An empty playlist
     * makes nextInt or get throw.
     */
    public void playNext() {
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            currentIndex++;
            needsReload = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            Random rand = new Random();
            int nextIndex = rand.nextInt(playlist.size());
            while ((nextIndex == currentIndex) && (playlist.size() > 2)) {
                nextIndex = rand.nextInt(playlist.size());
            }
            currentIndex = nextIndex;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();

        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Always steps back, ignoring shuffle, and wraps from the start to the last index; for
     * example, index 0 in a 5-track list becomes 4.
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        needsReload = false;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = getStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer() {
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
     * Passing true also removes the notification that showNotification posted.
     */
    public void stopForegroundNotification(){
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Negative focus-change values are the loss cases. Only here is it recorded whether the
        // player was active, in resumeOnFocus, before it is paused; a gain resumes it then.
        if (focusChange <= 0) {
            try {
                resumeOnFocus = (player != null && player.getPlayWhenReady());
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeOnFocus) {
            // A gain resumes only when the last loss found the player set to play. The flag is not
            // cleared here; the next loss overwrites it.
            resume();
        }

    }

    /**
     * Set only by focus losses in onAudioFocusChange and read on the next focus gain.
     */
    private boolean resumeOnFocus;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets clients in the same process call the service's public methods without any IPC
     * marshalling.
     */
    public class ServiceBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        player = null;
        // Installs the shared cookie manager as the process-wide default only when a different
        // handler is in place, so repeated service creation keeps one store.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager =
                (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikbintangpantura.service.init");

        IntentFilter filters = new IntentFilter();
        filters.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Phone-state broadcasts arrive only if the
        // app holds the phone-state permission.
        registerReceiver(phoneStateReceiver, filters);
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The player resumes when the phone state returns to idle if the call paused it, and
            // pauses for ringing or an active call. The state extra must be present, or this
            // throws.
            if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // The OR keeps the flag across consecutive non-idle states, such as ringing and
                // then off-hook. The second broadcast finds playing already false but still
                // remembers that the first one paused playback.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (player != null) {
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mediaSession == null) {
            initMediaSession();
        }

        // START_STICKY lets the system restart the service with a null intent, which skips all
        // action handling.
        if (intent != null) {
            if (intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.next")) {
                playNext();
            } else if (intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.stopforeground")) {
                // Tears the player down in place and clears the reference. Foreground status and
                // the notification are then removed.
                if(player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                // Foreground status and the notification are dropped before stopSelf, so the
                // service can end even while clients remain bound.
                stopForeground(true);
                stopSelf();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !intent.getAction().equals(
                    "com.obdara.lagulirikbintangpantura.service.startforeground")) {
                if (intent.getAction().equals(
                        "com.obdara.lagulirikbintangpantura.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikbintangpantura.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikbintangpantura.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikbintangpantura.service.stopforeground")) {
                    ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(7953);
                }
            }
        }
        // Asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mediaSession != null) {
            // Releases the session when clients unbind; the field keeps the released object.
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    public Integer getCurrentIndexObject() {
        return currentIndex;
    }

    /**
     * focusState is only ever assigned 0, when a focus request is granted.
     */
    public int getFocusState() {
        return focusState;
    }

    /**
     * Requests music-stream focus on every call, even when a player already exists. Only a granted
     * request creates a player, and only when none exists; a refused request leaves player as it
     * was. Track selection is adaptive over a bandwidth meter, and load control uses library
     * defaults.
     */
    public void initPlayer() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this,trackSelector,new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        playing = false;
                        showNotification();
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

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups,
                                  TrackSelectionArray trackSelections) {
                    }

                    // On a player error the player is released and the reference dropped.
                    // needsReload records that the track has to be rebuilt. The service then asks
                    // to stop.
                    @Override
                    public void onPlayerError(ExoPlaybackException exception) {
                        exception.printStackTrace();
                        needsReload = true;
                        buffering = false;
                        player.release();
                        player = null;
                        playing = false;
                        showNotification();
                        stopSelf();
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // 4: ended, 2: buffering, 3: ready
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;
                            // Repeat mode 2 loops by seeking to 1 ms and playing again on this
                            // same player. Mode 1 calls playNext, which releases this player and
                            // builds a new one, so only the notification refresh follows.
                            if (repeatMode == 2) {
                                needsReload = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                playNext();
                            }
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // playing mirrors playWhenReady, so a player that is ready but paused
                            // reports that it is not playing.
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
