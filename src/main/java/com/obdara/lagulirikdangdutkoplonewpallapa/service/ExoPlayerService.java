/*
 * Runs music playback for a single song or a playlist inside a bound, started Android service
 * built on ExoPlayer, and keeps an ongoing foreground notification with previous, play/pause, next
 * and close buttons in step with the player. Clients bind through LocalBinder and call playSong or
 * playPlaylist. Each of these resolves the song's stream address through resolveUrl and releases
 * any old player in stopPlayback; playUrl then records the song in TrackDatabase, acquires audio
 * focus in initPlayer and prepares a network or local-file media source. Notification buttons come
 * back as start intents handled in onStartCommand. Player events, audio focus changes and
 * phone-state broadcasts drive pause, resume and the shared playing and buffering flags, and
 * updateNotification redraws from them; it reads currentSong's title, so a song must be set first.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.service;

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
import com.obdara.lagulirikdangdutkoplonewpallapa.g.AppPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Installed as the process-wide default CookieHandler in onCreate, and accepts cookies only
     * from the server that set them, so HTTP connections opened through java.net keep cookies
     * across the requests of a stream.
     */
    private static final CookieManager cookieManager;

    /**
     * Static, so the last resolved address outlives a single service instance; set by playSong,
     * playPlaylist, playNext and playPrevious just before playUrl.
     */
    private static String currentUrl;

    private SimpleExoPlayer player;
    /**
     * Set only by playPlaylist; while it is null, playNext and playPrevious return at once.
     */
    private ArrayList<Song> playlist;
    /**
     * Boxed index into playlist that stays null until playPlaylist runs, so getCurrentIndex, which
     * unboxes it, must not be called before then.
     */
    private Integer currentIndex;

    /**
     * True between the player's STATE_BUFFERING and STATE_READY events; while it is set,
     * updateNotification leaves the play button image as the layout defines it.
     */
    boolean buffering = false;
    private Song currentSong;

    /**
     * Static and public, so other classes can read the play state without binding; written by
     * pause, togglePlayPause, stopPlayback and the player listener.
     */
    public static boolean playing;

    Intent initIntent;

    /**
     * Returned from onBind; a client in the same process casts the binder and calls getService to
     * reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }
    private int focusState;
    private AudioManager audioManager;
    /**
     * Captured at the moment focus is lost: true only if a player existed and was set to play, so
     * regaining focus does not start a track the user had paused.
     */
    private boolean resumeOnFocus;
    private boolean pausedByCall;
    boolean active = true;
    /**
     * Read when a track ends: 2 replays the same track, 1 moves to the next playlist entry, and
     * any other value lets playback stop.
     */
    private int repeatMode;
    private boolean reloadRequired;
    /**
     * When true, playNext picks a random index instead of the following one; playPrevious does not
     * read it.
     */
    boolean shuffle;




    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    private MediaSession mediaSession;
    private MediaController mediaController;
    private final String notificationTag;



    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    public ExoPlayerService() {
        notificationTag = "NotificationService";

    }

    /**
     * Builds a source for a local file path. The FileDataSource is opened here so that getUri
     * below can report the file's URI, and the factory hands out this same already-open instance
     * instead of creating new ones. A failure to open is only printed.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        FileDataSource dataSource = new FileDataSource();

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
     * The "state" extra decides the action: the idle state resumes playback that the call paused,
     * and any other state (ringing or off hook) pauses it. A track the user had paused before the
     * call stays paused.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // Worked case: a ringing broadcast arrives while playing, so pausedByCall becomes
                // true and pause clears playing; the later off-hook broadcast sees playing false,
                // but the OR keeps pausedByCall true, so the idle broadcast still resumes.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };


    /**
     * Rebuilds both notification layouts from scratch on every call and reposts them through
     * startForeground under one id, so each call replaces the previous notification and keeps the
     * service in the foreground.
     */
    private void updateNotification() {
        RemoteViews statusBarContent = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews statusBarExpandView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);


        // The collapsed view shows the app icon and hides its album-art slot; only the expanded
        // view receives the bitmap from AlbumArtLoader.
        statusBarContent.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        statusBarContent.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        statusBarExpandView.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikdangdutkoplonewpallapa.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification body opens PlayerActivity in a fresh task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdangdutkoplonewpallapa.service.prev");
        // The four service intents share request code 0 but carry different actions, which keeps
        // their PendingIntents distinct; each tap arrives as that action in onStartCommand.
        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdangdutkoplonewpallapa.service.play");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdangdutkoplonewpallapa.service.next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikdangdutkoplonewpallapa.service.stopforeground");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        statusBarContent.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        statusBarExpandView.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

        statusBarContent.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        statusBarExpandView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);

        statusBarContent.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        statusBarExpandView.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);

        statusBarContent.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);
        statusBarExpandView.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);

        // With no player, or while buffering, the play button keeps whatever image the layout
        // defines.
        if (player != null && !buffering) {
            if (playing) {
                statusBarContent.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                statusBarExpandView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                statusBarContent.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                statusBarExpandView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        statusBarContent.setTextViewText(R.id.status_bar_track_name, currentSong.getTitle());
        statusBarExpandView.setTextViewText(R.id.status_bar_track_name, currentSong.getTitle());

        // The builder only creates the object; the custom views, ongoing flag, icon and tap intent
        // are assigned to its public fields afterwards.
        notification = new Notification.Builder(this)
                .build();

        notification.contentView = statusBarContent;
        notification.bigContentView = statusBarExpandView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;
        startForeground(111, notification);
    }

    NotificationManager notificationManager;
    Notification notification;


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
     * Acts only while playing: stops the player from advancing, clears the shared flag and removes
     * the foreground notification, so a paused service no longer holds the foreground.
     */
    public void pause(){
        if(player!=null) {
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

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * currentSong is assigned before stopPlayback because stopPlayback ends in updateNotification,
     * which reads its title. Playing a single song leaves playlist and currentIndex as they were,
     * so next and previous still navigate the last playlist.
     */
    public void playSong(Song song){
        reloadRequired = false;
        currentSong = song;
        stopPlayback();
        currentUrl = resolveUrl(currentSong);
        stopPlayback();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url){
        saveToDatabase(currentSong);

        Boolean newPlayer = false;
        if (player == null) {
            newPlayer = true;
        }
        // initPlayer creates the player only when audio focus is granted; if focus is refused,
        // player stays null, the prepare call below throws, and the catch block runs.
        initPlayer();

        Log.d("texxxnyasssss",url);

        if (newPlayer) {
            try {
                // A valid URL is streamed through the default data source factory with a bandwidth
                // meter; anything else is treated as a file path and played only if that file
                // exists, and otherwise nothing is prepared.
                if(URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                            this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);

                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }else {
                    File file = new File(url);
                    if (file.exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(buildMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                // On any failure the notification is redrawn, the player reference is dropped,
                // reload is flagged and the service asks to stop itself.
                e.printStackTrace();
                updateNotification();
                player = null;
                reloadRequired = true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }

    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list affect
     * next and previous. The index must lie within the list, or get throws before anything plays.
     */
    public void playPlaylist(ArrayList<Song> playlist, Integer index){
        currentIndex = index;
        this.playlist = playlist;
        reloadRequired = false;
        currentSong = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = resolveUrl(currentSong);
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
                    updateNotification();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

    public void seekTo(int position){
        if(player!=null) {
            player.seekTo(position);
        }
    }

    /**
     * Opens a fresh TrackDatabase connection per call and adds the song only when no track with
     * its id exists, so replaying a song does not store it twice. The lookup reads the currentSong
     * field; playUrl passes that same field, so both name one song.
     */
    public void saveToDatabase(Song currentSong){
        TrackDatabase songDatabase = new TrackDatabase(this);
        songDatabase.open();
        if(songDatabase.getTrack(this.currentSong.getId())==null) {
            songDatabase.addTrack(currentSong);
        }
        songDatabase.close();
    }

    public Boolean getBuffering() {
        return buffering;
    }
    /**
     * Resolution order: a stored URL from TrackUrlStore comes first. Only if none is found does
     * the song's own URL apply. Id -111 switches the lookup from id to source URL.
     */
    public String resolveUrl(Song song) {
        TrackUrlStore trackUrlStore = new TrackUrlStore(this);
        trackUrlStore.open();

        String realUrl ="";
        if(song.getId()!=-111) {
            realUrl = trackUrlStore.getUrl(song.getId());
        }else {
            realUrl = trackUrlStore.getUrl(song.getUrl());
        }
        if (realUrl == null) {
            realUrl = song.getUrl();
            // Anything that is not a direct link is treated as a SoundCloud track id
            if(!realUrl.contains("archive.org")&&
                    !realUrl.contains("mediafire.com")&&
                    !realUrl.contains("google.com")&&
                    !realUrl.contains("dropbox.com")&&
                    !realUrl.contains("http://")&&
                    !realUrl.contains("https://")){
                // Uses the stored value as a track id path segment before the stream suffix and
                // adds the client id read from AppPrefs as a query parameter.
                realUrl = "https://api.soundcloud.com/tracks/" + song.getUrl() +
                        "/stream" + "?client_id=" +
                        AppPrefs.getSoundcloudPlayerApi(this);
            }
        }
        trackUrlStore.close();
        return realUrl;
    }
    public Song getCurrentSong() {
        return currentSong;
    }
    public ArrayList<Song> getPlaylist() {
        return playlist;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Position and duration are the player's milliseconds cast to int; both report 0 when no
     * player exists.
     */
    public int getPosition() {
        return player!=null?(int)player.getCurrentPosition():0;
    }

    public int getDuration() {
        return player!=null?(int)player.getDuration():0;
    }
    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Flips the player and the shared flag together and reposts the notification; unlike pause,
     * pausing here keeps the foreground notification in place so its play button can restart
     * playback.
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

    public void playNext(){
        if (playlist == null) return;
        stopPlayback();
        if (!shuffle) {
            // Sequential step with wrap-around: at index 4 of a five-song list the index becomes
            // 5, which is not below 5, so it resets to 0.
            currentIndex++;
            reloadRequired = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            // Shuffle redraws only while the list has more than two songs, so with two songs the
            // same one can come up again, and with one song the index is always 0.
            Random random = new Random();
            int previousIndex = currentIndex;
            currentIndex = random.nextInt(playlist.size());
            while (currentIndex == previousIndex && playlist.size() > 2) {
                currentIndex = random.nextInt(playlist.size());
            }
        }

        currentSong = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = resolveUrl(currentSong);

        playUrl(currentUrl);
    }

    /**
     * Always steps back one place regardless of shuffle, wrapping from index 0 to the last entry,
     * for example to 4 in a five-song list.
     */
    public void playPrevious(){
        if (playlist == null) return;
        stopPlayback();
        reloadRequired = false;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentSong = playlist.get(currentIndex);
        stopPlayback();
        currentUrl = resolveUrl(currentSong);

        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayback(){
        if(player!=null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        updateNotification();
    }
    public void stopForegroundNotification(){
            // Passing true also removes the notification itself.
            stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange){
        // Focus-loss codes are zero or negative. On a loss, this records whether playback should
        // come back later and pauses.
        if (focusChange <= 0) {
            try {
                resumeOnFocus = (player!= null && player.getPlayWhenReady());
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resumeOnFocus) {
            resume();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        player = null;
        // The check leaves an already-installed cookie manager alone when the service is created
        // again in the same process.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdangdutkoplonewpallapa.service.init");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver,intentFilter);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if(player != null){
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The session is created once, on first start, because the controller it provides is
            // used by the forwarding below.
            if (mediaSession == null) {
                initMediaSession();
            }
        }
        if (intent != null){
            if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.startforeground")) {
                updateNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.stopforeground")) {
                // This mirrors stopPlayback, but it skips updateNotification, so it works even when
                // currentSong is null.
                if(player!=null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                stopForeground(true);
                stopSelf();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Service.START_STICKY;
            }

            if (!intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.obdara.lagulirikdangdutkoplonewpallapa.service.stopforeground")) {
                    NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(7953);
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.onUnbind(intent);
        }
        if(mediaSession!=null){
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Same value as getCurrentIndex but kept boxed, so it returns null instead of throwing before
     * a playlist is set.
     */
    public Integer getSelectedIndex() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Requests music-stream focus on every call, even when a player already exists; the player
     * itself is built only while none exists, and focusState is reset to 0 on each grant.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if (player == null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(
                        this, trackSelector, loadControl);

                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // At the end of a track, repeat mode 2 seeks back near the start and plays
                        // again, while mode 1 calls playNext, which releases this player and
                        // builds a new one for the following song.
                        if (playbackState == ExoPlayer.STATE_ENDED){
                            playing = false;
                            if(repeatMode == 2) {
                                reloadRequired = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if(repeatMode==1){
                                playNext();
                            }
                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            playing = false;
                            buffering = true;
                            updateNotification();
                        } else if (playbackState == ExoPlayer.STATE_READY) {
                            // READY with playWhenReady true means audible playback, so playing
                            // mirrors that argument and buffering is cleared.
                            playing = playWhenReady;
                            buffering = false;
                            reloadRequired = false;
                            updateNotification();
                        }
                    }
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline clears playing until the next READY event sets it again.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // On a playback error the player is released and dropped and the flags are
                        // reset; the reposted notification leaves the play button image as the
                        // layout default because player is now null, and the service asks to stop.
                        error.printStackTrace();
                        reloadRequired = true;
                        buffering = false;
                        player.release();
                        ExoPlayerService.this.player = null;
                        playing =false;
                        updateNotification();
                        stopSelf();
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {}

                    @Override
                    public void onPositionDiscontinuity() {}

                    });
            }

        }
    }

}
