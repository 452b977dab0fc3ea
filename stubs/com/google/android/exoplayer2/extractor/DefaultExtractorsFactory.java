// Stand-in for the ExoPlayer 2 extractors factory that the player services pass to
// ExtractorMediaSource; MediaPlayer picks its own extractor, so it carries nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
