// Stand-in for the ExoPlayer 2 load control that the player services import as
// `com.google.android.exoplayer2.c_2` and pass to g_2.a(...); MediaPlayer does its own
// buffering, so it carries nothing.
package com.google.android.exoplayer2;

public final class c_2 {
}
