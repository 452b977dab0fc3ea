// Stand-in for the ExoPlayer 2 factory class that the player services use:
// ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl) creates the
// MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** Creates a player; the track selector and load control are accepted but not needed. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
