// Stand-in for the ExoPlayer 2 data spec that the player services import as
// `com.google.android.exoplayer2.g.i`: the URI that a data source (g.p) is asked to open.
package com.google.android.exoplayer2.g;

import android.net.Uri;

public final class i {

    public final Uri a;

    public i(Uri uri) {
        this.a = uri;
    }
}
