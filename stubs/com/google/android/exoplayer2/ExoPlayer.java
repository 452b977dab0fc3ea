// Stand-in for the ExoPlayer 2 player interface that the player services use; they only use its
// nested listener interface ExoPlayer.EventListener, which SimpleExoPlayer calls back.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.TrackGroupArray;

public interface ExoPlayer {

    /** Playback states that the listeners get. */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Player listener; SimpleExoPlayer only calls onPlayerStateChanged and onPlayerError. */
    interface EventListener {
        /** Timeline changed. */
        void onTimelineChanged(Timeline timeline, Object manifest);

        /** Tracks changed. */
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        /** Loading started or stopped. */
        void onLoadingChanged(boolean isLoading);

        /** Playback state changed: STATE_BUFFERING, STATE_READY or STATE_ENDED. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** Repeat mode changed. */
        void onRepeatModeChanged(int repeatMode);

        /** Playback failed. */
        void onPlayerError(ExoPlaybackException error);

        /** Position jumped (discontinuity). */
        void onPositionDiscontinuity();

        /** Playback parameters changed. */
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
