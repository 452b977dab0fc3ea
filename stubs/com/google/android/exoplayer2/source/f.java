// Stand-in for the ExoPlayer 2 media source interface that the player services import as
// `com.google.android.exoplayer2.source.f`; the MediaPlayer-based player w only needs its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface f {

    /** The URI of the media to play. */
    Uri a();
}
