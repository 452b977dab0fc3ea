// Stand-in for the ExoPlayer 2 data source interface that the player services use, with its
// nested factory interface DataSource.Factory.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public interface DataSource {

    /** The URI of the opened data, or null when nothing is open. */
    Uri getUri();

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }
}
