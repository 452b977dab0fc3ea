// Stand-in for the ExoPlayer 2 class that the player services import as `w` (the player that
// g_2.a(...) creates): play-when-ready, prepare, seek, stop, release, position, duration and
// listeners. Hands the work on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.f;

import java.util.concurrent.CopyOnWriteArrayList;

public final class w implements f_2 {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final Context context;
    /** Listener calls are made on the thread that created the player, as MediaPlayer's are. */
    private final Handler handler;
    private final CopyOnWriteArrayList<f_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    /** The last state told to the listeners; idle before any source and once the media is dropped. */
    private int state = STATE_IDLE;
    /** Bumped whenever the MediaPlayer is dropped, so that posted callbacks of an old one are ignored. */
    private int generation;

    w(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Adds a listener for state changes and errors. */
    public void a(f_2.a_2 listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Sets play-when-ready: starts or pauses playback once the media is prepared. When the flag
     * changes, listeners get it with the current state, as the real player tells them.
     */
    public void a(boolean playWhenReady) {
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
    public boolean a() {
        return playWhenReady;
    }

    /**
     * Prepares the source: sets its URI as data source of a new MediaPlayer and prepares it
     * asynchronously. Listeners get state 2 now, 3 when prepared and 4 on completion; failures
     * reach them as e_2 through the error callback.
     */
    public void a(f source) {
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
                    notifyError(new e_2("MediaPlayer error " + what + " (extra " + extra + ")", null));
                }
                return true;
            }
        });
        try {
            Uri uri = source != null ? source.a() : null;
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
            final e_2 error = new e_2("Could not prepare media source", e);
            // Reported later, as a real load error would be, not from inside the caller's a(f);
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
    public void a(long positionMs) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, Integer.MAX_VALUE)));
        }
    }

    /** Stops playback and drops the MediaPlayer; a new source can be prepared afterwards. */
    public void c() {
        releaseMediaPlayer();
    }

    /** Releases the player for good: stops playback, frees the MediaPlayer, forgets listeners. */
    public void d() {
        releaseMediaPlayer();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Current position in milliseconds, 0 when not prepared. */
    public long g() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Duration in milliseconds, 0 when not prepared or unknown (live streams). */
    public long h() {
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
        for (f_2.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    private void notifyError(e_2 error) {
        for (f_2.a_2 listener : listeners) {
            listener.a(error);
        }
    }
}
