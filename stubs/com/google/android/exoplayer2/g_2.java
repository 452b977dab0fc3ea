// Stand-in for the ExoPlayer 2 factory class that the player services import as `g_2`:
// g_2.a(context, trackSelector, loadControl) creates the MediaPlayer-backed player w.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.f.c;

public final class g_2 {

    private g_2() {
    }

    /** Creates a player; the track selector and load control are accepted but not needed. */
    public static w a(Context context, c trackSelector, c_2 loadControl) {
        return new w(context);
    }
}
