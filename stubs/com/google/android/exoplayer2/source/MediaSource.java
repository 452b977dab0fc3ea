// Stand-in for the ExoPlayer 2 media source interface that the player services use; the
// MediaPlayer-based SimpleExoPlayer only needs its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** The URI of the media to play. */
    Uri getUri();
}
