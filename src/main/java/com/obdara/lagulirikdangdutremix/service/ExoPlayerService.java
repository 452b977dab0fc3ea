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

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f.c;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.g.k;
import com.google.android.exoplayer2.g.m;
import com.google.android.exoplayer2.g.p;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.source.d;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;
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

    boolean shuffle;
    boolean buffering = false;
    boolean autoPlay = true;
    private final IBinder binder = new PlayerBinder();
    private Integer currentIndex;
    private ArrayList<Song> playlist;
    private int repeatMode;

    public static boolean playing;
    private w player;
    private AudioManager audioManager;
    private int audioFocusState;
    private Song currentTrack;

    private static final CookieManager cookieManager = new CookieManager();
    NotificationManager notificationManager;

    private static String currentUrl = "";
    private boolean hasError;
    private boolean resumeOnFocus;
    private boolean pausedByCall;

    Notification notification;

    @TargetApi(21)
    private MediaSession mediaSession;
    @TargetApi(21)
    private MediaController mediaController;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * The data source is opened with the spec before it is wrapped. The factory always returns
     * that same opened instance rather than a new one.
     */
    private f buildMediaSource(Uri uri){
        i dataSpec = new i(uri);
        final p dataSource = new p();
        try {
            dataSource.a(dataSpec);

        } catch (p.a_2 exception) {
            exception.printStackTrace();
        }

        g.a_2 factory = new g.a_2() {
            @Override
            public g a() {
                return dataSource;
            }
        };
        return
                new d(dataSource.a(), factory,
                        new c_2(), null, null);
    }

    /**
     * Builds both notification layouts and posts them in the foreground under the fixed id 111, so
     * each call replaces the previous notification. Requires a non-null currentTrack.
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

        Intent closeIntent = new Intent(this, PlayerActivity.class);
        closeIntent.setAction("com.obdara.lagulirikdangdutremix.service.main");
        closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pClick = PendingIntent.getActivity(this, 0, closeIntent,
                0);

        // All four service PendingIntents use request code 0. They stay distinct only because each
        // Intent carries a different action.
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

        Intent closentfc = new Intent(this, ExoPlayerService.class);
        closentfc
                .setAction("com.obdara.lagulirikdangdutremix.service.stopforeground");
        PendingIntent pAfterClose = PendingIntent.getService(this, 0,
                closentfc, 0);

        statusView.setOnClickPendingIntent(R.id.status_bar_play, pPlay);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_play, pPlay);

        statusView.setOnClickPendingIntent(R.id.status_bar_next, pNext);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_next, pNext);

        statusView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevious);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_prev, pPrevious);

        statusView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pAfterClose);
        statusBigView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pAfterClose);

        // The play/pause icon is set only when a player exists and is not buffering. Otherwise the
        // layout's default image is shown.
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

        startForeground(111, notification);

    }

    @TargetApi(21)
    private void initMediaSession() {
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

    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Pausing also takes the service out of the foreground and removes its notification, unlike
     * togglePlayPause, which keeps it updated.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.a(false);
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

    public void playTrack(Song track) {
        hasError = false;
        // currentTrack has to be set before releasePlayer, because releasePlayer calls
        // updateNotification, which reads currentTrack.getTitle(). Calling this with a null track
        // fails there.
        currentTrack = track;
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        releasePlayer();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // This must be decided before initPlayer runs, because initPlayer may create the player.
        // Only a newly created player gets a media source. A player that already existed just has
        // the same call made on it, with no new source.
        Boolean isNewPlayer = false;
        addFavorite(currentTrack);
        if (player == null) {
            isNewPlayer = true;
        }
        initPlayer();

        // log without the query, which may carry the client id
        Log.d("texxxnyasssss",url.split("\\?")[0]);

        if (isNewPlayer) try {

            if (URLUtil.isValidUrl(url)) {
                //normal url
                k bandwidthMeter =
                        new k();
                m dataSourceFactory = new m(this, u.a(this, "AndroidPlayerStream"), bandwidthMeter);
                c_2 extractorsFactory = new c_2();
                d extractorMediaSource = new d(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
                player.a(extractorMediaSource);
                player.a(true);
            } else {

                // A string that is neither a valid URL nor an existing file gets no media source,
                // and nothing reports it.
                if (new File(url).exists()) {
                    //it's a file
                    Log.d("texxxnyasssss","play from file");
                    f mediaSource =  buildMediaSource(Uri.parse(url));
                    player.a(mediaSource);
                    player.a(true);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            updateNotification();

            player = null;
            hasError = true;
            stopSelf();
        }
        else {
            player.a(true);
        }
    }
    public void playPlaylist(ArrayList<Song> playlistItems, Integer playingIndex) {

        currentIndex = playingIndex;
        playlist = playlistItems;
        hasError = false;
        // Same ordering rule as in playTrack: the track is set before releasePlayer rebuilds the
        // notification. playingIndex must be a valid index into playlistItems.
        currentTrack = playlist.get(currentIndex);
        releasePlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);

    }

    public void setShuffle(boolean mode) {
        shuffle = mode;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player != null) {
            try {
                player.a(true);
                updateNotification();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void seekTo(int time) {
        if (player != null) {
            player.a(time);
        }
    }

    /**
     * Adds the song only if the database has no entry with the current track's id. The database is
     * opened and closed on each call.
     */
    public void addFavorite(Song song) {
        TrackDatabase favoritesDatabase = new TrackDatabase(this);
        favoritesDatabase.open();
        if (favoritesDatabase.getTrack(currentTrack.getId()) == null) {
            favoritesDatabase.addTrack(song);
        }
        favoritesDatabase.close();

    }

    public Boolean isBuffering() {
        return buffering;
    }



    /**
     * Looks up a cached stream URL and falls back to the song's own URL. Ids other than -111 are
     * looked up by id; a song with id -111 is looked up by its URL instead. The database is opened
     * and closed on every call.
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
     * Unboxes currentIndex, so this throws NullPointerException if no playlist has been set yet.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.g();
        }
        return 0;
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getDuration() {
        if (player != null) {
            return (int) player.h();
        }
        return 0;
    }

    public boolean isBufferingState() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void togglePlayPause() {
        if (player != null) {
            if (playing) {
                player.a(false);
                playing = false;
            } else {
                player.a(true);
                playing = true;
            }
            updateNotification();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playNext() {
        if (playlist == null) return;
        releasePlayer();
        if (!shuffle) {
            // Sequential order wraps around: index 4 in a five-track playlist moves to 0.
            currentIndex++;
            hasError = false;
            if (currentIndex >= playlist.size())
                currentIndex = 0;
        } else {
            // With shuffle on, the draw is repeated while it equals the current index, but only
            // for playlists longer than two. With one or two tracks the same track can be picked
            // again, which avoids looping forever on a single-track list. An empty playlist makes
            // nextInt throw, because the bound must be positive.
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


    public void playPrevious() {
        if (playlist == null) return;
        releasePlayer();
        hasError = false;
            // Moving back wraps around too: index 0 goes to playlist.size() - 1.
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
            player.c();
            player.a(1L);
            playing = false;
            player.d();
            player = null;
        }
        updateNotification();
    }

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
                    resumeOnFocus = player != null && player.a();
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
            player.d();
        }
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The media session is created lazily, on the first start command on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21 && mediaSession == null) {
            initMediaSession();
        }

        // START_STICKY restarts can deliver a null intent, and that case is skipped.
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

                if (player != null) {
                    player.c();
                    player.a(1L);
                    playing = false;
                    player.d();
                    player = null;
                }
                stopForeground(true);
                stopSelf();

            }

            // After the action has been handled locally, it is also passed to the media session's
            // transport controls on API 21 and above.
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
                    NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNM.cancel(7953);
                }
            }
        }

        // Asks the system to recreate the service after it is killed; the restart arrives with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The session is released when the last client unbinds.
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
     * Audio focus is requested every time. A player is created only when focus is granted, so if
     * the request is refused, player stays null.
     */
    public void initPlayer() {
        //request audio focus first
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // 0 is stored whenever focus has been granted. No other path in this class writes
            // audioFocusState.
            audioFocusState = 0;
            if (player == null) {

                // create a default track selector
                k bandwidthMeter = new k();
                com.google.android.exoplayer2.f.a_2.a_3 factory = new com.google.android.exoplayer2.f.a_2.a_3(bandwidthMeter);
                c trackSelector =
                        new c(factory);

                player = g_2.a(this,trackSelector,new com.google.android.exoplayer2.c_2());
                player.a(new f_2.a_2() {
                    @Override
                    public void a(q parameters) {
                    }

                    @Override
                    public void a(com.google.android.exoplayer2.source.m trackGroups, com.google.android.exoplayer2.f.g trackSelections) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void b(boolean isLoading) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void a(boolean playWhenReady, int playbackState) {
                        // play state changed
                        if(playbackState == 4) {
                            // finished playing
                            playing = false;
                            // When a track ends, repeatMode 2 seeks back and replays the same
                            // track and repeatMode 1 moves on to the next one. Any other value
                            // leaves playback stopped.
                            if(repeatMode == 2){
                                hasError = false;
                                player.a(1L);
                                player.a(true);
                            }
                            else if(repeatMode == 1){
                                playNext();
                            }
                            updateNotification();
                        } else if(playbackState == 2) {
                            // buffering
                            playing = false;
                            buffering = true;
                            updateNotification();
                        } else if(playbackState == 3) {
                            playing = playWhenReady;
                            buffering = false;
                            hasError = false;
                            updateNotification();

                        }
                    }

                    @Override
                    public void g() {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void a(x timeline, Object manifest) {
                        playing = false;
                        updateNotification();
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
                    public void a(e_2 error) {
                        // error
                        error.printStackTrace();
                        // An error releases and drops the player, so the next playUrl call builds a
                        // new player and loads a fresh source.
                        hasError = true;
                        buffering = false;
                        player.d();
                        player = null;
                        playing = false;
                        updateNotification();
                        stopSelf();
                    }

                    @Override
                    public void b(int reason) {

                    }
                });
            }

        }
    }
}
