/*
 * Plays songs through an ExoPlayer instance as an Android service that clients can both bind to
 * and start, either as one chosen song or as a position in a playlist, from a stream URL or a
 * local file path. Each play request sets currentTrack, calls releasePlayer, turns the song into a
 * url with resolveUrl and hands it to playSource. playSource records the song, gets audio focus
 * and a new player from initPlayer, and prepares a media source. Player callbacks keep the static
 * playing flag and the buffering flag current and rebuild the foreground notification. The
 * notification's buttons send actions back to onStartCommand, and phone-state broadcasts and audio
 * focus changes pause or resume playback.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.service;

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
import com.obdara.lagulirikduetdangdutnewpallapa.preferences.AppPreferences;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * The service is itself the audio focus listener, so initPlayer requests focus and onDestroy
 * abandons it with this same instance.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {


    // service bind
    private final IBinder binder=new LocalBinder();

    // current data
    private boolean needsReload;
    /**
     * updateNotification reads this song's title, so it must be set before anything calls
     * releasePlayer, resume, togglePlayPause or a player callback.
     */
    private Song currentTrack;
    /**
     * Null until playPlaylist runs, and playNext and playPrevious return at once while it is null;
     * the list is the caller's own reference.
     */
    private ArrayList<Song> playlist;
    /**
     * Boxed index into playlist that stays null until playPlaylist runs; getCurrentIndex unboxes
     * it to int, while getTrackIndex returns it as it is.
     */
    private Integer currentIndex;
    /**
     * Static, so one value is shared by every instance; each play method stores the url from
     * resolveUrl here just before passing it to playSource.
     */
    private static String currentUrl;
    /**
     * Read only when playback ends: 2 replays the current song from the start, 1 moves on with
     * playNext, and any other value leaves the player stopped.
     */
    private int repeatMode;
    /**
     * When true, playNext picks a random index instead of the next one; playPrevious ignores it.
     */
    boolean shuffle;
    /**
     * Public and static so other code can read it without binding; pause, togglePlayPause,
     * releasePlayer and the player callbacks write it, and updateNotification uses it to choose
     * the play or pause icon.
     */
    public static boolean playing;
    /**
     * True from STATE_BUFFERING until STATE_READY; while it is set, updateNotification leaves the
     * play button with its layout's default image.
     */
    boolean buffering=false;
    /**
     * Marks playback that a call interrupted, so the idle state later resumes only that playback
     * and not playback the user paused.
     */
    private boolean pausedByCall;
    /**
     * Set to 0 only when initPlayer is granted focus; nothing else writes it, and
     * getAudioFocusState returns it.
     */
    private int audioFocusState;

    // audiofocus
    private AudioManager audioManager;
    /**
     * Holds the player's playWhenReady at the moment focus was lost, so a later gain resumes only
     * playback that had been requested.
     */
    private boolean resumeAfterFocusLoss;


    // cookies are accepted only from the original server
    private static final CookieManager cookieManager = new CookieManager();
    static {
        // onCreate installs this manager as the process-wide default CookieHandler, so java.net
        // HTTP connections made for streams share its cookie store.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    // exoplayer
    private SimpleExoPlayer player;

    // notifications
    Intent initIntent;
    NotificationManager notificationManager;
    Notification notification;
    boolean active = true;
    private final String notificationTag = "NotificationService";

    // mediasession
    private MediaSession mediaSession;
    /**
     * Built on this service's own session token in setupMediaSession; onStartCommand forwards
     * notification actions to its transport controls.
     */
    private MediaController mediaController;



    /**
     * resume from call broadcasts
     */

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An idle phone state resumes playback that a call paused. Ringing or off-hook states
            // pause it.
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // The flag is cleared on every idle state, whether or not playback was resumed.
                if (pausedByCall) resume();
                pausedByCall = false;
            }else {
                // The OR keeps the flag set across call states in a row: ringing while playing
                // sets it and pauses, then off-hook arrives with playing already false and the
                // flag stays true.
                pausedByCall = pausedByCall || playing;
                pause();
            }
        }
    };



    /**
     * Builds an extractor source for a local file uri, using one FileDataSource that is opened
     * here and then handed out by the factory.
     */
    private MediaSource createFileSource(Uri uri){

        final DataSpec dataSpec = new DataSpec(uri);
        // the local file is opened once so that its uri can be read back
        final  FileDataSource dataSource = new FileDataSource();
        try {
            // Opening the source fills in its uri, which the return line reads back; if opening
            // throws, the error is only printed and the method carries on.
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // This factory returns the same already-opened instance on every call instead of creating
        // a new one.
        DataSource.Factory factory=new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        // This is the MediaSource representing the media to be played.
        return new ExtractorMediaSource(dataSource.getUri(), factory, new DefaultExtractorsFactory(), null, null);
    }



    /**
     * dynamic updating of status and play notification
     */

    private void updateNotification() {
        // Rebuilds both the collapsed and the expanded notification layouts on each call: button
        // intents, play or pause icon, and title. It then puts the service in the foreground.
        // releasePlayer, resume, togglePlayPause and the player callbacks all call it, so
        // currentTrack must be non-null.
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        // showing default album image
        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        // Show album art
        bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                AlbumArtLoader.loadAlbumArt(ExoPlayerService.this));

        // Tapping the notification body opens PlayerActivity in a fresh task, clearing any task it
        // already had.
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.obdara.lagulirikduetdangdutnewpallapa.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent here uses request code 0, but the intents differ in target or
        // action, so the system keeps them as separate entries.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        // The prev, play, next and stopforeground actions return to this service through
        // onStartCommand, which maps them to playPrevious, togglePlayPause, playNext and a full
        // stop.
        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.obdara.lagulirikduetdangdutnewpallapa.service.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);


        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikduetdangdutnewpallapa.service.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikduetdangdutnewpallapa.service.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.obdara.lagulirikduetdangdutnewpallapa.service.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);


        // With no player, or while buffering, the icon is not set and the layout's default image
        // shows.
        if (player != null&&!buffering) {
            if (playing) {
                views.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
            } else {
                views.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                bigViews.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
            }
        }

        views.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        bigViews.setTextViewText(R.id.status_bar_track_name,currentTrack.getTitle());

        // Build the notification, setting the RemoteViews as the content view
        notification = new Notification.Builder(this).build();

        notification.contentView = views;
        notification.bigContentView = bigViews;
        // An ongoing notification cannot be swiped away by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pendingIntent;

        // The fixed id 111 means each call replaces the same notification instead of adding
        // another one.
        this.startForeground(111, notification);
    }

    /**
     * media session setup for android 5 and above
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {
        // Called lazily from onStartCommand on Android 5 and above while mediaSession is null.
        // Each callback only calls the base class, so transport commands sent to the session do
        // not themselves change playback.
        mediaSession = new MediaSession(getApplicationContext(), "Player Session");
        mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSession.Callback() {

            // Media Session Callback functions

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

    public ExoPlayerService(){
        super();
    }


    /**
     * binding to the service
     */
    public class LocalBinder extends Binder {
        /**
         * Bound clients in the same process get the running instance and call its public methods
         * directly.
         */
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Only acts while playing is true; it also removes the foreground notification through
     * hideNotification instead of switching it to a play icon, and resume brings it back.
     */
    public void pause(){
        if(player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    hideNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    public void setRepeatMode(int mode){
        this.repeatMode=mode;
    }

    /**
     * playing a requested track that is not in the playlist
     * @param track
     */
    public void playTrack(Song track) {
        // Plays one song without touching playlist or currentIndex, so a later playNext carries on
        // from the position stored by the last playPlaylist.
        needsReload = false;
        currentTrack = track;
        // Releasing before resolving means playSource finds no player and prepares a new source;
        // the second call finds player already null and only refreshes the notification.
        releasePlayer();
        currentUrl = resolveUrl(currentTrack);
        releasePlayer();
        playSource(currentUrl);
    }





    /**
     * starting the player with a stream url or a local file
     * @param url
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playSource(String url) {
        // The song is recorded before the player starts. If there was no player before initPlayer,
        // a new source is prepared; otherwise the existing player just resumes and the url is not
        // used. If initPlayer was refused focus, player stays null, the prepare call throws, and
        // the catch block stops the service.
        rememberTrack(currentTrack);
        Boolean firstStart = false;
        if (player==null){
            firstStart=true;
        }
        initPlayer();
        Log.d("texxxnyasssss", url);
        if (firstStart){
            try {
                // Strings that URLUtil treats as valid urls are streamed; anything else is taken
                // as a filesystem path, and a path that does not exist prepares nothing and raises
                // no error.
                if(URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    // Produces DataSource instances through which media data is loaded.
                    DefaultDataSourceFactory dataSourceFactory
                            = new DefaultDataSourceFactory(this, Util
                            .getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                    // Produces Extractor instances for parsing the media data.
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // This is the MediaSource representing the media to be played.
                    ExtractorMediaSource 
                            mediaSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(mediaSource);
                    // Playback starts as soon as enough is buffered; onPlayerStateChanged then
                    // sets playing when the state reaches READY.
                    player.setPlayWhenReady(true);
                }else{
                    if(new File(url).exists()) {
                        Log.d("texxxnyasssss","play from file");
                        player.prepare(createFileSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                // On failure the notification is rebuilt, the player reference is dropped and
                // needsReload is set before the service stops itself.
                e.printStackTrace();
                updateNotification();
                player = null;
                needsReload = true;
                stopSelf();
            }
        }else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * playing a playlist
     * @param playlist
     * @param index
     */

    public void playPlaylist(ArrayList<Song> playlist,Integer index){
        // The index must be within the list, or get throws; for example, a three-song list with
        // index 2 plays the third song.
        currentIndex = index;
        this.playlist = playlist;
        needsReload = false;
        currentTrack =playlist.get( currentIndex);
        releasePlayer();
        currentUrl = resolveUrl(currentTrack);
        playSource(currentUrl);
    }


    public void setShuffle(boolean shuffle){
        this.shuffle = shuffle;
    }

    /**
     * resume of the player
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume(){
        // Setting playWhenReady lets the READY callback set playing; updateNotification here
        // brings back the notification that pause removed.
        if(player != null) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ExoPlayer treats the value as milliseconds; with no player the call is ignored.
     */
    public void seekTo(int time){
        if(player != null)
            player.seekTo(time);
    }

    /**
     * Looks the song up by currentTrack's id but inserts the argument; every caller passes
     * currentTrack, so both refer to the same song. The database is opened and closed on each
     * call.
     */
    public void rememberTrack(Song currentPlayed){

        TrackDatabase trackDatabase = new TrackDatabase(this);
        trackDatabase.open();
        if(trackDatabase.getTrack(currentTrack.getId().intValue())==null){
            trackDatabase.addTrack(currentPlayed);
        }
        trackDatabase.close();
    }

    public Boolean getBuffering(){
        return buffering;
    }


    /**
     * First looks up a stored url, keyed by numeric id, or by the song's own url when the id is
     * -111. Stored urls are returned as they are. Without one, the song's url is used, unless it
     * contains none of the listed hosts or an http or https prefix. A plain value such as 12345
     * then becomes the tracks/12345/stream path on the API host, with the client id from
     * AppPreferences appended.
     */
    public String resolveUrl( Song track){

        TrackUrlStore db = new TrackUrlStore(this);

        db.open();

        String url = null;

        if( track.getId().intValue()!=-111){
            url = db.getUrl(track.getId().intValue());
        }else{
            url = db.getUrl(track.getUrl());
        }

        if(url==null){

            url = track.getUrl();

            if(!(url.contains("archive.org") || url.contains("mediafire.com") || url.contains("google.com")
                    || url.contains("dropbox.com") || url.contains("http://") || url.contains("https://") )) {

                // default SC fallback with the client id
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id="
                         + AppPreferences.getApiPlayerSoundcloud(this);
            }
        }

        db.close();

        return url;
    }

    public Song getCurrentTrack(){
        return currentTrack;
    }

    public ArrayList<Song> getPlaylist(){
        return this.playlist;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * Milliseconds from the player, narrowed to int; 0 when no player exists. getCurrentPosition
     * works the same way.
     */
    public int getDuration(){

        if(player!=null) {
            return (int) player.getDuration();
        }
        return 0;

        }

    public int getCurrentPosition(){
        if(player!=null)
            return (int) player.getCurrentPosition();
        else
            return 0;
    }



    public boolean isBuffering(){

        return buffering;
    }



    public boolean isPlaying(){
        return playing;
    }

    /**
     * Unlike pause, this keeps the notification and only swaps its icon; the notification's play
     * button calls it.
     */
    public void togglePlayPause(){

        if(player != null) {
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
     * loading and playing the next file
     * circular for playlists
     */
    public void playNext(){
        // Without a playlist, skipping does nothing, and playTrack alone never sets one.
        if (playlist == null) return;

        // releasePlayer also rebuilds the notification from currentTrack. So currentTrack must
        // already be set before any skip; here it is still the outgoing track.
        releasePlayer();

            // Moves one step forward and wraps: with three songs, index 2 becomes 3, which resets
            // to 0.
            if (!shuffle) {
                // return to the start of list
                currentIndex ++;
                needsReload = false;
                if (currentIndex >= playlist.size()) {
                    currentIndex = 0;
                }
            } else {
                // The loop draws again only while it hits the current index and the list has more
                // than two songs, so with two songs the same one can repeat, and with one song the
                // index is always 0.
                Random r = new Random();
                int random = r.nextInt(playlist.size());

                // prevent playing the same track we are currently playing
                while (random == currentIndex && playlist.size() > 2) {
                    random = r.nextInt(playlist.size());
                 }
                currentIndex = random;
            }

            // Set before the second releasePlayer, so the refreshed notification already shows the
            // new title.
            currentTrack = playlist.get(currentIndex);

            // Load Next
            releasePlayer();
            currentUrl = resolveUrl(currentTrack);
            playSource(currentUrl);
    }

    /**
     * circular previous
     */

    public void playPrevious(){
        // Wraps backwards: index 0 becomes -1, which resets to the last index.
        if (playlist == null) return;

        releasePlayer();
        needsReload = false;
         currentIndex--;
            if (currentIndex < 0) {
                currentIndex = playlist.size()-1;
            }

            currentTrack = playlist.get(currentIndex);

        releasePlayer();
        currentUrl = resolveUrl(currentTrack);
        playSource(currentUrl);
    }




    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void releasePlayer(){
        if (player!=null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }

        updateNotification();
    }

    /**
     * Removes the notification and the foreground status; the service itself keeps running.
     */
    public void hideNotification() {
        this.stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every audio focus loss constant is negative, so this branch covers permanent and
        // transient loss. Whether the player was active is stored and playback is paused, so a
        // later gain resumes it only if it was running.
        if (focusChange <= 0) {
            // focus lost, remember whether playback was requested
            try {
                // playWhenReady is read instead of playing because playing is false while
                // buffering, even though playback was requested.
                resumeAfterFocusLoss = (player != null ? player.getPlayWhenReady() : false);
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resumeAfterFocusLoss) {
            resume();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all of them reach this one instance.
        return binder;
    }

    /**
     * service setup and phone state registration
     */

    @Override
    public void onCreate(){
        super.onCreate();

        player =null;

        // Replaces the default handler only when a different one is installed, so repeated service
        // starts leave it unchanged.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initIntent = new Intent("com.obdara.lagulirikduetdangdutnewpallapa.service.init");

        // initializing behaviour in case of incoming phone calls
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; these two calls must stay paired or
        // unregistering throws.
        registerReceiver(phoneStateReceiver, phoneFilter);

    }




    @Override
    public void onDestroy(){
        // Focus is abandoned only if initPlayer ever ran and set audioManager.
        super.onDestroy();
        if(audioManager!=null)
            audioManager.abandonAudioFocus(this);
        if(player != null)
            player.release();

        unregisterReceiver(phoneStateReceiver);
    }


    /**
     * handling callbacks from the notification
     * @param intent
     * @param flags
     * @param startId
     */

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){

        // The session is created on the first start command, not in onCreate, so a client that
        // only binds never gets one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mediaSession == null) {
                setupMediaSession();
            }
        }



        // Under START_STICKY the system may restart the service with a null intent, which skips
        // all action handling.
        if (intent != null) {
            if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.startforeground")) {
                updateNotification();
            }else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.play")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.next")) {
                playNext();
            } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.stopforeground")) {
                // This stops the player much like releasePlayer, clearing the field too, but it
                // does not rebuild the notification.
                if(player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;


                }
                // stopSelf then leads to onDestroy, which abandons focus and unregisters the phone
                // receiver.
                this.stopForeground(true);
                stopSelf();
            }

          //handling mediasession
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same action, already handled above, is also sent to the session's transport
                // controls; the session callbacks only call super.
                if (!intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.startforeground")) {
                    // Previous
                    if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.prev")) {
                        mediaController.getTransportControls()
                                .skipToPrevious();
                    } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.play")) {
                        mediaController.getTransportControls().play();
                    } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.next")) {
                        mediaController.getTransportControls()
                                .skipToNext();
                    } else if (intent.getAction().equals("com.obdara.lagulirikduetdangdutnewpallapa.service.stopforeground")) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels notification id 7953; the foreground notification uses id 111
                        // and was removed by stopForeground above.
                        notificationManager.cancel(7953);
                    }
                }
            }
        }
        return START_STICKY;

    }



    @Override
    public boolean onUnbind(Intent intent) {

        // The session is released when the last client unbinds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null)
            mediaSession.release();

        return super.onUnbind(intent);
    }

    public Integer getTrackIndex() {
        return currentIndex;
    }

    public int getAudioFocusState(){
        return audioFocusState;
    }

    /**
     * Requests focus on every call but builds a player only when focus is granted and none exists
     * yet; playSource relies on this to know whether it must prepare a new source.
     */
    public void initPlayer(){
        // Request audio focus for playback

        int result = 0;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 0;

                if(player == null) {
                    // 1. Create a default TrackSelector
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                            new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    // 2. Create the player
                    player =
                            ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(adaptiveTrackSelectionFactory), new DefaultLoadControl());

                    // The listener keeps playing, buffering and needsReload in step with the
                    // player and rebuilds the notification on every state it handles.
                    player.addListener(new ExoPlayer.EventListener() {
                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                        }

                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest) {
                            // A new timeline marks playback as stopped; the READY callback that
                            // follows sets playing from playWhenReady.
                            playing = false;
                            updateNotification();
                        }

                        @Override
                        public void onLoadingChanged(boolean isLoading) {

                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                            // 4: playback ended
                            if (playbackState == ExoPlayer.STATE_ENDED) {
                                playing = false;
                                // Mode 2 seeks near the start of the same song and plays it again
                                // without reloading it.
                                if (repeatMode == 2) {

                                    needsReload = false;
                                    player.seekTo(1L);
                                    player.setPlayWhenReady(true);


                                } else {
                                    if (repeatMode == 1) {
                                        // playNext releases this player and starts the next song,
                                        // so the updateNotification below runs with the new
                                        // currentTrack.
                                        playNext();
                                    }
                                }
                                updateNotification();
                            } else {
                                // buffering
                                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                    playing = false;
                                    buffering = true;
                                    updateNotification();
                                } else {
                                    // ready
                                    if (playbackState == ExoPlayer.STATE_READY) {
                                        // playing follows playWhenReady, so reaching READY while
                                        // paused leaves it false and the notification shows the
                                        // play icon.
                                        playing = playWhenReady;
                                        buffering = false;
                                        needsReload = false;
                                        updateNotification();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onRepeatModeChanged(int repeatMode) {

                        }

                        // On a player error the player is released, the reference is dropped and
                        // needsReload is set, so the next play request builds a fresh player
                        // through initPlayer. The service then stops itself.
                        @Override
                        public void onPlayerError(ExoPlaybackException e) {
                            e.printStackTrace();
                            needsReload = true;
                            buffering = false;
                            player.release();
                            player = null;
                            playing = false;
                            updateNotification();
                            stopSelf();
                        }

                        @Override
                        public void onPositionDiscontinuity() {

                        }
                    });
                }
        }
    }

    }
