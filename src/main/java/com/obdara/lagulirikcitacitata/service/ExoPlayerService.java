/*
 * Plays audio through an ExoPlayer held by an Android service that callers either bind to or start
 * with action intents. A playlist and index select the current song, and its URL is looked up in a
 * stored URL table or built from the song's own URL. Each track change follows the same sequence:
 * set currentSong, call stopPlayback to release the player, call resolveUrl, then call
 * startPlayback, which uses initPlayer to build a new player once audio focus is granted. The
 * player listener, the control methods, the audio focus callback and the phone state receiver all
 * write the shared playing, buffering and needsReload flags. showNotification reads those flags to
 * rebuild a foreground notification whose buttons send intents back to onStartCommand.
 */
package com.obdara.lagulirikcitacitata.service;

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
import com.obdara.lagulirikcitacitata.prefs.AppPreferences;
import com.obdara.lagulirikeriesuzan.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Bound clients reach the public control methods directly through LocalBinder. The notification
 * buttons instead start the service with action strings, which onStartCommand dispatches to the
 * same methods.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

	private SimpleExoPlayer player;
	/**
	 * Set true on STATE_BUFFERING and false on STATE_READY or on a player error. While it is true,
	 * showNotification leaves the play button on the layout's default image.
	 */
	boolean buffering = false;
	boolean enabled = true;
	Intent initIntent;
    private MediaSession mediaSession;
    private MediaController mediaController;


    private final IBinder binder = new LocalBinder();
	private final String notificationTag = "NotificationService";
	private AudioManager audioManager;
	/**
	 * Captured when focus is lost and read when focus is gained, so a gain only resumes playback
	 * that focus loss interrupted.
	 */
	private boolean wasPlayingBeforeFocusLoss;
	/**
	 * Set when a non-idle phone state arrives while playing, and cleared once the phone returns to
	 * idle.
	 */
	private boolean pausedByCall;

	/**
	 * Installed as the process-wide default CookieHandler in onCreate, so cookies persist across
	 * HTTP stream requests. The static block limits acceptance to cookies from the original
	 * server.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	private static String currentUrl = "";
	private Song currentSong;

	private ArrayList<Song> playlist;
	/**
	 * Position of currentSong within playlist. playNext and playPrevious wrap it at both ends.
	 */
	private Integer currentIndex;
	/**
	 * Static and public. The control methods and the player listener write it; showNotification
	 * reads it for the play or pause icon, and the phone receiver reads it to decide pausedByCall.
	 */
	public static boolean playing;
	boolean shuffle;
	private int audioFocusState;
	/**
	 * Set true when a failure discards the player, and set false when a new track is started or
	 * the player reaches STATE_READY.
	 */
	private boolean needsReload;
	/**
	 * Read when a track ends: 2 replays the same track, 1 advances with playNext, and any other
	 * value just stops.
	 */
	private int repeatMode;

	Notification notification;
	NotificationManager notificationManager;


	static {
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * Opens a FileDataSource on the URI up front and wraps it in a factory that always returns
	 * that same instance, so the ExtractorMediaSource reads through the already opened source. An
	 * open failure is only printed.
	 */
	private MediaSource buildMediaSource(Uri uri) {
		DataSpec dataSpec = new DataSpec(uri);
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
	 * Rebuilds the whole notification on every call and passes it to startForeground, which keeps
	 * the service in the foreground. currentSong must already be set, because its title is read
	 * without a check.
	 */
	private void showNotification() {
		// Using RemoteViews to bind custom layouts into Notification
        RemoteViews statusBarView = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews statusBarViewExpanded = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);
		// The collapsed view shows the app icon and hides the art slot; only the expanded view
		// receives the loaded album art.
		statusBarView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
		statusBarView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        statusBarViewExpanded.setImageViewBitmap(R.id.status_bar_album_art,
                AlbumArtLoader.loadAlbumArt(this));


		// Open App Main Screen
		Intent notificationIntent = new Intent(this, PlayerActivity.class);
		notificationIntent.setAction("com.obdara.lagulirikcitacitata.service.main");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        /* tidak ada CLEAR TOP */
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// Previous Button Intent and Event
        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.obdara.lagulirikcitacitata.service.prev");
        PendingIntent pendingPreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

		// Play Button Intent and Event
        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.obdara.lagulirikcitacitata.service.play");
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

		// Next Button Intent and Event
        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.obdara.lagulirikcitacitata.service.next");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

		// Stop/Collapse Button Intent and Event
        Intent stopIntent = new Intent(this, ExoPlayerService.class);
        stopIntent.setAction("com.obdara.lagulirikcitacitata.service.stopforeground");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

		// Bind Intents to Buttons Views
        statusBarView.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_play,
                pendingPlayIntent);
        statusBarView.setOnClickPendingIntent(R.id.status_bar_next,
                pendingNextIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_next,
                pendingNextIntent);
        statusBarView.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPreviousIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_prev,
                pendingPreviousIntent);
        statusBarView.setOnClickPendingIntent(R.id.status_bar_collapse,
                pendingStopIntent);
        statusBarViewExpanded.setOnClickPendingIntent(R.id.status_bar_collapse,
                pendingStopIntent);

		// If player is not null check the Player Status and Show its Status
		if (player != null && !buffering) {
			if (playing) {
                statusBarView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
                statusBarViewExpanded.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_pause);
			} else {
                statusBarView.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
                statusBarViewExpanded.setImageViewResource(R.id.status_bar_play,
                        R.drawable.apollo_holo_dark_play);
			}
		}

		// Bind Track Name to it's View in CollapsView and ExpandView
        statusBarView.setTextViewText(R.id.status_bar_track_name,
                currentSong.getTitle());
        statusBarViewExpanded.setTextViewText(R.id.status_bar_track_name,
                currentSong.getTitle());

		// Bind everything to Notification
        Notification.Builder builder = new Notification.Builder(this);
        // Starts from an empty builder and assigns the custom RemoteViews directly to the
        // notification's legacy contentView and bigContentView fields.
        notification = builder.build();
        notification.contentView = statusBarView;
        notification.bigContentView = statusBarViewExpanded;

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = pendingIntent;
		startForeground(111, notification);
    }

    // Supports post-lollipop versions of the media api
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {
        mediaSession = new MediaSession(this.getApplicationContext(),
                "Player Session");
        mediaController = new MediaController(
                this.getApplicationContext(), mediaSession.getSessionToken());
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
	 * Acts only while playing. It removes the notification through hideNotification instead of
	 * switching the icon to play.
	 */
	public void pausePlayback() {
		if (player != null) {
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

	public void setRepeatMode(int mode) {
		repeatMode = mode;
	}

	/**
	 * Leaves player null through stopPlayback, so startPlayback sees a missing player and prepares
	 * a fresh one for the resolved URL.
	 */
	public void playSong(Song song) {
		needsReload = false;
		currentSong = song;
		stopPlayback();
		currentUrl = resolveUrl(currentSong);
		stopPlayback();
		startPlayback(currentUrl);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void startPlayback(String url) {
		addToHistory(currentSong);
		Boolean created = (player == null);
		initPlayer();
        // The query part may carry the service client id
        Log.d("texxxnyasssss", url.split("\\?")[0]);

        if (created) {
            try {
                // A valid URL is streamed through DefaultDataSourceFactory. Anything else is
                // treated as a file path and is played only if the file exists; otherwise nothing
                // is prepared.
                if(URLUtil.isValidUrl(url)){
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);


                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            } else {
                    if( new File(url).exists() ){

                        Log.d("texxxnyasssss","play from file");
                        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                        player.prepare(mediaSource);
                        player.setPlayWhenReady(true);
                    }
                }

            } catch (Exception ex) {
                // On failure this shows the notification, drops the player, marks needsReload and
                // stops the service.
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
	 * Keeps the caller's list and position, then starts the song at that position. position must
	 * be a valid index into playlist.
	 */
	public void setPlaylist(ArrayList<Song> playlist, Integer position) {
		currentIndex = position;
		this.playlist = playlist;
		needsReload = false;
		currentSong = playlist.get(currentIndex);
		stopPlayback();
		currentUrl = resolveUrl(currentSong);
		startPlayback(currentUrl);
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void resumePlayback() {
		if (player != null) {
			try {
				player.setPlayWhenReady(true);
				showNotification();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
	}

	/**
	 * Inserts the song only when the database has no track with currentSong's id, so replaying a
	 * song does not add it twice. startPlayback passes currentSong, so both ids match there.
	 */
	public void addToHistory(Song song) {

		TrackDatabase db = new TrackDatabase(this);
		db.open();
		if (db.getTrack(currentSong.getId().intValue()) == null) {
			db.addTrack(song);
		}
		db.close();
	}

	public Boolean getBuffering() {
		return buffering;
	}

	public String resolveUrl(Song song) {
		String url;
		TrackUrlStore db = new TrackUrlStore(this);
		db.open();
		if (song.getId().intValue() != -111) {
			url = db.getUrl(song.getId().intValue());
		} else {
			url = db.getUrl(song.getUrl());
		}
		if (url == null) {
			url = song.getUrl();
			if (!url.contains("archive.org") && !url.contains("mediafire.com")
					&& !url.contains("google.com")
					&& !url.contains("dropbox.com")
					&& !url.contains("http://")
					&& !url.contains("https://")) {
                url = "https://api.soundcloud.com/tracks/"
                        + song.getUrl()
                        + "/stream?client_id="
                        + AppPreferences
                        .getSoundCloudPlayerApi(this);
            }
		}
		db.close();
		return url;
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
	 * Casts the player's long millisecond position to int, and returns 0 when there is no player.
	 */
	public int getCurrentPosition() {
		return (player != null) ? (int) player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return (player != null) ? (int) player.getDuration() : 0;
	}

	public boolean isBuffering() {
		return buffering;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Unlike pausePlayback, a pause here keeps the notification and only swaps its icon.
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
	 * Without shuffle, the index advances and wraps; for example, index 4 of 5 goes to 5 and wraps
	 * to 0. With shuffle, a random index is drawn again while it equals the current one, but only
	 * for lists longer than 2. With 2 songs the same song can therefore repeat, and with 1 it
	 * always does.
	 */
	public void playNext() {
		if (playlist == null) return;
		stopPlayback();

		if (!shuffle) {
			currentIndex++;
			needsReload = false;
			if (currentIndex >= playlist.size()) {
				currentIndex = 0;
			}
		} else {
			Random r = new Random();
			int nextIndex = r.nextInt(playlist.size());
			while (nextIndex == currentIndex && playlist.size() > 2) {
				nextIndex = r.nextInt(playlist.size());
			}
			currentIndex = nextIndex;
		}
		currentSong = playlist.get(currentIndex);
		stopPlayback();
		currentUrl = resolveUrl(currentSong);
		startPlayback(currentUrl);
	}

	/**
	 * Always steps back one place, ignoring shuffle, and wraps from 0 to the last index.
	 */
	public void playPrevious() {
		if (playlist == null) return;
		stopPlayback();
		needsReload = false;
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = playlist.size() - 1;
		}
		currentSong = playlist.get(currentIndex);
		stopPlayback();
		currentUrl = resolveUrl(currentSong);
		startPlayback(currentUrl);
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

	public void hideNotification() {
		stopForeground(true);
	}

	@Override
	public void onAudioFocusChange(int change) {
		// Any change value of zero or below is treated as a loss; this records whether playback
		// was running and pauses it, and a gain resumes it if it was.
		if (change <= 0) {
			// LOSS/TRANSIENT LOSS
			try {
				// playWhenReady is read before pausePlayback clears it; reading it afterwards
				// would always give false.
				wasPlayingBeforeFocusLoss = (player != null) && player.getPlayWhenReady();
				pausePlayback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (wasPlayingBeforeFocusLoss) {
			resumePlayback();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The cookie handler is installed only if it is not already the default. The phone receiver
	 * registered here is unregistered in onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		player = null;

		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initIntent = new Intent("com.obdara.lagulirikcitacitata.service.init");
        // Registering Phone State Changer
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        this.registerReceiver(phoneStateReceiver, phoneStateFilter);
	}

	/**
	 * Gives up audio focus and releases any remaining player, so the system stops sending focus
	 * callbacks to this service.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
		if (player != null) {
			player.release();
		}

        // Unregistering Phone State Changer
        unregisterReceiver(phoneStateReceiver);
    }

    // Responds to phone state changes
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringing and then off-hook arrive as separate broadcasts. The OR keeps pausedByCall
            // true on the second broadcast even though playing is already false after the first
            // pause, so the later idle broadcast still resumes playback.
            String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (extra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall)
                    resumePlayback();
                pausedByCall = false;
            } else {
                pausedByCall = pausedByCall || playing;
                pausePlayback();
            }
        }
    };

	/**
	 * Dispatches the action to this service's own methods first. On Lollipop and later it also
	 * forwards the action to the media session's transport controls. START_STICKY makes Android
	 * restart the service after it is killed, and a restart can deliver a null intent, which the
	 * check below skips.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Builds media session if its a new api version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            setupMediaSession();
        }

		if (intent != null) {
			if (intent.getAction().equals(
					"com.obdara.lagulirikcitacitata.service.startforeground")) {
				showNotification();
			} else if (intent.getAction().equals("com.obdara.lagulirikcitacitata.service.prev")) {
				playPrevious();
			} else if (intent.getAction().equals("com.obdara.lagulirikcitacitata.service.play")) {
				togglePlayPause();
			} else if (intent.getAction().equals("com.obdara.lagulirikcitacitata.service.next")) {
				playNext();
			} else if (intent.getAction().equals(
					"com.obdara.lagulirikcitacitata.service.stopforeground")) {
				// The same teardown as stopPlayback, the player field cleared too, but the
				// notification is removed instead of shown again.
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
            // The stopforeground branch here also cancels the notification with id 7953 through
            // the application's NotificationManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !intent.getAction().equals(
                    "com.obdara.lagulirikcitacitata.service.startforeground")) {
                if (intent.getAction().equals("com.obdara.lagulirikcitacitata.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikcitacitata.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikcitacitata.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals(
                        "com.obdara.lagulirikcitacitata.service.stopforeground")) {
                    NotificationManager notificationManager = (NotificationManager) this
                            .getApplicationContext().getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(7953);

                }
            }

		}
        return Service.START_STICKY;
	}

    /**
     * The released session stays in the field, so the null check in onStartCommand does not build
     * a new one after an unbind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.release();
        }

        return super.onUnbind(intent);
    }

    /**
     * Hands same-process clients the service instance itself through onBind.
     */
    public class LocalBinder extends Binder {
		public ExoPlayerService getService() {
			return ExoPlayerService.this;
		}
	}

	public Integer getCurrentIndexObject() {
		return currentIndex;
	}

	/**
	 * Set only to 0, and only when a focus request is granted.
	 */
	public int getAudioFocusState() {
		return audioFocusState;
	}

	/**
	 * Requests audio focus on every call. Only when focus is granted and no player exists does it
	 * build a SimpleExoPlayer with an adaptive track selector and default load control, then
	 * attach the listener; an existing player is kept as is.
	 */
	public void initPlayer() {
		int result;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus for playback
		result = audioManager.requestAudioFocus(this,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// Focus gained
			audioFocusState = 0;
			if (player == null) {
				DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
				AdaptiveTrackSelection.Factory videoTrackSelectionFactory;
				videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
						bandwidthMeter);
				DefaultTrackSelector trackSelector = new DefaultTrackSelector(
						videoTrackSelectionFactory);
				player = ExoPlayerFactory.newSimpleInstance(this, trackSelector,
						new DefaultLoadControl());
				player.addListener(new ExoPlayer.EventListener() {
					@Override
					public void onPositionDiscontinuity() {

					}

					@Override
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
						// In repeat mode 1, playNext releases this player and builds a new one
						// before the notification refreshes.
						if (playbackState == ExoPlayer.STATE_ENDED) {
							playing = false;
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
							// is reported as not playing.
							playing = playWhenReady;
							buffering = false;
							needsReload = false;
							showNotification();
						}
					}

					@Override
					public void onLoadingChanged(boolean isLoading) {

					}

					@Override
					public void onRepeatModeChanged(int repeatMode) {
					}

					// A player error releases and discards the player so the next startPlayback
					// builds a fresh one, and marks needsReload.
					@Override
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onPlayerError(ExoPlaybackException error) {
						// After the release, stopSelf is requested, and the following
						// startPlayback builds a fresh player.
						error.printStackTrace();
						needsReload = true;
						buffering = false;
						player.release();
						player = null;
						playing = false;
						showNotification();
						stopSelf();
					}

					@Override
					public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

					}

					@Override
					public void onTracksChanged(TrackGroupArray trackGroups,
							TrackSelectionArray trackSelections) {

					}

					@Override
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onTimelineChanged(Timeline timeline, Object manifest) {
						// Marks playback as stopped whenever the timeline changes; the next
						// STATE_READY sets playing again from playWhenReady.
						playing = false;
						showNotification();
					}
				});
			}
		}
	}

}
