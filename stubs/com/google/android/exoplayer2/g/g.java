// Stand-in for the ExoPlayer 2 data source interface that the player services import as
// `com.google.android.exoplayer2.g.g`, with its nested factory interface g.a_2 (`g a()`).
package com.google.android.exoplayer2.g;

import android.net.Uri;

public interface g {

    /** The URI of the opened data, or null when nothing is open. */
    Uri a();

    /** Makes data sources. */
    interface a_2 {
        g a();
    }
}
