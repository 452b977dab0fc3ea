// Stand-in for the ExoPlayer 2 data spec that the player services use: the URI that a data
// source (FileDataSource) is asked to open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
