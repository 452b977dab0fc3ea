// Stand-in for the ExoPlayer 2 playback parameters that the player services use; only a
// parameter type of a listener method, so it carries nothing.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
