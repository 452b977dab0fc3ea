// Stand-in for the ExoPlayer 2 bandwidth meter that the player services import as
// `com.google.android.exoplayer2.g.k`; MediaPlayer measures nothing for us, so it is empty.
package com.google.android.exoplayer2.g;

public final class k {
}
