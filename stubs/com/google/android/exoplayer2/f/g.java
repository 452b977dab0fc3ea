// Stand-in for the ExoPlayer 2 track selection array that the player services name as
// `com.google.android.exoplayer2.f.g`; only a parameter type of a listener method.
package com.google.android.exoplayer2.f;

public final class g {
}
