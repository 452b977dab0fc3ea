// Stand-in for the ExoPlayer 2 data source factory that the player services import as
// `com.google.android.exoplayer2.g.m` (context, user agent, bandwidth meter) and pass to
// source.d. The MediaPlayer-based player streams the URI itself and never asks this factory
// for a source; what it makes is a local-file source (g.p).
package com.google.android.exoplayer2.g;

import android.content.Context;

public final class m implements g.a_2 {

    public m(Context context, String userAgent, k bandwidthMeter) {
    }

    @Override
    public g a() {
        return new p();
    }
}
