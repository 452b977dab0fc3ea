/*
 * Runs music playback as a bound and started Android service around a single ExoPlayer, which is
 * released and built again whenever a new track starts. Callers bind through PlayerBinder and call
 * playPlaylist or playTrack. Those release the old player, turn the song into a stream address
 * with resolveStreamUrl and pass it to playUrl, which records history, asks for audio focus in
 * initPlayer and prepares either a network source or a local file source. Events from the listener
 * that initPlayer attaches update the shared playing, buffering and hasError flags and redraw the
 * foreground notification. That notification's buttons send intents back into onStartCommand,
 * while audio focus changes and phone-state broadcasts pause playback and later resume it.
 */
package com.obdara.lagulirikdangdutremix.service;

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
import com.obdara.lagulirikdangdutremix.preferences.SharedPrefs;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements
        AudioManager.OnAudioFocusChangeListener {

    private final String tag = "NotificationService";

    /**
     * Read by playNext only: when true the next index is drawn at random, otherwise it steps
     * forward and wraps.
     */
    boolean shuffle;
    /**
     * True while ExoPlayer reports STATE_BUFFERING. While it is set, updateNotification leaves the
     * play button image as the layout defines it.
     */
    boolean buffering = false;
    boolean autoPlay = true;
    private final IBinder binder = new PlayerBinder();
    private Integer currentIndex;
    private ArrayList<Song> playlist;
    private int repeatMode;

    /**
     * Static, so every class in the process sees one flag. It is set directly by the controls and
     * by the player listener, and it drives the pause or play icon.
     */
    public static boolean playing;
    private SimpleExoPlayer player;
    private AudioManager audioManager;
    /**
     * Set to 0 in initPlayer each time focus is granted, and returned as-is by getAudioFocusState.
     */
    private int audioFocusState;
    private Song currentTrack;

    /**
     * One cookie store for the whole process. onCreate installs it as the default CookieHandler,
     * so HTTP connections that use that default share its cookies.
     */
    private static final CookieManager cookieManager = new CookieManager();
    NotificationManager notificationManager;

    /**
     * Static copy of the address last resolved for playback, overwritten each time a track is
     * started.
     */
    private static String currentUrl = "";
    private boolean hasError;
    /**
     * Filled on focus loss with whether the player wanted to play, and read on focus gain to
     * decide whether to resume.
     */
    private boolean resumeOnFocus;
    /**
     * Stays true from the first non-idle phone state while music was playing until the phone
     * returns to idle.
     */
    private boolean pausedByCall;

    Notification notification;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private MediaSession mediaSession;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private MediaController mediaController;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Opens a FileDataSource on the local uri straight away, and the factory then hands the source
     * that same opened instance. The media source is built from dataSource.getUri(), the uri the
     * opened source reports. If open throws, the stack trace is printed and the source is still
     * built.
     */
    private MediaSource buildMediaSource(Uri uri){
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            dataSource.open(dataSpec);

        } catch (FileDataSource.FileDataSourceException exception) {
            exception.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        return
                new ExtractorMediaSource(dataSource.getUri(), factory,
                        new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Rebuilds both notification layouts from scratch on every call and posts them through
     * startForeground, so the service stays in the foreground while the notification shows.
     * currentTrack must be set, because its title is read without a null check.
     */
    private void updateNotification() {

        RemoteViews statusView = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews statusBigView = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        //hide album art in the collapsed view
        statusView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        statusView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        statusBigView.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent mainIntent = new Intent(this, PlayerActivity.class);
        mainIntent.setAction("com.obdara.lagulirikdangdutremix.service.main");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All the PendingIntents here use request code 0. They stay separate because each intent
        // carries a different action, and intent matching compares actions.
        PendingIntent pClick = PendingIntent.getActivity(this, 0, mainIntent,
                0);

        Intent prevIntent = new Intent(this, ExoPlayerService.class);
        prevIntent.setAction("com.obdara.lagulirikdangdutremix.service.prev");
        PendingIntent pPrevious = PendingIntent.getService(this, 0, prevIntent,
                0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikdangdutremix.service.play");
        PendingIntent pPlay = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikdangdutremix.service.next");
        PendingIntent pNext = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent
                .setAction("com.obdara.lagulirikdangdutremix.service.stopforeground");
        PendingIntent pClose = PendingIntent.getService(this, 0,
                closeIntent, 0);

        statusView.setOnClickPendingIntent(R.id.status_bar_play, pPlay);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_play, pPlay);

        statusView.setOnClickPendingIntent(R.id.status_bar_next, pNext);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_next, pNext);

        statusView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevious);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevious);

        statusView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pClose);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pClose);

        // The icon reflects the playing flag only when a player exists and is not buffering.
        // Otherwise whatever image the layout already holds is kept.
        if (player != null && !buffering) {
            if (playing) {
                statusView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                statusBigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                statusView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                statusBigView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }
        statusView.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());
        statusBigView.setTextViewText(R.id.status_bar_track_name,
                currentTrack.getTitle());
        notification = new Notification.Builder(this).build();
        notification.contentView = statusView;
        notification.bigContentView = statusBigView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pClick;

        // Id 111 is reused on each call, so every later call replaces the notification posted
        // earlier instead of adding a new one.
        startForeground(111, notification);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
        // The session callbacks below only call through to their super methods. Transport commands
        // sent by onStartCommand therefore reach this session without changing playback here.
        mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
            }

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
        });
    }

    /**
     * Handed out by onBind so that bound clients can call the public methods directly on this
     * service instance.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Acts only when the playing flag is set. Pausing also removes the foreground notification,
     * unlike togglePlayPause, which redraws it with the play icon.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeNotification();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    public void setRepeatMode(int mode){
        repeatMode = mode;
    }

    /**
     * Plays one song without touching playlist or currentIndex, so playNext and playPrevious still
     * work from the last playlist given. hasError is cleared and the player released first, so
     * playUrl always builds a fresh player.
     */
    public void playTrack(Song track) {
        hasError = false;
        currentTrack = track;
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        releasePlayer();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Captured before initPlayer runs, because initPlayer may create the player and it would
        // then no longer be null.
        Boolean isNewPlayer = false;
        // History is written before any source is prepared, so a track counts as played even if
        // loading it later fails.
        addToHistory(currentTrack);
        if (player == null) {
            isNewPlayer = true;
        }
        initPlayer();

        // log without the query, which may carry the client id
        Log.d("texxxnyasssss",url.split("\\?")[0]);

        // A fresh player gets a source for the url. An existing player only has playWhenReady set,
        // which resumes what it already holds and ignores url.
        if (isNewPlayer) try {

            // URLUtil.isValidUrl accepts addresses with a scheme such as http or https. Anything
            // else is treated as a filesystem path.
            if (URLUtil.isValidUrl(url)) {
                //normal url
                DefaultBandwidthMeter bandwidthMeter =
                        new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
                player.prepare(extractorMediaSource);
                player.setPlayWhenReady(true);
            } else {

                // A path that does not exist prepares nothing, so the new player stays idle and no
                // error flag is raised.
                if (new File(url).exists()) {
                    //it's a file
                    Log.d("texxxnyasssss","play from file");
                    MediaSource mediaSource =  buildMediaSource(Uri.parse(url));
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }
            }

        } catch (Exception exception) {
            // On failure the notification is redrawn, the player reference dropped and the service
            // asked to stop, with hasError left true.
            exception.printStackTrace();
            updateNotification();

            player = null;
            hasError = true;
            stopSelf();
        }
        else {
            player.setPlayWhenReady(true);
        }
    }
    /**
     * playingIndex must lie within playlistItems, or the get call throws. The list is stored by
     * reference, so the service sees any later change the caller makes to it.
     */
    public void playPlaylist(ArrayList<Song> playlistItems, Integer playingIndex) {

        currentIndex = playingIndex;
        playlist = playlistItems;
        hasError = false;
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);

    }

    public void setShuffle(boolean mode) {
        shuffle = mode;
    }

    /**
     * Does not set the playing flag itself. It changes only when the listener sees STATE_READY, so
     * the notification drawn here can still show the old icon.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void seekTo(int time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /**
     * Opens and closes its own database connection on every call. The song is added only when no
     * row exists for the current track's id, so playing a track again keeps a single history
     * entry.
     */
    public void addToHistory(Song song) {
        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();
        if (trackDatabase.getTrack(currentTrack.getId()) == null) {
            trackDatabase.addTrack(song);
        }
        trackDatabase.close();

    }

    public Boolean isBuffering() {
        return buffering;
    }



    /**
     * A stored url for the song wins. An id of -111 makes the lookup use the song's url as the key
     * instead of its id.
     */
    public String resolveStreamUrl(Song song) {
        TrackUrlStore streamUrlDatabase = new TrackUrlStore(this);
        streamUrlDatabase.open();

        String streamUrl;
        if (song.getId() != -111) {
            streamUrl = streamUrlDatabase.getUrl(song.getId());
        } else {
            streamUrl = streamUrlDatabase.getUrl(song.getUrl());
        }
        if (streamUrl == null) {
            // With no stored url, the song's own url is used. For example, a url field of 12345
            // matches none of the listed hosts and has no scheme, so it becomes the tracks stream
            // address for 12345 with the key from SharedPrefs as client_id.
            streamUrl = song.getUrl();
            // anything that is not a known host or url is taken as a SoundCloud track id
            if (!streamUrl.contains("archive.org")
                    && !streamUrl.contains("mediafire.com")
                    && !streamUrl.contains("google.com")
                    && !streamUrl.contains("dropbox.com")
                    && !streamUrl.contains("http://")
                    && !streamUrl.contains("https://")) {
                streamUrl = "https://api.soundcloud.com/tracks/"
                        + song.getUrl()
                        + "/stream?client_id="
                        + SharedPrefs.getSoundcloudApi(this);
            }
        }

        streamUrlDatabase.close();

        return streamUrl;
    }


    /*
    *
    * Player controls
    *
    * */


    public Song getCurrentTrack() {
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist(){
        return playlist;
    }

    /**
     * Unboxes currentIndex, so playPlaylist must have run first. getCurrentIndexInteger returns
     * the Integer without unboxing it.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * ExoPlayer reports milliseconds as a long, which is narrowed to int here. With no player the
     * position reads as 0.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;
    }

    public boolean isBufferingState() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sets the playing flag at once rather than waiting for the listener, then redraws the
     * notification so the button shows the new state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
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

    /**
     * Sequential mode steps forward and wraps: with 5 songs, index 4 becomes 5 and then 0. Shuffle
     * draws a random index and draws again while it equals the current one, but only for lists
     * larger than 2. A 2-song list can therefore repeat the same song, and a 1-song list always
     * gets 0.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playNext() {
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            currentIndex++;
            hasError = false;
            if (currentIndex >= playlist.size())
                currentIndex = 0;
        } else {
            Random random = new Random();
            int rand = random.nextInt(playlist.size());
            while (rand == currentIndex && playlist.size() > 2) {
                rand = random.nextInt(playlist.size());
            }

            currentIndex = rand;
        }
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }


    /**
     * Ignores shuffle and always steps back one, wrapping from the first song to the last: with 5
     * songs, index 0 becomes 4.
     */
    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        hasError = false;
            currentIndex--;
            if (currentIndex < 0)
                currentIndex = playlist.size()-1;
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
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
        updateNotification();
    }

    /**
     * Passing true removes the notification as well as leaving the foreground state.
     */
    public void removeNotification() {
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus loss codes are zero or negative and gains are positive. On loss, the code
        // records whether the player was active and pauses it. A later gain resumes it.
        if (focusChange <= 0) {
            //focus lost, remember whether the player was playing
                try {
                    // Recorded before pause runs, because pause clears the playing state and the
                    // original value would be lost.
                    resumeOnFocus = player != null && player.getPlayWhenReady();
                    pause();

                } catch (Exception exception) {
                    exception.printStackTrace();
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
    public void onCreate() {
        super.onCreate();

        player = null;

        //install the shared cookie manager as the default cookie handler
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikdangdutremix.service.init");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }

        if (intent != null) {


            //handle event from notification bar first
            if(intent.getAction().equals("com.obdara.lagulirikdangdutremix.service.startforeground")) {
                updateNotification();
            }

            else if (intent.getAction().equals(
                    ("com.obdara.lagulirikdangdutremix.service.prev"))) {
                playPrevious();

            } else if (intent.getAction().equals(
                    ("com.obdara.lagulirikdangdutremix.service.play"))) {
                togglePlayPause();

            } else if (intent.getAction().equals(
                    ("com.obdara.lagulirikdangdutremix.service.next"))) {
                playNext();

            } else if (intent
                    .getAction()
                    .equals(("com.obdara.lagulirikdangdutremix.service.stopforeground"))) {

                // Performs the same teardown as releasePlayer but without redrawing the
                // notification, then removes the notification and stops the service.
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

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !intent.getAction().equals(("com.obdara.lagulirikdangdutremix.service.startforeground"))) {
                //pass the action on to the media session
                if (intent.getAction().equals(
                        ("com.obdara.lagulirikdangdutremix.service.prev"))) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals(
                        ("com.obdara.lagulirikdangdutremix.service.play"))) {
                    mediaController.getTransportControls().play();

                } else if (intent.getAction().equals(
                        ("com.obdara.lagulirikdangdutremix.service.next"))) {
                    mediaController.getTransportControls().skipToNext();
                }
                else if (intent.getAction().equals(
                    ("com.obdara.lagulirikdangdutremix.service.stopforeground"))) {
                    // This local manager shadows the field of the same name and cancels the
                    // notification posted with id 7953.
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(7953);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the check above tolerates.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called once all clients have unbound. The session is released but the field keeps the
        // released object, so onStartCommand does not create a new one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession!=null)
            mediaSession.release();
        return super.onUnbind(intent);
    }




    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An idle phone state resumes playback that the call paused and every other state
            // (ringing or off-hook) pauses it. A broadcast without EXTRA_STATE would throw here.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;

            } else {
                // The OR keeps an earlier true value. For example, ringing while music plays sets
                // the flag and pauses playback, and the off-hook broadcast that follows still
                // leaves it true even though playing is now false.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };

    Intent initIntent;


    public Integer getCurrentIndexInteger() {
        return currentIndex;
    }


    public int getAudioFocusState() {
        return audioFocusState;
    }

    /**
     * Audio focus is requested on every call. A player is created only when focus is granted and
     * no player exists, so when focus is refused player stays null.
     */
    public void initPlayer() {
        //request audio focus first
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 0;
            if (player == null) {

                // create a default track selector
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                // The adaptive selector uses the bandwidth meter's estimates to pick tracks for
                // the new player.
                AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(factory);

                player = ExoPlayerFactory.newSimpleInstance(this,trackSelector,new DefaultLoadControl());
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // play state changed
                        if(playbackState == ExoPlayer.STATE_ENDED) {
                            // finished playing
                            playing = false;
                            // At the end of a track, repeat mode 2 seeks back and plays the same
                            // track again, and mode 1 moves on through playNext, which replaces
                            // this player. Any other value leaves playback stopped.
                            if(repeatMode == 2){
                                hasError = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            }
                            else if(repeatMode == 1){
                                playNext();
                            }
                            updateNotification();
                        } else if(playbackState == ExoPlayer.STATE_BUFFERING) {
                            // buffering
                            playing = false;
                            // Clearing playing and setting buffering makes updateNotification skip
                            // the icon change until STATE_READY arrives.
                            buffering = true;
                            updateNotification();
                        } else if(playbackState == ExoPlayer.STATE_READY) {
                            // In the ready state, playing mirrors playWhenReady, so a paused but
                            // loaded player shows the play icon.
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            updateNotification();

                        }
                    }

                    @Override
                    public void onPositionDiscontinuity() {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline, such as when a freshly prepared source is loaded, clears
                        // the playing flag until the next STATE_READY sets it again.
                        playing = false;
                        updateNotification();
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // error
                        error.printStackTrace();
                        // An error releases and drops the player, so the next playUrl call builds a
                        // new player and loads a fresh source.
                        hasError = true;
                        buffering = false;
                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();
                        stopSelf();
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }
                });
            }

        }
    }
}
