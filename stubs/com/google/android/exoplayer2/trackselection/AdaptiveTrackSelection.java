// Stand-in for the ExoPlayer 2 track selection that the player services use; they only build its
// nested AdaptiveTrackSelection.Factory from a bandwidth meter and hand it to the
// DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public interface AdaptiveTrackSelection {

    /** Track selection factory; nothing is selected, so it needs nothing from the meter. */
    final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
