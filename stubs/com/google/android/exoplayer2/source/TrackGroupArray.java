// Stand-in for the ExoPlayer 2 track group array that the player services name; only a parameter
// type of a listener method.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
