// Stand-in for the ExoPlayer 2 extractors factory that the player services import as
// `com.google.android.exoplayer2.c.c_2` and pass to source.d; MediaPlayer picks its own
// extractor, so it carries nothing.
package com.google.android.exoplayer2.c;

public final class c_2 {
}
