// Stand-in for the ExoPlayer 2 track selection that the player services import as
// `com.google.android.exoplayer2.f.a_2`; they only build its nested factory a_2.a_3 from a
// bandwidth meter and hand it to the track selector f.c.
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.g.k;

public interface a_2 {

    /** Track selection factory; nothing is selected, so it needs nothing from the meter. */
    final class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
