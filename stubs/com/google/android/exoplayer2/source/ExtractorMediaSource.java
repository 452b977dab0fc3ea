// Stand-in for the ExoPlayer 2 extractor media source that the player services use: a media
// source for one URI (stream or local file) that SimpleExoPlayer hands to MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    /** Load-event listener type of the constructor; the services pass null, nothing is reported. */
    public interface EventListener {
    }

    private final Uri uri;

    /** The factory and extractors are not needed: MediaPlayer reads and parses the URI itself. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
             Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
