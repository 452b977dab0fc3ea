// Stand-in for the ExoPlayer 2 bandwidth meter that the player services use; MediaPlayer
// measures nothing for us, so it is empty.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
