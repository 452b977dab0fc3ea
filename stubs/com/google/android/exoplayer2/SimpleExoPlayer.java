// Stand-in for the ExoPlayer 2 player that the player services use (the one that
// ExoPlayerFactory.newSimpleInstance(...) creates): play-when-ready, prepare, seek, stop, release,
// position, duration and listeners. Hands the work on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    /** Listener calls are made on the thread that created the player, as MediaPlayer's are. */
    private final Handler handler;
    private final CopyOnWriteArrayList<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    /** The last state told to the listeners; idle before any source and once the media is dropped. */
    private int state = STATE_IDLE;
    /** Bumped whenever the MediaPlayer is dropped, so that posted callbacks of an old one are ignored. */
    private int generation;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Adds a listener for state changes and errors. */
    public void addListener(ExoPlayer.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Sets play-when-ready: starts or pauses playback once the media is prepared. When the flag
     * changes, listeners get it with the current state, as the real player tells them.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) notifyState(state);
    }

    /** Returns the play-when-ready flag. */
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Prepares the source: sets its URI as data source of a new MediaPlayer and prepares it
     * asynchronously. Listeners get STATE_BUFFERING now, STATE_READY when prepared and STATE_ENDED
     * on completion; failures reach them as ExoPlaybackException through the error callback.
     */
    public void prepare(MediaSource source) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                if (playWhenReady) mp.start();
                notifyState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) notifyState(STATE_ENDED);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // As the real player, ready again after a seek, the end of a song included.
                if (mp == mediaPlayer) notifyState(STATE_READY);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    releaseMediaPlayer();
                    notifyError(new ExoPlaybackException("MediaPlayer error " + what + " (extra " + extra + ")", null));
                }
                return true;
            }
        });
        try {
            Uri uri = source != null ? source.getUri() : null;
            if (uri == null) throw new IllegalArgumentException("media source has no URI");
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            player.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            final int failedGeneration = generation;
            final ExoPlaybackException error = new ExoPlaybackException("Could not prepare media source", e);
            // Reported later, as a real load error would be, not from inside the caller's prepare;
            // dropped if the player is stopped, released or given a new source meanwhile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (failedGeneration == generation) notifyError(error);
                }
            });
            return;
        }
        notifyState(STATE_BUFFERING);
    }

    /** Seeks to a position in milliseconds; ignored while nothing is prepared. */
    public void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, Integer.MAX_VALUE)));
        }
    }

    /** Stops playback and drops the MediaPlayer; a new source can be prepared afterwards. */
    public void stop() {
        releaseMediaPlayer();
    }

    /** Releases the player for good: stops playback, frees the MediaPlayer, forgets listeners. */
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Current position in milliseconds, 0 when not prepared. */
    public long getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Duration in milliseconds, 0 when not prepared or unknown (live streams). */
    public long getDuration() {
        return prepared && mediaPlayer != null ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    private void releaseMediaPlayer() {
        generation++;
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        state = STATE_IDLE;
        if (player != null) {
            try {
                player.reset();
            } catch (Exception ignored) {
                // release() below frees it whatever state it is in.
            }
            player.release();
        }
    }

    private void notifyState(int state) {
        this.state = state;
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
