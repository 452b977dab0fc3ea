// Stand-in for the ExoPlayer 2 track selection array that the player services name; only a
// parameter type of a listener method.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
