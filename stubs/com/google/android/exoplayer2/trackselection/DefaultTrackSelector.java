// Stand-in for the ExoPlayer 2 track selector that the player services pass to
// ExoPlayerFactory.newSimpleInstance(...); MediaPlayer plays the single audio track itself, so
// nothing is selected.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
