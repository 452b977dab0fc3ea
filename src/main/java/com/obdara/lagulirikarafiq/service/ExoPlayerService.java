/*
 * Plays songs in a bound and started Android service through ExoPlayer, keeping a playlist, the
 * current index and song, and a foreground notification with previous, play, next and close
 * buttons. playSong, setPlaylist, playNext and playPrevious all stop any existing player, resolve
 * a stream URL through resolveStreamUrl, and pass it to playUrl, which creates a player with
 * initPlayer and prepares either a network or a file source. Notification buttons send intents
 * back to onStartCommand, which dispatches on the action string. The play state lives in the
 * isPlaying, buffering and hasError flags, which the player listener, the phone-state receiver and
 * the audio focus callback update. showNotification reads these flags to choose the play or pause
 * icon.
 */
package com.obdara.lagulirikarafiq.service;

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
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.AlbumArtLoader;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registered as the audio focus listener in initPlayer, so focus changes from the system arrive at
 * onAudioFocusChange.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {




    Intent initIntent;
    /**
     * Static, so the value is shared across service instances and readable without binding. It is
     * written by pause, togglePlayPause, stopPlayer, the phone-state receiver's pause call and the
     * player listener.
     */
    public static boolean isPlaying=false;
    boolean buffering=false;
    boolean shuffle;
    private AudioManager audioManager;
    /**
     * Holds the URL most recently returned by resolveStreamUrl.
     */
    private static String currentUrl="";
    /**
     * Installed in onCreate as the process-wide default CookieHandler, so HTTP connections opened
     * in the process share one cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private SimpleExoPlayer player;
    private final String tag = "NotificationService";
    boolean active = true;
    /**
     * Null until setPlaylist runs. getCurrentIndex unboxes it and therefore needs setPlaylist to
     * have run first, while getSelectedIndex returns it boxed and can return null.
     */
    private Integer currentIndex;
    /**
     * Set when focus is lost, to whether the player was set to play; a later focus gain resumes
     * only when this is true.
     */
    private boolean resumeOnFocus;
    /**
     * True only while a phone call interrupted running playback, so that the IDLE broadcast
     * restarts only what the call paused.
     */
    private boolean pausedByCall;
    /**
     * Read when a track ends: 2 replays the track, 1 advances with playNext, and any other value
     * stops.
     */
    private int repeatMode;
    private boolean hasError;
    /**
     * Set to 0 when focus is granted in initPlayer and exposed through getFocusState.
     */
    private int focusState;
    private MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Null until setPlaylist runs; playNext and playPrevious return without doing anything while
     * it is null.
     */
    private ArrayList<Song> playlist;
private Song currentSong;

    /**
     * Binding returns the service object itself, so clients in the same process call its public
     * methods directly.
     */
    private final  IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    NotificationManager notificationManager;
    Notification notification;

    public ExoPlayerService() {}

static {
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    currentUrl="";
}


    /**
     * Registered in onCreate for ACTION_PHONE_STATE_CHANGED and unregistered in onDestroy. The app
     * must hold READ_PHONE_STATE permission for these broadcasts to arrive.
     */
    BroadcastReceiver phoneStateReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every PHONE_STATE broadcast other than IDLE (ringing or off-hook) pauses playback,
            // and IDLE resumes it through resume only if the call paused it. A broadcast without a
            // "state" extra throws here.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                // Cleared so that a later IDLE broadcast with no call in between does not resume
                // playback.
                pausedByCall = false;
            } else {
                // The OR keeps the flag set across several non-idle broadcasts: after ringing
                // pauses playback, isPlaying is false when off-hook arrives, but the earlier true
                // is kept.
                pausedByCall = pausedByCall || isPlaying;
                pause();
            }
        }
    };

    /**
     * Builds a source for a local file from one FileDataSource, which is opened here, before the
     * factory exists. The factory hands out that same instance on every call, and the URI given to
     * ExtractorMediaSource is read back from the opened data source. An open failure is printed
     * and not rethrown.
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
        return new ExtractorMediaSource(dataSource.getUri(),factory,
                    new DefaultExtractorsFactory(), null, null);
    }

    /**
     * Rebuilds the whole notification on every call: collapsed and expanded RemoteViews, four
     * PendingIntents aimed back at this service, and the current song's title. It needs
     * currentSong to be set, because it reads the title. Album art goes only into the expanded
     * view; the collapsed view shows the icon instead.
     */
    private void showNotification() {

        RemoteViews bigView=new RemoteViews(getPackageName(),R.layout.status_bar_expanded);
        RemoteViews view=new RemoteViews(getPackageName(),R.layout.status_bar);


        view.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        view.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        bigView.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent activityMain = new Intent(this, PlayerActivity.class);
        activityMain.setAction("com.obdara.lagulirikarafiq.service.main");
        activityMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // Tapping the notification body opens PlayerActivity in a new, cleared task.
        PendingIntent main=PendingIntent.getActivity(this,0,activityMain,0);

        // All four service PendingIntents use request code 0 and differ only in their action. The
        // action is part of intent equality, so the system keeps them as separate PendingIntents.
        Intent modePrev=new Intent(this,ExoPlayerService.class);
        modePrev.setAction("com.obdara.lagulirikarafiq.service.prev");
        PendingIntent prev=PendingIntent.getService(this, 0, modePrev, 0);

        Intent modePlay=new Intent(this,ExoPlayerService.class);
        modePlay.setAction("com.obdara.lagulirikarafiq.service.play");
        PendingIntent play=PendingIntent.getService(this, 0, modePlay, 0);

        Intent modeNext=new Intent(this,ExoPlayerService.class);
        modeNext.setAction("com.obdara.lagulirikarafiq.service.next");
        PendingIntent next=PendingIntent.getService(this, 0, modeNext, 0);

        Intent modeStop=new Intent(this,ExoPlayerService.class);
        modeStop.setAction("com.obdara.lagulirikarafiq.service.stopforeground");
        PendingIntent stop=PendingIntent.getService(this, 0, modeStop, 0);



        view.setOnClickPendingIntent(R.id.status_bar_play,play);
        bigView.setOnClickPendingIntent(R.id.status_bar_play,play);

        view.setOnClickPendingIntent(R.id.status_bar_next, next);
        bigView.setOnClickPendingIntent(R.id.status_bar_next,next);

        view.setOnClickPendingIntent(R.id.status_bar_prev,prev);
        bigView.setOnClickPendingIntent(R.id.status_bar_prev,prev);

        // The collapse button sends the stopforeground action, which releases the player and stops
        // the service in onStartCommand.
        view.setOnClickPendingIntent(R.id.status_bar_collapse, stop);
        bigView.setOnClickPendingIntent(R.id.status_bar_collapse,stop);



        // Without a player, or while buffering, the play button's image is left as the layout's
        // default rather than set to play or pause.
        if(player!=null && !buffering) {
            if (isPlaying) {
                view.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                bigView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            }
            else {
                view.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                bigView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        view.setTextViewText(R.id.status_bar_track_name,currentSong.getTitle());
        bigView.setTextViewText(R.id.status_bar_track_name,currentSong.getTitle());

        // The built Notification's legacy fields are set directly to attach the custom views, the
        // icon and the tap intent.
        notification = new Notification.Builder(this).build();
        notification.contentView = view;
        notification.bigContentView = bigView;
        // An ongoing notification cannot be swiped away by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = main;

        // Each call replaces notification 111 and keeps the service in the foreground;
        // hideNotification removes it again.
        startForeground(111, notification);
    }

    /**
     * Called once from onStartCommand on Lollipop and later. The callback overrides only delegate
     * to the empty base methods, so the transport-control calls made in onStartCommand reach this
     * session without touching the player.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession(){
        mediaSession=new MediaSession(this.getApplicationContext(),"Player Session");
        mediaController=new MediaController(this.getApplicationContext(),mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSession.Callback(){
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
     * Acts only while isPlaying is true. Besides pausing the player, it removes the foreground
     * notification through hideNotification. Exceptions are printed and swallowed.
     */
    public void pause() {
        if(player!=null){
            try{
                if(isPlaying) {
                          player.setPlayWhenReady(false);
                          isPlaying=false;
                    hideNotification();

                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }


    }

    /**
     * The value is interpreted only in onPlayerStateChanged when a track ends.
     */
    public void setRepeatMode(int mode) {
        this.repeatMode=mode;
    }

    /**
     * Resolves the URL of the song and starts it on a fresh player. stopPlayer runs twice, before
     * and after resolution; each call also reposts the notification.
     */
    public void playSong(Song song) {
        hasError=false;
        currentSong=song;
        stopPlayer();

        currentUrl = resolveStreamUrl(currentSong);
        stopPlayer();
        playUrl(currentUrl);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        // Every song that gets played is recorded in TrackDatabase once; the id check skips
        // duplicates.
        addToHistory(currentSong);
    // The null check must come before initPlayer, which creates the player when none exists. Only
    // a freshly created player is prepared with a source; an existing one is simply set to play.
    // If audio focus is refused, initPlayer leaves player null, the prepare call throws, and the
    // catch block marks the error and stops the service.
    boolean isNewPlayer=player==null;
            initPlayer();
            Log.d("texxxnyasssss",url);
            if (isNewPlayer) {
                try {
                    if (URLUtil.isValidUrl(url)) {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        // Produces DataSource instances through which media data is loaded.
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                                Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        // This is the MediaSource representing the media to be played.
                        ExtractorMediaSource audioSource = new ExtractorMediaSource(Uri.parse(url),dataSourceFactory, extractorsFactory, null, null);
                        // Prepare the player with the source.
                        player.prepare(audioSource);
                        player.setPlayWhenReady(true);

                    } else {
                        // When the string is neither a valid URL nor an existing file, no source
                        // is prepared and the new player stays idle.
                        if (new File(url).exists())
                        {
                            Log.d("texxxnyasssss","play from file");
                            MediaSource mediaSource =buildMediaSource(Uri.parse(url));
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);

                        }
                    }
                } catch (Exception e) {
                    // The failure path reposts the notification, drops the player reference, sets
                    // hasError and asks the service to stop itself.
                    e.printStackTrace();
                    showNotification();
                    player = null;
                    hasError=true;
                    ExoPlayerService.this.stopSelf();

                }
            }
            else{
                // Reached when a player already existed before initPlayer; it continues with
                // whatever source that player holds.
                player.setPlayWhenReady(true);
            }
    }


    /**
     * position must be a valid index into songs, or the get call throws. Unlike playSong, this
     * path stops the player only once before resolving the URL.
     */
    public void setPlaylist(ArrayList<Song> songs, Integer position) {
        currentIndex = position;
        playlist=songs;
        hasError=false;

        currentSong = playlist.get(currentIndex);
        stopPlayer();

        currentUrl = resolveStreamUrl(currentSong);

        playUrl(currentUrl);

    }

    public void setShuffle(boolean shuffle) {
        this.shuffle=shuffle;
    }

    /**
     * Does not set isPlaying itself. The player listener copies playWhenReady into isPlaying on
     * the next buffering or ready state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if(player!=null){
            try{
                player.setPlayWhenReady(true);
                showNotification();

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }



    /**
     * The position is in milliseconds and is ignored when no player exists.
     */
    public void seekTo(int msec) {
        if(player!=null){
            player.seekTo(msec);
        }
    }
    /**
     * Opens and closes a TrackDatabase on each call. The existence check uses currentSong's id
     * while the insert stores the argument; playUrl passes currentSong, so both refer to the same
     * song.
     */
    public void addToHistory(Song song) {

        TrackDatabase trackDatabase= new TrackDatabase(this);
        trackDatabase.open();
        if(trackDatabase.getTrack(currentSong.getId().intValue()) == null)
            trackDatabase.addTrack(song);
        trackDatabase.close();
    }

    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * Looks up a cached stream URL in TrackUrlStore, by URL for songs whose id is -111 and by id
     * for all others. On a cache miss it falls back to the song's own URL.
     */
    public String resolveStreamUrl(Song song) {
        String streamUrl;

        TrackUrlStore streamUrlCache=new TrackUrlStore(this);
        streamUrlCache.open();
        if(song.getId()!=-111) {
            streamUrl= streamUrlCache.getUrl(song.getId().intValue());
        }
        else {
            streamUrl= streamUrlCache.getUrl(song.getUrl());
        }
        if(streamUrl==null)
        {
            streamUrl=song.getUrl();
            // Plain ids without a known host are treated as SoundCloud track ids
            if(!(streamUrl.contains("archive.org") ||  streamUrl.contains("mediafire.com") || streamUrl.contains("google.com") || streamUrl.contains("dropbox.com") || streamUrl.contains("http://") || streamUrl.contains("https://")))
            {
                streamUrl = "https://api.soundcloud.com/tracks/" + song.getUrl() + "/stream?client_id=" + AppPreferences.getApiPlayerSoundcloud(this);
            }
        }
        streamUrlCache.close();
        return streamUrl;
    }
    public Song getCurrentSong() {
        return currentSong;
    }
    public ArrayList<Song> getPlaylist(){
        return playlist;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Milliseconds narrowed to int; returns 0 when no player exists.
     */
    public int getCurrentPosition() {
        int pos=0;
        if(player!=null){
            pos= (int) player.getCurrentPosition();
        }
        return  pos;
    }

    /**
     * Milliseconds narrowed to int; returns 0 when no player exists.
     */
    public int getDuration() {
        int duration=0;
        if(player!=null){
            duration= (int) player.getDuration();
        }
        return  duration;
    }


    public boolean isBuffering() {
        return buffering;
    }
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Flips both the player and the static flag at once, then reposts the notification so that the
     * button shows the new state unless buffering.
     */
    public void togglePlayPause() {
        if(player!=null){
            if(isPlaying) {
                player.setPlayWhenReady(false);
                isPlaying=false;
            }
            else{
                player.setPlayWhenReady(true);
                isPlaying=true;
            }
            showNotification();
        }
    }

    /**
     * Sequential mode wraps around: with 5 songs, index 4 becomes 5 and then 0. Shuffle draws a
     * random index and redraws while it equals the current one, but only for playlists of more
     * than 2 songs. With 2 songs, the same song can therefore play again. hasError is reset only
     * in sequential mode.
     */
    public void playNext() {
       if (playlist == null) return;
       stopPlayer();
        if (!shuffle) {
            currentIndex++;
            hasError=false;
            if (currentIndex >= playlist.size()) currentIndex = 0;
        }
        else{
            Random r = new Random();
            int newIndex;
            newIndex = r.nextInt(playlist.size());
            // Example: with 5 songs and current index 3, a draw of 3 is repeated until a different
            // index comes up.
            while (newIndex == currentIndex && playlist.size() > 2)
                newIndex = r.nextInt(playlist.size());
            currentIndex = newIndex;
        }
        currentSong = playlist.get(currentIndex);
        stopPlayer();
        currentUrl = resolveStreamUrl(currentSong);
        playUrl(currentUrl);
    }

    /**
     * Steps back without regard to shuffle; from index 0 it wraps to the last song.
     */
    public void playPrevious() {
        if (playlist == null) return;
        stopPlayer();
        hasError=false;
        currentIndex--;
        if (currentIndex < 0) currentIndex = playlist.size() - 1;
        currentSong = playlist.get(currentIndex);
        stopPlayer();
        currentUrl = resolveStreamUrl(currentSong);
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayer() {
        if(player!=null){
            player.stop();
            player.seekTo(1L);
            isPlaying=false;
            player.release();
            player=null;
        }

        showNotification();

    }

    /**
     * Removes the notification and leaves the foreground state; the service itself keeps running.
     */
    public void hideNotification() {
        stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Zero and negative values are focus losses. The play state is remembered and the player
        // paused; regaining focus resumes it if it was playing.
        if (focusChange <= 0) {
            try {
                // Remember whether playback was running when focus was lost
                resumeOnFocus=player != null && player.getPlayWhenReady();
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
    public void onCreate() {
        super.onCreate();
        player=null;

       // The default handler is process-wide, so it is replaced only when it differs from this
       // class's shared cookie manager.
       if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // The intent built here is stored in initIntent.
        initIntent=new Intent("com.obdara.lagulirikarafiq.service.init");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Focus was requested in initPlayer, so it is given up here. The receiver must be
        // unregistered here because it was registered in onCreate.
        if ( audioManager!=null) audioManager.abandonAudioFocus(this);
        if(player!=null) {
            player.release();

        }
        unregisterReceiver(phoneStateReceiver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is created lazily on the first start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mediaSession==null)
                initMediaSession();
        }

        if( intent!=null) {
            if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.play")) {
                //Operasi yang dilakukan berdasarkan kondisi media apakah playing atau pause
                togglePlayPause();
            }else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.stopforeground")) {
                // As in stopPlayer, the player reference is cleared after release here.
                if(player!=null){
                    player.stop();
                    player.seekTo(1L);
                    isPlaying=false;
                    player.release();
                    player=null;
                }
                stopForeground(true);
                stopSelf();
            }

            // Each notification action is also forwarded to the media session's transport controls
            // on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && !intent.getAction().equals("com.obdara.lagulirikarafiq.service.startforeground")){
                if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.prev")) {

                    mediaController.getTransportControls().skipToPrevious();
                }else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.play")) {

                    mediaController.getTransportControls().play();

                }else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.next")) {

                    mediaController.getTransportControls().skipToNext();
                }else if (intent.getAction().equals("com.obdara.lagulirikarafiq.service.stopforeground")) {
                    NotificationManager notificationManager =
                            (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels notification id 7953, which is separate from the id 111 that
                    // showNotification posts.
                    notificationManager.cancel(7953);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the media session when clients unbind, on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession!=null) {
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
     * Requests audio focus on every call and builds a player only when focus is granted and none
     * exists. The listener is attached once, to each newly created player.
     */
    public void initPlayer() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if(result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState=0;
                if (player == null) {
                    // Settings for exoPlayer

                    // Measures bandwidth during playback. Can be null if not required.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    // The player is built with an adaptive track selector driven by a bandwidth
                    // meter and the default load control.
                    player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory), new DefaultLoadControl());

                    // Attach event listener...
                    player.addListener(new ExoPlayer.EventListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onPlayerError(ExoPlaybackException error) {
                            // On a playback error the player is released and dropped, the state
                            // is reset, the notification is reposted, and the service asks to stop
                            // itself.
                            error.printStackTrace();
                            hasError=true;
                            buffering=false;
                            player.release();
                            player=null;
                            isPlaying=false;
                            showNotification();
                            ExoPlayerService.this.stopSelf();
                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                        }

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest) {
                            // A timeline change resets the play flag until the buffering or ready
                            // state sets it again.
                            isPlaying=false;
                            showNotification();
                        }
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            if(playbackState == ExoPlayer.STATE_ENDED){ //end of stream
                               isPlaying=false;
                                // repeatMode 2 replays the same track from 1 ms, and 1 advances
                                // through playNext. Any other value stops at the end of the
                                // track.
                                if(repeatMode==2){
                                    hasError=false;
                                    player.seekTo(1L);
                                    player.setPlayWhenReady(true);
                                }else if(repeatMode==1){
                                    // playNext replaces the player and currentSong, so the
                                    // notification posted next shows the new track.
                                    playNext();
                                }
                                showNotification();
                                //song end
                            }else if(playbackState == ExoPlayer.STATE_BUFFERING){//buffering
                                // While buffering, isPlaying mirrors whether the player is set to
                                // play, and the buffering flag keeps showNotification from
                                // changing the play or pause icon.
                                isPlaying=playWhenReady;
                                buffering=true;
                                showNotification();
                            }else if(playbackState == ExoPlayer.STATE_READY){//ready
                                // Reaching the ready state clears both the buffering and error
                                // flags, and the notification then shows the play or pause icon
                                // that matches isPlaying.
                                isPlaying=playWhenReady;
                                buffering=false;
                                hasError=false;

                                showNotification();
                            }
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


                    });


                }
        }



    }


}
