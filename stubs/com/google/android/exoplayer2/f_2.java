// Stand-in for the ExoPlayer 2 player interface that the player services import as `f_2`; they
// only use its nested listener interface f_2.a_2, which w calls back.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.f.g;
import com.google.android.exoplayer2.source.m;

public interface f_2 {

    /** Player listener. The MediaPlayer-based w only calls a(boolean, int) and a(e_2). */
    interface a_2 {
        /** Timeline changed. */
        void a(x timeline, Object manifest);

        /** Tracks changed. */
        void a(m trackGroups, g trackSelections);

        /** Loading started or stopped. */
        void b(boolean isLoading);

        /** Playback state changed: 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        /** Repeat mode changed. */
        void b(int repeatMode);

        /** Playback failed. */
        void a(e_2 error);

        /** Position jumped (discontinuity). */
        void g();

        /** Playback parameters changed. */
        void a(q playbackParameters);
    }
}
