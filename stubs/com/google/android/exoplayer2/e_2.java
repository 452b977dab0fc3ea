// Stand-in for the ExoPlayer 2 playback exception that the player services import as `e_2`:
// what w hands to the listeners' error callback.
package com.google.android.exoplayer2;

public final class e_2 extends Exception {

    private static final long serialVersionUID = 1L;

    public e_2(String message, Throwable cause) {
        super(message, cause);
    }
}
