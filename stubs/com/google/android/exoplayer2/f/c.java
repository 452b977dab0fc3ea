// Stand-in for the ExoPlayer 2 track selector that the player services import as
// `com.google.android.exoplayer2.f.c` and pass to g_2.a(...); MediaPlayer plays the single
// audio track itself, so nothing is selected.
package com.google.android.exoplayer2.f;

public final class c {

    public c(a_2.a_3 trackSelectionFactory) {
    }
}
