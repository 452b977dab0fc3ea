// Stand-in for the ExoPlayer 2 extractor media source that the player services import as
// `com.google.android.exoplayer2.source.d`: a media source for one URI (stream or local file)
// that the player w hands to MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.g.g;

public final class d implements f {

    /** Load-event listener type of the constructor; the services pass null, nothing is reported. */
    public interface a {
    }

    private final Uri uri;

    /** The factory and extractors are not needed: MediaPlayer reads and parses the URI itself. */
    public d(Uri uri, g.a_2 dataSourceFactory, c_2 extractorsFactory,
             Handler eventHandler, a eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri a() {
        return uri;
    }
}
