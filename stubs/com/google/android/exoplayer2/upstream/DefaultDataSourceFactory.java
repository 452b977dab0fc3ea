// Stand-in for the ExoPlayer 2 data source factory that the player services make (context, user
// agent, bandwidth meter) and pass to ExtractorMediaSource. The MediaPlayer-based player streams
// the URI itself and never asks this factory for a source; what it makes is a FileDataSource.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
