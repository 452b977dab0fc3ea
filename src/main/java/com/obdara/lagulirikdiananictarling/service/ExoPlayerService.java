/*
 * Plays one song or a position in a playlist through a single ExoPlayer instance, and shows its
 * state in a foreground notification with playback buttons. playTrack, playPlaylist, next and
 * previous all release the old player through stopPlayback, resolve the song to an address with
 * resolveStreamUrl, and hand it to playUrl. playUrl records the song in TrackDatabase, requests
 * audio focus, and builds a fresh player and media source for either a network URL or a local
 * file. The static playing flag and the buffering flag decide the notification's play/pause icon,
 * and the notification is rebuilt after most state changes. Notification buttons send intents back
 * into onStartCommand, which dispatches on their action, while a phone-state receiver, audio focus
 * callbacks and the player's event listener pause, resume, repeat or advance playback.
 */
package com.obdara.lagulirikdiananictarling.service;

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
import com.obdara.lagulirikdiananictarling.prefs.AppPrefs;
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
     * CookieHandler, so network loads made through java.net can store and send cookies.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private final String tag = "NotificationService";
    /**
     * Read only by next(): when true it picks a random playlist index instead of stepping forward.
     */
    boolean shuffle;
    Intent initIntent;
    Notification notification;
    NotificationManager notificationManager;
    /**
     * True between the player's buffering and ready states, and cleared on error; while true,
     * showNotification leaves the play button's image untouched.
     */
    boolean buffering = false;
    boolean autoPlay = true;
    /**
     * Static, so it can be read without a bound instance; the play/pause methods set it directly,
     * and the player listener sets it from playback state changes.
     */
    public static boolean playing;
    private Song currentTrack;
    private ArrayList<Song> playlist;
    /**
     * Position of currentTrack inside playlist; set by playPlaylist and moved with wraparound by
     * next and previous.
     */
    private Integer currentIndex;
    private SimpleExoPlayer player;
    private AudioManager audioManager;
    /**
     * Set to 0 only when initPlayer is granted audio focus, and returned as is by getFocusState.
     */
    private int focusState;
    private boolean hasError;
    /**
     * Captured when focus is lost, so that regaining focus resumes only playback that was running
     * at that moment.
     */
    private boolean wasPlaying;
    /**
     * Marks playback that a call paused, so the return to idle resumes only that playback and not
     * audio the user had already stopped.
     */
    private boolean pausedByCall;
    private MediaSession mediaSession;
    private MediaController mediaController;
    private static String currentUrl;
    /**
     * Checked when a track ends: 2 restarts the same track, 1 advances with next(), and any other
     * value leaves playback stopped.
     */
    private int repeatMode;

    /**
     * Opens a FileDataSource on the uri right away and wraps that one opened instance in a factory
     * that always returns it, so the extractor reads through the already opened source. If opening
     * fails the exception is only printed, and the source is still built from the data source's
     * uri.
     */
    private MediaSource createFileSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();

        try {
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        return new ExtractorMediaSource(dataSource.getUri(), dataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Returned from onBind; bound clients call getService on it and then use this instance's
     * public methods directly.
     */
    private final IBinder binder = new LocalBinder();

    public ExoPlayerService() {

    }

    static {
        // ACCEPT_ORIGINAL_SERVER stores a cookie only when its domain matches the host that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    // Pause during calls, resume once the phone is idle again if a call paused the playback
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The phone-state broadcast is expected to carry EXTRA_STATE; the comparison below
            // calls equals on it.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                if (pausedByCall) resume();
                pausedByCall = false;
            }else{
                // The OR keeps the flag set across consecutive non-idle states: ringing while
                // playing sets it and pauses, and a following off-hook state, seeing playing
                // already false, must not clear it, or the return to idle would not resume.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void hideNotification(){
        // Passing true also removes the notification, so pausing hides the controls until
        // showNotification runs again.
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        player = null;

        // Sets the default only when it differs, so repeated service creation keeps the same
        // handler.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdiananictarling.service.init");

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver is live for the whole life of
        // the service.
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // audioManager is assigned only in initPlayer, so focus is abandoned only if playback was
        // ever started.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        if (player != null) {
            // Releases the player's resources; the field is not needed afterwards because the
            // service is ending.
            player.release();
        }

        unregisterReceiver(phoneStateReceiver);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession(){
        // The controller is bound to this session's token, so the transport-control calls made in
        // onStartCommand are delivered to the callback below, whose overrides only call the
        // default implementations.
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
     * Builds new collapsed and expanded RemoteViews on every call and wires their buttons to
     * PendingIntents that come back into onStartCommand. All of them use request code 0, but they
     * carry different actions, so Android keeps them as separate PendingIntents instead of merging
     * them.
     */
    private void showNotification(){
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        bigViews.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikdiananictarling.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.obdara.lagulirikdiananictarling.service.prev");
        PendingIntent pendingPreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdiananictarling.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdiananictarling.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikdiananictarling.service.stopforeground");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, pendingPreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStopIntent);

        // With no player, or while buffering, the play button keeps the image defined in the
        // layout.
        if (player != null) {
            if (!buffering) {
                if (playing) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                } else {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                }
            }
        }

        // Requires currentTrack to be set; every caller of showNotification runs after a track has
        // been chosen.
        views.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigViews.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        notification = new Notification.Builder(this).build();

        notification.contentView = views;
        notification.bigContentView = bigViews;

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;
        // The fixed id means each call replaces the same notification instead of adding another
        // one, and it keeps the service in the foreground.
        startForeground(111, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is created lazily on the first start command, and only on API 21 and
        // above, where MediaSession exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            setupMediaSession();
        }

        if (intent != null) {
            // Each branch calls getAction().equals, so a non-null intent must carry an action.
            if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.prev")) {
                previous();
            } else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.next")) {
                next();
            } else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.stopforeground")) {
                // Stopping from the notification takes the same steps as stopPlayback(), clearing
                // the player field too, and then ends the service.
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

            // On API 21 and above, every action except startforeground is also forwarded to the
            // media session after the direct handling above; for stop, a notification with a
            // separate id is cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    !intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.prev")) mediaController.getTransportControls().skipToPrevious();
                else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.play")) mediaController.getTransportControls().play();
                else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.next")) mediaController.getTransportControls().skipToNext();
                else if (intent.getAction().equals("com.obdara.lagulirikdiananictarling.service.stopforeground")) ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(7953);
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, and it then
        // delivers a null intent, which the null check above skips.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The session exists only when onStartCommand ran on API 21 or above, hence the null
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null)
            mediaSession.release();
        return super.onUnbind(intent);
    }

    /**
     * Does nothing unless playing is set; a pause also leaves the foreground and removes the
     * notification.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    hideNotification();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setRepeatMode(int repeatMode){
        this.repeatMode = repeatMode;
    }

    /**
     * currentTrack is assigned before stopPlayback because stopPlayback always calls
     * showNotification, which reads the track's title.
     */
    public void playTrack(Song item) {
        hasError = false;
        currentTrack = item;
        stopPlayback();

        currentUrl = resolveStreamUrl(currentTrack);
        stopPlayback();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Recorded before initPlayer, since initPlayer creates the player: only a newly created
        // player gets a media source, while an existing one is simply resumed below.
        Boolean isNeedInit = false;
        saveTrack(currentTrack);

        if (player == null) isNeedInit = true;
        initPlayer();

        android.util.Log.d("texxxnyasssss", url);

        if (isNeedInit) {
            try {
                // A string that URLUtil accepts as a URL is streamed over the network with a
                // default data source and user agent; anything else is treated as a file path and
                // played only if that file exists.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                    // Produces DataSource instances through which media data is loaded.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            Util.getUserAgent(this, "AndroidPlayerStream"), defaultBandwidthMeter);
                    // This is the MediaSource representing the media to be played.

                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // The two trailing nulls are the optional event handler and listener for load
                    // events.
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    // Prepare the player with the source.
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    final File file = new File(url);
                    if (file.exists()) {
                        android.util.Log.d("texxxnyasssss", "play from file");

                        player.prepare(createFileSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception ex) {

                // On failure the notification is refreshed, the player reference is dropped so the
                // next playUrl builds a new one, and the service stops itself.
                ex.printStackTrace();

                showNotification();
                player = null;

                hasError = true;
                stopSelf();

            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * index is a position in the playlist and must be within its bounds.
     */
    public void playPlaylist(ArrayList<Song> playlist, Integer index) {
        // index must be a valid position, because get throws otherwise; the list reference itself
        // is kept and used by next and previous.
        currentIndex = index;
        this.playlist = playlist;
        hasError = false;
        currentTrack = this.playlist.get(currentIndex);
        stopPlayback();

        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean state){
        shuffle = state;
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

    /**
     * pos is in milliseconds, the unit ExoPlayer uses for positions; the call is ignored when no
     * player exists.
     */
    public void seekTo(int pos) {
        if (player != null) player.seekTo(pos);
    }

    /**
     * Opens and closes the database on each call, and inserts the track only when no row exists
     * for currentTrack's id, so repeated plays add no duplicates; callers pass currentTrack
     * itself.
     */
    public void saveTrack(Song track){
        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();
        if (trackDatabase.getTrack(currentTrack.getId()) == null) trackDatabase.addTrack(track);
        trackDatabase.close();
    }


    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * A stored URL for the song wins: the lookup uses the song's id, or its url when the id is
     * -111. Only when nothing is stored does it fall back to the song's own url field.
     */
    public String resolveStreamUrl(Song currentTrack) {
        String url = "";
        TrackUrlStore db = new TrackUrlStore(this);
        db.open();

        if (currentTrack.getId() != -111) {
            url = db.getUrl(currentTrack.getId());
        } else {
            url = db.getUrl(currentTrack.getUrl());
        }

        if (url == null) {
            url = currentTrack.getUrl();

            if (
                    !url.contains("archive.org") &&
                            !url.contains("mediafire.com") &&
                            !url.contains("google.com") &&
                            !url.contains("dropbox.com") &&
                            !url.contains("http://") &&
                            !url.contains("https://")
                    ) {
                url = "https://api.soundcloud.com/tracks/" + currentTrack.getUrl() +
                        "/stream?client_id=" + AppPrefs.getSoundcloudApi(this);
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
     * Milliseconds cast to int; 0 when there is no player, for example after stopPlayback or an
     * error.
     */
    public int getPosition() {
        return player != null ? (int)player.getCurrentPosition() : 0;
    }

    public int getDuration()    {
        return player != null ? (int)player.getDuration() : 0;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Flips playing immediately instead of waiting for the listener, so the notification rebuilt
     * right after shows the new icon.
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
     * Expects a non-empty playlist, since an empty one fails in both the random pick and get.
     */
    public void next() {
        if (playlist == null) return;
        stopPlayback();
        if (!shuffle) {
            // Wraps around: with 5 songs, index 4 becomes 5 and is reset to 0.
            currentIndex++;
            hasError = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            final Random random = new Random();
            int nextIndex = random.nextInt(playlist.size());
            // Rerolls only when the playlist has more than two songs; with two songs at index 0,
            // the pick may land on 0 again and repeat the same song.
            while (nextIndex == currentIndex && playlist.size() > 2){
                nextIndex = random.nextInt(playlist.size());
            }
            currentIndex = nextIndex;
        }

        currentTrack = playlist.get(currentIndex);
        // The player is already null at this point, so this call only rebuilds the notification
        // with the new track's title before resolving starts.
        stopPlayback();

        currentUrl = resolveStreamUrl(currentTrack);

        playUrl(currentUrl);
    }

    /**
     * Steps back with wraparound, so index 0 moves to the last song; shuffle is not consulted
     * here.
     */
    public void previous() {
        if (playlist == null) return;
        stopPlayback();
        hasError = false;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }

        currentTrack = playlist.get(currentIndex);
        stopPlayback();

        currentUrl = resolveStreamUrl(currentTrack);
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

        showNotification();
    }

    /**
     * On loss of focus (zero or negative values), this records whether the player was running
     * and pauses it; on gain it resumes the playback that was running.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            try {
                // Read before pause(), because pause clears playing; getPlayWhenReady still shows
                // whether playback was meant to run.
                wasPlaying = player != null && player.getPlayWhenReady();
                pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (wasPlaying) {
                resume();
            }
        }
    }

    public Integer getIndexObject() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Asks for audio focus on every call, and creates a player only when focus is granted and none
     * exists yet; a denied request leaves player unchanged.
     */
    public void initPlayer() {
        // Request audio focus for play back
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;

            if (player == null) {
                // Create a default TrackSelector
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                // Create the player
                player =
                        ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());

                // The listener is attached once per new player and refers to the player field, so
                // it always acts on whichever instance is current.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                        // 4 = ended, 2 = buffering, 3 = ready
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            playing = false;
                            if (repeatMode == 2){
                                hasError = false;
                                // Restarts the same track from 1 ms and lets the existing source
                                // play again without being rebuilt.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }else if (repeatMode == 1) {
                                // next() releases this player and builds a new one before the
                                // notification below is refreshed.
                                next();
                            }

                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            showNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // Ready but with playWhenReady false counts as not playing, so the
                            // notification shows the play icon.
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

                    // After an error the player is released and its reference dropped, so the next
                    // playUrl builds a fresh player and source.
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
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // Marks playback as not running until the next ready state sets playing
                        // again from playWhenReady.
                        playing = false;
                        showNotification();
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }
                });


            }
        }
    }
}
