// Stand-in for the ExoPlayer 2 load control that the player services pass to
// ExoPlayerFactory.newSimpleInstance(...); MediaPlayer does its own buffering, so it carries nothing.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
