/*
 * Plays Songs in a background Android service through an ExoPlayer instance, either streamed from
 * a resolved URL or read from a local file, and keeps a foreground notification with previous,
 * play, next and stop buttons in step with playback. Bound clients get the service through
 * ServiceBinder and call playTrack or playFromPlaylist. Those set currentTrack, stop any old
 * player, resolve the URL through TrackUrlStore, and hand it to playUrl, which saves the song and
 * creates the player in initPlayer once audio focus is granted. Notification buttons send Intents
 * back to onStartCommand, which dispatches them to the playback methods. The player listener,
 * audio-focus changes and the phone-state receiver all update the shared playing and buffering
 * flags that updateNotification reads.
 */
package com.obdara.lagulirikcacahandika.service;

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
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set true in the listener's buffering state and false on ready or on error; while it is true,
     * updateNotification leaves the play button image as the layout gives it.
     */
    boolean buffering = false;
    /**
     * When true, playNext draws a random index instead of stepping forward; playPrevious ignores
     * it.
     */
    boolean shuffle;
    Notification notification;
    boolean active = true;

    private final String notificationTag = "NotificationService";

    /**
     * Static, so every instance of the service shares one cookie store; onCreate installs it as
     * the process-wide default CookieHandler, which HttpURLConnection consults when it stores and
     * sends cookies.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the host that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The same binder object is handed to every client in onBind.
     */
    private final IBinder binder = new ServiceBinder();
    /**
     * Static, so its value is shared across instances; it holds the URL last resolved before
     * playUrl.
     */
    private static String currentUrl = "";
    /**
     * Set true when playback fails and cleared whenever a new track is started or the player
     * reports ready.
     */
    private boolean needsReload;
    /**
     * Set to 0 in initPlayer when focus is granted and returned as-is by getFocusState.
     */
    private int focusState;
    private Song currentTrack;
    private SimpleExoPlayer player;
    private MediaSession mediaSession;
    private MediaController mediaController;
    /**
     * Records, at the moment focus is lost, whether the player was set to play, so a later focus
     * gain knows whether to resume.
     */
    private boolean resumeOnFocus;
    /**
     * Latched true while any call is active if music was playing at some point during it; cleared
     * when the phone goes idle.
     */
    private boolean pausedByCall;
    private AudioManager audioManager;
    /**
     * Public and static. It is set false on pause, stop, buffering, end and timeline change, and
     * copied from playWhenReady when the player becomes ready.
     */
    public static boolean playing;
    private ArrayList<Song> playlist;
    /**
     * Boxed and null until playFromPlaylist runs; getCurrentIndex unboxes it, so that getter needs
     * a playlist to have been set first.
     */
    private Integer currentIndex;
    /**
     * Read only by the ended-state branch of the player listener: 2 replays the current track, 1
     * moves to the next one, and any other value stops at the end.
     */
    private int repeatMode;
    Intent initIntent;
    NotificationManager notificationManager;


    /**
     * Wraps a local path in an ExtractorMediaSource. The FileDataSource is opened here so that
     * getUri() has a value, and the factory returns that same instance on every createDataSource
     * call rather than a new one. DefaultExtractorsFactory detects the container format, and the
     * two nulls mean no event handler or listener is attached.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            // A failure to open is only logged, so the source is still built from whatever
            // fileDataSource.getUri() returns afterwards.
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
     * Rebuilds both notification layouts from scratch on each call, wires the button
     * PendingIntents, and posts the result through startForeground. All button PendingIntents use
     * request code 0 and flags 0; they stay distinct only because their actions differ, since
     * PendingIntent matching compares the action.
     */
    private void updateNotification() {

        RemoteViews status_bar_view = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews status_bar_view_expanded = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        // The compact layout shows the icon and hides the art, while the expanded layout gets the
        // bitmap from AlbumArtLoader.
        status_bar_view.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        status_bar_view.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        status_bar_view_expanded.setImageViewBitmap(R.id.status_bar_album_art, AlbumArtLoader.loadAlbumArt(this));

        Intent openPlayerIntent  = new Intent(this, PlayerActivity.class);
        openPlayerIntent.setAction("com.obdara.lagulirikcacahandika.service.main");
        // NEW_TASK is needed to start an activity from outside one, and CLEAR_TASK replaces any
        // existing task, so tapping the notification opens a fresh PlayerActivity.
        openPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openPlayerPendingIntent  = PendingIntent.getActivity(this, 0, openPlayerIntent, 0);

        Intent prevButtonIntent  = new Intent(this, ExoPlayerService.class);
        prevButtonIntent.setAction("com.obdara.lagulirikcacahandika.service.prev");
        PendingIntent prevButtonPendingIntent  = PendingIntent.getService(this, 0, prevButtonIntent, 0);

        Intent playButtonIntent  = new Intent(this, ExoPlayerService.class);
        playButtonIntent.setAction("com.obdara.lagulirikcacahandika.service.play");
        PendingIntent playButtonPendingIntent  = PendingIntent.getService(this, 0, playButtonIntent, 0);

        Intent nextButtonIntent  = new Intent(this, ExoPlayerService.class);
        nextButtonIntent.setAction("com.obdara.lagulirikcacahandika.service.next");
        PendingIntent nextButtonPendingIntent  = PendingIntent.getService(this, 0, nextButtonIntent, 0);

        Intent stopButtonIntent  = new Intent(this, ExoPlayerService.class);
        stopButtonIntent.setAction("com.obdara.lagulirikcacahandika.service.stopforeground");
        PendingIntent stopButtonPendingIntent  = PendingIntent.getService(this, 0, stopButtonIntent, 0);

        status_bar_view.setOnClickPendingIntent(R.id.status_bar_play, playButtonPendingIntent);
        status_bar_view_expanded.setOnClickPendingIntent(R.id.status_bar_play, playButtonPendingIntent);

        status_bar_view.setOnClickPendingIntent(R.id.status_bar_next, nextButtonPendingIntent);
        status_bar_view_expanded.setOnClickPendingIntent(R.id.status_bar_next, nextButtonPendingIntent);

        status_bar_view.setOnClickPendingIntent(R.id.status_bar_prev, prevButtonPendingIntent);
        status_bar_view_expanded.setOnClickPendingIntent(R.id.status_bar_prev, prevButtonPendingIntent);

        status_bar_view.setOnClickPendingIntent(R.id.status_bar_collapse, stopButtonPendingIntent);
        status_bar_view_expanded.setOnClickPendingIntent(R.id.status_bar_collapse, stopButtonPendingIntent);

        // check media playing status
        if (player != null && !buffering) {
            // Pause icon while playing, play icon otherwise, on both layouts so they agree.
            if (playing) {
                status_bar_view.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                status_bar_view_expanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                status_bar_view.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                status_bar_view_expanded.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        // Dereferences currentTrack without a check, so every caller must have set a track first.
        status_bar_view.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        status_bar_view_expanded.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        // The builder only supplies the base object; content views, flags, icon and tap intent are
        // then set directly on its public fields. FLAG_ONGOING_EVENT keeps the notification from
        // being swiped away.
        this.notification = new Notification.Builder(this).build();
        this.notification.contentView = status_bar_view;
        this.notification.bigContentView = status_bar_view_expanded;
        this.notification.flags = Notification.FLAG_ONGOING_EVENT;
        this.notification.icon = R.drawable.ic_launcher;
        this.notification.contentIntent = openPlayerPendingIntent;

        // Reusing id 111 on every call replaces the earlier notification instead of adding another
        // one.
        startForeground(111, this.notification);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {
        // Lollipop-only. The controller is bound to this session's token, so the transport
        // controls that onStartCommand sends land in the callback below. Each override only calls
        // super, so those calls do not change playback here.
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
     * Acts only when the playing flag is set. It keeps the player and its position so that resume
     * can continue, but stopForeground(true) removes the notification and foreground status.
     */
    public void pause() {
        if (player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    removeForeground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the mode read by the listener when a track ends; see the repeatMode field for the
     * meaning of the values.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;

    }

    /**
     * Leaves playlist and currentIndex untouched, so next and previous still walk any earlier
     * playlist. currentTrack is assigned before stopPlayer because stopPlayer rebuilds the
     * notification from its title.
     */
    public void playTrack(Song item) {
        needsReload = false;
        currentTrack = item;
        stopPlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        // The second call finds no player left to stop; it only refreshes the notification.
        stopPlayer();
        playUrl(currentUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playUrl(String url) {
        saveTrack(currentTrack);
        // Captured before initPlayer, because initPlayer assigns the player field.
        Boolean newplayer = false;
        if (player == null) {
            newplayer = true;
        }
        initPlayer();
        Log.d("texxxnyasssss", url);
        if (newplayer) {
            try {
                if (URLUtil.isValidUrl(url)) {
                    // The user agent string is passed through Util.getUserAgent, and
                    // DefaultBandwidthMeter is also used as the bandwidth meter in initPlayer.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), new DefaultBandwidthMeter());
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    // DefaultDataSourceFactory picks an HTTP, file, asset or content reader from
                    // the URI scheme.
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    if(new File(url).exists()) {
                        Log.d("texxxnyasssss", "play from file");
                        player.prepare(buildMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }

            } catch (Exception e) {
                // On failure the notification is refreshed, the reference is dropped without
                // release, needsReload is flagged and the service asks to stop.
                e.printStackTrace();
                updateNotification();
                player = null;
                needsReload=true;
                stopSelf();
            }
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Keeps the given list itself as the playlist. index must be within 0..size-1, or get throws.
     */
    public void playFromPlaylist(ArrayList<Song> playlist,Integer index) {
        currentIndex = index;
        this.playlist = playlist;
        needsReload = false;
        currentTrack = playlist.get(currentIndex);
        stopPlayer();

        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    public void setShuffle(boolean shuffle) {
        // Read by playNext on its next call; the current track is unaffected.
        this.shuffle = shuffle;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if (player != null ) {
            try {
                player.setPlayWhenReady(true);
                updateNotification();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Position is in milliseconds and is widened from int to long; with no player the call is
     * ignored.
     */
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Looks up by currentTrack's id but inserts the track passed in; every caller here passes
     * currentTrack, so the two agree. A song whose id is already stored is not added again. The
     * database is opened and closed on each call.
     */
    public void saveTrack(Song track) {
        TrackDatabase trackStore = new TrackDatabase(this);
        trackStore.open();
        Song existingTrack = trackStore.getTrack(currentTrack.getId());
        if (existingTrack==null) {
            trackStore.addTrack(track);
        }
        trackStore.close();
    }

    public Boolean getBuffering() {
        return buffering;
    }

    /**
     * A stored URL wins. It is looked up by id, or by the track's url string when the id is -111.
     * Otherwise the track's url is used unchanged if it contains a scheme or one of the listed
     * host names. Any other value is treated as a track identifier and placed into a stream API
     * URL with a client id from AppPreferences; for example "12345" becomes that URL with 12345 as
     * the track segment.
     */
    public String resolveStreamUrl(Song track) {
        TrackUrlStore urlStore = new TrackUrlStore(this);

        urlStore.open();
        String url;
        if (track.getId() != -111) {
            url = urlStore.getUrl(track.getId());
        } else {
            url = urlStore.getUrl(track.getUrl());
        }

        if (url == null) {
            // track.getUrl() must be non-null here, since contains is called on it.
            url = track.getUrl();
            if (url.contains("archive.org")||url.contains("mediafire.com")||
                    url.contains("google.com")||url.contains("dropbox.com")||
                        url.contains("http://")||url.contains("https://")) {
                // DO NOTHING, IT'S A VALID URL
            } else {
                url = "https://api.soundcloud.com/tracks/" + track.getUrl() + "/stream?client_id=" + AppPreferences.getApiPlayerSoundcloud(this);
            }
        }
        urlStore.close();
        return url;
     }

    public Song getCurrentTrack() {
        return this.currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return this.playlist;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }


    /**
     * Converts ExoPlayer's long milliseconds to int; returns 0 with no player.
     */
    public int getPosition() {
        if (player!=null) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Same conversion as getPosition; returns 0 with no player.
     */
    public int getDuration() {
        if (player!=null) {
            return (int) player.getDuration();
        } else {
            return 0;
        }
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }


    /**
     * Unlike pause and resume, this flips the static playing flag at once and keeps foreground
     * status, then refreshes the icon to match.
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


    /**
     * Without a playlist (a single track) this does nothing; a playlist must be non-empty.
     * Sequential mode wraps past the end to 0.
     */
    public void playNext() {
        if (playlist == null) return;
        stopPlayer();
        if (shuffle == false) {
            // Example in sequential mode: with 3 songs at index 2, the index becomes 3, which is
            // not less than the size, so it wraps to 0.
            currentIndex++;
            // Only the sequential branch clears needsReload; the shuffle branch leaves it as it
            // was.
            needsReload = false;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else {
            // A new Random is made on every call.
            Random r = new Random();
            int rand = r.nextInt(playlist.size());
            // It draws again only while the pick equals the current index and the list has more
            // than 2 songs. With 1 or 2 songs the same track can be picked again; for example with
            // 2 songs at index 0, a draw of 0 is accepted.
            while (rand==currentIndex&&playlist.size()>2) {
                rand = r.nextInt(playlist.size());
            }
            currentIndex = rand;
        }
        currentTrack = playlist.get(currentIndex);
        // This call stops nothing further; it reposts the notification with the newly chosen
        // title.
        stopPlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Always steps backward, even in shuffle mode. Example: index 0 becomes -1 and wraps to size -
     * 1, the last song.
     */
    public void playPrevious() {
        if (playlist == null) return;
        stopPlayer();
        needsReload = false;
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        currentTrack = playlist.get(currentIndex);
        stopPlayer();
        currentUrl = resolveStreamUrl(currentTrack);
        playUrl(currentUrl);
    }

    /**
     * Always rebuilds the notification, even when no player exists. updateNotification reads
     * currentTrack, so that must be non-null. It also calls startForeground again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            // Seeks to 1 ms before the release; the player field is then cleared so that the next
            // playUrl builds a fresh instance.
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        updateNotification();
    }

    public void removeForeground() {
        // true also removes the notification; the player is left as it is.
        stopForeground(true);
    }


    /**
     * @param focusChange The type of focus change, one of {@link AudioManager#AUDIOFOCUS_GAIN},
     *     {@link AudioManager#AUDIOFOCUS_LOSS}, {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT} and
     *     {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}.
     */
    @Override
	public void onAudioFocusChange(int focusChange) {
		// Gain values are positive. A gain resumes playback when resumeOnFocus is set.
		if (focusChange <= 0) {
			//FOCUS LOSS
            try {
                // Read before pause, because pause sets playWhenReady to false and would hide the
                // earlier state.
                resumeOnFocus = (player!=null) && player.getPlayWhenReady();
                pause();
            } catch (Exception e){
                e.printStackTrace();
            }
		} else if (resumeOnFocus) {
			resume();
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Clients call getService on this binder to make direct method calls on this instance.
        return binder;
    }

    @Override // Service
    public void onCreate() {
        super.onCreate();
        // The player is created lazily in initPlayer, on the first playUrl.
        player = null;

        // Installed only when it is not already the default, so a second instance of the service
        // does not reset it.
        if (CookieHandler.getDefault() !=
            cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        this.initIntent = new Intent("com.obdara.lagulirikcacahandika.service.init");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override // Service
    public void onDestroy() {
        super.onDestroy();
        // audioManager is set only once initPlayer has run, so focus is abandoned only if it was
        // requested.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if ( player != null  ) {
            player.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }


    @Override // Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }
        if (intent != null) {
            if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.startforeground")) {
                // UPDATE NOTIFICATION
                updateNotification();
            } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.prev")) {
                playPrevious();
            } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.play")) {
                //pause or resume
                togglePlayPause();
            } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.next")) {
                playNext();

            } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.stopforeground")) {
                // STOP FROM NOTIFICATION BAR
                if(player!=null) {
                    // Repeats stopPlayer's teardown without rebuilding the notification, because
                    // the service is about to leave foreground and stop.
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
                if (! intent.getAction().equals("com.obdara.lagulirikcacahandika.service.startforeground")) {
                    if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.prev")) {
                        mediaController.getTransportControls().skipToPrevious();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.play")) {
                        mediaController.getTransportControls().play();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.next")) {
                        mediaController.getTransportControls().skipToNext();
                    } else if (intent.getAction().equals("com.obdara.lagulirikcacahandika.service.stopforeground")) {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                        // Cancels id 7953, which differs from the 111 that updateNotification
                        // posts under.
                        notificationManager.cancel(7953);
                    }
                }
            }

        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            // onUnbind runs after every client has unbound. Returning super's result, false by
            // default, means onRebind is not called on a later bind.
            mediaSession.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Returns the boxed index, which may be null, whereas getCurrentIndex unboxes it.
     */
    public Integer getTrackIndex() {
        return currentIndex;
    }

    public int getFocusState() {
        return focusState;
    }

    /**
     * Requests music focus on every call, with this service as the focus listener, even when a
     * player already exists. A new player, with adaptive track selection and default buffering, is
     * built only when focus is granted and no player is present.
     */
    public void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
            if(player==null) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());

                // The listener reads the outer player field rather than a captured instance, so
                // after playNext it refers to the newly built player.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // The listener compares the state codes: 4 is treated as ended, 2 as
                        // buffering and 3 as ready. The buffering and playing flags set here drive
                        // which icon updateNotification shows.
                        if (playbackState == ExoPlayer.STATE_ENDED) {
                            // playback ended
                            playing = false;
                            if (repeatMode == 2) {
                                // replay the current track
                                needsReload = false;
                                // Repeat-one seeks to 1 ms and sets the same player to play again
                                // without preparing a new source.
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                // Repeat-all hands over to playNext, which releases this player
                                // and builds a new one before the updateNotification below runs.
                                playNext();
                            }
                            updateNotification();
                        } else {
                            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                // buffering
                                playing = false;
                                buffering = true;
                                updateNotification();
                            } else {
                                if (playbackState == ExoPlayer.STATE_READY) {
                                    // ready to play
                                    playing = playWhenReady;
                                    buffering = false;
                                    needsReload=false;
                                    updateNotification();
                                }
                            }
                        }
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onPlayerError(ExoPlaybackException error) {
                        // On error the player is released and its reference dropped, and
                        // needsReload is set. The next playUrl then sees player == null and
                        // builds a fresh instance.
                        error.printStackTrace();
                        needsReload=true;
                        buffering=false;

                        player.release();
                        player = null;
                        playing = false;
                        updateNotification();
                        stopSelf();
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // The ready branch later restores playing from playWhenReady, so until
                        // then the notification shows the play icon.
                        playing = false;
                        updateNotification();
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        // Do nothing.
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onLoadingChanged(boolean isLoading) {
                        // Do nothing.
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                        // Do nothing.
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        // Do nothing.
                    }

                    @Override
                    public void onPositionDiscontinuity() {
                        // Do nothing.
                    }
                });

            }
		}
    }

    /**
     * Returns the service object itself, so it works only for clients in the same process.
     */
    public class ServiceBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_STATE is assumed present. Idle resumes playback that the call paused, and any
            // other phone state, such as ringing or off-hook, pauses it.
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) resume();
                pausedByCall = false;
            } else {
                // Example: music playing while the phone rings sets the latch true and pauses. On
                // off-hook, playing is now false, but the OR keeps the latch true, so the return
                // to idle still resumes playback.
                pausedByCall = pausedByCall || playing;
                pause();
            }

        }
    };

}
